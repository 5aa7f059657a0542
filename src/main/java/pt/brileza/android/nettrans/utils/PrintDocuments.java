/*
 * Fills a text print template with values from the local database. createDocumentString loads a
 * template from the app's external data folder, plus a queries file with the same name and a
 * ".sql" extension. parseDocumentString then walks each tagged element in the template and runs
 * that tag's query with PARAM_DOC_ID replaced by the document id. It replaces each @FIELD
 * placeholder with the column value, padded or cut to the placeholder's width. The eager singleton
 * holds the folder path and DatabaseManager. A missing or unreadable file makes the result null.
 */
package pt.brileza.android.nettrans.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.brileza.android.nettrans.db.DatabaseManager;

/**
 * Reads a template file and its matching .sql queries file, and creates the string to be
 * printed with the info returned by the queries.
 */
public class PrintDocuments {
    private static final String TAG = "PrintDocuments";
    /**
     * Created eagerly, so the folder path and the DatabaseManager instance are fixed when the
     * class loads.
     */
    private static PrintDocuments printDocuments = new PrintDocuments();
    private DatabaseManager dbManager;
    private String path;

    private PrintDocuments() {
        path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/pt.brileza.android.nettrans/";
        dbManager = DatabaseManager.getInstance();
    }

    public static PrintDocuments getInstance() {
        return printDocuments;
    }

    /**
     * Returns null if either file is missing or cannot be read; otherwise it returns the filled
     * document.
     */
    public String createDocumentString(String filename, String docId) {
        String fileToStr = "", documentString;
        File fileTxt = new File(path + filename);

        if (!fileTxt.exists()) {
            Log.e(TAG, "File does not exist: " + path + filename, null);
            return null;
        }
        try {
            BufferedReader buff = new BufferedReader(new FileReader(fileTxt));
            String aux = buff.readLine();
            while (aux != null) {
                // Lines are rejoined with "\n", and a newline also follows the last line.
                fileToStr += aux;
                fileToStr += "\n";
                aux = buff.readLine();
            }
            buff.close();
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "Template file not found.", fnfe);
            return null;
        } catch (IOException ioe) {
            Log.e(TAG, "Error reading the file: " + path + filename, ioe);
            return null;
        }

        // Now the query file
        String queryFilename = path + filename.substring(0, filename.length() - 4) + ".sql";
        String queryStr = "";
        File fileSql = new File(queryFilename);

