/*
 * Collects a new process from spinners and text fields and inserts it through DatabaseManager
 * inside a transaction. onCreate opens the shared manager, takes an optional Customer from the
 * intent and fills the type, operator and department spinners. Choosing a type copies its name
 * into the name field and refills the status spinner with that type's statuses. The client can be
 * chosen through SearchClientsActivity, whose result replaces the current customer, or cleared
 * with the remove button. Saving checks type, name and notes, fills in dates and ids, then inserts
 * and closes; the back key asks for confirmation first.
 */
package pt.brileza.android.nettrans.activities.processes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.search.SearchClientsActivity;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.datatypes.occurrences.Department;
import pt.brileza.android.nettrans.datatypes.occurrences.KnownOperator;
import pt.brileza.android.nettrans.datatypes.processes.MyProcess;
import pt.brileza.android.nettrans.datatypes.processes.ProcessStatus;
import pt.brileza.android.nettrans.datatypes.processes.ProcessType;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * Handles the insertion of new processes
 */
public class NewProcessActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
	/* Constants */
	private static final String TAG = "NewProcessActivity";
	/**
	 * Sent with the client search request and matched in onActivityResult to recognise its reply.
	 */
	public static final int REQUEST_SEARCH_CLIENTS = 10;
	
	// Spinners
	private Spinner typeSpinner;
	private Spinner statusSpinner;
	private Spinner operatorSpinner;
	private Spinner departmentSpinner;
	/**
	 * Each list backs the adapter of the same kind, so spinner position i is element i, which
	 * onItemSelected relies on for types.
	 */
	private ArrayList<ProcessType> types;
	private ArrayList<ProcessStatus> status;
	private ArrayList<KnownOperator> operators;
	private ArrayList<Department> departments;
	private ArrayAdapter<ProcessType> typesAdapter;
	private ArrayAdapter<ProcessStatus> statusAdapter;
	private ArrayAdapter<KnownOperator> operatorsAdapter;
	private ArrayAdapter<Department> departmentsAdapter;
	private DatabaseManager dbManager;
	
	// Client
	private Customer customer;
	
	// UI elements
	private EditText nameText;
	private EditText notesText;
	private EditText clientText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_process);
		typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
		statusSpinner = (Spinner) findViewById(R.id.statusSpinner);
		operatorSpinner = (Spinner) findViewById(R.id.operatorSpinner);
		departmentSpinner = (Spinner) findViewById(R.id.departmentSpinner);
		nameText = (EditText) findViewById(R.id.nameText);
		notesText = (EditText) findViewById(R.id.notesText);
		clientText = (EditText) findViewById(R.id.clientField);
		// Open database
		dbManager = DatabaseManager.getInstance();
		dbManager.open();
		// A customer may be passed to preselect the client
		customer = (Customer) getIntent().getSerializableExtra("pt.brileza.android.nettrans.datatypes.Customer");
		if(customer!=null) clientText.setText(customer.getName());
		// Fill the static data
		fillStaticData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the client search replaces the customer, so a cancelled
		// search keeps the current one.
		if(requestCode==REQUEST_SEARCH_CLIENTS && resultCode==RESULT_OK){
			customer = (Customer) data.getSerializableExtra("pt.brileza.android.nettrans.datatypes.Customer");
			clientText.setText(customer.getName());
		}
	}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)  {
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	          // Shows the cancel confirmation and consumes the key, so only a confirmation closes
	          // the screen.
	          createDialog(R.string.attention, R.string.confirm_cancel, true);
	          return true;
	      }
	      return super.onKeyDown(keyCode, event);
	  }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// fillStaticData registers this listener on the type spinner only. The spinner also
		// reports its initial selection, which is how the status list is first filled.
		switch(parent.getId()){
		case R.id.typeSpinner:
			Log.v(TAG, "Types spinner selected with position: " + position);
			ProcessType selectedType = types.get(position);
			// Picking a type overwrites whatever the user had typed in the name field.
			nameText.setText(selectedType.getName());
			fillStatusSpinner(selectedType.getSalesupID());
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.v(TAG, "Nothing selected.");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clientField:
			startActivityForResult(new Intent(this, SearchClientsActivity.class), REQUEST_SEARCH_CLIENTS);
			break;
		case R.id.saveButton:
			gatherInformation();
			break;
		// Clearing the customer makes gatherInformation store customer id 0.
		case R.id.removeButton:
			customer = null;
			clientText.setText("");
			break;
		}
	}
	
	/* Method to show a dialog with an OK button */
	private void createDialog(int title, int message){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(message)
					 .setTitle(title);
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	} 
	
	/* Method to show a dialog with positive and negative buttons */
	private void createDialog(int title, int message, boolean back){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(message)
					 .setTitle(title);
		dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v(TAG, "Cancel confirmed!");
				dialog.dismiss();
				finish();
			}
		});
		dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}
	
	/* Method to retrieve the static data needed to fill the spinners */
	private void fillStaticData(){
		// Load the static objects from the database
		try{
			types = dbManager.getProcessTypesList(-1, false);
			operators = (ArrayList<KnownOperator>) dbManager.getKnownOperators();
			departments = (ArrayList<Department>) dbManager.getDepartments();
		}
		catch (Exception e){
			Log.e(TAG, "An error occurred loading static data.", e);
		}
		
		// Do the stuff for each field
		typesAdapter = new ArrayAdapter<ProcessType>(this, android.R.layout.simple_spinner_item, types);
		typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typesAdapter);
		typeSpinner.setOnItemSelectedListener(this);
		operatorsAdapter = new ArrayAdapter<KnownOperator>(this, android.R.layout.simple_spinner_item, operators);
		operatorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operatorSpinner.setAdapter(operatorsAdapter);
		// Set the default operator
		for (int i=0; i<operators.size(); i++){
			if (VendorConfigurations.getInstance().getOperatorID() == operators.get(i).getSalesupID()){
				operatorSpinner.setSelection(i);
				break;
			}
		}
		departmentsAdapter = new ArrayAdapter<Department>(this, android.R.layout.simple_spinner_item, departments);
		departmentsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		departmentSpinner.setAdapter(departmentsAdapter);
	}
	
	private void fillStatusSpinner(int typeId){
		// Fill the status based on the id of type selected
		try{
			// Reopens the manager if it was closed, since this runs from selection callbacks at
			// any later time.
			if(!dbManager.isOpen()) dbManager.open();
			status = (ArrayList<ProcessStatus>) dbManager.getProcessStatus(typeId, true);
		}
		catch (Exception ex){
			Log.w(TAG, "Error solution: create an empty list");
			status = new ArrayList<ProcessStatus>();
		}
		statusAdapter = new ArrayAdapter<ProcessStatus>(this, android.R.layout.simple_spinner_item, status);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		// A disabled, empty spinner has no selected item, so gatherInformation then stores status
		// 0.
		statusSpinner.setEnabled(status.size()>0);
	}
	
	/* Method to check the data and contact the db */
	private void gatherInformation(){
		// Checks run in a fixed order: type, name, then notes. The first missing one shows a
		// dialog and returns before anything is written.
		MyProcess process = new MyProcess();
		// Check the needed fields first
		// Process type
		ProcessType typeSelected = (ProcessType) typeSpinner.getSelectedItem();
		if(typeSelected!=null) process.setTypeID(typeSelected.getSalesupID());
		else{
			createDialog(R.string.incomplete_data, R.string.mandatory_type);
			return;
		}
		// Process status
		ProcessStatus statusSelected = (ProcessStatus) statusSpinner.getSelectedItem();
		// The status is optional; no selection stores 0.
		if(statusSelected!=null) process.setStatusID(statusSelected.getSalesupID());
		else process.setStatusID(0);
		// Process code
		process.setCode("");
		// Process name/description
		Editable nameE = nameText.getText();
		if(nameE!=null && nameE.toString().length()> 0) process.setName(nameE.toString().trim());
		else{
			createDialog(R.string.incomplete_data, R.string.mandatory_description);
			return;
		}
		// Process notes
		Editable notesE = notesText.getText();
		if(notesE!=null && notesE.toString().length()>0) process.setNotes(notesE.toString().trim());
		else{
			createDialog(R.string.incomplete_data, R.string.mandatory_notes);
			return;
		}
		// Begin and create date
		String currentDate = Utils.getCurrentDate();
		process.setBeginDate(currentDate);
		process.setCreateDate(currentDate);
		// Process end date - today, as yyyy-MM-dd
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		String day_ = "" + day;
		String month_ = "" + (month+1);
		
		month_ = (month_.length()==1 ? "0" + month_ : month_);
		day_ = (day_.length()==1 ? "0" + day_ : day_);
		String outputEndDate = year + "-" + month_ + "-" + day_;
		Log.v(TAG, "End date: " + outputEndDate);
		process.setEndDate(outputEndDate);
		
		// Client ID
		if(customer!=null) process.setCustomerID(customer.getSalesupID());
		else process.setCustomerID(0);
		// Operator and department
		// With no known operators or no departments the spinner has no selection, and 0 is kept.
		KnownOperator opSelected = (KnownOperator) operatorSpinner.getSelectedItem();
		if(opSelected!=null) process.setKnownOperator(opSelected.getSalesupID());
		Department respSelected = (Department) departmentSpinner.getSelectedItem();
		if(respSelected!=null) process.setDepartment(respSelected.getSalesupID());
		
		// Attempt to add to the database
		try{
			Log.v(TAG, "Let's insert!");
			// Reopens the manager if something closed it while the screen was open.
			if(!dbManager.isOpen()) dbManager.open();
			// The insert runs inside a transaction, which a failure rolls back. On failure the
			// error dialog is shown and the screen stays open, so the data can be saved again.
			dbManager.beginTransaction();
			dbManager.addProcess(process);
			dbManager.finishTransaction();
		}
		catch (Exception ex){
			dbManager.cancelTransaction();
			ex.printStackTrace();
			Log.v(TAG, "Tell me why... Tell me why...");
			createDialog(R.string.attention, R.string.error_adding_process);
			return;
		}
		// If everything goes well
		Toast.makeText(this, getString(R.string.success_adding_process), Toast.LENGTH_SHORT).show();
		finish();
	}

}
