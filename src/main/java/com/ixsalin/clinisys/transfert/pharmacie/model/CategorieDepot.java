/*
 * Holds a depot category's code and secondary designation as strings, each starting as "" so an
 * unset field reads as empty rather than null.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

/**
 * Depot category from the server: its code and secondary designation.
 */
public class CategorieDepot {

    private String code = "";
    private String designationSec = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesignationSec() {
        return designationSec;
    }

    public void setDesignationSec(String designationSec) {
        this.designationSec = designationSec;
    }
}
