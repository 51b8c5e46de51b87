/*
 * Mutable bean for one request line. It holds an article, three int quantities, a float price, a
 * date kept as text, a depot code and a list of nested DemandeTR entries, so each instance is the
 * root of a tree. Apart from toString, every member is a plain getter or setter, so no relation
 * between the quantities and no call order is enforced. Java serialization of an instance also
 * needs the held ArticleTR and every nested entry to be serializable.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DemandeTR implements Serializable {

    private String id = "";
    private String code = "";
    /**
     * Starts as a fresh ArticleTR, so getArticle returns an object by default; it is null only
     * after setArticle(null).
     */
    private ArticleTR article = new ArticleTR();
    private int quantiteRestante = 0;
    private int quantite = 0;
    private int quantityInStore = 0;
    private float prixAchatHT = 0;
    private String datePeremption = "";
    /**
     * toString prints this list, which calls toString on each child in turn, so the text grows
     * with the whole subtree. getDetails returns this same list and setDetails stores the given
     * reference, so changes a caller makes to the list show up here.
     */
    private ArrayList<DemandeTR> details = new ArrayList<>();
    /**
     * The only field with no initializer, so it is null until setCodeDepot runs, and toString then
     * prints codeDepot='null'.
     */
    private String codeDepot ;

    @Override
    public String toString() {
        return "DemandeTR{" +
                "id='" + id + '\'' +
                ", code='" + code + '\'' +
                ", article=" + article +
                ", quantiteRestante=" + quantiteRestante +
                ", quantite=" + quantite +
                ", quantityInStore=" + quantityInStore +
                ", prixAchatHT=" + prixAchatHT +
                ", datePeremption='" + datePeremption + '\'' +
                ", details=" + details +
                ", codeDepot='" + codeDepot + '\'' +
                '}';
    }

    public String getDatePeremption() {
        return datePeremption;
    }

    public void setDatePeremption(String datePeremption) {
        this.datePeremption = datePeremption;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArticleTR getArticle() {
        return article;
    }

    public void setArticle(ArticleTR article) {
        this.article = article;
    }

    public int getQuantiteRestante() {
        return quantiteRestante;
    }

    public void setQuantiteRestante(int quantiteRestante) {
        this.quantiteRestante = quantiteRestante;
    }

    public float getPrixAchatHT() {
        return prixAchatHT;
    }

    public void setPrixAchatHT(float prixAchatHT) {
        this.prixAchatHT = prixAchatHT;
    }

    public ArrayList<DemandeTR> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<DemandeTR> details) {
        this.details = details;
    }

    public int getQuantityInStore() {
        return quantityInStore;
    }

    public void setQuantityInStore(int quantityInStore) {
        this.quantityInStore = quantityInStore;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodeDepot() {
        return codeDepot;
    }

    public void setCodeDepot(String codeDepot) {
        this.codeDepot = codeDepot;
    }
}
