/*
 * Detail line carried in FactureBTDTO.details. It holds an article identifier, a lot, a float
 * unity price, a date kept as text, a unity identifier, a depot category, two designations, an
 * entered code and an int quantity. Every field starts as an empty string or 0, so a fresh
 * instance returns no nulls until a setter stores one. Each getter and setter only reads or writes
 * its own field.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

public class MvtstoBTDTO {

    private String articleID = "";
    private String lotInter = "";
    private float unityPrice = 0;
    private String preemptionDate = "";
    private String unityID = "";
    /**
     * This category is independent of FactureBTDTO.categDepot; nothing in either class copies one
     * into the other.
     */
    private String categDepot = "";
    private String designation = "";
    private String secondDesignation = "";
    private String codeSaisi = "";
    /**
     * quantity is an int, and no total is derived here from it and unityPrice.
     */
    private int quantity = 0;

    /**
     * Wraps the float unityPrice in quotes as if it were text, while the String unityID is printed
     * without them; a price of 2.5 shows as unityPrice='2.5'.
     */
    @Override
    public String toString() {
        return "MvtstoBTDTO{" +
                "articleID='" + articleID + '\'' +
                ", lotInter='" + lotInter + '\'' +
                ", unityPrice='" + unityPrice + '\'' +
                ", preemptionDate='" + preemptionDate + '\'' +
                ", unityID=" + unityID +
                ", categDepot='" + categDepot + '\'' +
                ", designation='" + designation + '\'' +
                ", secondDesignation='" + secondDesignation + '\'' +
                ", codeSaisi='" + codeSaisi + '\'' +
                ", quantity=" + quantity +
                '}';
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getLotInter() {
        return lotInter;
    }

    public void setLotInter(String lotInter) {
        this.lotInter = lotInter;
    }

    public float getUnityPrice() {
        return unityPrice;
    }

    public void setUnityPrice(float unityPrice) {
        this.unityPrice = unityPrice;
    }

    public String getPreemptionDate() {
        return preemptionDate;
    }

    public void setPreemptionDate(String preemptionDate) {
        this.preemptionDate = preemptionDate;
    }

    public String getUnityID() {
        return unityID;
    }

    public void setUnityID(String unityID) {
        this.unityID = unityID;
    }

    public String getCategDepot() {
        return categDepot;
    }

    public void setCategDepot(String categDepot) {
        this.categDepot = categDepot;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getSecondDesignation() {
        return secondDesignation;
    }

    public void setSecondDesignation(String secondDesignation) {
        this.secondDesignation = secondDesignation;
    }

    public String getCodeSaisi() {
        return codeSaisi;
    }

    public void setCodeSaisi(String codeSaisi) {
        this.codeSaisi = codeSaisi;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
