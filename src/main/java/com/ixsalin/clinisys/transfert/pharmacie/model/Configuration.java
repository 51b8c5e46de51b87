package com.ixsalin.clinisys.transfert.pharmacie.model;

// Stand-in for the missing model Configuration: a small working replacement, written from its callers.

/**
 * One app setting: its key (code) and its value, kept in the shared preferences.
 */
public class Configuration {

    private String code;
    private String valeur;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }
}
