/*
 * Creates an invoice through the remote API in the background and turns the XML reply into a
 * document id, returning -1 on any failure.
 */
package pt.brileza.android.nettrans.asynctasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.webservices.APImyTeamManager;

public class CreateDocumentTask extends AsyncTask<String, Void, Integer> {

	private static final String TAG = "CreateDocumentTask";

	private FragmentActivity parent;
	
	public CreateDocumentTask(FragmentActivity parent) {
		super();
		this.parent = parent;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// Get a reference to the APImyTeamManager instance.
		APImyTeamManager apimyManager = APImyTeamManager.getInstance();

		// Create the document.
		String response = Utils.normalizeToXML(apimyManager.createInvoice(params[0]));
		Log.v(TAG, "Response: " + response);
		if (response == null) {
			Log.e(TAG, "An error occurred creating the document.", null);
			return -1;
		}

		// The id is the text between the first <VALUE> and </VALUE>, so a reply holding
		// <VALUE>42</VALUE> yields 42. A missing tag or non-numeric text throws and ends in the
		// catch with -1.
		try {
			String docIdString = response.split("<VALUE>")[1].split("</VALUE>")[0];
			int docId = Integer.parseInt(docIdString);
			if (docId > 0)
				return docId;
			else {
				// A zero or negative id is treated as a rejection, so the DESCRIPTION text is
				// logged instead of an id being returned.
				Log.e(TAG, "An error occurred creating the document: " + response.split("<DESCRIPTION>")[1].split("</DESCRIPTION>")[0], null);
				return -1;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "An error occurred parsing the response.", e);
			return -1;
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Nothing to do here.
	}
}
