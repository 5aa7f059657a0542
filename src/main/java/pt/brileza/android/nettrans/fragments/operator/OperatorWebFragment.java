/*
 * Shows a fixed web page inside the fragment's WebView, with zoom controls and JavaScript turned
 * on. The WebView is looked up and the page loaded again on every resume, and loading is stopped
 * on pause. A single client, created on the first resume, keeps followed links in the same WebView
 * and logs when a page starts and finishes.
 */
package pt.brileza.android.nettrans.fragments.operator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.utils.Log;

public class OperatorWebFragment extends Fragment {
	private static final String TAG = "OperatorWebFragment";
	private ProgressBar progressBar;
	private WebView webpageView;
	private MyWebViewClient myClient;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_web_page, container, false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		//Initialize WebView
		webpageView = (WebView)view.findViewById(R.id.webpageView);
		webpageView.getSettings().setBuiltInZoomControls(true);  		//Set browser with zoom
		webpageView.getSettings().setJavaScriptEnabled(true); 			//Activate JavaScript property for WebView
		// The client is created once and reused by later resumes.
		if(myClient == null)
			myClient = new MyWebViewClient();

		String url = "https://www.operator-portal.example";
		Log.v(TAG, "Url: " + url);
		webpageView.loadUrl(url);
		webpageView.setWebViewClient(myClient);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any load still running while the fragment is hidden; the next resume loads the
		// page again.
		webpageView.stopLoading();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//On this point we indicate that the new urls will be loaded on the same WebView
			view.loadUrl(url);     
			// Loading the link in the given view and returning true keeps navigation inside this
			// WebView instead of handing it to another app.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "Entered on onPageStarted");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "Entered on onPageFinished");
		}
	}
}
