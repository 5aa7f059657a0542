/*
 * Shows the web page of one operation for a process, and can print a report PDF over Bluetooth. On
 * view creation, AddTaskAutomationTask registers a task with the server and parses task and key
 * ids from the reply. Its onPostExecute then loads either a back-office URL built from those ids
 * or the operation's own URL. Printing runs as a chain: printWebPage, GetReportLinkTask (report
 * path), GetFileTask (download to a temp PDF), checkBluetooth, print, then PrintDocumentTask,
 * which prints page by page. The fields taskID, keyID, path, filePath and copiesNumber carry
 * results between background work and the UI thread. Each onPostExecute returns early when the
 * fragment is no longer added.
 */
package pt.brileza.android.nettrans.fragments.processes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.Operation;
import pt.brileza.android.nettrans.devicemanager.BluetoothPrinterManager;
import pt.brileza.android.nettrans.fragments.utils.CopiesNumberDialog;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.webservices.WebServiceManager;

public class WebDisplayFragment extends Fragment {
	
	private static final String TAG = "WebDisplayFragment";	

	public final static int REQUEST_COPIES_NUMBER = 3;
	public final static int REQUEST_PRINTERS_LIST = 2;
	/**
	 * Matched in onActivityResult to recognise the result of the Bluetooth enable screen.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	
	private WebView webpageView;	
	private MyWebViewClient myClient;
	
	private BluetoothPrinterManager bpManager;	
	
	private View view;
	private ProgressBar progressBar;
	private ProgressDialog progressDialog;
	
	/**
	 * Written on the background thread by AddTaskAutomationTask and read in its onPostExecute to
	 * build the back-office URL. Both stay 0 until a reply is parsed.
	 */
	private int taskID = 0;
	private int keyID = 0;
	private int entityID; 
	/**
	 * Read when the printer settings are built; onCopiesNumberSet changes it, otherwise one copy
	 * is printed.
	 */
	private int copiesNumber = 1;
	
	private String url;
	/**
	 * path holds the report path parsed by GetReportLinkTask and handed to GetFileTask. filePath
	 * is set by GetFileTask to a fixed temp.pdf, so each download overwrites the previous one
	 * before PrintDocumentTask reads it.
	 */
	private String path;
	private String filePath;
	/**
	 * Set when the user accepts enabling Bluetooth; onResume clears it and starts the print.
	 */
	private boolean showPrintersList = false;
	
	private Operation operation;

	
	/**
	 * The values go into the arguments bundle so they survive fragment recreation; onCreateView
	 * reads them back under the same keys.
	 */
	public static WebDisplayFragment newInstance(Operation operation, int processID) {
		
		WebDisplayFragment frag = new WebDisplayFragment();

		Bundle b = new Bundle();
		b.putSerializable("operation", operation);
		b.putInt("entityID", processID);
		frag.setArguments(b);

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_web_document, container, false);
		
		operation = (Operation) getArguments().getSerializable("operation");
		entityID = getArguments().getInt("entityID");
		
		webpageView = (WebView) view.findViewById(R.id.webpageView);
		webpageView.getSettings().setBuiltInZoomControls(true);
		webpageView.getSettings().setJavaScriptEnabled(true);
		
		AddTaskAutomationTask task = new AddTaskAutomationTask();
		try {
			// The task's onPostExecute loads the page once taskID and keyID are filled, so the
			// UI thread does not wait on the server. The task runs for every operation, not only
			// back-office ones.
			task.execute(new String[] { operation.getUrl(), 
					Integer.toString(entityID) });
		} catch (Exception e1) {
			Log.e(TAG, "An error occurred while creating the task.", e1);
			presentErrorMessage(R.string.error_loading_webpage, true);
		}				
		
