/*
 * Mutable holder for one article line: a code, the ArticleTR, four int quantities and a double
 * price, with getters, setters and a toString over all seven fields. No quantity is linked to
 * another, so a caller that needs the remaining quantity must compute it and set it itself. It
 * does not implement Serializable.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

public class DetailArticle {

    /**
     * No field has an initializer. code and article start null, the quantities 0 and prixAchatHT
     * 0.0, so toString on a new instance prints code='null' and article=null.
     */
    private String code;
    private ArticleTR article;
    private int quantiteCommande;
    private int quantiteValide;
    private int quantiteRestante;
    private int quantiteDa;
    private double prixAchatHT;

    @Override
    public String toString() {
        return "DetailArticle{" +
                "code='" + code + '\'' +
                ", article=" + article +
                ", quantiteCommande=" + quantiteCommande +
                ", quantiteValide=" + quantiteValide +
                ", quantiteRestante=" + quantiteRestante +
                ", quantiteDa=" + quantiteDa +
                ", prixAchatHT=" + prixAchatHT +
                '}';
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

    public int getQuantiteCommande() {
        return quantiteCommande;
    }

    public void setQuantiteCommande(int quantiteCommande) {
        this.quantiteCommande = quantiteCommande;
    }

    public int getQuantiteValide() {
        return quantiteValide;
    }

    public void setQuantiteValide(int quantiteValide) {
        this.quantiteValide = quantiteValide;
    }

    public int getQuantiteRestante() {
        return quantiteRestante;
    }

    public void setQuantiteRestante(int quantiteRestante) {
        this.quantiteRestante = quantiteRestante;
    }

    public int getQuantiteDa() {
        return quantiteDa;
    }

    public void setQuantiteDa(int quantiteDa) {
        this.quantiteDa = quantiteDa;
    }

    public double getPrixAchatHT() {
        return prixAchatHT;
    }

    public void setPrixAchatHT(double prixAchatHT) {
        this.prixAchatHT = prixAchatHT;
    }
}
