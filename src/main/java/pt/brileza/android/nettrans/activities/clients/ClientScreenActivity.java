package pt.brileza.android.nettrans.activities.clients;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.forms.NewFormActivity;
import pt.brileza.android.nettrans.activities.occurrences.AddOccurrenceActivity;
import pt.brileza.android.nettrans.activities.processes.NewProcessActivity;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.forms.FormType;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.EntityWebFragment;
import pt.brileza.android.nettrans.fragments.client.ClientFormsFragment;
import pt.brileza.android.nettrans.fragments.client.ClientOccFragment;
import pt.brileza.android.nettrans.fragments.client.ClientOpenDocsFragment;
import pt.brileza.android.nettrans.fragments.client.ClientProfileFragment;
import pt.brileza.android.nettrans.fragments.operator.DisplayProcessesFragment;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.fragments.utils.FormTypesContextDialog;
import pt.brileza.android.nettrans.utils.Compatibility;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * The client sheet: profile, processes, occurrences, open documents, forms and web operations of
 * one customer. From its menu the occurrences, processes, forms and notes of the customer are
 * created.
 */
public class ClientScreenActivity extends FragmentActivity implements TabHost.OnTabChangeListener
{
	private static final String TAG = "ClientScreenActivity";
	
	//Views of the activity
	private TabHost tabHost;
	private ImageView searchView;
	
	//Fragment Manager
	private FragmentManager fm;
	
	//Customer to represent and its POS_CUSTOMERS_ID
	private Customer customer;
	private int customerDbID;
	
	//Object used to obtain configurations
	private VendorConfigurations configs;
	
	//Localized title of the screen that is selected
	private String selectedScreen = "";
	
	//Tag of the fragment that is being shown
	private String shown;
	
	//Connection with the database
	private DatabaseManager dbManager;
	
	//Form types of the customer
	private ArrayList<FormType> formTypes;
	private boolean hasForms;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		
		// The lists and the route screen send the local POS_CUSTOMERS_ID
		customerDbID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", 0);
		Log.v(TAG, "The client was selected! ID:"+customerDbID);
		
		dbManager = DatabaseManager.getInstance();
		configs = VendorConfigurations.getInstance();
		
		try
		{
			dbManager.open();
			customer = dbManager.getCustomer("POS_CUSTOMERS_ID", customerDbID);
		}
		catch(Exception e)
		{
			customer = null;
		}
		
		if(customer==null)
		{
			Log.e(TAG, "The customer is null on ClientScreenActivity. Exiting from page.", null);
			presentErrorMessage(R.string.screen_error_loading_client, true);
			return;
		}
		
		//Get the form types of the customer
		try
		{
			formTypes = dbManager.getCustomerFormTypes(customer.getSalesupID());
		}
		catch(Exception e)
		{
			Log.w(TAG, "Error solution: create an empty form types array list.");
			formTypes = new ArrayList<FormType>();
		}
		hasForms = formTypes.size()>0;
		
		// The layout is set only after the customer has loaded, because the side list of the
		// tablet layout asks for the customer and its forms while it is inflated.
		setContentView(R.layout.activity_client_screen);
		
		((TextView)findViewById(R.id.clientNameView)).setText(customer.getName());
		searchView = (ImageView)findViewById(R.id.searchView);
		
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		fm = getSupportFragmentManager();
		
