/*
 * Plain holder for an article recovery line, with the article code, the depot, the unit code and a
 * quantity, plus toString for logging.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

public class ArticleRecup {

    /**
     * Nothing sets defaults, so all three Strings start null and quantite starts at 0 until a
     * setter runs. toString then prints "null" for them.
     */
    private String codart;
    private String depotID;

    @Override
    public String toString() {
        return "ArticleRecup{" +
                "codart='" + codart + '\'' +
                ", depotID='" + depotID + '\'' +
                ", unityCode='" + unityCode + '\'' +
                ", quantite=" + quantite +
                '}';
    }

    private String unityCode;
    private int quantite;


    public String getCodart() {
        return codart;
    }

    public void setCodart(String codart) {
        this.codart = codart;
    }

    public String getDepotID() {
        return depotID;
    }

    public void setDepotID(String depotID) {
        this.depotID = depotID;
    }

    public String getUnityCode() {
        return unityCode;
    }

    public void setUnityCode(String unityCode) {
        this.unityCode = unityCode;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }
}
