/*
 * Fills a read-only detail screen for the process whose ID the host ProcessScreenActivity
 * provides. onCreateView inflates the layout and reads the ID. onResume opens the DatabaseManager
 * and loads the MyProcess, then fillProcessData copies its fields into the layout, and onPause
 * closes the database. If loading throws, an error dialog is shown and the fields are left
 * untouched. Most fields are hidden with View.GONE when their value is null or blank, instead of
 * being shown empty.
 */
package pt.brileza.android.nettrans.fragments.processes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.datatypes.processes.MyProcess;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;

public class ProcessDetailsFragment extends Fragment
{
	
	private static final String TAG = "ProcessDetailsFragment";
	
	private View view;
	private int processID;
	private MyProcess process;
	private DatabaseManager dbManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_process_details, container, false);
		
		// The cast throws ClassCastException outside ProcessScreenActivity; the ID is read once
		// here and reused on each resume.
		processID = ((ProcessScreenActivity) getActivity()).getProcessSalesupID();
		dbManager = DatabaseManager.getInstance();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			// Opened on every resume and closed in onPause, so each return to the screen reloads
			// the process.
			dbManager.open();
			process = dbManager.getProcess(processID);
		} catch (Exception e) {
			Log.w(TAG, "Error solution: present error message and finish!");
			ErrorDialogFragment.newInstance(R.string.attention, R.string.screen_error_loading_process, R.string.ok, true)
					.show(getActivity().getSupportFragmentManager(), "ErrorProcessDialog");
			// Returning here skips fillProcessData, which reads fields of the loaded process.
			return;
		}
		
		fillProcessData();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		dbManager.close();
	}
	
	/**
	 * Maps each process field onto its TextView, and the hide rules differ per field. The name is
	 * hidden when null or empty, and the destination fields when null or only whitespace. Type and
	 * customer name are hidden only when null. The creation date, status and code are always
	 * shown.
	 */
	private void fillProcessData()
	{
		TextView nameField = (TextView) view.findViewById(R.id.nameField);
		if (process.getName()==null || process.getName().length()<=0)
			nameField.setVisibility(View.GONE);
		else nameField.setText(process.getName());
		
		TextView typeField = (TextView) view.findViewById(R.id.typeField);
		if (process.getProcessType()==null)
			typeField.setVisibility(View.GONE);
		else typeField.setText(process.getProcessType());

		TextView startedField = (TextView) view.findViewById(R.id.startedField);
		// The localized prefix is joined directly to the date; no separator is added here.
		startedField.setText(getString(R.string.created_on)+process.getCreateDate());

		TextView clientField = (TextView) view.findViewById(R.id.clientField);
		if (process.getCustomerName()==null)
			clientField.setVisibility(View.GONE);
		else clientField.setText(process.getCustomerName());
		
		TextView locNameField = (TextView) view.findViewById(R.id.locNameField);
		String destName = process.getDestName();
		if (destName==null || destName.trim().length()<=0)
			locNameField.setVisibility(View.GONE);
		else locNameField.setText(destName);
		
		TextView locAddress1Field = (TextView) view.findViewById(R.id.locAddress1Field);
		String destAddress1 = process.getDestAddress1();
		if (destAddress1==null || destAddress1.trim().length()<=0)
			locAddress1Field.setVisibility(View.GONE);
		else locAddress1Field.setText(destAddress1);
		
		TextView locAddress2Field = (TextView) view.findViewById(R.id.locAddress2Field);
		String destAddress2 = process.getDestAddress2();
		if (destAddress2==null || destAddress2.trim().length()<=0)
			locAddress2Field.setVisibility(View.GONE);
		else locAddress2Field.setText(destAddress2);
		
		TextView locPostalCode = (TextView) view.findViewById(R.id.locPostalCode);
		String destPostalCode = process.getDestPostalCode();
		if (destPostalCode==null || destPostalCode.trim().length()<=0)
			locPostalCode.setVisibility(View.GONE);
		else locPostalCode.setText(destPostalCode);
		
		TextView locCity = (TextView) view.findViewById(R.id.locCity);
		String destCity = process.getDestCity();
		if (destCity==null || destCity.trim().length()<=0)
			locCity.setVisibility(View.GONE);
		else locCity.setText(destCity);
		
		
		TextView notesField = (TextView) view.findViewById(R.id.notesField);
		String notes = process.getNotes();
		// The text is split on !! and every piece ends with a newline, so a!!b shows as two lines
		// followed by a trailing line break. Null notes skip this and are passed to setText
		// unchanged.
		if (notes!=null)
		{
			String noteItems[] = notes.split("!!");
			notes = "";
			
			for (String noteItem : noteItems)
				notes += noteItem+"\n";
		}
		notesField.setText(notes);
		
		TextView finishField = (TextView) view.findViewById(R.id.finishField);
		// The finish line appears only when a map date exists, and it is prefixed by the
		// finish_until string.
		if (process.getMapDate()!=null)
			finishField.setText(getString(R.string.finish_until)+process.getMapDate());
		else finishField.setVisibility(View.GONE);
		
		TextView stateField = (TextView) view.findViewById(R.id.statusField);
		stateField.setText(process.getProcessStatus());
		
		TextView numberField = (TextView) view.findViewById(R.id.numberField);
		numberField.setText("Proc. n."+process.getCode());
		
		// The whole client block is hidden only when address, city, phone and NIF are all null.
		// The postal code is not part of this check. Inside the block, each field is tested again
		// on its own.
		if (process.getAddress()==null && process.getCity()==null && process.getPhone()==null && process.getNif()==null)
		{
			view.findViewById(R.id.clientInfoTitle).setVisibility(View.GONE);
			view.findViewById(R.id.clientInfoLayout).setVisibility(View.GONE);
		}
		else
		{
			TextView addressField = (TextView) view.findViewById(R.id.addressField);
			if (process.getAddress()==null || process.getAddress().trim().length()<=0)
				addressField.setVisibility(View.GONE);
			else addressField.setText(process.getAddress());
			
			TextView cityField = (TextView) view.findViewById(R.id.cityField);
			// Built from the parts that are present. Postal code 1000-001 and city Lisboa give
			// 1000-001 Lisboa, and a city alone gives Lisboa. A postal code alone keeps its
			// trailing space, and with neither part the field is hidden.
			String city = "";
			
			if (process.getPostalCode()!=null && process.getPostalCode().trim().length()>0)
				city += process.getPostalCode()+" ";
			if (process.getCity()!=null && process.getCity().trim().length()>0)
				city += process.getCity();
			if (city.length()>0)
				cityField.setText(city);
			else cityField.setVisibility(View.GONE);
			
			TextView phoneField = (TextView) view.findViewById(R.id.phoneField);
			if (process.getPhone()==null || process.getPhone().trim().length()<=0)
				phoneField.setVisibility(View.GONE);
			else phoneField.setText(getString(R.string.phone)+": "+process.getPhone());
			
			TextView nifField = (TextView) view.findViewById(R.id.nifField);
			// The NIF is hidden only when null; unlike address and phone, a blank NIF still shows
			// its label.
			if (process.getNif()==null)
				nifField.setVisibility(View.GONE);
			else nifField.setText(getString(R.string.nif)+": "+process.getNif());
			
			TextView coordinatesField = (TextView) view.findViewById(R.id.coordinatesText);
			// Coordinates show only when both strings are present and not both zero. 0 and 0 hide
			// the field, while 38.7 and -9.1 show 38.7, -9.1. A latitude that fails to parse hides
			// the field through the catch.
			if (process.getOriginLat()==null || process.getOriginLon()==null)
				coordinatesField.setVisibility(View.GONE);
			else {
				try
				{
					// Longitude is only parsed when the latitude is zero
					if (Double.parseDouble(process.getOriginLat())==0 && Double.parseDouble(process.getOriginLon())==0)
						coordinatesField.setVisibility(View.GONE);
					else coordinatesField.setText(getString(R.string.coordinates)+": "+process.getOriginLat()+", "+process.getOriginLon());
				}
				catch(Exception e) {
					coordinatesField.setVisibility(View.GONE);
				}
				
			}
		}
	}

}
