package pt.brileza.android.nettrans.webservices;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

/**
 * This class will parse the data loading XMLs coming from
 * the integrating vendor API server instance.
 */
public class XMLParserAPI {
	
	// Instances
	private DatabaseManager dbManager = DatabaseManager.getInstance();
	
	// Local variable
	private static final String TAG = "XMLParserAPI";
	private static final String DATASET = "ROWS";

	/**
	 * Will parse all the delivered XML and save all the data on the database.
	 * 
	 * @param xmlResponse
	 * @param tableName
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public int parseResponse(String xmlResponse, String tableName) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		int result = 0;
		
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xmlResponse));

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			
			case XmlPullParser.START_TAG :
				String tableNameXML = parser.getName();
				
				// This is a prefix match, so "ROWS" and "ROWSET" both start a row.
				if (tableNameXML.startsWith(DATASET)) {
					result = parseElement(parser, tableName);
				}
				
				break;
			}
			eventType = parser.next();
		}
		System.out.println("End document");
		return result;
	}

	/**
	 * Reads the column names and trimmed values of one dataset element
	 * and stores them in the given table.
	 * 
	 * @param parser
	 * @param tableName
	 * @return 0 on success
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int parseElement(XmlPullParser parser, String tableName) 
			throws XmlPullParserException, IOException {
		List<String> colunas = new ArrayList<String>();
		List<String> valores = new ArrayList<String>();
		int eventType;

		// Consumes events up to the closing tag that starts with "ROWS". Each pass expects a
		// column start tag, then either its text or its end tag. Whitespace text between columns
		// is skipped by nextTag.
		while ( (eventType = parser.nextTag()) != XmlPullParser.END_TAG 
				|| !parser.getName().startsWith(DATASET)) {
			colunas.add(parser.getName());
			eventType = parser.next();
			
			if (eventType == XmlPullParser.TEXT) {
				// Values are trimmed here, unlike in XmlParser.
				valores.add(parser.getText().trim());
			} 
			else if (eventType == XmlPullParser.END_TAG) {
				// An empty column such as <COL/> stores null. continue skips the extra next(),
				// because its end tag is already consumed.
				valores.add(null);
				continue;
			}			
			// Steps past the column's end tag.
			eventType = parser.next();
		}
		
		try {
			// Saves the data into database
			dbManager.addElement(valores, colunas, tableName);
		} 
		catch (Exception e) {
			Log.e(TAG, "Error adding the element to: " + tableName, e);
			// The database error is only logged; the caller receives an IOException with no
			// message.
			throw new IOException();
		}
		return 0;
	}
}
