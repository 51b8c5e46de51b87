/*
 * Data carrier that pairs a source and a destination identifier with a float amount. It also holds
 * lists of related voucher identifiers, MvtstoBTDTO detail lines and ArticleRecup items still to
 * recover, plus a depot category, a creating user and a Boolean flag. Each list getter returns the
 * stored list itself, so a caller that adds to it changes this object. Each list setter replaces
 * the reference without copying.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.util.ArrayList;

public class FactureBTDTO {

    /**
     * The only field without an initializer, so getPerime returns null until setPerime is called;
     * unboxing it to boolean before then throws a NullPointerException.
     */
    private Boolean perime;
    private float mntbon = 0;
    private String sourceID = "";
    private String destinationID = "";
    private ArrayList<String> relativesBons = new ArrayList<>();
    private ArrayList<MvtstoBTDTO> details = new ArrayList<>();
    private ArrayList<ArticleRecup> remainToRecover = new ArrayList<>();
    private String categDepot = "";
    private String userCreate = "";

    /**
     * Prints every field except perime and userCreate. Unlike categDepot, sourceID and
     * destinationID are printed without quotes.
     */
    @Override
    public String toString() {
        return "FactureBTDTO{" +
                "mntbon=" + mntbon +
                ", sourceID=" + sourceID +
                ", destinationID=" + destinationID +
                ", relativesBons=" + relativesBons +
                ", remainToRecover=" + remainToRecover +
                ", details=" + details +
                ", categDepot='" + categDepot + '\'' +
                '}';
    }

    public ArrayList<ArticleRecup> getRemainToRecover() {
        return remainToRecover;
    }

    public void setRemainToRecover(ArrayList<ArticleRecup> remainToRecover) {
        this.remainToRecover = remainToRecover;
    }

    public String getUserCreate() {
        return userCreate;
    }

    public void setUserCreate(String userCreate) {
        this.userCreate = userCreate;
    }

    public float getMntbon() {
        return mntbon;
    }

    public void setMntbon(float mntbon) {
        this.mntbon = mntbon;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public String getDestinationID() {
        return destinationID;
    }

    public void setDestinationID(String destinationID) {
        this.destinationID = destinationID;
    }

    public ArrayList<String> getRelativesBons() {
        return relativesBons;
    }

    public void setRelativesBons(ArrayList<String> relativesBons) {
        this.relativesBons = relativesBons;
    }

    public ArrayList<MvtstoBTDTO> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<MvtstoBTDTO> details) {
        this.details = details;
    }

    public String getCategDepot() {
        return categDepot;
    }

    public void setCategDepot(String categDepot) {
        this.categDepot = categDepot;
    }

    public Boolean getPerime() {
        return perime;
    }

    public void setPerime(Boolean perime) {
        this.perime = perime;
    }
}
