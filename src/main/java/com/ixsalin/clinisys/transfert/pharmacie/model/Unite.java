package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

/**
 * Unit of an article (code, designation); Serializable because ArticleTR holds one.
 */
public class Unite implements Serializable {

    /**
     * Both start as "" so a unit read without code or designation still gives non-null strings.
     */
    private String code = "";
    private String designation = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
