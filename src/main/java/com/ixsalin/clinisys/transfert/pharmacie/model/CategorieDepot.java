package com.ixsalin.clinisys.transfert.pharmacie.model;

// Stand-in for the missing model CategorieDepot: a small working replacement, written from its callers.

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
