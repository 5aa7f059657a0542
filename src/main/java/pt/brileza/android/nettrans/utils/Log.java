/*
 * Mirrors each log call to logcat and appends a timestamped line to a text file on external
 * storage. The private constructor of an eagerly created singleton opens or creates that file, and
 * it resets the file if it is over the size limit. The static methods v, i, w and e each build a
 * line with a level prefix and pass it to write, which opens, appends to and closes the file on
 * every call. getLogString reads the whole file back as bytes.
 */
package pt.brileza.android.nettrans.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Log {
    /**
     * Built during class initialization, so the first call to any static method runs the
     * constructor and sets logFile and filename before they are used.
     */
    private static final Log logInstance = new Log();
    private static File logFile;
    private static String filename;

    /**
     * Class constructor. Gets the log file, if it exists. Otherwise, it will
     * create a new file. If the file size exceeds the limit, it will be deleted
     * and re-created.
     *
     */
    private Log() {
        // 1048576 bytes is 1 MiB. The size is checked only here, so within one process the file
        // can grow past the limit.
        int fileSizeLimit = 1048576;

        filename = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/pt.brileza.android.nettrans/log.txt";

        // Active log
        try {
            logFile = new File(filename);

            //Create file if not exits
            if (!logFile.exists()) {
                android.util.Log.v("LOG", "Will create a new file!");
                logFile.createNewFile();
            } else {
                android.util.Log.v("TAG", "The file already exists!");
                long fileSize = logFile.length();
                android.util.Log.v("LOG", "File size: " + fileSize);

                // The test is strictly greater than: a 1,200,000-byte file is deleted and
                // recreated empty, while a file of exactly 1,048,576 bytes is kept.
                if (fileSize > fileSizeLimit) {
                    logFile.delete();
                    logFile.createNewFile();
                    Log.v("Log", "File size limit exceeded. Creating new file.");
                }
            }

        } catch (IOException e) {
            android.util.Log.e("Log", "Error creating the log file!");
        }
    }

    public Log getInstance() {
        return logInstance;
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
        write("\nV:" + getCurrentDate() + " - " + tag + " - " + msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        write("\nI:" + getCurrentDate() + " - " + tag + " - " + msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        write("\nW:" + getCurrentDate() + " - " + tag + " - " + msg);
    }

    /**
     * With a non-null ex, the trace also goes to stderr, and after a marker line the file gets one
     * line per stack frame; the file receives only the frames, not the exception's own message.
     */
    public static void e(String tag, String msg, Exception ex) {
        android.util.Log.e(tag, msg);
        write("\nE:" + getCurrentDate() + " - " + tag + " - " + msg);
        if (ex != null) {
            ex.printStackTrace();
            StackTraceElement[] stackTraceElement = ex.getStackTrace();
            write("\n\n\t\t*** Lets Print Stack Trace ***");
            for (StackTraceElement aStackTraceElement : stackTraceElement) {
                write("\n" + aStackTraceElement.toString());
            }
        }
    }

    /**
     * Logs the path through v, so every call also appends a line to the file.
     */
    public static String getPath() {
        Log.v("Log", "Filename: " + filename);

        return filename;
    }

    /**
     * Formats the current time on a 24-hour clock, as year/month/day hour:minute:second, in the
     * default time zone; a new formatter is created on each call.
     */
    private static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Calendar cal = Calendar.getInstance();

        return dateFormat.format(cal.getTime());
    }

    /**
     * Opens the file in append mode for each entry, so every line reaches the file before the
     * method returns. Failures are reported only to logcat and never rethrown.
     */
    private static void write(String toWrite) {
        try {
            FileOutputStream stream = new FileOutputStream(logFile, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(stream);
            myOutWriter.write(toWrite);

            myOutWriter.flush();
            myOutWriter.close();
            stream.close();
        } catch (FileNotFoundException e) {
            android.util.Log.e("Log", "Error creating the log file!");

        } catch (IOException ioe) {
            android.util.Log.e("Log", "Error closing the log file writer!");
        }

    }

    /**
     * Reads one byte at a time while available() is above zero. On failure it logs through e,
     * which appends to this same file, and then returns null.
     */
    public static byte[] getLogString() {
        try {
            InputStream istream = new FileInputStream(logFile);
            ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();
            byte[] block;

            int tempByte;
            while ((istream.available() > 0)) {
                tempByte = istream.read();
                fileBuffer.write(tempByte);
            }


            block = fileBuffer.toByteArray();
            fileBuffer.close();
            istream.close();

            return block;
        } catch (FileNotFoundException fnfe) {
            e("Log", "File not found.", fnfe);
            return null;
        } catch (IOException ioe) {
            e("Log", "Error acessing log file.", ioe);
            return null;
        }
    }
}
