package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.util.ArrayList;

/**
 * Details of one receipt read with Gson: its client and its stock movements.
 */
public class DetailsQuittance {

    /**
     * These defaults remain when the reply omits client or movements.
     */
    private Client client = new Client();
    private ArrayList<Mvtsto> mvtstoCollection = new ArrayList<>();

    public Client getClient() {
        return client;
    }

    /**
     * Returns the list itself, so changes made by callers show here.
     */
    public ArrayList<Mvtsto> getMvtstoCollection() {
        return mvtstoCollection;
    }

    /**
     * The receipt's client: its file code and its full name in Arabic and in English.
     */
    public static class Client {
        private String code = "";
        private String nomCompletAr = "";
        private String nomCompletEn = "";

        public String getCode() {
            return code;
        }

        public String getNomCompletAr() {
            return nomCompletAr;
        }

        public String getNomCompletEn() {
            return nomCompletEn;
        }
    }
}
