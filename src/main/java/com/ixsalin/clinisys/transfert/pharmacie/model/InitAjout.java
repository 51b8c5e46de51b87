/*
 * Serializable holder for three long values, au, date and du, and a numbon string, with getters,
 * setters and a toString.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.io.Serializable;

public class InitAjout implements Serializable {
    /**
     * The longs default to 0 and numbon to null. toString prints them in the order au, du, date,
     * numbon, not in field order.
     */
    private long au;
    private long date;
    private long du;

    private String numbon;

    @Override
    public String toString() {
        return "InitAjout{" +
                "au=" + au +
                ", du=" + du +
                ", date=" + date +
                ", numbon='" + numbon + '\'' +
                '}';
    }

    public long getAu() {
        return au;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAu(long au) {
        this.au = au;
    }

    public long getDu() {
        return du;
    }

    public void setDu(long du) {
        this.du = du;
    }

    public String getNumbon() {
        return numbon;
    }

    public void setNumbon(String numbon) {
        this.numbon = numbon;
    }
}