		return view;		
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// bpManager is only created once a print flow reaches the Bluetooth check, so it can still
		// be null here.
		if (bpManager != null) {
			bpManager.closeSocket();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Set once Bluetooth has been enabled. The print starts here, after the enable screen
		// returns, and only once.
		if (showPrintersList) {
			showPrintersList = false;
			print();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// On RESULT_OK only the flag is set, and the print itself waits for onResume. Any other
		// result shows a toast; other request codes are ignored.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {			
				showPrintersList = true;
			} else {
				Toast.makeText(getActivity(), R.string.error_detecting_bluetooth, Toast.LENGTH_LONG).show();
			}
		}	
	}

	/**
	 * closeAfter is passed on to the dialog. It is true where the page cannot be loaded at all.
	 */
	private void presentErrorMessage(int message, boolean closeAfter) {		
		ErrorDialogFragment fragment = 
				ErrorDialogFragment.newInstance(R.string.attention, message, R.string.ok, closeAfter);

		// A task's result can arrive after the screen was left, when a plain show() would throw
		getActivity().getSupportFragmentManager().beginTransaction().add(fragment, "ErrorFormTypeDialog")
				.commitAllowingStateLoss();

	}
	

	/**
	 * Any earlier dialog is dismissed first, because the single progressDialog field is about to
	 * be replaced and the old one could not be reached afterwards.
	 */
	public void print() {		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}		

		progressDialog = ProgressDialog.show(getActivity(), 
				getResources().getText(R.string.printing_doc_title), 
				getResources().getText(R.string.printing_doc_message));		

		PrintDocumentTask pPTask = new PrintDocumentTask();
		pPTask.execute();			
	}

	private class PrintDocumentTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {    							

			try {	


				// The settings used are those read back from the printer object, with model, A4
				// portrait paper, copy count, fit-to-page mode and density overwritten before they
				// are set.
				Printer printer = new Printer();

				// Setting for printer information
				PrinterInfo settings = new PrinterInfo();		
				printer.setBluetooth(BluetoothAdapter.getDefaultAdapter());		

				settings = printer.getPrinterInfo();		
				settings.printerModel = PrinterInfo.Model.PJ_662;
				settings.paperSize = PrinterInfo.PaperSize.A4;
				settings.orientation = PrinterInfo.Orientation.PORTRAIT;
				settings.numberOfCopies = copiesNumber;							
				settings.printMode = PrinterInfo.PrintMode.FIT_TO_PAGE;
				settings.pjDensity = 7;

				printer.setPrinterInfo(settings);

				// Prints
				PrinterStatus status = new PrinterStatus();

				// Get all PDF pages
				int allPages = printer.getPDFPages(filePath);

				Log.v(TAG, "Page number: " + allPages);

				// Print page by page
				for (int i=1;i<=allPages;i++) {

					// Pages are numbered from 1. The loop stops at the first page whose status is
					// not ERROR_NONE and returns that code's name, so later pages are not printed.
					// For example, with 3 pages and a failure on page 2, page 1 prints and page 3
					// is skipped. A count of 0 skips the loop and reports success.
					status = printer.printPDF(filePath, i);

					if (status.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {							
						Log.e(TAG, "Print result: " + status.errorCode.name(), null);	
						return status.errorCode.name();					
					}					

				}	
				
				return PrinterInfo.ErrorCode.ERROR_NONE.name();

			} catch (Exception e) {
				Log.e(TAG, "An error occurred while printing the document. ", e);
				return null;
			} catch (Throwable t) {
				// Throwables that are not Exceptions are also turned into a null result, so
				// onPostExecute shows the generic error.
				Log.e(TAG, "An error occurred while printing the document. ", null);
				return null;
			}


		}

		@Override
		protected void onPostExecute(String result) {
			// The screen may have been left while the printer worked
			if (!isAdded()) {
				return;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			// There are three outcomes. null shows an error dialog that leaves the screen open.
			// ERROR_NONE's name shows a short success toast. Any other code name is appended to
			// the localized error text in a long toast.
			if (result == null) {
				// An error occurred during the print process
				presentErrorMessage(R.string.error_printing_doc, false);
			} else if (PrinterInfo.ErrorCode.ERROR_NONE.name().equals(result)) {
				Toast.makeText(getActivity(), R.string.success_printing_doc, Toast.LENGTH_SHORT).show();
			}  else {
				result = getString(R.string.error_printing_doc) + ": " + result;
				Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
			}
		}
	}
	

	public void printWebPage() {
		
		String tag = operation.getUrl();
		
		if ("MOD_GAR".equals(tag)) {
			
			String processCode = "<![CDATA[<ELEMENTS><TAG>--SET_VARS</TAG><KEY></KEY><VALUE>set @id_pr=" + 
					entityID + "</VALUE><LABEL></LABEL><TYPE>EQU</TYPE></ELEMENTS>]]>";										
			
			progressDialog = ProgressDialog.show(getActivity(), 
					getResources().getText(R.string.preparing_doc), 
					getResources().getText(R.string.preparing_online_doc));			
			
			GetReportLinkTask reportLinkTask = new GetReportLinkTask();
			reportLinkTask.execute(new String[] { "/MyTeam/Processos/MYTEAM_PROCESSOS_GAR",
					"MyTeam_Processo_GAR", processCode });
				
		}			
	}		

	public void onCopiesNumberSet(int copiesNumber) {		
		// The copies dialog is found by its "copiesDialog" tag and closed. The count is stored
		// before the Bluetooth check, so the print task reads the new value.
		CopiesNumberDialog dialog = (CopiesNumberDialog) getActivity().getSupportFragmentManager().findFragmentByTag("copiesDialog");
		dialog.getDialog().dismiss();		
		this.copiesNumber = copiesNumber;		
		
		if (bpManager == null) {
			bpManager = BluetoothPrinterManager.getInstance();
		}
		
		checkBluetooth();
	}

	private void checkBluetooth() {
		// The returned code chooses the path. 0 means off: ask the user to enable it, and printing
		// resumes through onActivityResult and onResume. 1 means print now. -1 shows a toast. Any
		// other value does nothing.
		int result = bpManager.isBluetoothEnabled();

		switch (result) {
		case 0:	        	      	
			// If BT is not on, request that it be enabled.
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);	     	     	
			break;
		case 1: 
			// BT is on and it is supported, continue with printing
			print();
			break;
		case -1: 
			Toast.makeText(getActivity(), R.string.error_detecting_bluetooth, Toast.LENGTH_LONG).show();	            	
			break;
		}			
	}



	private class GetFileTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {    	

			String url = Preferences.getCurrentDomain(Values.appContext) + "/" + params[0];
			String dirs = Environment.getExternalStorageDirectory() + "/NetTrans/";

			File dirsFile = new File(dirs);
			// The folder is created when missing, so that FileOutputStream can create temp.pdf
			// inside it.
			if (!dirsFile.exists()) {
				dirsFile.mkdirs();
			}

			filePath = Environment.getExternalStorageDirectory() + "/NetTrans/temp.pdf";

			try {
				HttpClient httpclient = new DefaultHttpClient(); 
				HttpResponse response = httpclient.execute(new HttpGet(url)); 
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream is = entity.getContent();
					File file = new File(filePath);
					FileOutputStream fos = new FileOutputStream(file);
					Log.v(TAG, "Starting PDF download...");
					byte[] buffer = new byte[1048576]; // 1MB buffer
					int len;
					// The copy reads into the 1 MB buffer and writes only the len bytes actually
					// read, until read returns no more data.
					while ((len = is.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					fos.close();   
					is.close(); 
				}
				Log.v(TAG, "Download complete.");
			} catch (MalformedURLException e) {
				Log.e(TAG, "An error occurred.", e);
				return -1;
			} catch (IOException e) {
				Log.e(TAG, "An error occurred.", e);
				return -1;
			} catch (Exception e) {
				Log.e(TAG, "An error occurred.", e);
				return -1;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The screen may have been left while the download ran
			if (!isAdded()) {
				return;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A download error shows a dialog that keeps the screen open. Success moves on to the
			// Bluetooth check, which leads to printing with the current copiesNumber.
			if (result == -1) {
				presentErrorMessage(R.string.error_accessing_online_doc, false);
			} else {			
				if (bpManager == null) {
					bpManager = BluetoothPrinterManager.getInstance();
				}

				checkBluetooth();
			}
		}
	}
	
	private class GetReportLinkTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {    			
			String response = WebServiceManager.getInstance().getMyTeamReport(params[0], params[1], params[2]);
			Log.v(TAG, "Response: " + response);
			
			if (response == null) {
				return -1;
			} else {
				try {
					// Takes the text between the first <GetReportResult> and the next
					// </GetReportResult>. For example,
					// "<a><GetReportResult>r/x</GetReportResult></a>" gives path "r/x". A missing
					// tag throws an index error, which the catch turns into -1.
					response = response.split("<GetReportResult>")[1];
					path = response.split("</GetReportResult>")[0];
				} catch (Exception e) {
					Log.e(TAG, "An error occurred while parsing the response.", e);
					return -1;
				}
			}
			
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			// The screen may have been left while the link was fetched
			if (!isAdded()) {
				return;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result == -1) {
				presentErrorMessage(R.string.error_accessing_online_doc, false);
			} else {			
				// The dialog dismissed above is replaced by a download dialog, which GetFileTask's
				// onPostExecute dismisses.
				progressDialog = ProgressDialog.show(getActivity(), 
						getResources().getText(R.string.preparing_doc), 
						getResources().getText(R.string.downloading_doc));
				
				GetFileTask gFTTask = new GetFileTask();
				gFTTask.execute(new String[] { path });
			}
		}
	}
	

	private class AddTaskAutomationTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {    			
			String response = WebServiceManager.getInstance().addNewTask(params[0], params[1]);
			Log.v(TAG, "Response to add task: " + response);
			
			if (response == null) {
				return -1;
			} else {
				try {
					// Parse the error number
					response = response.split("<ErrorNumber>")[1];
					int error = Integer.parseInt(response.split("</ErrorNumber>")[0]);
					
					if (error != 0) {
						return -1;
					}
										
					// Parse the task id
					response = response.split("<taskid>")[1];
					taskID = Integer.parseInt(response.split("</taskid>")[0]);
					
					// Parse the key id
					response = response.split("<keyid>")[1];
					keyID = Integer.parseInt(response.split("</keyid>")[0]);			
					
				} catch (Exception e) {
					Log.e(TAG, "An error occurred parsing the response.", e);
					return -1;
				}
			}			
			
			return 0;

		}

		@Override
		protected void onPostExecute(Integer taskErrorCode) {
			// The screen may have been left while the task ran
			if (!isAdded()) {
				return;
			}
			// Failure shows a dialog that closes the screen afterwards, since there is no page to
			// show.
			if (taskErrorCode == -1) {				
				presentErrorMessage(R.string.error_loading_webpage, true);
				return;
			}						
			
			// The client is created once and kept across later loads.
			if (myClient == null) {
				myClient = new MyWebViewClient();
			}
			
			// Back-office operations load a URL built from the current domain, the access key and
			// the parsed task and key ids. Other operations load their own URL unchanged.
			if (operation.isBackOffice()) {
				url = Preferences.getCurrentDomain(Values.appContext) + "/TaskAutomation/Task_Automation_Call.aspx?accesskey="
						+ Preferences.getCurrentAccessKey(Values.appContext) + "&id_task=" + taskID + "&key=" + keyID;	
			} else {
				url = operation.getUrl();
			}
			 
			// Keep the access key out of the log
			Log.v(TAG, "URL: " + String.valueOf(url).replaceAll("accesskey=[^&]*", "accesskey=***"));
			
			webpageView.loadUrl(url);
			webpageView.setWebViewClient(myClient);
		}
	}
	

	private class MyWebViewClient extends WebViewClient {	

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			// Handle start loading
			Log.v(TAG, "Page started loading..");
			
			// The bar is looked up from the fragment's root view at each page start.
			// onPageFinished hides it only after a start has set the field.
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			// Handle stop loading
			Log.v(TAG, "Page finished loading..");
			
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}			
		}
	}


}
