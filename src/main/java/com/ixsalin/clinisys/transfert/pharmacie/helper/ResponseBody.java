package com.ixsalin.clinisys.transfert.pharmacie.helper;

// Stand-in for the missing server error body: a small working replacement, written from its callers.

/**
 * Error body {description, message} read with Gson by VolleyFunction; a missing field stays "".
 */
public class ResponseBody {

    private String description = "";
    private String message = "";

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }
}
