/*
 * Mutable record of one line keyed by codart. It holds two designations, four int quantities, a
 * unity code and designation, a float amount and a lot string, exposed through getters and
 * setters. Nothing ties the quantities together: setting quantite leaves qteRestante unchanged, so
 * callers keep them consistent themselves.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

public class Mvtsto {

    /**
     * No field has an initializer, so every String starts null and every number 0 until its setter
     * runs.
     */
    private String codart;
    private String desart;
    private String desArtSec;
    private int qtecom;
    private int ancienQte;
    private int quantite;
    private int qteRestante;
    private String unityCode;
    private String unityDesignation;

    /**
     * montht is a float while the quantities are int, and the class derives nothing from either.
     */
    private float montht;
    private String lot;

    /**
     * Leaves out unityDesignation, and unlike the other strings prints unityCode without
     * surrounding quotes.
     */
    @Override
    public String toString() {
        return "Mvtsto{" +
                "codart='" + codart + '\'' +
                ", desart='" + desart + '\'' +
                ", desArtSec='" + desArtSec + '\'' +
                ", qtecom=" + qtecom +
                ", ancienQte=" + ancienQte +
                ", quantite=" + quantite +
                ", qteRestante=" + qteRestante +
                ", unityCode=" + unityCode +
                ", montht=" + montht +
                ", lot='" + lot + '\'' +
                '}';
    }

    public int getQteRestante() {
        return qteRestante;
    }

    public void setQteRestante(int qteRestante) {
        this.qteRestante = qteRestante;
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

    public String getCodart() {
        return codart;
    }

    public void setCodart(String codart) {
        this.codart = codart;
    }

    public String getDesart() {
        return desart;
    }

    public void setDesart(String desart) {
        this.desart = desart;
    }

    public String getDesArtSec() {
        return desArtSec;
    }

    public void setDesArtSec(String desArtSec) {
        this.desArtSec = desArtSec;
    }

    public int getQtecom() {
        return qtecom;
    }

    public void setQtecom(int qtecom) {
        this.qtecom = qtecom;
    }

    public int getAncienQte() {
        return ancienQte;
    }

    public void setAncienQte(int ancienQte) {
        this.ancienQte = ancienQte;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }

    public float getMontht() {
        return montht;
    }

    public void setMontht(float montht) {
        this.montht = montht;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }
}
