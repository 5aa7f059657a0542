/*
 * Fetches a document's details from the remote API, extracts its hash key, AT code and document
 * number, stores them in the local database and returns the number, or null on any failure.
 */
package pt.brileza.android.nettrans.asynctasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.webservices.APImyTeamManager;

public class GetDocNumberTask extends AsyncTask<Integer, Void, String> {

	private static final String TAG = "GetDocNumberTask";
	
	private FragmentActivity parent;
	
	/**
	 * Hold the values from the last parse and are set only when the reply carries a positive
	 * VALUE.
	 */
	private String docNumber, hashKey, atCode;
	
	private DatabaseManager dbManager;
	
	public GetDocNumberTask(FragmentActivity parent) {
		super();
		this.parent = parent;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		// Get a reference to the APImyTeamManager instance.
		APImyTeamManager apimyManager = APImyTeamManager.getInstance();
		
		dbManager = DatabaseManager.getInstance();
		// The database is opened before the request so that assignSaleNumber can write the parsed
		// values.
		dbManager.open();

		// Get the document information.
		int docId = params[0];
		String response = Utils.normalizeToXML(apimyManager.getDocumentInformation(docId));
		if (response == null) {
			Log.e(TAG, "An error occurred creating the document.", null);
			return null;
		}
		try {
			String docIdString = response.split("<VALUE>")[1].split("</VALUE>")[0];
				
			int docIdInt = Integer.parseInt(docIdString);
			if (docIdInt > 0) {
				// Each later tag is searched only in the text after the first <hash_key>. So
				// atdoccode_id must follow hash_key and doc_number must follow atdoccode_id, or an
				// index goes out of range and the catch returns null.
				String[] haskKeysResponse = response.split("<hash_key>");
				hashKey = haskKeysResponse[1].split("</hash_key>")[0];
				String[] atCodeResponse = haskKeysResponse[1].split("<atdoccode_id>");
				atCode = atCodeResponse[1].split("</atdoccode_id>")[0];
				docNumber = atCodeResponse[1].split("<doc_number>")[1].split("</doc_number>")[0];
				
				// The values are stored under the same docId that was sent, before the number is
				// returned.
				dbManager.assignSaleNumber(docId, hashKey, atCode, docNumber);
				return docNumber;
			}
			else {
				Log.e(TAG, "An error occurred creating the document: " + response.split("<DESCRIPTION>")[1].split("</DESCRIPTION>")[0], null);
				return null;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "An error occurred parsing the response.", e);
			return null;
		}
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Nothing to do here.
	}
}
