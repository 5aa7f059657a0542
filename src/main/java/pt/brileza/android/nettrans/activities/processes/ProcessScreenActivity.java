package pt.brileza.android.nettrans.activities.processes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pt.brileza.android.nettrans.activities.ChangeKeyActivity;
import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.forms.NewFormActivity;
import pt.brileza.android.nettrans.activities.resources.NewResourceActivity;
import pt.brileza.android.nettrans.asynctasks.LoadTask;
import pt.brileza.android.nettrans.asynctasks.SendClientsTask;
import pt.brileza.android.nettrans.asynctasks.UploadTask;
import pt.brileza.android.nettrans.asynctasks.ValidateMobileKeyTask;
import pt.brileza.android.nettrans.datatypes.Operation;
import pt.brileza.android.nettrans.datatypes.forms.FormType;
import pt.brileza.android.nettrans.datatypes.processes.MyProcess;
import pt.brileza.android.nettrans.datatypes.processes.ProcessStatus;
import pt.brileza.android.nettrans.db.DataSource;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.devicemanager.OSManager;
import pt.brileza.android.nettrans.fragments.EntityWebFragment;
import pt.brileza.android.nettrans.fragments.processes.DisplayResourcesFragment;
import pt.brileza.android.nettrans.fragments.processes.ProcessDetailsFragment;
import pt.brileza.android.nettrans.fragments.processes.ProcessFormsFragment;
import pt.brileza.android.nettrans.fragments.processes.ProcessInfoDocumentsFragment;
import pt.brileza.android.nettrans.fragments.processes.WebDisplayFragment;
import pt.brileza.android.nettrans.fragments.utils.ChangeStatusDialog;
import pt.brileza.android.nettrans.fragments.utils.CopiesNumberDialog;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.fragments.utils.FormTypesContextDialog;
import pt.brileza.android.nettrans.utils.Compatibility;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * The process sheet: details, forms, equipment, attached documents and the web operations of one
 * process. From its menu the status is changed, forms and equipment are created, reports are
 * printed and the data is synchronized like on the main screen.
 */
