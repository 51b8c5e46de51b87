/*
 * Holder for three long values (au, du and date), two strings (numTransfert and codDep), a list of
 * numbon strings and a list of ArticlePost items. It has getters, setters and a toString over all
 * seven fields. Unlike Recuperation, it does not implement Serializable.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

import java.util.ArrayList;

public class RecuperationPost {

    private long au;
    private long du;
    private long date;
    /**
     * numTransfert and codDep start null, and toString prints them as 'null' until set.
     */
    private String numTransfert;
    private String codDep;
    /**
     * Both lists start empty, so the getters return an empty list rather than null unless a setter
     * stores null. Each getter returns the stored list itself, so adding to it changes this
     * object.
     */
    private ArrayList<String> listNumbon = new ArrayList<>();
    private ArrayList<ArticlePost> articles = new ArrayList<>();

    @Override
    public String toString() {
        return "RecuperationPost{" +
                "au=" + au +
                ", du=" + du +
                ", date=" + date +
                ", numTransfert='" + numTransfert + '\'' +
                ", codDep='" + codDep + '\'' +
                ", listNumbon=" + listNumbon +
                ", articles=" + articles +
                '}';
    }

    public long getAu() {
        return au;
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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getNumTransfert() {
        return numTransfert;
    }

    public void setNumTransfert(String numTransfert) {
        this.numTransfert = numTransfert;
    }

    public String getCodDep() {
        return codDep;
    }

    public void setCodDep(String codDep) {
        this.codDep = codDep;
    }

    public ArrayList<String> getListNumbon() {
        return listNumbon;
    }

    public void setListNumbon(ArrayList<String> listNumbon) {
        this.listNumbon = listNumbon;
    }

    public ArrayList<ArticlePost> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<ArticlePost> articles) {
        this.articles = articles;
    }
}
