/*
 * Plain holder for one article to send, with a code, an expiry held as a long, a quantity, an
 * avoir count and a quantity to recover, plus toString for logging.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

public class ArticlePost {

    private String code;

    public long getDatePeremption() {
        return datePeremption;
    }

    public void setDatePeremption(long datePeremption) {
        this.datePeremption = datePeremption;
    }

    /**
     * No constructor sets defaults, so the numbers start at 0 and code starts at null. The expiry
     * is a long, unlike the String dates in the other article types.
     */
    private long datePeremption;
    private int quantite;
    private int avoir;
    private int qteARecup;

    @Override
    public String toString() {
        return "ArticlePost{" +
                "code='" + code + '\'' +
                ", datePeremption=" + datePeremption +
                ", quantite=" + quantite +
                ", avoir=" + avoir +
                ", qteARecup=" + qteARecup +
                '}';
    }

    public int getAvoir() {
        return avoir;
    }

    public void setAvoir(int avoir) {
        this.avoir = avoir;
    }

    public int getQteARecup() {
        return qteARecup;
    }

    public void setQteARecup(int qteARecup) {
        this.qteARecup = qteARecup;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }
}
