/*
 * Serializable holder for a record with a depot code and description, a float amount, several
 * identifying strings, an order quantity, a creation time and user, and a satisfait flag. It has
 * only getters and setters and no toString of its own. Logging an instance therefore prints
 * Object's default class-name-and-hash form.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

public class Quittance implements Serializable {

    private String coddep;
    private String code;
    /**
     * dateCreate and qteCom are Long wrappers with no initializer, so they start null; code that
     * unboxes them to long before the setters run throws a NullPointerException.
     */
    private Long dateCreate;
    private String desDep;
    private float montantHT;
    private String numDoss;
    private String numeroDemande;
    private String patien;
    private Long qteCom;
    private String saisieAPartir;
    private String userCreate;
    /**
     * satisfait is the only initialized field and starts false, while montantHT starts at 0 and
     * every String starts null.
     */
    private Boolean satisfait = false;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getSatisfait() {
        return satisfait;
    }

    public void setSatisfait(Boolean satisfait) {
        this.satisfait = satisfait;
    }

    public String getCoddep() {
        return coddep;
    }

    public void setCoddep(String coddep) {
        this.coddep = coddep;
    }

    public Long getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(Long dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getDesDep() {
        return desDep;
    }

    public void setDesDep(String desDep) {
        this.desDep = desDep;
    }

    public float getMontantHT() {
        return montantHT;
    }

    public void setMontantHT(float montantHT) {
        this.montantHT = montantHT;
    }

    public String getNumeroDemande() {
        return numeroDemande;
    }

    public void setNumeroDemande(String numeroDemande) {
        this.numeroDemande = numeroDemande;
    }

    public String getNumDoss() {
        return numDoss;
    }

    public void setNumDoss(String numDoss) {
        this.numDoss = numDoss;
    }

    public String getPatien() {
        return patien;
    }

    public void setPatien(String patien) {
        this.patien = patien;
    }

    public Long getQteCom() {
        return qteCom;
    }

    public void setQteCom(Long qteCom) {
        this.qteCom = qteCom;
    }

    public String getSaisieAPartir() {
        return saisieAPartir;
    }

    public void setSaisieAPartir(String saisieAPartir) {
        this.saisieAPartir = saisieAPartir;
    }

    public String getUserCreate() {
        return userCreate;
    }

    public void setUserCreate(String userCreate) {
        this.userCreate = userCreate;
    }
}
