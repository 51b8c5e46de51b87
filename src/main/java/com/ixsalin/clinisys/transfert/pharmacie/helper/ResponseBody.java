package com.ixsalin.clinisys.transfert.pharmacie.helper;

/**
 * Error body {description, message} read with Gson by VolleyFunction; a missing field stays "".
 */
public class ResponseBody {

    /**
     * These initializers take effect only through the implicit no-argument constructor.
     */
    private String description = "";
    private String message = "";

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }
}
