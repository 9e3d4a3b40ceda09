/*
 * Streams the database contents into a fixed file path in 1 KB chunks, reading from the stream
 * stored in SplashActivity.databaseInputStream. That stream must be set before copyDataBase is
 * called, and the call consumes and closes it, so a second copy needs a fresh stream.
 */
package com.obvador.draw3d.Database;

import com.obvador.draw3d.Activity.SplashActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled database (assets/Draw3D.sql) over the app's database file.
 */
public class ImportDatabase {

    /**
     * The file SplashActivity checks; DBAdapter opens the same file by name.
     */
    private static final String DB_PATH = "/data/data/com.obvador.draw3d/databases/Draw3D.sql";

    /**
     * Reads SplashActivity.databaseInputStream to its end and closes it. Throws when the file
     * cannot be written.
     */
    public static void copyDataBase() throws IOException {
        InputStream input = SplashActivity.databaseInputStream;
        OutputStream output = new FileOutputStream(DB_PATH);
        try {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } finally {
            // Both streams are closed even when a read or write throws.
            output.close();
            input.close();
        }
    }
}
