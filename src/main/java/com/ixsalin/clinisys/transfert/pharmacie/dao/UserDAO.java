/*
 * Keeps the signed-in user in the local table through the open and close pair inherited from
 * DAOBase; each method opens, runs its statement and closes, also in the catch. addUser clears the
 * table before inserting, so a sign-in leaves one row with active set to "1". getUserActive reads
 * that row back, and deleteUserByCodeCli removes a clinic's users. Failures are logged through
 * MessageLog and reported as false or as an empty User.
 */
package com.ixsalin.clinisys.transfert.pharmacie.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalin.clinisys.transfert.pharmacie.helper.MessageLog;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;

/**
 * The signed-in user, kept in table "user". The active user has active = "1"; only one row is
 * kept, the one stored at the last sign-in.
 */
public class UserDAO extends DAOBase {
    private static final String TABLE_NAME = "user";
    /**
     * Value written to the active column by addUser and matched by getUserActive when it selects
     * the current user.
     */
    public static final String ACTIVE = "1";

    /**
     * addUser never puts this column; getUserActive reads it and orders by it.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_PASSWORD = "passWord";
    private static final String KEY_CODEMED = "codeMed";
    private static final String KEY_CODECLI = "codeCli";
    private static final String KEY_STATU = "statu";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_ISINF = "isInf";
    private static final String KEY_ISLOCAL = "islocal";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_ETAGE = "etage";
    private static final String KEY_CODEPIN = "codePin";
    private static final String KEY_ISBLOCKED = "isBlocked";
    private static final String KEY_DATEBLOCKAGE = "DateBlockage";
    private static final String KEY_TOKEN = "token";

    public UserDAO(Context pContext) {
        super(pContext);
    }

    /**
     * Replaces the stored users by this one, saved as the active user (its active field is set to
     * "1"). Returns false when the insert fails.
     */
    public Boolean addUser(User user) {
        try {
            open();
            // Deleting every row first is what keeps one user at most; the delete and the insert
            // are separate statements, so if the insert fails the table is left empty and
            // getUserActive returns an empty User.
            mDb.delete(TABLE_NAME, null, null);
            // Sets the flag on the caller's object as well, so after the call user.getActive()
            // returns "1" even if it held another value.
            user.setActive(ACTIVE);
            ContentValues values = new ContentValues();
            values.put(KEY_USERNAME, user.getUserName());
            values.put(KEY_PASSWORD, user.getPassWord());
            values.put(KEY_CODEMED, user.getCodeMed());
            values.put(KEY_CODECLI, user.getCodeCli());
            values.put(KEY_STATU, user.getStatu());
            values.put(KEY_ACTIVE, user.getActive());
            values.put(KEY_ISINF, user.getIsInf());
            values.put(KEY_ISLOCAL, user.getIslocal());
            values.put(KEY_DESCRIPTION, user.getDescription());
            values.put(KEY_ETAGE, user.getEtage());
            values.put(KEY_CODEPIN, user.getCodePin());
            values.put(KEY_ISBLOCKED, user.getIsBlocked());
            values.put(KEY_DATEBLOCKAGE, user.getDateBlockage());
            values.put(KEY_TOKEN, user.getToken());
            // insert returns the new row id, or -1 when the row could not be written, which
            // becomes false.
            long id = mDb.insert(TABLE_NAME, null, values);
            close();
            return id != -1;
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            close();
            return false;
        }
    }

    /**
     * The active user, or a new empty User when there is none.
     */
    public User getUserActive() {
        // Made before the try so the caller always receives a User; its fields stay at their
        // defaults when no active row exists or the query throws.
        User user = new User();
        try {
            open();
            // Ordered by id descending with limit 1: should several rows have active "1", the one
            // with the highest id is read.
            Cursor cursor = mDb.query(TABLE_NAME, null, KEY_ACTIVE + " = ?", new String[]{ACTIVE}, null, null, KEY_ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                // id is read as an int; every other column is read as a string.
                user.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                user.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
                user.setPassWord(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
                user.setCodeMed(cursor.getString(cursor.getColumnIndex(KEY_CODEMED)));
                user.setCodeCli(cursor.getString(cursor.getColumnIndex(KEY_CODECLI)));
                user.setStatu(cursor.getString(cursor.getColumnIndex(KEY_STATU)));
                user.setActive(cursor.getString(cursor.getColumnIndex(KEY_ACTIVE)));
                user.setIsInf(cursor.getString(cursor.getColumnIndex(KEY_ISINF)));
                user.setIslocal(cursor.getString(cursor.getColumnIndex(KEY_ISLOCAL)));
                user.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                user.setEtage(cursor.getString(cursor.getColumnIndex(KEY_ETAGE)));
                user.setCodePin(cursor.getString(cursor.getColumnIndex(KEY_CODEPIN)));
                user.setIsBlocked(cursor.getString(cursor.getColumnIndex(KEY_ISBLOCKED)));
                user.setDateBlockage(cursor.getString(cursor.getColumnIndex(KEY_DATEBLOCKAGE)));
                user.setToken(cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
            }
            cursor.close();
            close();
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            close();
        }
        return user;
    }

    /**
     * Deletes the users of a clinic (session end). Returns false when none was deleted.
     */
    public Boolean deleteUserByCodeCli(String codeCli) {
        try {
            open();
            // delete returns the number of rows removed, so a clinic code with no stored user
            // gives 0 and false, the same result as an error.
            int i = mDb.delete(TABLE_NAME, KEY_CODECLI + " = ?", new String[]{codeCli});
            close();
            return i > 0;
        } catch (Exception e) {
            MessageLog.CatchMessage(new Exception().getStackTrace(), e);
            close();
            return false;
        }
    }
}
