/*
 * Shows a document in a WebView. onCreate takes the address from an intent extra; when that extra
 * is missing, it reads the InfoDocument with the intent's document id from the database and uses
 * that document's url. With no address, or an empty one, it shows an error dialog and returns
 * before the WebView is set up. Otherwise it turns on zoom controls and JavaScript, keeps followed
 * links in the same view, and hides the progress bar once a page finishes loading.
 */
package pt.brileza.android.nettrans.activities.webpages;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.documents.InfoDocument;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.utils.Log;

/**
 * Shows an attached document in a WebView.
 */
public class WebDocumentActivity extends FragmentActivity
{
	private static final String TAG = "WebDocumentActivity";
	
	/**
	 * The WebViewClient hides this in onPageFinished, so it is only hidden after a page has
	 * loaded.
	 */
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_document);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		String url = getIntent().getStringExtra("pt.brileza.nettrans.EXTRA_URL");
		// The value is 0 when the extra is absent, and it is only read when no address extra was
		// given.
		int documentID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_DOCUMENT_ID", 0);
		
		// The documents list is read without addresses, so the address comes from the document
		if(url == null)
		{
			try
			{
				// Any exception from opening or reading the database is logged and leaves url
				// null, so the case ends in the error dialog below.
				DatabaseManager dbManager = DatabaseManager.getInstance();
				dbManager.open();
				InfoDocument document = dbManager.getInfoDocumentByID(documentID);
				if(document != null)
					url = document.getUrl();
			}
			catch(Exception e)
			{
				Log.e(TAG, "An error occurred reading the document: " + documentID, e);
			}
		}
		
		// Both a null and an empty address end here, and the return leaves the WebView without any
		// page loaded.
		if(url == null || url.length() == 0)
		{
			ErrorDialogFragment.newInstance(R.string.attention, R.string.error_accessing_document, R.string.ok, true)
					.show(getSupportFragmentManager(), "ErrorDocumentDialog");
			return;
		}
		
		WebView webpageView = (WebView) findViewById(R.id.webpageView);
		webpageView.getSettings().setBuiltInZoomControls(true);
		webpageView.getSettings().setJavaScriptEnabled(true);
		webpageView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are opened in the same WebView
				view.loadUrl(url);
				// Returning true marks the load as handled here, after the loadUrl call above has
				// already started it in this view.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs after every finished page, including pages reached through links, and
				// hiding a bar that is already gone changes nothing.
				progressBar.setVisibility(View.GONE);
			}
		});
		webpageView.loadUrl(url);
	}
}
