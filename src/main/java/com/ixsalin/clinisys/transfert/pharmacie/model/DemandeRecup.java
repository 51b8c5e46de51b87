/*
 * Recovery-request line that moves three ways: as JSON through Gson, as a Serializable, and as a
 * Parcelable between Android components. A line can hold child lines in details, which are
 * parcelled recursively through the same CREATOR. The Parcel constructor and writeToParcel must
 * move the same fields in the same order and types, so a new field has to go into both at the same
 * position. numbon and codeDepot are not parcelled, so they are null after a Parcel round trip.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DemandeRecup  implements Serializable, Parcelable {

    public String getCodart() {
        return codart;
    }

    public void setCodart(String codart) {
        this.codart = codart;
    }

    /**
     * With the field initializers, a default-built instance holds "" for Strings, 0 for numbers,
     * true for perissable, false for isReste and an empty details list. numbon and codeDepot start
     * null.
     */
    private String codart  = "";
    private String articleID  = "";

    private String codeSaisi = "";

    public String getDesArtSec() {
        return desArtSec;
    }

    public void setDesArtSec(String desArtSec) {
        this.desArtSec = desArtSec;
    }

    private String desArtSec = "";

    private String desart  = "";
    private float priach  = 0;


    /**
     * The JSON names cross over: the key qteRestante fills quantite and the key quantite fills
     * qte, so getQuantite returns the remaining amount. Example: {"quantite":10,"qteRestante":4}
     * gives qte 10 and quantite 4.
     */
    @SerializedName("qteRestante")
    private int quantite  = 0;
    @SerializedName("quantite")
    private int qte  = 0;

    public int getQuantityInStore() {
        return quantityInStore;
    }

    public void setQuantityInStore(int quantityInStore) {
        this.quantityInStore = quantityInStore;
    }

    private int quantityInStore = 0;
    private String unityCode = "";
    private String lotInter = "";
    private String unityDesignation = "";
    private int quantiteRecup = 0;
    private String datePeremption = "";

    public String getLotInter() {
        return lotInter;
    }

    public void setLotInter(String lotInter) {
        this.lotInter = lotInter;
    }

    public int getQte() {
        return qte;
    }

    public void setQte(int qte) {
        this.qte = qte;
    }

    public Boolean getReste() {
        return isReste;
    }

    public void setReste(Boolean reste) {
        isReste = reste;
    }

    private Boolean isReste = false;


    private Boolean perissable = true;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int mode = 0;

    public String getCodeSaisi() {
        return codeSaisi;
    }

    public void setCodeSaisi(String codeSaisi) {
        this.codeSaisi = codeSaisi;
    }

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public Boolean getPerissable() {
        return perissable;
    }

    public void setPerissable(Boolean perissable) {
        this.perissable = perissable;
    }

    public int getQuantiteRecup() {
        return quantiteRecup;
    }

    public void setQuantiteRecup(int quantiteRecup) {
        this.quantiteRecup = quantiteRecup;
    }

    public String getDatePeremption() {
        return datePeremption;
    }

    public void setDatePeremption(String datePeremption) {
        this.datePeremption = datePeremption;
    }

    public ArrayList<DemandeRecup> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<DemandeRecup> details) {
        this.details = details;
    }

    /**
     * Holds nested lines of the same type; Gson fills it from a details array, and writeToParcel
     * writes each element in turn.
     */
    private ArrayList<DemandeRecup> details = new ArrayList<>();

    /**
     * The field initializers run first, then every value is overwritten from the parcel in the
     * order writeToParcel wrote it.
     */
    public DemandeRecup(Parcel in) {

        codart =  in.readString();
        articleID = in.readString();
        codeSaisi = in.readString();
        desart =  in.readString();
        desArtSec = in.readString();
        priach =  in.readFloat();
        quantite = in.readInt();
        qte =  in.readInt();
        quantityInStore = in.readInt();
        unityCode =  in.readString();
        lotInter = in.readString();
        unityDesignation =  in.readString();
        quantiteRecup =  in.readInt();
        datePeremption =  in.readString();
        byte tmp   = in.readByte();
        // Byte 0 becomes null, 1 becomes true and any other value false, mirroring the 0, 1 and 2
        // written for null, true and false.
        perissable = tmp == 0 ? null : tmp == 1;
        mode = in.readInt();
        byte tmpReste = in.readByte();
        isReste = tmpReste == 0 ? null : tmpReste == 1;
        // Reads the nested list with this class's CREATOR, so this constructor rebuilds each
        // child; a list written as null comes back null.
        details = in.createTypedArrayList(DemandeRecup.CREATOR);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances; newArray only
     * allocates an empty array.
     */
    public static final Creator<DemandeRecup> CREATOR = new Creator<DemandeRecup>() {
        @Override
        public DemandeRecup createFromParcel(Parcel in) {
            return new DemandeRecup(in);
        }

        @Override
        public DemandeRecup[] newArray(int size) {
            return new DemandeRecup[size];
        }
    };

    public String getNumbon() {
        return numbon;
    }

    public void setNumbon(String numbon) {
        this.numbon = numbon;
    }

    private String numbon;

    /**
     * Prints details through each child's own toString, so nested lines appear in full.
     */
    @Override
    public String toString() {
        return "DemandeRecup{" +
                "codart='" + codart + '\'' +
                ", articleID='" + articleID + '\'' +
                ", codeSaisi='" + codeSaisi + '\'' +
                ", desart='" + desart + '\'' +
                ", desArtSec='" + desArtSec + '\'' +
                ", priach=" + priach +
                ", quantite=" + quantite +
                ", qte=" + qte +
                ", quantityInStore=" + quantityInStore +
                ", unityCode='" + unityCode + '\'' +
                ", lotInter='" + lotInter + '\'' +
                ", unityDesignation='" + unityDesignation + '\'' +
                ", quantiteRecup=" + quantiteRecup +
                ", datePeremption='" + datePeremption + '\'' +
                ", perissable=" + perissable +
                ", mode=" + mode +
                ", isReste=" + isReste +
                ", numbon='" + numbon + '\'' +
                ", details=" + details +
                ", codeDepot='" + codeDepot + '\'' +
                '}';
    }

    /**
     * Keeps only the field defaults; Gson can build instances through this constructor before
     * filling them.
     */
    public DemandeRecup() {

    }

    public float getPriach() {
        return priach;
    }

    public void setPriach(float priach) {
        this.priach = priach;
    }

    public String getDesart() {
        return desart;
    }

    public void setDesart(String desart) {
        this.desart = desart;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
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

    public String getCodeDepot() {
        return codeDepot;
    }

    public void setCodeDepot(String codeDepot) {
        this.codeDepot = codeDepot;
    }

    private String codeDepot;

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(codart);
        dest.writeString(articleID);
        dest.writeString(codeSaisi);
        dest.writeString(desart);
        dest.writeString(desArtSec);
        dest.writeFloat(priach);
        dest.writeInt(quantite);
        dest.writeInt(qte);
        dest.writeInt(quantityInStore);
        dest.writeString(unityCode);
        dest.writeString(lotInter);
        dest.writeString(unityDesignation);
        dest.writeInt(quantiteRecup);
        dest.writeString(datePeremption);
        // Example: a false perissable writes 2, which the constructor reads back as false; a null
        // writes 0 and comes back null.
        dest.writeByte((byte) (perissable == null ? 0 : perissable ? 1 : 2));
        dest.writeInt(mode);
        dest.writeByte((byte) (isReste == null ? 0 : isReste ? 1 : 2));
        // Each child goes through its own writeToParcel, so its details are written as well.
        dest.writeTypedList(details);
    }
}
