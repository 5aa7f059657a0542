package pt.brileza.android.nettrans.activities.resources;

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
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.forms.NewFormActivity;
import pt.brileza.android.nettrans.datatypes.forms.FormType;
import pt.brileza.android.nettrans.datatypes.resources.Resource;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.EntityWebFragment;
import pt.brileza.android.nettrans.fragments.processes.ProcessFormsFragment;
import pt.brileza.android.nettrans.fragments.resources.ResourceDetailsFragment;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.fragments.utils.FormTypesContextDialog;
import pt.brileza.android.nettrans.utils.Compatibility;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

public class ResourceScreenActivity extends FragmentActivity implements TabHost.OnTabChangeListener
{
	private static final String TAG = "ResourceScreenActivity";
	
	//View of the activity
	private TabHost tabHost;
	
	//Fragment Manager
	private FragmentManager fm;
	
	//Resource to represent
	private Resource resource;
	
	//Object used to obtain configurations
	private VendorConfigurations configs;
	
	//Screen that is selected
	private String selectedScreen = "";
	
	//Screen that is being shown
	private String shown;
	
	//Connection with the database
	private DatabaseManager dbManager;
	
	//If the resource has forms
	private boolean hasForms;
	
	//Array with the form types
	private ArrayList<FormType> formTypes;
		
	private int processID = 0;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		
		//Obtains the intent
		Intent intent = getIntent();
		
		//Obtains the resource ID
		int resourceID = intent.getIntExtra("pt.brileza.nettrans.EXTRA_RESOURCE_ID", 0);
		Log.v(TAG, "The resource was selected! ID:"+resourceID);
		processID = this.getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", 0);
		
		dbManager = DatabaseManager.getInstance();
		configs = VendorConfigurations.getInstance();
		
		//Obtains the resource
		try
		{
			dbManager.open();
			resource = dbManager.getResourceFromID(resourceID);
		}
		catch(Exception e)
		{
			// Returns before any layout or tabs are set up; the dialog closes the activity.
			presentErrorMessage(R.string.error_getting_resource_details, true);
			return;
		}
		
		if(resource==null)
		{
			Log.e(TAG, "The resource is null on ResourceScreenActivity. Exiting from page.", null);
			presentErrorMessage(R.string.error_getting_resource_details, true);
			return;
		}
		
		//Get the form types
		try
		{
			formTypes = dbManager.getResourceFormTypes(resource.getTypeID());
		}
		catch(Exception e)
		{
			Log.w(TAG, "Error solution: create an empty form types array list.");
			formTypes = new ArrayList<FormType>();
		}		
		
		// hasForms controls both whether the Forms tab is added and whether the forms menu
		// appears.
		hasForms = formTypes.size()>0?true:false;
		
		// The layout is set only after the resource has loaded. The error paths above return
		// first, so their dialog appears over an activity with no content, and the name below is
		// never read from a null resource.
		setContentView(R.layout.activity_resource_screen);
		
		//Set the name of the resource
		((TextView)findViewById(R.id.resourceNameView)).setText(resource.getName());
		
		//Set the name of the process
		String processName = this.getIntent().getStringExtra("pt.brileza.nettrans.EXTRA_PROCESS_NAME");
		((TextView)findViewById(R.id.processNameView)).setText(processName);
		
		//Get the tab and the fragment manager
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		fm = getSupportFragmentManager();
		
		//Checks if it is used phone layout or tablet layout
		if(tabHost == null)
		{
			Log.v(TAG, "It is being used the tablet layout" );
			//Indicates that is used the tablet layout
			createTabletLayout();
		}
		else
		{
			Log.v(TAG, "It is being used the handset layout" );
			//Indicates that is used the handset layout
			createTabs();
		}
		
