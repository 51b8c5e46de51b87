/*
 * Serializable bean for a depot: a code, two text designations and three Boolean flags, each with
 * a getter and setter, plus a toString that prints all six fields.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

public class Depot implements Serializable {

    private String code = "";
    private String designation = "";
    /**
     * Like code and designation, this starts as an empty string rather than null, so the getters
     * return text until a setter stores null.
     */
    private String designationSec = "";
    /**
     * The three flags use the Boolean wrapper and start as false, but their setters accept null; a
     * caller that unboxes a getter result into a boolean after null was set gets a
     * NullPointerException.
     */
    private Boolean ouvrenouvex = false;
    private Boolean stup = false;
    private Boolean perime = false;

    @Override
    public String toString() {
        return "Depot{" +
                "code='" + code + '\'' +
                ", designation='" + designation + '\'' +
                ", designationSec='" + designationSec + '\'' +
                ", ouvrenouvex=" + ouvrenouvex +
                ", stup=" + stup +
                ", perime=" + perime +
                '}';
    }

    public String getDesignationSec() {
        return designationSec;
    }

    public void setDesignationSec(String designationSec) {
        this.designationSec = designationSec;
    }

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

    public Boolean getOuvrenouvex() {
        return ouvrenouvex;
    }

    public void setOuvrenouvex(Boolean ouvrenouvex) {
        this.ouvrenouvex = ouvrenouvex;
    }

    public Boolean getStup() {
        return stup;
    }

    public void setStup(Boolean stup) {
        this.stup = stup;
    }

    public Boolean getPerime() {
        return perime;
    }

    public void setPerime(Boolean perime) {
        this.perime = perime;
    }
}
