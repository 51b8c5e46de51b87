/*
 * Serializable holder for a record with a float amount, a depot code and category, text number and
 * date fields, and two status fields: the String satisf and the Boolean satisfait. All fields
 * start as empty strings, 0 or false. Each accessor only reads or writes one field.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

public class QuittanceDTO implements Serializable {

    /**
     * satisf and satisfait are independent: setting one leaves the other unchanged, so a reader of
     * both sees them agree only if the caller set both.
     */
    private String satisf = "";
    private float mntbon = 0;

    private String numdoss = "";
    private String coddep = "";
    private String numbon = "";
    /**
     * datbon is stored as text, while Quittance keeps its creation time as a Long; no conversion
     * happens here.
     */
    private String datbon = "";
    private String numaffiche = "";
    private String categDepot = "";
    private Boolean satisfait = false;

    /**
     * Prints every field except satisfait.
     */
    @Override
    public String toString() {
        return "QuittanceDTO{" +
                "satisf='" + satisf + '\'' +
                ", mntbon=" + mntbon +
                ", numdoss='" + numdoss + '\'' +
                ", coddep='" + coddep + '\'' +
                ", numbon='" + numbon + '\'' +
                ", datbon='" + datbon + '\'' +
                ", numaffiche='" + numaffiche + '\'' +
                ", categDepot='" + categDepot + '\'' +
                '}';
    }

    public String getSatisf() {
        return satisf;
    }

    public void setSatisf(String satisf) {
        this.satisf = satisf;
    }

    public float getMntbon() {
        return mntbon;
    }

    public void setMntbon(float mntbon) {
        this.mntbon = mntbon;
    }

    public String getNumdoss() {
        return numdoss;
    }

    public void setNumdoss(String numdoss) {
        this.numdoss = numdoss;
    }

    public String getCoddep() {
        return coddep;
    }

    public void setCoddep(String coddep) {
        this.coddep = coddep;
    }

    public String getNumbon() {
        return numbon;
    }

    public void setNumbon(String numbon) {
        this.numbon = numbon;
    }

    public String getDatbon() {
        return datbon;
    }

    public void setDatbon(String datbon) {
        this.datbon = datbon;
    }

    public String getNumaffiche() {
        return numaffiche;
    }

    public void setNumaffiche(String numaffiche) {
        this.numaffiche = numaffiche;
    }

    public String getCategDepot() {
        return categDepot;
    }

    public void setCategDepot(String categDepot) {
        this.categDepot = categDepot;
    }

    public Boolean getSatisfait() {
        return satisfait;
    }

    public void setSatisfait(Boolean satisfait) {
        this.satisfait = satisfait;
    }
}
