/*
 * Serializable tree node describing an article line. It holds a code and designation, a double
 * price, four int quantities, a Boolean flag, a long date value and a list of child Recuperation
 * entries. Accessors only read or write single fields, so no quantity is derived from another.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Recuperation implements Serializable {
    private String codArt;
    private String desArt;
    private double prix;
    private int qte;
    private int qteARecup;
    private int qteDispARecup;
    private int avoir;
    /**
     * perissable is a Boolean wrapper with no initializer, so it is null until set; unboxing it
     * earlier throws a NullPointerException.
     */
    private Boolean perissable;
    private long datePeremption;

    /**
     * Child entries share this type. toString prints this list, which calls each child's toString,
     * so the output covers the whole subtree; getDetails returns this same list.
     */
    private ArrayList<Recuperation> details = new ArrayList<>();

    @Override
    public String toString() {
        return "Recuperation{" +
                "codArt='" + codArt + '\'' +
                ", desArt='" + desArt + '\'' +
                ", prix=" + prix +
                ", qte=" + qte +
                ", qteARecup=" + qteARecup +
                ", qteDispARecup=" + qteDispARecup +
                ", avoir=" + avoir +
                ", perissable=" + perissable +
                ", datePeremption=" + datePeremption +
                ", details=" + details +
                '}';
    }

    public long getDatePeremption() {
        return datePeremption;
    }

    public void setDatePeremption(long datePeremption) {
        this.datePeremption = datePeremption;
    }

    public ArrayList<Recuperation> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<Recuperation> details) {
        this.details = details;
    }

    /**
     * Only the constructor sets codArt to an empty string. desArt has no initializer and stays
     * null, so toString on a new instance prints codArt='' and desArt='null'.
     */
    public Recuperation() {
        this.codArt = "";
    }

    public String getCodArt() {
        return codArt;
    }

    public void setCodArt(String codArt) {
        this.codArt = codArt;
    }

    public String getDesArt() {
        return desArt;
    }

    public void setDesArt(String desArt) {
        this.desArt = desArt;
    }

    public double getPrix() {
        return prix;
    }

    public void setPrix(double prix) {
        this.prix = prix;
    }

    public int getQte() {
        return qte;
    }

    public void setQte(int qte) {
        this.qte = qte;
    }

    public int getQteARecup() {
        return qteARecup;
    }

    public void setQteARecup(int qteARecup) {
        this.qteARecup = qteARecup;
    }

    public int getQteDispARecup() {
        return qteDispARecup;
    }

    public void setQteDispARecup(int qteDispARecup) {
        this.qteDispARecup = qteDispARecup;
    }

    public int getAvoir() {
        return avoir;
    }

    public void setAvoir(int avoir) {
        this.avoir = avoir;
    }

    public Boolean getPerissable() {
        return perissable;
    }

    public void setPerissable(Boolean perissable) {
        this.perissable = perissable;
    }
}
