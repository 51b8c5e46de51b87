package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens and closes the app database (schema in DatabaseHandler) for the DAOs that extend it.
 */
public class DAOBase {

    /**
     * Raising VERSION makes DatabaseHandler.onUpgrade drop and recreate every table.
     */
    protected final static int VERSION = 1;
    protected final static String NOM = "transfert_pharmacie.db";

    protected SQLiteDatabase mDb = null;
    protected DatabaseHandler mHandler = null;

    public DAOBase(Context pContext) {
        this.mHandler = new DatabaseHandler(pContext, NOM, null, VERSION);
    }

    public SQLiteDatabase open() {
        // The first call creates or upgrades the file. Each DAO method opens it around a single
        // operation.
        mDb = mHandler.getWritableDatabase();
        return mDb;
    }

    public void close() {
        // After this, mDb must not be used until open() is called again.
        mHandler.close();
    }
}
