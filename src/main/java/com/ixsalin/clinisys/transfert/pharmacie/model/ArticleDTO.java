/*
 * Serializable carrier for one article line: identifiers, two designations, lot, expiry text,
 * purchase price, quantity and unit. It only holds values. The no-argument constructor starts
 * every String at "" and every number at 0, so a fresh instance returns no null until a setter
 * stores one.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

/**
 * Java serialization writes every field, and all of them are String, float or int, so no other
 * type needs to be Serializable.
 */
public class ArticleDTO implements Serializable {

    private String code;
    private String articleID;
    private String codeSaisiArticle;

    public String getDesignationSec() {
        return designationSec;
    }

    public void setDesignationSec(String designationSec) {
        this.designationSec = designationSec;
    }

    private String designation;

    public String getLotInter() {
        return lotInter;
    }

    public void setLotInter(String lotInter) {
        this.lotInter = lotInter;
    }

    /**
     * The price is a float, so a value such as 12.35 is kept only to about seven significant
     * digits.
     */
    public float getPrixAchat() {
        return prixAchat;
    }

    public void setPrixAchat(float prixAchat) {
        this.prixAchat = prixAchat;
    }

    private float prixAchat;
    private String designationSec;
    private String lotInter;




    /**
     * The expiry is kept as text rather than a date type, and its format is whatever the caller
     * stores.
     */
    private String preemptionDate;
    private int quantity;
    private String unityCode;
    private String unityDesignation;

    public ArticleDTO() {
        this.code = "";
        this.articleID = "";
        this.codeSaisiArticle = "";
        this.designation = "";
        this.designationSec="";
        this.preemptionDate = "";
        this.lotInter = "";
        this.prixAchat = 0;
        this.quantity = 0;
        this.unityCode = "";
        this.unityDesignation = "";
    }

    /**
     * Lists the fields in a fixed order for logging; a new field shows up here only if it is added
     * by hand.
     */
    @Override
    public String toString() {
        return "ArticleDTO{" +
                "code='" + code + '\'' +
                ", articleID='" + articleID + '\'' +
                ", codeSaisiArticle='" + codeSaisiArticle + '\'' +
                ", designation='" + designation + '\'' +
                ", designationSec='" + designationSec + '\'' +
                ", preemptionDate='" + preemptionDate + '\'' +
                ", quantity=" + quantity +
                ", unityCode='" + unityCode + '\'' +
                ", unityDesignation='" + unityDesignation + '\'' +
                '}';
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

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

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getPreemptionDate() {
        return preemptionDate;
    }

    public void setPreemptionDate(String preemptionDate) {
        this.preemptionDate = preemptionDate;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getUnityCode() {
        return unityCode;
    }

    public void setUnityCode(String unityCode) {
        this.unityCode = unityCode;
    }

    public String getUnityDesignation() {
        return unityDesignation;
    }

    public void setUnityDesignation(String unityDesignation) {
        this.unityDesignation = unityDesignation;
    }
}
