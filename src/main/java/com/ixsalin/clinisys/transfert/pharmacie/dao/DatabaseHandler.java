/*
 * Defines the app's local SQLite schema through SQLiteOpenHelper. Four tables, clinique, user,
 * details and detailsTR, are created on first open and rebuilt empty whenever the helper is opened
 * with a higher version. The details and detailsTR definitions have the same columns, in the same
 * order, as DetailDAO.TABLE_CREATE and DetailTRDAO.TABLE_CREATE. Those DAOs read rows by column
 * position, so a column added, removed or moved here must be mirrored there. Every create uses IF
 * NOT EXISTS, so whichever definition runs first for a table is the one that stays.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * name is the database file name and version the schema number; raising version above the one
     * stored on the device makes the platform call onUpgrade on the next open.
     */
    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // clinique is keyed by the text idCli, so a second insert with the same idCli is rejected
        // by the primary key constraint.
        String sqlQuery = "CREATE TABLE IF NOT EXISTS clinique" +
                "(idCli TEXT PRIMARY KEY," +
                "nomCli TEXT, " +
                "codCli TEXT, " +
                "isActive TEXT, " +
                "urlCli TEXT, " +
                "urlLocalCli TEXT" +
                ")";

        db.execSQL(sqlQuery);

        // user.id is AUTOINCREMENT, so SQLite hands out ids that keep increasing and are not
        // reused after deletions; every other column, flags included, is TEXT.
        sqlQuery = "CREATE TABLE IF NOT EXISTS user" +
                "(id integer PRIMARY KEY AUTOINCREMENT," +
                "userName TEXT, " +
                "passWord TEXT, " +
                "codeMed TEXT, " +
                "codeCli TEXT, " +
                "statu TEXT, " +
                "active TEXT, " +
                "isInf TEXT, " +
                "islocal TEXT, " +
                "description TEXT, " +
                "etage TEXT, " +
                "codePin TEXT , " +
                "isBlocked TEXT , " +
                "DateBlockage TEXT , " +
                "token TEXT " +
                ")";

        db.execSQL(sqlQuery);

        // articleID is an INTEGER PRIMARY KEY, so inserting NULL there yields the next rowid; the
        // columns from codeSaisi through numbon have no declared type and keep values exactly as
        // bound, which DetailDAO binds as strings.
        sqlQuery = "CREATE TABLE IF NOT EXISTS details" +
                "(articleID integer PRIMARY KEY  ," +
                "codart TEXT, " +
                "desart TEXT, " +
                "quantite TEXT, " +
                "unityCode TEXT, " +
                "lotInter TEXT, " +
                "quantiteRecup TEXT , " +
                "datePeremption TEXT, " +
                "codeSaisi, " +
                "unityDesignation, " +
                "priach, " +
                "desArtSec, " +
                "qte, " +
                "quantityInStore, " +
                "perissable, " +
                "mode, " +
                "isReste, " +
                "numbon, " +
                "codeDepot TEXT " +
                ")";
        db.execSQL(sqlQuery);

        // id is an INTEGER PRIMARY KEY too; the table has two date columns, peremptionDate and
        // dateperemption, which DetailTRDAO fills from different getters.
        sqlQuery = "CREATE TABLE IF NOT EXISTS detailsTR" +
                "(id integer PRIMARY KEY ," +
                "articleID TEXT, " +
                "prixAchat TEXT, " +
                "peremptionDate TEXT, " +
                "lotInter TEXT, " +
                "unityCode TEXT, " +
                "designation TEXT, " +
                "designationSec TEXT , " +
                "codArtSaisi TEXT , " +
                "quantiteReste TEXT , " +
                "quantite TEXT , " +
                "dateperemption TEXT, " +
                "code TEXT, " +
                "codeDepot TEXT " +
                " )";
        db.execSQL(sqlQuery);


    }

    /**
     * Drops and recreates all four tables whatever oldVersion and newVersion are, so every stored
     * clinic, user and detail row is lost; for example, going from version 1 to 2 leaves four
     * empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DROP must precede its CREATE, because with IF NOT EXISTS the create alone would
        // keep the old table and its old columns.
        String sqlQuery = "DROP TABLE IF EXISTS clinique;";
        db.execSQL(sqlQuery);
        sqlQuery = "CREATE TABLE IF NOT EXISTS clinique" +
                "(idCli TEXT PRIMARY KEY," +
                "nomCli TEXT, " +
                "codCli TEXT, " +
                "isActive TEXT, " +
                "urlCli TEXT, " +
                "urlLocalCli TEXT" +
                ")";
        db.execSQL(sqlQuery);


        sqlQuery ="DROP TABLE IF EXISTS user;";
        db.execSQL(sqlQuery);

        sqlQuery = "CREATE TABLE IF NOT EXISTS user" +
                "(id integer PRIMARY KEY AUTOINCREMENT," +
                "userName TEXT, " +
                "passWord TEXT, " +
                "codeMed TEXT, " +
                "codeCli TEXT, " +
                "statu TEXT, " +
                "active TEXT, " +
                "isInf TEXT, " +
                "islocal TEXT, " +
                "description TEXT, " +
                "etage TEXT, " +
                "codePin TEXT , " +
                "isBlocked TEXT , " +
                "DateBlockage TEXT , " +
                "token TEXT " +
                ")";
        db.execSQL(sqlQuery);


        sqlQuery = "DROP TABLE IF EXISTS details;";
        db.execSQL(sqlQuery);
        sqlQuery = "CREATE TABLE IF NOT EXISTS details" +
                "(articleID integer PRIMARY KEY  ," +
                "codart TEXT, " +
                "desart TEXT, " +
                "quantite TEXT, " +
                "unityCode TEXT, " +
                "lotInter TEXT, " +
                "quantiteRecup TEXT , " +
                "datePeremption TEXT, " +
                "codeSaisi, " +
                "unityDesignation, " +
                "priach, " +
                "desArtSec, " +
                "qte, " +
                "quantityInStore, " +
                "perissable, " +
                "mode, " +
                "isReste, " +
                "numbon, " +
                "codeDepot TEXT " +
                ")";
        db.execSQL(sqlQuery);


        sqlQuery = "DROP TABLE IF EXISTS detailsTR;";
        db.execSQL(sqlQuery);
        sqlQuery = "CREATE TABLE IF NOT EXISTS detailsTR" +
                "(id integer PRIMARY KEY ," +
                "articleID TEXT, " +
                "prixAchat TEXT, " +
                "peremptionDate TEXT, " +
                "lotInter TEXT, " +
                "unityCode TEXT, " +
                "designation TEXT, " +
                "designationSec TEXT , " +
                "codArtSaisi TEXT , " +
                "quantiteReste TEXT , " +
                "quantite TEXT , " +
                "dateperemption TEXT, " +
                "code TEXT, " +
                "codeDepot TEXT " +
                " )";
        db.execSQL(sqlQuery);
    }
}
