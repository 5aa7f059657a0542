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
 * This class will parse the data loading XMLs coming from the vendor API server
 * instance
 */
public class XmlParser {

	// Instances
	private DatabaseManager dbManager = DatabaseManager.getInstance();

	// Local variable
	private static final String TAG = "XmlParser";
	private static final String DATASET = "DATASET_RETURN";
	private static final String ERROR = "Error";

	/**
	 * Will parse all the delivered XML and save all the data on the database.
	 * 
	 * @param xmlResponse
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public int parseResponse(String xmlResponse) throws XmlPullParserException,
			IOException {
		XmlPullParser parser = Xml.newPullParser();
		int result = 0;
		String text;

		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xmlResponse));

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (name.startsWith(DATASET)) {
					result = parseElement(parser);
					if (result == -1) {
						//Error occurred while parsing
						return -1;
					}
				}

				// This is checked independently of the dataset match. An Error element with no
				// text is ignored.
				if (name.startsWith(ERROR)) {
					// Will find the error code
					eventType = parser.next();
					if (eventType == XmlPullParser.TEXT) {
						text = parser.getText();
						//Error code must be Zero for success
						try {
							// "0" or " 0 " passes. "1" or "abc" returns -1; throwing here shares
							// the logging path with a parse failure.
							if(Integer.parseInt(text.trim()) != 0){
								throw new Exception();
							}
						} catch (Exception e) {
							Log.v(TAG, "Error text: " + text);
							Log.e(TAG, "An error occurred on data loading: "+text, null);
							return -1;
						}
					}
				}
				break;
			}
			eventType = parser.next();
		}
		System.out.println("End document");
		return result;
	}

	/**
	 * Reads the table name of a dataset element and parses its rows.
	 * 
	 * @param parser
	 * @return 0 on success, -1 if the table could not be parsed
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int parseElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String text;
		int eventType;

		// Expects the first child, after any whitespace, to hold the table name as text. The next()
		// after it skips that child's end tag before the rows are read. Any other layout stores
		// nothing and still returns 0, but text other than whitespace before the first child
		// makes nextTag throw.
		if ((eventType = parser.nextTag()) == XmlPullParser.START_TAG) {
			if ((eventType = parser.next()) == XmlPullParser.TEXT) {
				text = parser.getText();
				eventType = parser.next();
				try {
					parseTable(parser, text);
				} catch (Exception e) {
					// Any failure in parseTable, including XML errors, is reported as -1 rather
					// than thrown.
					return -1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Reads the column names and values of one dataset element
	 * and stores them in the given table.
	 * 
	 * @param parser
	 * @param tableName
	 * @return 0 on success
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int parseTable(XmlPullParser parser, String tableName) 
			throws XmlPullParserException, IOException {
		List<String> colunas = new ArrayList<String>();
		List<String> valores = new ArrayList<String>();
		int eventType;

		// Loop ends at the end tag whose name starts with "DATASET_RETURN". The column layout
		// rules match XMLParserAPI.parseElement, whitespace between columns included.
		while ((eventType = parser.nextTag()) != XmlPullParser.END_TAG
				|| !parser.getName().startsWith(DATASET)) {
			colunas.add(parser.getName());
			eventType = parser.next();

			if (eventType == XmlPullParser.TEXT) {
				// Values are stored untrimmed here.
				valores.add(parser.getText());
			} 
			else if (eventType == XmlPullParser.END_TAG) {
				valores.add(null);
				continue;
			}
			eventType = parser.next();
		}
		
		try {
			// Saves the data into database
			dbManager.addElement(valores, colunas, tableName);
		} 
		catch (Exception e) {
			Log.e(TAG, "Error adding the element to: " + tableName, e);
			throw new IOException();
		}
		return 0;
	}

}
