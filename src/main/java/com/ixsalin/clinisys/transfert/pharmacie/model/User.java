/*
 * Holds one user's sign-in data and flags as plain mutable fields, each read and written only
 * through its own getter and setter with no checks or conversion. Every flag is kept as text
 * rather than a boolean, so callers must compare string values; only the id is a primitive int.
 */
package com.ixsalin.clinisys.transfert.pharmacie.model;

/**
 * A user (row of table user). Strings start as "" so an empty user (none signed in) can be used
 * without null checks. The active user has active = "1" (see UserDAO).
 */
public class User {

    /**
     * Starts at 0 until setId is called, since an int cannot take the "" default the string fields
     * use.
     */
    private int id;
    private String userName = "";
    private String passWord = "";
    private String codeMed = "";
    private String codeCli = "";
    private String statu = "";
    /**
     * Compared as text, so the active user is found by matching a string value, not by a boolean
     * test.
     */
    private String active = "";
    private String isInf = "";
    private String islocal = "";
    private String description = "";
    private String etage = "";
    private String codePin = "";
    /**
     * isBlocked and dateBlockage are independent strings; nothing here ties a blocked flag to a
     * date, so callers must set both together.
     */
    private String isBlocked = "";
    private String dateBlockage = "";
    private String token = "";

    public int getId() {
        return id;
    }

    /**
     * The setters store whatever they are given, null included, and a null replaces the ""
     * default; the promise of null-free fields holds only while callers never pass null.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getCodeMed() {
        return codeMed;
    }

    public void setCodeMed(String codeMed) {
        this.codeMed = codeMed;
    }

    public String getCodeCli() {
        return codeCli;
    }

    public void setCodeCli(String codeCli) {
        this.codeCli = codeCli;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getIsInf() {
        return isInf;
    }

    public void setIsInf(String isInf) {
        this.isInf = isInf;
    }

    public String getIslocal() {
        return islocal;
    }

    public void setIslocal(String islocal) {
        this.islocal = islocal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEtage() {
        return etage;
    }

    public void setEtage(String etage) {
        this.etage = etage;
    }

    public String getCodePin() {
        return codePin;
    }

    public void setCodePin(String codePin) {
        this.codePin = codePin;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getDateBlockage() {
        return dateBlockage;
    }

    public void setDateBlockage(String dateBlockage) {
        this.dateBlockage = dateBlockage;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
