package com.ixsalin.clinisys.transfert.pharmacie.model;

/**
 * One app setting: its key (code) and its value, kept in the shared preferences.
 */
public class Configuration {

    /**
     * Both fields start null, unlike the models that default to "".
     */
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