        if (!fileSql.exists()) {
            Log.e(TAG, "File does not exist: " + queryFilename, null);
            return null;
        }
        try {
            BufferedReader buff = new BufferedReader(new FileReader(fileSql));
            String aux = buff.readLine();
            while (aux != null) {
                queryStr += aux;
                queryStr += "\n";
                aux = buff.readLine();
            }
            buff.close();
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "Queries file not found.", fnfe);
            return null;
        } catch (IOException ioe) {
            Log.e(TAG, "Error reading the file: " + queryFilename, ioe);
            return null;
        }

        documentString = parseDocumentString(fileToStr, queryStr, docId);

        Log.v(TAG, "Final document: " + documentString);

        return documentString;
    }

    /**
     * Output is built only from filled element bodies, in template order. Text outside the tag
     * pairs is not copied.
     */
    private String parseDocumentString(String fileStr, String queryFileStr, String docId) {
        String tag, line, toReturn = "";
        ArrayList<String[]> results;
        String[] queryFields;
        String[] aux;

        // Replaces every literal occurrence, so each query can refer to the document id.
        queryFileStr = queryFileStr.replace("PARAM_DOC_ID", docId);

        // Splitting on '<', '\' or '>' turns "<A>x<\A>\n<B>" into "", "A", "x", "", "A", "\n",
        // "B", so tag B sits at index 6. A '<', '>' or '\' inside a body shifts those positions.
        aux = fileStr.split("[<\\\\>]");

        /**
         * Each element "<myTag>text<\myTag>" takes five entries of 'aux' after the split,
         * so the tag names are found at index 1, 6, 11, ...
         */
        for(int i = 1; i < aux.length; i += 5) {
            tag = aux[i];

            // Getting the text inside the tags, used as the template of this element
            line = fileStr.substring(fileStr.indexOf("<" + tag + ">") + tag.length() + 2,
                    fileStr.indexOf("<" + "\\" + tag + ">"));

            // Now get the query for this tag
            int queryStart = queryFileStr.indexOf("<" + tag + ">");
            int queryEnd = queryFileStr.indexOf("<" + "\\" + tag + ">");

            // With no query, the body is output unchanged, with its placeholders still in place.
            if(queryStart == -1 || queryEnd == -1) {
                toReturn += line;

                Log.w(TAG, "There is no query to fill the spaces of the"
                        + " element: " + tag);

                continue;
            }

            // The query is the text between the tags, again skipping the two bracket characters.
            String tmpQuery = queryFileStr.substring(queryStart + tag.length() + 2, queryEnd);

            Log.i(TAG, "Query to execute: " + tmpQuery);

            try {

                // Opens the database on demand and leaves it open after the query.
                if(!dbManager.isOpen()) {
                    dbManager.open();
                }

                results = dbManager.queryDatabase(tmpQuery);

                // An empty result makes results.get(0) throw; the catch below logs it, and the
                // element adds nothing.
                if(results.size() == 0) {
                    Log.w(TAG, "There is no results?? You should be concerned...");
                }

                // The first row holds the field names
                queryFields = results.get(0);

                /**
                 * Will iterate for each result row, replacing each result with the
                 * corresponding field. If the result is larger than the field, then takes
                 * the first 'n' characters, otherwise fills with spaces.
                 */
                String text = line;

                // Row 0 holds the column names, so data starts at row 1. A result with only that
                // header row outputs nothing for an ordinary tag.
                for(int row = 1; row < results.size(); row++) {
                    String[] elements = results.get(row);

                    // NE_INCIDENCIAS keeps filling the same text; the others start each row anew
                    if(!tag.equals("NE_INCIDENCIAS")) {
                        text = line;
                    }

                    for(int col = 0; col < queryFields.length; col++) {
                        String fieldName = queryFields[col];
                        Pattern patternField;
                        Matcher matcherField;

                        // For NE_INCIDENCIAS the rows after the first fill the numbered fields
                        if(tag.equals("NE_INCIDENCIAS") && row > 1) {
                            patternField = Pattern.compile(
                                    "@" + fieldName.substring(0, fieldName.length() - 1) + (row - 1) + "x*");
                        } else {
                            // A placeholder's width is the '@', the name and any trailing x's, so
                            // "@NAMExxxx" is 9 characters. The name is used as a regex.
                            patternField = Pattern.compile("@" + fieldName + "x*");
                        }

                        matcherField = patternField.matcher(text);

                        if(matcherField.find()) {
                            int start = matcherField.start();
                            int end = matcherField.end();
                            String toInsert;

                            // A null column is inserted as an empty string and then padded to the
                            // field width.
                            if(elements[col] != null) {
                                toInsert = Utils.normalizeStringMaintainCase(elements[col].trim());
                            } else {
                                toInsert = "";
                            }

                            // First insert the result in the field size
                            end -= start;

                            if(toInsert.length() <= end) {

                                /**
                                 * Field name prefixes:
                                 * R_*: right align, left fill with ' '
                                 * RV_*: right align, left fill with ' ', format the number
                                 * others: left align, right fill with ' '
                                 */
                                int align = 0;

                                // For the decimal fields
                                DecimalFormat df = null;

                                // RV_ values are parsed as doubles and formatted with the vendor
                                // pattern, using the default locale's symbols. Text that does not
                                // parse is kept as it is.
                                if(fieldName.startsWith("RV_")) {
                                    align = 1;

                                    // Getting the format to apply to the text
                                    VendorConfigurations vendorConf = VendorConfigurations
                                            .getInstance();

                                    df = new DecimalFormat(vendorConf.getUpFormat());
                                    df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.getDefault()));
                                }

                                // "RV_" does not start with "R_", so these two checks never both
                                // match; each one sets right alignment.
                                if(fieldName.startsWith("R_")) {
                                    align = 1;
                                }

                                if(df != null) {
                                    try {
                                        Log.v(TAG, "Trying to convert to double: " + toInsert);
                                        toInsert = df.format(Double.parseDouble(toInsert));
                                    } catch (Exception ex) {
                                        Log.w(TAG, "Continue with the same text and format... " 
                                                + toInsert);
                                    }
                                }

                                // With width 9, right-aligned "12.50" becomes "    12.50", and
                                // left-aligned "AB" becomes "AB" followed by seven spaces.
                                while(toInsert.length() < end) {
                                    if(align == 1) {
                                        toInsert = " " + toInsert;
                                    } else {
                                        toInsert = toInsert + " ";
                                    }
                                }

                                // String.replace swaps every occurrence of the matched placeholder
                                // text in the line, not only the one that was found.
                                text = text.replace(matcherField.group(), toInsert);

                            } else {
                                // Longer values are cut to the width: "ABCDEFGHIJK" in a 9-wide
                                // field becomes "ABCDEFGHI".
                                text = text.replace(matcherField.group(), toInsert
                                        .substring(0, end));
                            }
                        }
                    }

                    // Ordinary tags append one filled copy of the body for each result row.
                    if(!tag.equals("NE_INCIDENCIAS")) {
                        toReturn += text;
                    }
                }

                if(tag.equals("NE_INCIDENCIAS")) {
                    // NE_INCIDENCIAS appends a single body after all its rows. Unused placeholders
                    // are blanked, so fewer rows still keep the layout.
                    toReturn += replacesEmpty(text);
                }

            } catch(Exception ex) {
                Log.e(TAG, "An error occurred parsing the result.", ex);
            }
        }

        return toReturn + "\n\n\n";
    }

    // Replaces every remaining field with spaces of the same length
    private String replacesEmpty(String line) {
        String replace;
        // Placeholders are '@' followed by letters, digits or underscores, so the trailing x's are
        // included.
        Pattern pattern = Pattern.compile("@[a-zA-Z0-9_]+");
        Matcher matcher = pattern.matcher(line);

        while(matcher.find()) {
            int length = matcher.end() - matcher.start();
            replace = "";

            while(replace.length() < length) {
                replace += " ";
            }

            // Each blank is as long as its match, so the layout and the matcher's later positions
            // stay the same.
            line = line.replaceFirst(matcher.group(), replace);
        }

        return line;
    }
}
