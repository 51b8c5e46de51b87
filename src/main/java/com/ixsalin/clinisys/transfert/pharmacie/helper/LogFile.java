/*
 * Appends one line per call to a text file in the app's private files folder, each starting with
 * the device date and time and the tag.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends timestamped lines to log.txt in the app's files folder.
 */
public class LogFile {

    private static final String FILE_NAME = "log.txt";

    public static void appendLog(Context context, String tag, String message) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // true opens the file in append mode so earlier lines are kept; an I/O error is printed,
        // not passed to the caller.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(DateFunction.getCurrentDate() + " " + tag + " : " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
