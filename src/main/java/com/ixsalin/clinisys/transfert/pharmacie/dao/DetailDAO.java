/*
 * Stores and reads rows of the details table, each mapped to and from a DemandeRecup, through the
 * mDb handle DAOBase provides between open() and close(). Each method opens the database, runs one
 * insert, select, update or delete, and closes it before returning normally, so no connection is
 * held between calls. Rows are addressed not by articleID but by codart and isReste, plus
 * datePeremption, lotInter or numbon where needed. numbon is filled only for rows whose isReste is
 * false. Writers report a Boolean and catch exceptions, while two readers let them reach the
 * caller.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalin.clinisys.transfert.pharmacie.helper.MessageLog;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeRecup;

import java.util.ArrayList;

public class DetailDAO extends DAOBase {
    private static final String TABLE_NAME = "details";

    private static final String KEY_ARTICLEID = "articleID";
    private static final String KEY_CODART = "codart";
    private static final String KEY_DESART = "desart";
    private static final String KEY_QUANTITE = "quantite";
    private static final String KEY_UNITYCODE = "unityCode";
    private static final String KEY_LOTINTER = "lotInter";
    private static final String KEY_QUANTITERECUP = "quantiteRecup";
    private static final String KEY_DATEPEREMPTION = "datePeremption";
    private static final String KEY_CODESAISI = "codeSaisi";
    private static final String KEY_UNITYDESIGNATION = "unityDesignation";
    private static final String KEY_PRIACH = "priach";
    private static final String KEY_DESARTSEC = "desArtSec";
    private static final String KEY_QTE = "qte";
    private static final String KEY_QUANTITYINSTORE = "quantityInStore";
    private static final String KEY_PERISSABLE = "perissable";
    private static final String KEY_MODE = "mode";
    private static final String KEY_ISRESTE = "isReste";
    private static final String KEY_NUMBON = "numbon";
    private static final String KEY_CODEDEPOT = "codeDepot";

    /**
     * Matches the details table built by DatabaseHandler column for column; the readers below rely
     * on that order, e.g. index 16 is isReste, 17 numbon and 18 codeDepot.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    KEY_ARTICLEID + " integer PRIMARY KEY  ," +
                    KEY_CODART + " TEXT, " +
                    KEY_DESART + " TEXT, " +
                    KEY_QUANTITE + " TEXT, " +
                    KEY_UNITYCODE + " TEXT, " +
                    KEY_LOTINTER + " TEXT, " +
                    KEY_QUANTITERECUP + " TEXT , " +
                    KEY_DATEPEREMPTION + " TEXT, " +
                    KEY_CODESAISI + ", " +
                    KEY_UNITYDESIGNATION + ", " +
                    KEY_PRIACH + ", " +
                    KEY_DESARTSEC + ", " +
                    KEY_QTE + ", " +
                    KEY_QUANTITYINSTORE + ", " +
                    KEY_PERISSABLE + ", " +
                    KEY_MODE + ", " +
                    KEY_ISRESTE + ", " +
                    KEY_NUMBON + ", " +
                    KEY_CODEDEPOT +" TEXT " +
                    ")";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";




    public DetailDAO(Context pContext) {
        super(pContext);
    }

    /**
     * Returns true only when insert yields a row id. A null value on any field passed through
     * toString throws, which is caught and reported as false after closing. Numbers become text
     * with String.valueOf, e.g. a price of 2.5f is stored as "2.5".
     */
    public Boolean addDetail (DemandeRecup pArtMed) {
        try {
            open();
            ContentValues values = new ContentValues();
            // NULL in the INTEGER PRIMARY KEY lets SQLite assign the next rowid as articleID.
            values.putNull(KEY_ARTICLEID);
            values.put(KEY_CODART, pArtMed.getCodart().toString());
            values.put(KEY_DESART, pArtMed.getDesart().toString());
            values.put(KEY_QUANTITE, String.valueOf(pArtMed.getQuantite()));
            values.put(KEY_UNITYCODE, pArtMed.getUnityCode().toString());
            values.put(KEY_LOTINTER, pArtMed.getLotInter().toString());
            values.put(KEY_QUANTITERECUP, String.valueOf(pArtMed.getQuantiteRecup()));
            values.put(KEY_DATEPEREMPTION, pArtMed.getDatePeremption().toString());
            values.put(KEY_CODESAISI, pArtMed.getCodeSaisi().toString());
            values.put(KEY_UNITYDESIGNATION, pArtMed.getUnityDesignation().toString());
            values.put(KEY_PRIACH, String.valueOf(pArtMed.getPriach()));
            values.put(KEY_DESARTSEC, pArtMed.getDesArtSec().toString());
            values.put(KEY_QTE, String.valueOf(pArtMed.getQte()));
            values.put(KEY_QUANTITYINSTORE, String.valueOf(pArtMed.getQuantityInStore()));
            values.put(KEY_PERISSABLE, pArtMed.getPerissable().toString());
            values.put(KEY_MODE, String.valueOf(pArtMed.getMode()));
            // isReste is stored as the text "true" or "false", which is what the readers and every
            // isReste filter compare against.
            values.put(KEY_ISRESTE, pArtMed.getReste().toString());
            // When isReste is true numbon is left out and stays NULL, so such rows never match the
            // numbon = ? filters further down.
            if (!pArtMed.getReste())    values.put(KEY_NUMBON,  pArtMed.getNumbon().toString());
            values.put(KEY_CODEDEPOT, pArtMed.getCodeDepot().toString());

            long i = mDb.insert(TABLE_NAME, null, values);
            if(i == -1){
                close();
                return false;
            }
            close();
            return true;
        } catch (Exception e) {
            close();
            return false;
        }

    }


    // Getting all details of a depot
    public ArrayList<DemandeRecup> getAllDetails(String code) {
        // Rows are added in cursor order. On any exception, such as non-numeric quantite text, it
        // logs, closes the cursor and database, and returns the rows built so far.
        ArrayList<DemandeRecup> pArticlesDetailsList = new ArrayList<DemandeRecup>();
        Cursor cursor = null;
        try {
            open();
            String selectQuery = "select * from " + TABLE_NAME + " where " + KEY_CODEDEPOT + " = ?";

            cursor = mDb.rawQuery(selectQuery, new String[]{code});
            // Each pass rewinds to the first row and then moves forward loop rows, so the cursor
            // sits on row loop; with 3 rows, passes 0, 1 and 2 read rows 0, 1 and 2. An empty
            // result skips the loop entirely.
            for(int loop = 0;loop < cursor.getCount(); loop++) {
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.move(loop);


                    DemandeRecup artMed = new DemandeRecup();
                    artMed.setArticleID(cursor.getString(0));
                    artMed.setCodart(cursor.getString(1));
                    artMed.setDesart(cursor.getString(2));
                    // Integer.parseInt throws on NULL or non-numeric text, which ends the whole
                    // read through the catch.
                    artMed.setQuantite(Integer.parseInt(cursor.getString(3)));
                    artMed.setUnityCode(cursor.getString(4));
                    artMed.setLotInter(cursor.getString(5));
                    artMed.setQuantiteRecup(Integer.parseInt(cursor.getString(6)));
                    artMed.setDatePeremption(cursor.getString(7));
                    artMed.setCodeSaisi(cursor.getString(8));
                    artMed.setUnityDesignation(cursor.getString(9));
                    artMed.setPriach(Float.parseFloat(cursor.getString(10)));
                    artMed.setDesArtSec(cursor.getString(11));
                    artMed.setQte(Integer.parseInt(cursor.getString(12)));
                    artMed.setQuantityInStore(Integer.parseInt(cursor.getString(13)));
                    // Boolean.valueOf yields true only for the text "true", ignoring case;
                    // anything else, NULL included, gives false.
                    artMed.setPerissable(Boolean.valueOf(cursor.getString(14)));
                    artMed.setMode(Integer.parseInt(cursor.getString(15)));
                    artMed.setReste(Boolean.valueOf(cursor.getString(16)));
                    // numbon is read only for rows that are not reste, mirroring addDetail.
                    if (!artMed.getReste()) artMed.setNumbon(cursor.getString(17));
                    artMed.setCodeDepot(cursor.getString(18));
                    pArticlesDetailsList.add(artMed);
                }

            }

            cursor.close();
            close();

        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            if (cursor != null) cursor.close();
            close();
        }
        return pArticlesDetailsList;
    }

    /**
     * Sets quantiteRecup on rows matching codart, datePeremption, isReste and lotInter. It returns
     * true only when exactly one row changed: zero matches give false, and several matches give
     * false although all were updated.
     */
    public Boolean updateDetail(int newQuantite, String currentCodArt, String currentDatePeremption, String currentIsReste, String currentLotInter) {
        try {
            open();

            ContentValues values = new ContentValues();
            // The Integer goes into a TEXT column, so SQLite stores it as text, which
            // Integer.parseInt reads back in the getters.
            values.put(KEY_QUANTITERECUP, newQuantite);

            int i = mDb.update(TABLE_NAME, values, KEY_CODART + " = ? AND " + KEY_DATEPEREMPTION +" = ? AND " + KEY_ISRESTE +" = ? AND " + KEY_LOTINTER +" = ?", new String[]{String.valueOf(currentCodArt), currentDatePeremption,currentIsReste, currentLotInter});
            if(i != 1){
                close();
                return false;
            }
            close();
            return true;
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            close();
            return false;
        }

    }

    /**
     * Returns rows matching codart and the reste flag, sent as "true" or "false" to match the
     * stored text; numbon and codeDepot are not copied. A null newRest throws, and with no catch,
     * query or parse errors reach the caller.
     */
    public ArrayList<DemandeRecup> getDetailByCodart(String newcod, Boolean newRest) {
        ArrayList<DemandeRecup> articlesDetails = new ArrayList<DemandeRecup>();


        open();
        String selectQuery = "select * from " + TABLE_NAME + " where " + KEY_CODART + " = ? AND " + KEY_ISRESTE +" = ?";


        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{newcod,String.valueOf(newRest.booleanValue())});
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            DemandeRecup artMed = new DemandeRecup();
            artMed.setArticleID(cursor.getString(0));
            artMed.setCodart(cursor.getString(1));
            artMed.setDesart(cursor.getString(2));
            artMed.setQuantite(Integer.parseInt(cursor.getString(3)));
            artMed.setUnityCode(cursor.getString(4));
            artMed.setLotInter(cursor.getString(5));
            artMed.setQuantiteRecup(Integer.parseInt(cursor.getString(6)));
            artMed.setDatePeremption(cursor.getString(7));
            artMed.setCodeSaisi(cursor.getString(8));
            artMed.setUnityDesignation(cursor.getString(9));
            artMed.setPriach(Float.parseFloat(cursor.getString(10)));
            artMed.setDesArtSec(cursor.getString(11));
            artMed.setQte(Integer.parseInt(cursor.getString(12)));
            artMed.setQuantityInStore(Integer.parseInt(cursor.getString(13)));
            artMed.setPerissable(Boolean.valueOf(cursor.getString(14)));
            artMed.setMode(Integer.parseInt(cursor.getString(15)));
            artMed.setReste(Boolean.valueOf(cursor.getString(16)));
            articlesDetails.add(artMed);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return articlesDetails;
    }


    /**
     * Like getDetailByCodart with an extra numbon filter, and numbon copied. Since reste rows hold
     * a NULL numbon, only calls with newRest false can match anything.
     */
    public ArrayList<DemandeRecup> getDetailByCodartNum(String newcod, Boolean newRest, String newNum) {
        ArrayList<DemandeRecup> articlesDetails = new ArrayList<>();


        open();
        String selectQuery = "select * from " + TABLE_NAME + " where " + KEY_CODART + " = ? AND " + KEY_ISRESTE +" = ? AND " + KEY_NUMBON +" = ?";


        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{newcod,String.valueOf(newRest.booleanValue()),newNum});
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            DemandeRecup artMed = new DemandeRecup();
            artMed.setArticleID(cursor.getString(0));
            artMed.setCodart(cursor.getString(1));
            artMed.setDesart(cursor.getString(2));
            artMed.setQuantite(Integer.parseInt(cursor.getString(3)));
            artMed.setUnityCode(cursor.getString(4));
            artMed.setLotInter(cursor.getString(5));
            artMed.setQuantiteRecup(Integer.parseInt(cursor.getString(6)));
            artMed.setDatePeremption(cursor.getString(7));
            artMed.setCodeSaisi(cursor.getString(8));
            artMed.setUnityDesignation(cursor.getString(9));
            artMed.setPriach(Float.parseFloat(cursor.getString(10)));
            artMed.setDesArtSec(cursor.getString(11));
            artMed.setQte(Integer.parseInt(cursor.getString(12)));
            artMed.setQuantityInStore(Integer.parseInt(cursor.getString(13)));
            artMed.setPerissable(Boolean.valueOf(cursor.getString(14)));
            artMed.setMode(Integer.parseInt(cursor.getString(15)));
            artMed.setReste(Boolean.valueOf(cursor.getString(16)));
            artMed.setNumbon(cursor.getString(17));
            articlesDetails.add(artMed);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return articlesDetails;
    }


    /**
     * Deletes every row with this codart and isReste text and returns false when none matched.
     * Because of String.valueOf, a null curCodArt is sent as the text "null".
     */
    public Boolean deleteAllDetailsByPosition(String curCodArt, String curIsReste) {
        try {
            open();

            if (mDb.delete(TABLE_NAME, KEY_CODART + " = ? AND " + KEY_ISRESTE +" = ?", new String[]{String.valueOf(curCodArt), curIsReste}) == 0) {
                close();
                return false;
            }
            close();
            return true;
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            return false;
        }

    }

    /**
     * Same filter plus numbon; rows stored with isReste true have no numbon and are never removed
     * here.
     */
    public Boolean deleteAllDetailsByPositionNumBon(String curCodArt, String curIsReste, String curNumBon) {
        try {
            open();

            if (mDb.delete(TABLE_NAME, KEY_CODART + " = ? AND " + KEY_ISRESTE +" = ? AND " + KEY_NUMBON +" = ?", new String[]{String.valueOf(curCodArt), curIsReste, curNumBon}) == 0) {
                close();
                return false;
            }
            close();
            return true;
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            return false;
        }

    }


    /**
     * Empties the table; an already empty table makes delete return 0 and the method false.
     */
    public Boolean deleteAllDetails() {
        try {
            open();

            if (mDb.delete(TABLE_NAME, null, null) == 0) {
                close();
                return false;
            }
            close();
            return true;
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            return false;
        }

    }

    /**
     * Removes the row identified by codart, datePeremption, isReste and lotInter. It is true only
     * when exactly one row went; if several matched they are all deleted and false is returned.
     */
    public Boolean deleteDetailsByPosition(String curCodArt, String curDatePerempt, String curIsReste, String curLotInter) {
        try {
            open();

            int i = mDb.delete(TABLE_NAME, KEY_CODART + " = ? AND " + KEY_DATEPEREMPTION +" = ? AND " + KEY_ISRESTE +" = ? AND " + KEY_LOTINTER +" = ?", new String[]{String.valueOf(curCodArt), curDatePerempt,curIsReste, curLotInter});
            if(i != 1){
                close();
                return false;
            }
            close();
            return true;
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            return false;
        }

    }

    /**
     * Adds numbon to that identity, so only rows stored with isReste false can be removed.
     */
    public Boolean deleteDetailsNumBonByPosition(String curCodArt, String curDatePerempt, String curIsReste, String curLotInter, String curNumBon) {
        try {
            open();

            int i = mDb.delete(TABLE_NAME, KEY_CODART + " = ? AND " + KEY_DATEPEREMPTION +" = ? AND " + KEY_ISRESTE +" = ? AND " + KEY_LOTINTER +" = ? AND " + KEY_NUMBON +" = ?", new String[]{String.valueOf(curCodArt), curDatePerempt,curIsReste, curLotInter, curNumBon});
            if(i != 1){
                close();
                return false;
            }
            close();
            return true;
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            return false;
        }

    }
}