		// Assigned only after the layout is built. While selectedScreen is still empty, changeTo
		// accepts the profile tab, so a tab change fired during createTabs adds the profile
		// fragment instead of being skipped.
		selectedScreen = getString(R.string.tab_profile);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu ) 
	{
	    // The menu is cleared before inflating so items are not duplicated when it is rebuilt on
	    // every prepare.
	    menu.clear();    
		return createOptionsMenu(menu);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu ) {
       menu.clear();    
       return createOptionsMenu(menu);
    } 
    
    /**
     * The menu only has items on the forms screen when at least one form type exists; otherwise
     * false hides it.
     */
    private boolean createOptionsMenu(Menu menu )
    {
    	//Creates the menu that depends of the current tab
		if (selectedScreen.equals(getString(R.string.tab_forms)) && hasForms)
        {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_client_forms, menu);
            return true;
        }
		else
		{
			return false;
		}
    }
    
    @Override
	public boolean onOptionsItemSelected( MenuItem item )
	{	    
		switch(item.getItemId())
		{
		case R.id.menu_new_form:
			FormTypesContextDialog formTypesDialog = FormTypesContextDialog.newInstance();
			formTypesDialog.setFormTypes(this, formTypes);
			formTypesDialog.show(getSupportFragmentManager(), "FormTypesDialog");
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabChanged(String tabId)
	{
		Log.v(TAG, "Entered on tab changed with: "+tabId);
		
		int currentTab = tabHost.getCurrentTab();
		
		TabWidget tabs = tabHost.getTabWidget();
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int pos = tabs.getChildAt(currentTab).getLeft();
		
		Resources r = getResources();
		
		// Change the color of the title of the view.
		for(int i=0; i < tabs.getChildCount(); i++)
		{
			TextView tv = (TextView) tabs.getChildAt(i).findViewById(android.R.id.title);
			if(i==currentTab)
			{
				tv.setTextColor(r.getColor(R.color.text_tab_light));
			}
			else
			{
				tv.setTextColor(r.getColor(R.color.text_tab_dark));
			}
		}
		
		// Scrolls so the selected tab is centred on screen. For example, screen 720, tab left 400,
		// tab width 200: 400 + 100 - 360 = 140. Tabs near the left edge give a negative value,
		// which is clamped to 0.
		int scrollX = pos + tabs.getChildAt(currentTab).getWidth()/2 - screenWidth/2;
		if(scrollX<0)scrollX=0;
		
		HorizontalScrollView hScrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
		hScrollView.smoothScrollTo(scrollX, 0);
		
		// The tab tags set in createTabs are mapped to the localized strings, because changeTo and
		// selectedScreen compare against those strings.
		if(tabId.equals("Profile"))
		{
			changeTo(getString(R.string.tab_profile));
		}
		
		if(tabId.equals("Forms"))
		{
			changeTo(getString(R.string.tab_forms));
		}
		
		if(tabId.equals("WebPage"))
		{
			changeTo(getString(R.string.tab_webpage));
		}
	}
	
	/**
     * Adds a fragment to the layout of th activity
     */
	private void createTabletLayout()
    {
    	 FragmentTransaction ft = fm.beginTransaction();
    	 ResourceDetailsFragment resourceDetails = new ResourceDetailsFragment();    	     
         ft.add(R.id.fragment_content, resourceDetails, "Profile");
         shown="Profile";
         ft.commit();
    }

	/**
	 * Creates the views of the tabs
	 */
	private void createTabs()
	{
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		
		Resources r = getResources();
		
		TabFactory tabFactory = new TabFactory(getBaseContext());
		
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
		//Each tab takes the screen width divided by 3.5
		int width = (int)(screenWidth/(3.5));
		
		TabHost.TabSpec spec;
		spec = tabHost.newTabSpec("Profile");
		spec.setIndicator(getString(R.string.tab_profile), r.getDrawable(R.drawable.icon_tab_profile));
		spec.setContent(tabFactory);
		tabHost.addTab(spec); 
		Log.v(TAG, "Add profile tab");
		
		if(configs.getTabForms()==1 && hasForms)
		{
		    spec = tabHost.newTabSpec("Forms");
		    spec.setIndicator(getString(R.string.tab_forms), r.getDrawable(R.drawable.icon_tab_forms));
		    spec.setContent(tabFactory);
		    tabHost.addTab(spec);
		}
		
		try
		{
			//Check if the database is open
			if(dbManager.isOpen()==false)
				dbManager.open();
			
            // The WebPage tab needs the config flag set to 1, operations for "RESOURCES_SHEET",
            // and a positive salesup ID. A database error only leaves the tab out.
            if(configs.getTabOperations()==1 && dbManager.hasOperations("RESOURCES_SHEET") && resource.getSalesupID()>0)
            {
			    spec = tabHost.newTabSpec("WebPage");
			    spec.setIndicator(getString(R.string.tab_webpage), r.getDrawable(R.drawable.icon_tab_statistics));
			    spec.setContent(tabFactory);
			    tabHost.addTab(spec); 
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG, "An error occurred checking the operations available.", e);
		}
		
		int count = tabHost.getTabWidget().getChildCount();
		
		// Index 0 always exists, because the Profile tab is added unconditionally. All tabs reuse
		// its height.
		int height = tabHost.getTabWidget().getChildAt(0).getLayoutParams().height;
		
		// A single LayoutParams instance is shared by every tab.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		
        for(int i=0; i<count; i++)
        {
        	tabHost.getTabWidget().getChildAt(i).setLayoutParams(lp);
        	tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicator);
        	TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            // The first tab is highlighted to match setCurrentTab(0) below.
            if(i==0)
            {
        	    tv.setTextColor(r.getColor(R.color.text_tab_light));
            }
            else
            {
        	    tv.setTextColor(r.getColor(R.color.text_tab_dark));
            }
        }
        
        tabHost.setCurrentTab(0);
	}
	
	/**
     * Changes to another tab 
     * @param id of the tab
     */
    public void changeTo(String id)
    {
    	Log.v(TAG, "Tab changed to:"+id);
    	
    	// Selecting the current screen again does not rebuild its fragment.
    	if(id.equals(selectedScreen))
    	{
    		Log.v(TAG, "The option is already selected.");
    		return;
    	}
    	
    	selectedScreen = id;
    	// The menu depends on selectedScreen, so it is rebuilt on every change.
    	Compatibility.invalidateOptionsMenu(this);
    	
    	// shown holds the tag of the fragment on display. It is removed and the new one added in
    	// the same transaction.
    	Fragment fragment = fm.findFragmentByTag(shown);
    	FragmentTransaction ft = fm.beginTransaction();
        if(fragment!=null)
        {
        	ft.remove(fragment);
        }
    	
    	if(id.equals(getString(R.string.tab_profile)))
    	{
    		shown = "Profile";
    		ft.add(R.id.fragment_content, new ResourceDetailsFragment(), "Profile");
    	}
    	else if(id.equals(getString(R.string.tab_forms)))
    	{
    		shown = "Forms";
    		ft.add(R.id.fragment_content, new ProcessFormsFragment(), "Forms");
    	}
    	else if(id.equals(getString(R.string.tab_webpage)))
    	{
    		shown="WebPage";
    		ft.add(R.id.fragment_content, new EntityWebFragment(), "WebPage");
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
            // Tab content is an empty placeholder; the real content comes from the fragment placed
            // in fragment_content.
            return new View(mContext);
        }
    }
	
	/**
     * Method that displays an error message
     * @param errorMessageId The message to be shown
     */
    private void presentErrorMessage(int errorMessageId, boolean finish)
    {
    	DialogFragment newFragment = ErrorDialogFragment.newInstance(R.string.attention, errorMessageId, R.string.ok, finish);
    	newFragment.show(getSupportFragmentManager(), "ErrorFormTypeDialog");
    }

    /**
     * Method the return the resource
     * @return The resource
     */
	public Resource getResource()
	{
		return resource;
	}

	/**
	 * Method the return the resource id
     * @return The resource id
	 */
	public int getResourceID()
	{
		return resource.getSalesupID();
	}

	/**
	 * Method that starts a new activity to create a new form
	 * @param typeId The form type
	 */
	public void startForm(int typeId)
	{
		Intent intent = new Intent(this, NewFormActivity.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_TYPE_ID", typeId);
		intent.putExtra("pt.brileza.nettrans.EXTRA_RESOURCE_ID", resource.getSalesupID());
		// A processID of 0 means none was passed, so the extra is omitted.
		if(processID!=0)
			intent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", processID);
		startActivity(intent);
	}
	
	public boolean isHasForms()
	{
		return hasForms;
	}
}
