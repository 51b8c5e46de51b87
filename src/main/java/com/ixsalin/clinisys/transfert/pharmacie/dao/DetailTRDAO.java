/*
 * Persists DemandeTR objects in the detailsTR table. addDetailTR flattens the nested article and
 * unit values into one row. The readers rebuild that nesting by writing into the article and unit
 * a new DemandeTR already holds. As in DetailDAO, each operation opens the database through
 * DAOBase and closes it on normal return. Rows are read by code or codeDepot, updated by
 * articleID, dateperemption and lotInter, and deleted by code, with or without date and lot.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalin.clinisys.transfert.pharmacie.helper.MessageLog;
import com.ixsalin.clinisys.transfert.pharmacie.model.DemandeTR;

import java.util.ArrayList;

public class DetailTRDAO extends DAOBase {
    private static final String TABLE_NAME = "detailsTR";

    private static final String KEY_ID = "id";
    private static final String KEY_ARTICLEID = "articleID";
    private static final String KEY_PRIXACHAT = "prixAchat";
    private static final String KEY_PEREMPTIONDATE = "peremptionDate";
    private static final String KEY_LOTINTER = "lotInter";
    private static final String KEY_UNITYCODE = "unityCode";
    private static final String KEY_DESIGNATION = "designation";
    private static final String KEY_DESIGNATIONSEC = "designationSec";
    private static final String KEY_CODARTSAISI = "codArtSaisi";
    private static final String KEY_QUANTITERESTANTE = "quantiteReste";
    private static final String KEY_QUANTITE = "quantite";
    private static final String KEY_DATEPEREMPTION = "dateperemption";
    private static final String KEY_CODE = "code";
    private static final String KEY_CODEDEPOT = "codeDepot";

    /**
     * Same columns and order as DatabaseHandler's detailsTR; readers fetch by index, e.g. 9 is
     * quantiteReste, 10 quantite and 13 codeDepot.
     */
    public static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    KEY_ID + " integer PRIMARY KEY ," +
                    KEY_ARTICLEID + " TEXT, " +
                    KEY_PRIXACHAT + " TEXT, " +
                    KEY_PEREMPTIONDATE + " TEXT, " +
                    KEY_LOTINTER + " TEXT, " +
                    KEY_UNITYCODE + " TEXT, " +
                    KEY_DESIGNATION + " TEXT, " +
                    KEY_DESIGNATIONSEC + " TEXT , " +
                    KEY_CODARTSAISI + " TEXT , " +
                    KEY_QUANTITERESTANTE + " TEXT , " +
                    KEY_QUANTITE + " TEXT , " +
                    KEY_DATEPEREMPTION + " TEXT, " +
                    KEY_CODE + " TEXT, " +
                    KEY_CODEDEPOT + " TEXT " +
                    " )";

    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";


    public DetailTRDAO(Context pContext) {
        super(pContext);
    }

    /**
     * Returns false when insert yields -1 or when any value passed through toString is null, since
     * that throws and is caught. codeDepot is put as is, so a null one is stored as NULL instead.
     */
    public Boolean addDetailTR (DemandeTR pArtTR) {
        try {
            open();
            ContentValues values = new ContentValues();
            // NULL here lets SQLite assign the next rowid as id.
            values.putNull(KEY_ID);
            values.put(KEY_ARTICLEID, pArtTR.getArticle().getArticleID().toString());
            values.put(KEY_PRIXACHAT, String.valueOf(pArtTR.getArticle().getPrixAchat()));
            values.put(KEY_PEREMPTIONDATE, pArtTR.getArticle().getPreemptionDate().toString());
            values.put(KEY_LOTINTER, pArtTR.getArticle().getLotInter().toString());
            values.put(KEY_UNITYCODE, pArtTR.getArticle().getUnite().getCode().toString());
            values.put(KEY_DESIGNATION, pArtTR.getArticle().getDesignation().toString());
            values.put(KEY_DESIGNATIONSEC, pArtTR.getArticle().getDesignationSec().toString());
            values.put(KEY_CODARTSAISI, pArtTR.getArticle().getCodeSaisiArticle().toString());
            values.put(KEY_QUANTITERESTANTE, String.valueOf(pArtTR.getQuantiteRestante()));
            values.put(KEY_QUANTITE, String.valueOf(pArtTR.getQuantite()));
            // dateperemption comes from the DemandeTR itself, while peremptionDate above comes
            // from its article; updates and deletes match on this column only.
            values.put(KEY_DATEPEREMPTION, pArtTR.getDatePeremption().toString());
            values.put(KEY_CODE, pArtTR.getCode().toString());
            values.put(KEY_CODEDEPOT, pArtTR.getCodeDepot());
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

    // Getting all articles associated
    public ArrayList<DemandeTR> getDetailTRByArticleId(String code) {
        // Filters on the code column, not articleID, and returns every matching row; with no
        // catch, errors from the query or Integer.parseInt reach the caller.
        ArrayList<DemandeTR> articlesDetails = new ArrayList<DemandeTR>();


        open();
        String selectQuery = "select * from " + TABLE_NAME + " where " + KEY_CODE + " = ?";


        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{code});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Relies on a new DemandeTR already holding an article, and that article a unit, since
            // their setters are called directly.
            DemandeTR demandeTr = new DemandeTR();
            demandeTr.setId(cursor.getString(0));
            demandeTr.getArticle().setArticleID(cursor.getString(1));
            demandeTr.getArticle().setPrixAchat(Float.parseFloat(cursor.getString(2)));
            demandeTr.getArticle().setPreemptionDate(cursor.getString(3));
            demandeTr.getArticle().setLotInter(cursor.getString(4));
            demandeTr.getArticle().getUnite().setCode(cursor.getString(5));
            demandeTr.getArticle().setDesignation(cursor.getString(6));
            demandeTr.getArticle().setDesignationSec(cursor.getString(7));
            demandeTr.getArticle().setCodeSaisiArticle(cursor.getString(8));
            demandeTr.setQuantiteRestante(Integer.parseInt(cursor.getString(9)));
            demandeTr.setQuantite(Integer.parseInt(cursor.getString(10)));
            demandeTr.setDatePeremption(cursor.getString(11));
            demandeTr.setCode(cursor.getString(12));
            demandeTr.setCodeDepot(cursor.getString(13));
            articlesDetails.add(demandeTr);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return articlesDetails;
    }

    // Getting all details of a depot
    public ArrayList<DemandeTR> getAllDetailsTR(String code) {
        // On an exception it logs and returns the rows built before it.
        ArrayList<DemandeTR> pArticlesDetailsList = new ArrayList<DemandeTR>();
        try {
            open();
            String selectQuery = "select * from " + TABLE_NAME + " where " + KEY_CODEDEPOT + " = ?";

            Cursor cursor = mDb.rawQuery(selectQuery, new String[]{code});
            // Each pass rewinds and then advances loop rows, so pass n reads row n; e.g. 2 rows
            // give passes 0 and 1, and an empty result none.
            for(int loop = 0;loop < cursor.getCount(); loop++) {
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.move(loop);


                    DemandeTR demandeTr = new DemandeTR();
                    demandeTr.setId(cursor.getString(0));
                    demandeTr.getArticle().setArticleID(cursor.getString(1));
                    demandeTr.getArticle().setPrixAchat(Float.parseFloat(cursor.getString(2)));
                    demandeTr.getArticle().setPreemptionDate(cursor.getString(3));
                    demandeTr.getArticle().setLotInter(cursor.getString(4));
                    demandeTr.getArticle().getUnite().setCode(cursor.getString(5));
                    demandeTr.getArticle().setDesignation(cursor.getString(6));
                    demandeTr.getArticle().setDesignationSec(cursor.getString(7));
                    demandeTr.getArticle().setCodeSaisiArticle(cursor.getString(8));
                    demandeTr.setQuantiteRestante(Integer.parseInt(cursor.getString(9)));
                    demandeTr.setQuantite(Integer.parseInt(cursor.getString(10)));
                    demandeTr.setDatePeremption(cursor.getString(11));
                    demandeTr.setCode(cursor.getString(12));
                    demandeTr.setCodeDepot(cursor.getString(13));

                    pArticlesDetailsList.add(demandeTr);
                }

            }

            cursor.close();
            close();

        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        }
        return pArticlesDetailsList;
    }

    /**
     * Writes newQuantite into quantite for rows matching articleID, dateperemption and lotInter;
     * returns true only when exactly one row changed.
     */
    public Boolean updateDetailTR(int newQuantite, String currentArtID, String currentDatePeremption, String currentLotInter) {
        try {
            open();

            ContentValues values = new ContentValues();
            // The Integer lands in a TEXT column as text, which Integer.parseInt later reads back.
            values.put(KEY_QUANTITE, newQuantite);
            int i = mDb.update(TABLE_NAME, values, KEY_ARTICLEID + " = ? AND " + KEY_DATEPEREMPTION +" = ? AND " + KEY_LOTINTER +" = ?", new String[]{currentArtID, currentDatePeremption, currentLotInter});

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
     * Deletes by code, dateperemption and lotInter. It is true only for exactly one deleted row;
     * several matches are all deleted but give false.
     */
    public Boolean deleteDetailsByPosition(String code, String date, String lot) {
        try {
            open();
            int i = mDb.delete(TABLE_NAME, KEY_CODE + " = ? AND " + KEY_DATEPEREMPTION +" = ? AND " + KEY_LOTINTER +" = ?", new String[]{code, date, lot});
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
     * Deletes all rows with this code and returns false when none matched; String.valueOf sends a
     * null code as the text "null".
     */
    public Boolean deleteAllDetailsByPosition(String code) {
        try {
            open();

            if (mDb.delete(TABLE_NAME, KEY_CODE + " = ?", new String[]{String.valueOf(code)}) == 0) {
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
     * Clears the table; false when it already held no rows.
     */
    public Boolean deleteAllDetailsTR() {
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

}
