/*
 * Shows the details of one resource taken from the host screen activity. onCreateView inflates the
 * layout, reads the resource from the activity and then fills the text fields, so the view must
 * exist before the fill runs.
 */
package pt.brileza.android.nettrans.fragments.resources;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.resources.ResourceScreenActivity;
import pt.brileza.android.nettrans.datatypes.resources.Resource;

public class ResourceDetailsFragment extends Fragment {

	private final static String TAG = "ResourceDetailsFragment";

	private Resource resource;
	private View view;

	public ResourceDetailsFragment() {}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_resource_details, container, false);

		// The host must be a ResourceScreenActivity, or the cast throws. The resource is read once
		// each time the view is created.
		resource = ((ResourceScreenActivity) getActivity()).getResource();
		fillResourceData();
		return view;
	}

	
	/**
	 * Set the resource data to the respective fields
	 */
	private void fillResourceData() {
		Log.v( TAG, "Filling the resource details." );
		TextView tv;

		// Code and name are joined, with " - " only when both are present: code "R1" and name
		// "Drill" give "R1 - Drill", and a lone name gives "Drill". When both are null the field
		// stays visible with empty text.
		String fullName = "";

		tv = ((TextView) view.findViewById( R.id.nameField ));
		if( resource.getCode() != null ) 
			fullName+= resource.getCode();
		
		if( resource.getCode() != null && resource.getName() != null  )
			fullName+= " - ";
		
		if( resource.getName() != null  )
			fullName+= resource.getName();
		tv.setText( fullName );

		tv = ((TextView) view.findViewById( R.id.descriptionField ));
		// Optional fields with no value are removed from the layout with GONE rather than left
		// blank, so they take no space.
		if( resource.getDescription() != null ) 
			tv.setText( resource.getDescription() );
		else 
			tv.setVisibility( View.GONE );
		
		tv = ((TextView) view.findViewById( R.id.serialField ));
		if( resource.getSerieNumber() != null ) 
			tv.setText( resource.getSerieNumber() );
		else
			tv.setVisibility( View.GONE );

		tv = ((TextView) view.findViewById( R.id.dateField ));
		if( resource.getAcquisitionDate() != null ) 
			tv.setText( resource.getAcquisitionDate() );
		else
			tv.setVisibility( View.GONE );

		
		// The same reset-and-join rule builds the type label from the type code and type name.
		fullName = "";
		tv = ((TextView) view.findViewById( R.id.typeNameField ));
		if( resource.getTypeCode() != null ) 
			fullName+= resource.getTypeCode();
		
		if( resource.getTypeCode() != null && resource.getTypeName() != null  )
			fullName+= " - ";
		
		if( resource.getTypeName() != null  )
			fullName+= resource.getTypeName();
		tv.setText( fullName );
		 
		
		tv = ((TextView) view.findViewById( R.id.typeDescriptionField ));
		if( resource.getTypeDescription() != null ) 
			tv.setText( resource.getTypeDescription() );
		else
			tv.setVisibility( View.GONE );
		 
		
		tv = ((TextView) view.findViewById( R.id.clientNameField ));
		if( resource.getClientName() != null ) 
			tv.setText( resource.getClientName() );
		else
			tv.setVisibility( View.GONE );
	}

}
