/*
 * Stores and reads clinics in the local SQLite table through the connection that DAOBase opens.
 * Each method opens the database, runs one statement and closes it again, both on success and in
 * the catch. addClinique writes a clinic, replacing any row that shares its key, and
 * getCliniqueByCodeCli reads one back by codCli. Errors are logged with MessageLog and turned into
 * false or an empty Clinique instead of being thrown.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalin.clinisys.transfert.pharmacie.helper.MessageLog;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;

/**
 * Clinics in table "clinique", keyed by idCli.
 */
public class CliniqueDAO extends DAOBase {
    private static final String TABLE_NAME = "clinique";

    /**
     * Column names used both to build the inserted values and to look up cursor columns, so they
     * must match the schema of table clinique.
     */
    private static final String KEY_IDCLI = "idCli";
    private static final String KEY_NOMCLI = "nomCli";
    private static final String KEY_CODCLI = "codCli";
    private static final String KEY_ISACTIVE = "isActive";
    private static final String KEY_URLCLI = "urlCli";
    private static final String KEY_URLLOCALCLI = "urlLocalCli";

    public CliniqueDAO(Context pContext) {
        super(pContext);
    }

    /**
     * Inserts the clinic, replacing the row with the same idCli. Returns false when it fails.
     */
    public Boolean addClinique(Clinique clinique) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put(KEY_IDCLI, clinique.getIdCli());
            values.put(KEY_NOMCLI, clinique.getNomCli());
            values.put(KEY_CODCLI, clinique.getCodCli());
            values.put(KEY_ISACTIVE, clinique.getIsActive());
            values.put(KEY_URLCLI, clinique.getUrlCli());
            values.put(KEY_URLLOCALCLI, clinique.getUrlLocalCli());
            // CONFLICT_REPLACE removes the row that collides on a unique key and inserts this one,
            // so adding the same clinic twice leaves one row; the result is the new row id, or -1
            // on failure.
            long i = mDb.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            close();
            return i != -1;
        } catch (Exception e) {
            // new Exception().getStackTrace() has this method as its first frame, so the log names
            // where the error was caught.
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            close();
            return false;
        }
    }

    /**
     * The clinic whose codCli is codeCli, or a new empty Clinique when there is none.
     */
    public Clinique getCliniqueByCodeCli(String codeCli) {
        // Created before the try so the caller always receives a Clinique, whose fields keep their
        // defaults when no row matches or the query throws.
        Clinique clinique = new Clinique();
        try {
            open();
            // The code is bound as a selection argument; limit "1" means only the first matching
            // row is read if several share codCli.
            Cursor cursor = mDb.query(TABLE_NAME, null, KEY_CODCLI + " = ?", new String[]{codeCli}, null, null, null, "1");
            // moveToFirst is false on an empty result, which leaves the empty Clinique untouched.
            if (cursor.moveToFirst()) {
                clinique.setIdCli(cursor.getString(cursor.getColumnIndex(KEY_IDCLI)));
                clinique.setNomCli(cursor.getString(cursor.getColumnIndex(KEY_NOMCLI)));
                clinique.setCodCli(cursor.getString(cursor.getColumnIndex(KEY_CODCLI)));
                clinique.setIsActive(cursor.getString(cursor.getColumnIndex(KEY_ISACTIVE)));
                clinique.setUrlCli(cursor.getString(cursor.getColumnIndex(KEY_URLCLI)));
                clinique.setUrlLocalCli(cursor.getString(cursor.getColumnIndex(KEY_URLLOCALCLI)));
            }
            cursor.close();
            close();
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            close();
        }
        return clinique;
    }
}
