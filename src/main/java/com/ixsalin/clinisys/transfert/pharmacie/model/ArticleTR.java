/*
 * Serializable article record holding identifiers, designations, lot, expiry text, quantity,
 * purchase price, a perishable flag and a Unite. The constructor fills the Strings with "", the
 * numbers with 0, perissable with true and unite with a fresh Unite. Only preemptionDate is left
 * null.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

/**
 * Serializing an instance also serializes unite, so Unite must be Serializable too, or writing
 * throws NotSerializableException.
 */
public class ArticleTR implements Serializable {

    public String getCodeSaisi() {
        return codeSaisi;
    }

    public void setCodeSaisi(String codeSaisi) {
        this.codeSaisi = codeSaisi;
    }

    /**
     * codeSaisi and codeSaisiArticle are separate fields with their own accessors; setting one
     * leaves the other unchanged.
     */
    private String codeSaisi ;

    private String code ;

    public String getDesignationSec() {
        return designationSec;
    }

    public void setDesignationSec(String designationSec) {
        this.designationSec = designationSec;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    private String designationSec ;

    private int quantity;





    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getCodeSaisiArticle() {
        return codeSaisiArticle;
    }

    public void setCodeSaisiArticle(String codeSaisiArticle) {
        this.codeSaisiArticle = codeSaisiArticle;
    }

    private String articleID ;
    private String codeSaisiArticle ;
    private String lotInter ;

    public String getLotInter() {
        return lotInter;
    }

    public void setLotInter(String lotInter) {
        this.lotInter = lotInter;
    }

    public String getPreemptionDate() {
        return preemptionDate;
    }

    public void setPreemptionDate(String preemptionDate) {
        this.preemptionDate = preemptionDate;
    }

    /**
     * Returns a primitive boolean, so unlike the Boolean flag in DemandeRecup it can never be
     * null.
     */
    public boolean isPerissable() {
        return perissable;
    }

    public void setPerissable(boolean perissable) {
        this.perissable = perissable;
    }

    /**
     * The constructor does not set this field, so it stays null until setPreemptionDate runs, and
     * toString prints "null".
     */
    private String preemptionDate ;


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

    public float getPrixAchat() {
        return prixAchat;
    }

    public void setPrixAchat(float prixAchat) {
        this.prixAchat = prixAchat;
    }

    private String designation ;
    private float prixAchat;
    /**
     * The initializer and the constructor both set true, so every new instance starts as
     * perishable.
     */
    private boolean perissable = true;
    public Unite getUnite() {
        return unite;
    }

    public void setUnite(Unite unite) {
        this.unite = unite;
    }

    private Unite unite;

    public ArticleTR() {
        this.code = "";
        this.articleID = "";
        this.codeSaisiArticle = "";
        this.codeSaisi= "";
        this.lotInter = "";
        this.quantity = 0;
        this.designation = "";
        this.designationSec = "";
        this.prixAchat = 0;
        this.perissable = true ;
        // Each instance gets its own Unite, so articles share none by default; setUnite can still
        // hand the same one to several.
        this.unite = new Unite();
    }

    @Override
    public String toString() {
        return "ArticleTR{" +
                "code='" + code + '\'' +
                ", articleID='" + articleID + '\'' +
                ", codeSaisiArticle='" + codeSaisiArticle + '\'' +
                ", codeSaisi='" + codeSaisi + '\'' +
                ", lotInter='" + lotInter + '\'' +
                ", quantity=" + quantity +
                ", designation='" + designation + '\'' +
                ", designationSec='" + designationSec + '\'' +
                ", prixAchat=" + prixAchat +
                ", preemptionDate='" + preemptionDate + '\'' +
                ", perissable=" + perissable +
                ", unite=" + unite +
                '}';
    }
}