		//Checks if it is used phone layout or tablet layout
		if(tabHost == null)
		{
			Log.v(TAG, "It is being used the tablet layout" );
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment_content, new ClientProfileFragment(), Values.TAB_PROFILE);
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
	protected void onRestart()
	{
		super.onRestart();
		
		// The notes screen and the occurrences change the customer, so the copy handed to the
		// next screen is read again.
		try
		{
			dbManager.open();
			Customer updated = dbManager.getCustomer("POS_CUSTOMERS_ID", customerDbID);
			if(updated!=null)
				customer = updated;
		}
		catch(Exception e)
		{
			Log.e(TAG, "An error occurred reading the customer again.", e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
		getMenuInflater().inflate(R.menu.menu_client_screen, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) 
	{
		super.onPrepareOptionsMenu(menu);
		
		// As on the main screen, occurrences are registered only with the occurrences tab and
		// processes are created only when the vendor may create them.
		boolean occurrences = configs.getTabAppointments()==1;
		menu.findItem(R.id.menu_no_buy).setVisible(occurrences);
		menu.findItem(R.id.menu_no_visit).setVisible(occurrences);
		menu.findItem(R.id.menu_return).setVisible(occurrences);
		menu.findItem(R.id.menu_new_process).setVisible(configs.getTabProcesses()==1 && configs.isCreateNewProcess());
		
		// As on the resource screen, a form is started from the forms screen
		menu.findItem(R.id.menu_new_form).setVisible(hasForms && selectedScreen.equals(getString(R.string.tab_forms)));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		Intent intent;
		switch(item.getItemId())
		{
		case R.id.menu_no_buy:
			startOccurrence(Values.NO_BUY_TYPE);
			return true;
		case R.id.menu_no_visit:
			startOccurrence(Values.NO_VISIT_TYPE);
			return true;
		case R.id.menu_return:
			startOccurrence(Values.IS_RETURN_TYPE);
			return true;
		case R.id.menu_new_process:
			intent = new Intent(this, NewProcessActivity.class);
			intent.putExtra(Values.EXTRA_CUSTOMER_OBJECT, customer);
			startActivity(intent);
			return true;
		case R.id.menu_vendor_notes:
			intent = new Intent(this, AddClientNotesActivity.class);
			intent.putExtra(Values.EXTRA_CUSTOMER_OBJECT, customer);
			startActivity(intent);
			return true;
		case R.id.menu_new_form:
			FormTypesContextDialog formTypesDialog = FormTypesContextDialog.newInstance();
			formTypesDialog.setFormTypes(this, formTypes);
			formTypesDialog.show(getSupportFragmentManager(), "FormTypesDialog");
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens a new occurrence of this customer
	 * @param type 1 no buy, 2 no visit, 3 return
	 */
	private void startOccurrence(int type)
	{
		Intent intent = new Intent(this, AddOccurrenceActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_OCCURRENCE_TYPE", type);
		intent.putExtra(Values.EXTRA_CUSTOMER_OBJECT, customer);
		startActivity(intent);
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
		
		// The tabs are tagged with their localized titles, which changeTo compares against
		changeTo(tabId);
	}

	/**
	 * Creates the tabs in the order of the side list of the tablet layout
	 */
	private void createTabs()
	{
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		
		addTab(R.string.tab_profile, R.drawable.icon_tab_profile);
		
		if(configs.isProcesses() && configs.getTabProcesses()==1)
			addTab(R.string.tab_processes, R.drawable.icon_tab_processes);
		
		if(configs.getTabAppointments()==1)
			addTab(R.string.tab_occurrences, R.drawable.icon_tab_occurrences);
		
		if(configs.getTabDocuments()==1)
			addTab(R.string.tab_documents, R.drawable.icon_tab_documents);
		
		if(configs.getTabForms()==1 && hasForms)
			addTab(R.string.tab_forms, R.drawable.icon_tab_forms);
		
		try
		{
			dbManager.open();
			
			// Web operations need the config flag, operations for "CUSTOMERS_SHEET" and a customer
			// already known to the server. A database error only leaves the tab out.
			if(configs.getTabOperations()==1 && dbManager.hasOperations("CUSTOMERS_SHEET") && customer.getSalesupID()>0)
				addTab(R.string.tab_webpage, R.drawable.icon_tab_statistics);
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
	 * Adds a tab tagged with its localized title
	 */
	private void addTab(int titleId, int iconId)
	{
		String title = getString(titleId);
		TabHost.TabSpec spec = tabHost.newTabSpec(title);
		spec.setIndicator(title, getResources().getDrawable(iconId));
		spec.setContent(new TabFactory(getBaseContext()));
		tabHost.addTab(spec);
	}
	
	/**
	 * Changes to another tab. Titles without a fragment (contacts, timesheet, expenses of the side
	 * list) leave the content empty.
	 * @param id localized title of the tab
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
		Compatibility.invalidateOptionsMenu(this);
		
		// The search button only toggles the filters of the processes list
		searchView.setVisibility(id.equals(getString(R.string.tab_processes)) ? View.VISIBLE : View.GONE);
		
		Fragment fragment = fm.findFragmentByTag(shown);
		FragmentTransaction ft = fm.beginTransaction();
		if(fragment!=null)
		{
			ft.remove(fragment);
		}
		
		if(id.equals(getString(R.string.tab_profile)))
		{
			shown = Values.TAB_PROFILE;
			ft.add(R.id.fragment_content, new ClientProfileFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_processes)))
		{
			shown = Values.TAB_PROCESSES;
			ft.add(R.id.fragment_content, new DisplayProcessesFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_occurrences)))
		{
			shown = Values.TAB_OCCURRENCES;
			ft.add(R.id.fragment_content, new ClientOccFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_documents)))
		{
			shown = Values.TAB_OPENDOCS;
			ft.add(R.id.fragment_content, new ClientOpenDocsFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_forms)))
		{
			shown = Values.TAB_FORMS;
			ft.add(R.id.fragment_content, new ClientFormsFragment(), shown);
		}
		else if(id.equals(getString(R.string.tab_webpage)))
		{
			shown = Values.TAB_WEBPAGE;
			ft.add(R.id.fragment_content, new EntityWebFragment(), shown);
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
		newFragment.show(getSupportFragmentManager(), "ErrorClientDialog");
	}
	
	/**
	 * Method that starts a new activity to create a new form of the customer
	 * @param typeId The form type
	 */
	public void startForm(int typeId)
	{
		Intent intent = new Intent(this, NewFormActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_TYPE_ID", typeId);
		intent.putExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", customer.getSalesupID());
		startActivity(intent);
	}
	
	/**
	 * @return The SALESUPID of the customer
	 */
	public int getCustomerID()
	{
		return customer.getSalesupID();
	}
	
	/**
	 * @return The POS_CUSTOMERS_ID of the customer
	 */
	public int getCustomerDatabaseID()
	{
		return customerDbID;
	}
	
	public boolean hasClientForms()
	{
		return hasForms;
	}
	
	public ImageView getSearchView()
	{
		return searchView;
	}
}