public class ProcessScreenActivity extends FragmentActivity implements TabHost.OnTabChangeListener,
		CopiesNumberDialog.OnCopiesNumberSetListener
{
	private static final String TAG = "ProcessScreenActivity";
	
	public static final int REQUEST_SYNCHRONIZE = 20;
	
	//View of the activity
	private TabHost tabHost;
	
	//Fragment Manager
	private FragmentManager fm;
	
	//Process to represent and its SALESUP_ID
	private MyProcess process;
	private int processSalesupID;
	
	//Object used to obtain configurations
	private VendorConfigurations configs;
	
	//Localized title of the screen that is selected
	private String selectedScreen = "";
	
	//Tag of the fragment that is being shown
	private String shown;
	
	//Operation shown in a web page tab, null on the other tabs
	private Operation operation;
	
	//Connection with the database
	private DatabaseManager dbManager;
	
	//Form types, statuses and operations of the process
	private ArrayList<FormType> formTypes;
	private List<ProcessStatus> statuses;
	private ArrayList<Operation> operations = new ArrayList<Operation>();
	private boolean hasForms;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		
		// The lists and the day screen send the SALESUP_ID of the process
		processSalesupID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", 0);
		Log.v(TAG, "The process was selected! ID:"+processSalesupID);
		
		dbManager = DatabaseManager.getInstance();
		configs = VendorConfigurations.getInstance();
		
		try
		{
			dbManager.open();
			process = dbManager.getProcess(processSalesupID);
		}
		catch(Exception e)
		{
			process = null;
		}
		
		if(process==null)
		{
			Log.e(TAG, "The process is null on ProcessScreenActivity. Exiting from page.", null);
			presentErrorMessage(R.string.screen_error_loading_process, true);
			return;
		}
		
		// The form types are keyed on the local POS_PROCESSES_ID
		try
		{
			formTypes = dbManager.getProcessFormTypes(process.getDbID());
		}
		catch(Exception e)
		{
			Log.w(TAG, "Error solution: create an empty form types array list.");
			formTypes = new ArrayList<FormType>();
		}
		hasForms = formTypes.size()>0;
		
		// The type id of the process is the REQUEST_TYPE_ID of its type
		try
		{
			statuses = dbManager.getProcessStatus(process.getTypeID(), false);
		}
		catch(Exception e)
		{
			Log.w(TAG, "Error solution: create an empty status list.");
			statuses = new ArrayList<ProcessStatus>();
		}
		
		// The layout is set only after the process has loaded, because the side list of the
		// tablet layout asks for the process while it is inflated.
		setContentView(R.layout.activity_process_screen);
		
		((TextView)findViewById(R.id.processNameView)).setText(process.getName());
		
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		fm = getSupportFragmentManager();
		
		//Checks if it is used phone layout or tablet layout
		if(tabHost == null)
		{
			Log.v(TAG, "It is being used the tablet layout" );
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment_content, new ProcessDetailsFragment(), Values.TAB_PROFILE);
			shown = Values.TAB_PROFILE;
			ft.commit();
		}
		else
		{
			Log.v(TAG, "It is being used the handset layout" );
			createTabs();
		}
		
		// Assigned after the tabs are built: the first tab change adds the profile while
		// selectedScreen is still empty.
		selectedScreen = getString(R.string.tab_profile);
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
		getMenuInflater().inflate(R.menu.menu_process_screen, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) 
	{
		super.onPrepareOptionsMenu(menu);
		
		menu.findItem(R.id.menu_change_status).setVisible(statuses!=null && statuses.size()>0);
		// As on the resource screen, forms and equipment are created from their own screens
		menu.findItem(R.id.menu_new_form).setVisible(hasForms && selectedScreen.equals(getString(R.string.tab_forms)));
		menu.findItem(R.id.menu_new_resource).setVisible(selectedScreen.equals(getString(R.string.tab_equipments)));
		// Only the report operations (MOD_GAR) print
		boolean print = operation!=null && operation.isCanPrint();
		menu.findItem(R.id.menu_print).setVisible(print);
		menu.findItem(R.id.menu_print_copies).setVisible(print);
		// Feature to deny the user to sync the information when he is in demonstration mode
		menu.findItem(R.id.menu_synchronize).setVisible(!Preferences.getIsDemo(getApplicationContext()));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch(item.getItemId())
		{
		case R.id.menu_change_status:
			// The chosen status is confirmed, with notes, in the ChangeStatusDialog
			CharSequence[] names = new CharSequence[statuses.size()];
			for(int i=0; i<names.length; i++)
				names[i] = statuses.get(i).getName();
			new AlertDialog.Builder(this).setTitle(R.string.screen_change_status).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChangeStatusDialog.newInstance(statuses.get(which).getName(), which).show(getSupportFragmentManager(), "ChangeStatusDialog");
				}
			}).create().show();
			return true;
		case R.id.menu_new_form:
			FormTypesContextDialog formTypesDialog = FormTypesContextDialog.newInstance();
			formTypesDialog.setFormTypes(this, formTypes);
			formTypesDialog.show(getSupportFragmentManager(), "FormTypesDialog");
			return true;
		case R.id.menu_new_resource:
			// The new equipment belongs to the customer of the process and is referenced by it
			Intent intent = new Intent(this, NewResourceActivity.class);
			intent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", processSalesupID);
			intent.putExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", process.getCustomerID());
			startActivity(intent);
			return true;
		case R.id.menu_print:
			// Downloads the report and prints it with the number of copies set so far
			((WebDisplayFragment) fm.findFragmentByTag(shown)).printWebPage();
			return true;
		case R.id.menu_print_copies:
			CopiesNumberDialog.newInstance(getString(R.string.screen_copies_number), 1).show(getSupportFragmentManager(), "copiesDialog");
			return true;
		case R.id.menu_synchronize:
			// This will determine if the smartphone has Internet. This will be done before loading.
			if (!OSManager.isConnected(getApplicationContext()))
			{
				presentErrorMessage(R.string.no_connection, false);
				return true;
			}
			
			// This progress dialog stays on screen until validateMobileKeyResult dismisses it.
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.validating_data), getResources()
					.getText(R.string.validating_mobile_key));
			new ValidateMobileKeyTask(this).execute(new String[] { Preferences
					.getCurrentMobileKey(getApplicationContext()) });
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabChanged(String tabId)
	{
		int currentTab = tabHost.getCurrentTab();
		TabWidget tabs = tabHost.getTabWidget();
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		Resources r = getResources();
		
		// Highlights the title of the selected tab
		for(int i=0; i < tabs.getChildCount(); i++)
		{
			TextView tv = (TextView) tabs.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(r.getColor(i==currentTab ? R.color.text_tab_light : R.color.text_tab_dark));
		}
		
		// Centres the selected tab on screen, clamped to 0 near the left edge
		View tab = tabs.getChildAt(currentTab);
		int scrollX = tab.getLeft() + tab.getWidth()/2 - screenWidth/2;
		if(scrollX<0)scrollX=0;
		((HorizontalScrollView) findViewById(R.id.hScrollView)).smoothScrollTo(scrollX, 0);
		
		// The tabs are tagged with their titles, which changeTo compares against
		changeTo(tabId);
	}

	/**
	 * Creates the tabs that have a screen, in the order of the side list of the tablet layout
	 */
	private void createTabs()
	{
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		
		addTab(getString(R.string.tab_profile), R.drawable.icon_tab_profile);
		
		if(configs.getTabForms()==1 && hasForms)
			addTab(getString(R.string.tab_forms), R.drawable.icon_tab_forms);
		
		if(configs.getTabResources()==1)
			addTab(getString(R.string.tab_equipments), R.drawable.resources_default);
		
		if(configs.getTabAttachDocs()==1)
			addTab(getString(R.string.tab_attach_docs), R.drawable.anexo_default);
		
		try
		{
			dbManager.open();
			
			// Each operation of the process sheet is a tab of its own
			operations = dbManager.getOperationsList("PROCESSES_SHEET", 1);
			for(Operation op : operations)
				addTab(op.getPageTitle(), R.drawable.web_default);
			
			if(configs.getTabOperations()==1 && dbManager.hasOperations("PROCESSES_SHEET") && processSalesupID>0)
				addTab(getString(R.string.tab_webpage), R.drawable.icon_tab_statistics);
		}
		catch (Exception e) 
		{
			Log.e(TAG, "An error occurred checking the operations available.", e);
		}
		
		// Each tab takes the screen width divided by 3.5 and keeps its height
		int width = (int)(this.getWindowManager().getDefaultDisplay().getWidth()/(3.5));
		Resources r = getResources();
		TabWidget tabs = tabHost.getTabWidget();
		for(int i=0; i<tabs.getChildCount(); i++)
		{
			View tab = tabs.getChildAt(i);
			tab.setLayoutParams(new LinearLayout.LayoutParams(width, tab.getLayoutParams().height));
			tab.setBackgroundResource(R.drawable.tab_indicator);
			TextView tv = (TextView) tab.findViewById(android.R.id.title);
			tv.setTextColor(r.getColor(i==0 ? R.color.text_tab_light : R.color.text_tab_dark));
		}
		
		tabHost.setCurrentTab(0);
	}
	
	/**
	 * Adds a tab tagged with its title
	 */
	private void addTab(String title, int iconId)
	{
		TabHost.TabSpec spec = tabHost.newTabSpec(title);
		spec.setIndicator(title, getResources().getDrawable(iconId));
		spec.setContent(new TabFactory(getBaseContext()));
		tabHost.addTab(spec);
	}
	
	/**
	 * Changes to another tab. Titles without a fragment (timesheet, expenses, pieces, entries of
	 * the side list) leave the content empty.
	 * @param id title of the tab
	 */
	public void changeTo(String id)
	{
		Log.v(TAG, "Tab changed to:"+id);
		
		if(id.equals(selectedScreen))
		{
			Log.v(TAG, "The option is already selected.");
			return;
		}
		
		selectedScreen = id;
		operation = null;
		Compatibility.invalidateOptionsMenu(this);
		
		Fragment fragment = fm.findFragmentByTag(shown);
		FragmentTransaction ft = fm.beginTransaction();
		if(fragment!=null)
		{
			ft.remove(fragment);
		}
		
		if(id.equals(getString(R.string.tab_profile)))
		{
			shown = Values.TAB_PROFILE;
			ft.add(R.id.fragment_content, new ProcessDetailsFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_forms)))
		{
			shown = Values.TAB_FORMS;
			ft.add(R.id.fragment_content, new ProcessFormsFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_equipments)))
		{
			shown = Values.TAB_EQUIPMENTS;
			ft.add(R.id.fragment_content, new DisplayResourcesFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_attach_docs)))
		{
			shown = Values.TAB_INFO_DOCS;
			ft.add(R.id.fragment_content, new ProcessInfoDocumentsFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_webpage)))
		{
			shown = Values.TAB_WEBPAGE;
			ft.add(R.id.fragment_content, new EntityWebFragment(), shown);
		}
		else
		{
			// The other titles are those of the operations of the process sheet
			for(Operation op : operations)
			{
				if(id.equals(op.getPageTitle()))
				{
					operation = op;
					shown = "Operation";
					ft.add(R.id.fragment_content, WebDisplayFragment.newInstance(op, processSalesupID), shown);
					break;
				}
			}
		}
		ft.commit();
	}
	
	class TabFactory implements TabHost.TabContentFactory 
	{
		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// The content comes from the fragment placed in fragment_content
			return new View(mContext);
		}
	}
	
	/**
	 * Method that displays an error message
	 * @param errorMessageId The message to be shown
	 * @param finish If the activity closes with the dialog
	 */
	private void presentErrorMessage(int errorMessageId, boolean finish)
	{
		DialogFragment newFragment = ErrorDialogFragment.newInstance(R.string.attention, errorMessageId, R.string.ok, finish);
		newFragment.show(getSupportFragmentManager(), "ErrorProcessDialog");
	}
	
	/**
	 * Builds the fragment on display again, so that it shows the data just changed
	 */
	private void refreshShown()
	{
		Fragment f = fm.findFragmentByTag(shown);
		if(f!=null)
			fm.beginTransaction().detach(f).attach(f).commit();
	}
	
	/**
	 * Changes the status of the process; the change is uploaded on the next synchronization.
	 * @param index Position of the new status in the list offered by the menu
	 * @param notes Notes of the change
	 */
	public void changeStatusTo(int index, String notes)
	{
		try
		{
			dbManager.open();
			dbManager.updateProcessStatus(process.getDbID(), statuses.get(index).getSalesupID(), notes);
			process = dbManager.getProcess(processSalesupID);
		}
		catch(Exception e)
		{
			Log.e(TAG, "An error occurred changing the status of the process.", e);
			presentErrorMessage(R.string.screen_error_changing_status, false);
			return;
		}
		
		Toast.makeText(this, R.string.screen_status_changed, Toast.LENGTH_SHORT).show();
		refreshShown();
	}

	/**
	 * Method that starts a new activity to create a new form of the process
	 * @param typeId The form type
	 */
	public void startForm(int typeId)
	{
		Intent intent = new Intent(this, NewFormActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_TYPE_ID", typeId);
		intent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", processSalesupID);
		startActivity(intent);
	}
	
	/**
	 * The number of copies is handed to the operation on display, which prints its report again
	 */
	@Override
	public void onCopiesNumberSet(int copiesNumber)
	{
		Fragment f = fm.findFragmentByTag(shown);
		if(f instanceof WebDisplayFragment)
			((WebDisplayFragment) f).onCopiesNumberSet(copiesNumber);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A new valid key continues the synchronization
		if (requestCode == REQUEST_SYNCHRONIZE && resultCode == RESULT_OK)
			confirmSynchronization();
	}
	
	/**
	 * Asks to clear previous data and synchronize
	 */
	private void confirmSynchronization()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.clear_database).setTitle(R.string.attention);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				synchronizeData();
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}
	
	/**
	 * Uploads the pending data, sending the new clients first, as the main screen does. If there
	 * is nothing to upload, the data is loaded from the server.
	 */
	private void synchronizeData()
	{
		try
		{
			dbManager.open();
			
			if (!dbManager.isSynchronized())
			{
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.dialog_uploading),
						getResources().getText(R.string.dialog_wait));
				
				// New clients are sent, and waited for, before anything else is uploaded
				if (dbManager.hasNewClients())
				{
					AsyncTask<Void, ?, Integer> sendClient = new SendClientsTask().execute();
					if (sendClient.get().intValue() == -1)
					{
						progressDialog.dismiss();
						throw new Exception();
					}
				}
				
				new UploadTask(this).execute();
			}
			else
				loadingData();
		}
		catch (Exception e)
		{
			dbManager.close();
			presentErrorMessage(R.string.error_loading_information, false);
		}
	}
	
	/**
	 * Downloads new information from the server.
	 */
	private void loadingData()
	{
		try
		{
			dbManager.open();
			// Clean database from previous incomplete loadings
			dbManager.cleanIncompleteLoading();
		}
		catch (Exception e)
		{
			presentErrorMessage(R.string.error_loading_information, false);
			return;
		}
		
		progressDialog = ProgressDialog.show(this,
				getResources().getText(R.string.dialog_loading), getResources().getText(R.string.dialog_wait));
		new LoadTask(this).execute();
	}
	
	public void validateMobileKeyResult(int resultCode)
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		
		// A result of 0 means the key was accepted. Otherwise a new key is asked for, and its
		// result continues the synchronization in onActivityResult.
		if (resultCode != 0)
		{
			Intent i = new Intent(this, ChangeKeyActivity.class);
			i.putExtra("pt.brileza.nettrans.EXTRA_TITLE", getString(R.string.invalid_mobile_key));
			startActivityForResult(i, REQUEST_SYNCHRONIZE);
		}
		else
			confirmSynchronization();
	}
	
	/**
	 * Informs the user about the result of the UploadTask. If the uploading was successful a
	 * loading task is executed.
	 */
	public void uploadTaskResult(int resultCode)
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		
		if (resultCode == -1)
			presentErrorMessage(R.string.error_uploading, false);
		else
		{
			Toast.makeText(getApplicationContext(), R.string.uploading_successful, Toast.LENGTH_LONG).show();
			loadingData();
		}
	}
	
	/**
	 * Informs the user about the result of the LoadTask and shows the process as loaded.
	 */
	public void loadDataResult(int resultCode)
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		
		if (resultCode == -1)
		{
			presentErrorMessage(R.string.error_loading, false);
			return;
		}
		
		Toast.makeText(getApplicationContext(), R.string.loading_successful, Toast.LENGTH_LONG).show();
		// The lists of the main screen are read again, as after its own loading
		DataSource.getInstance().updateOperatorData();
		try
		{
			dbManager.open();
			MyProcess loaded = dbManager.getProcess(processSalesupID);
			// A process no longer sent by the server is no longer shown
			if (loaded == null)
			{
				finish();
				return;
			}
			process = loaded;
		}
		catch (Exception e)
		{
			Log.e(TAG, "An error occurred reading the process again.", e);
		}
		refreshShown();
	}
	
	public int getProcessSalesupID()
	{
		return processSalesupID;
	}
	
	public String getProcessName()
	{
		return process.getName();
	}
	
	/**
	 * @return The SALESUPID of the customer of the process
	 */
	public int getClientID()
	{
		return process.getCustomerID();
	}
	
	public boolean hasProcessForms()
	{
		return hasForms;
	}
	
	/**
	 * Called by the side list of the tablet layout with the operations it shows
	 */
	public void setOperations(ArrayList<Operation> operations)
	{
		this.operations = operations;
	}
}
