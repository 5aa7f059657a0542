package pt.brileza.android.nettrans.activities.resources;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.resources.Resource;
import pt.brileza.android.nettrans.datatypes.resources.ResourceGroup;
import pt.brileza.android.nettrans.datatypes.resources.ResourceType;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.utils.Log;

public class NewResourceActivity extends FragmentActivity implements View.OnClickListener{

	private static final String TAG = "NewResourceActivity";
	
	//Views of the screen
	private Spinner typeSpinner, groupSpinner;
	private EditText codeText, notesText;
	
	//Connection with the database
	private DatabaseManager dbManager;
	
	//Array with the types and groups
	private ArrayList<ResourceType> types;
	private ArrayList<ResourceGroup> groups;
	
	private ArrayAdapter<ResourceType> typesAdapter;
	private ArrayAdapter<ResourceGroup> groupsAdapter;
	
	private int clientID;
	private int processID;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_resource);
		
		//Obtains the process and customer ids
		processID = this.getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", 0);
		clientID = this.getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", 0);
		
		typeSpinner = (Spinner)findViewById(R.id.typeSpinner);
		groupSpinner = (Spinner)findViewById(R.id.groupSpinner);
		codeText = (EditText)findViewById(R.id.codeText);
		notesText = (EditText)findViewById(R.id.notesText);
		
		//Obtains a database connection
		dbManager = DatabaseManager.getInstance();
		dbManager.open();
		
		//Obtains the resource types
		try
		{
			types = dbManager.getResourcesTypes();
		}
		catch(Exception e)
		{
			// Keeps the screen usable when the query fails; the spinner is then shown with no
			// entries.
			Log.w(TAG, "Workaround: use an empty resource types list.");
			types = new ArrayList<ResourceType>();
		}
		
		//Obtains the resource groups
		try
		{
			groups = dbManager.getResourcesGroups();
		}
		catch(Exception e)
		{
			Log.w(TAG, "Workaround: use an empty resource groups list.");
			groups = new ArrayList<ResourceGroup>();
		}
		
		//Creates the adapter for the spinner
		typesAdapter = new ArrayAdapter<ResourceType>(this, android.R.layout.simple_spinner_item, types);
		typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typesAdapter);
		
		//Creates the adapter for the spinner of groups
		groupsAdapter = new ArrayAdapter<ResourceGroup>(this, android.R.layout.simple_spinner_item, groups);
		groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(groupsAdapter);		
	}
	
	/**
	 * Function that gathers all the information from the screen, tests it, and
	 * stores the information if the data is valid.
	 */
	private void gatherInformation()
	{
		boolean isDataValid = true;
		
		//Creates a resource the store the data
		Resource resource = new Resource();
		
		resource.setClientID(clientID);
		
		//Obtains the type id; with no types or no groups the spinner has no selection, and 0 is kept
		ResourceType type = (ResourceType)typeSpinner.getSelectedItem();
		if(type!=null)
			resource.setTypeID(type.getSalesupID());
		
		//Obtains the group id
		ResourceGroup group = (ResourceGroup)groupSpinner.getSelectedItem();
		if(group!=null)
			resource.setGroupID(group.getSalesupID());
		
		//check the code of the resource
		String codeString = codeText.getText().toString();
		// An empty code is the only input that blocks saving; the notes are optional and are left
		// unset when empty.
		if(codeString==null || codeString.length()==0)
			isDataValid = false;
		else
			resource.setCode(codeString);
		
		//Obtains the notes
		String notesString = notesText.getText().toString();

		if(notesString!=null && notesString.length()>0)
			resource.setDescription(notesString);
		
		if(isDataValid)
		{
			int salesupID = 0;
			try
			{
				//Check if the database is open
				if(dbManager.isOpen()==false)
					dbManager.open();
				
				// The insert, the ID update and the process link run in one transaction. If any
				// step throws, the catch rolls it back, closes the connection, shows an error and
				// keeps the screen open.
				dbManager.beginTransaction();
				
				//Add the resource to the database and get the id of this data
				salesupID = dbManager.addResource(resource);
				// The stored ID is the negated row ID returned by addResource; for example, 12
				// becomes -12. The process reference below uses this negated value, not the
				// returned one.
				int tempId = salesupID*-1;
				dbManager.updateResourceSalesupID(salesupID, tempId);
				
				//Adds the reference to the process
				if(processID!=0)
					dbManager.addReferenceToProcess(processID, tempId);
				
				dbManager.finishTransaction();
			}
			catch(Exception e)
			{
				dbManager.cancelTransaction();
				dbManager.close();
				displayErrorMessage(R.string.attention, R.string.error_adding_resource, R.string.ok, false);
				return;
			}
			
			//Display a sucess message
			Toast.makeText(this, getString(R.string.success_adding_resource), Toast.LENGTH_SHORT).show();
			
			//Finishes the activity
			finish();
		}
		else
		{
			displayErrorMessage(R.string.invalid_data, R.string.invalid_code, R.string.ok, false);
		}
	}
	
	/**
     * Method that display an error message
     */
	private void displayErrorMessage(int title, int message, int buttonText, boolean finish)
	{
		DialogFragment newFragment = ErrorDialogFragment.newInstance(title, message, buttonText, finish);
		newFragment.show(getSupportFragmentManager(), "ErrorDialog");
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		// Only the save button is handled; any other view ID is ignored.
		case R.id.saveButton:
			gatherInformation();
			break;
		}
	}
}
