package com.ixsalin.clinisys.transfert.pharmacie.helper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Installed with Thread.setDefaultUncaughtExceptionHandler: writes the stack trace of an uncaught
 * exception to a file in the given folder, then hands it to the handler that was in place before.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String localPath;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomizedExceptionHandler(String localPath) {
        this.localPath = localPath;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Activities install a new one on each onCreate: chain to the original, not to an earlier copy.
        if (previous instanceof CustomizedExceptionHandler) {
            previous = ((CustomizedExceptionHandler) previous).defaultHandler;
        }
        this.defaultHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The millisecond timestamp gives each crash its own file. If the folder does not exist,
        // FileWriter throws an IOException, which is caught below.
        File file = new File(localPath, "crash_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            // The folder may not be writable; the crash still goes to the previous handler.
            e.printStackTrace();
        }
        // On Android the previous handler is normally the one that ends the process. It is null
        // when none was installed, and then only the file is written.
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
    }
}
