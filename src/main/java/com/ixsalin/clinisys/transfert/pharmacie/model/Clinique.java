package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

/**
 * A clinic (row of table clinique); Serializable because it travels in an Intent. Strings start
 * as "" so an empty clinic can be used without null checks.
 */
public class Clinique implements Serializable {

    /**
     * Setters store what they get, so the "" defaults hold only while callers pass non-null
     * values.
     */
    private String idCli = "";
    private String nomCli = "";
    private String codCli = "";
    /**
     * isActive is text, not a boolean, so compare it as a string.
     */
    private String isActive = "";
    private String urlCli = "";
    /**
     * Both addresses are kept as plain strings and are never checked here.
     */
    private String urlLocalCli = "";

    public String getIdCli() {
        return idCli;
    }

    public void setIdCli(String idCli) {
        this.idCli = idCli;
    }

    public String getNomCli() {
        return nomCli;
    }

    public void setNomCli(String nomCli) {
        this.nomCli = nomCli;
    }

    public String getCodCli() {
        return codCli;
    }

    public void setCodCli(String codCli) {
        this.codCli = codCli;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getUrlCli() {
        return urlCli;
    }

    public void setUrlCli(String urlCli) {
        this.urlCli = urlCli;
    }

    public String getUrlLocalCli() {
        return urlLocalCli;
    }

    public void setUrlLocalCli(String urlLocalCli) {
        this.urlLocalCli = urlLocalCli;
    }
}
