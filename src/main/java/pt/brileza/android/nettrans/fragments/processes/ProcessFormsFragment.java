/*
 * Lists the forms attached to either a process or a resource, depending on which activity hosts
 * the fragment, and opens NewFormActivity for a tapped form. onCreateView detects the host type
 * and stores the matching ID in processID or resourceID. updateFormsList runs on each resume and
 * queries DatabaseManager with a per-type string code and that ID. The adapter reads the forms
 * field directly, and onClick checks type again to choose which ID extra to send along with the
 * form's IDs.
 */
package pt.brileza.android.nettrans.fragments.processes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.forms.NewFormActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.activities.resources.ResourceScreenActivity;
import pt.brileza.android.nettrans.datatypes.forms.Form;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class ProcessFormsFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "ProcessFormsFragment";
	
	/**
	 * Values for type. When the host is neither activity, type stays 0, and updateFormsList falls
	 * to its default branch and shows an empty list.
	 */
	private static final int TYPE_PROCESS = 1;
	private static final int TYPE_RESOURCE = 2;
	
	private View view;
	private int processID=0;
	private int resourceID=0;
	private ArrayList<Form> forms;
	private DatabaseManager dbManager;
	private FormListAdapter mAdapter;
	private ListView formsList;
	private TextView noFormsView;
	private FragmentActivity parent;
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_display_forms, container, false);
		
		dbManager = DatabaseManager.getInstance();
		
		parent = getActivity();
		// Only the ID matching the host is set; the other keeps its initial 0.
		if (parent instanceof ProcessScreenActivity){
			processID = ((ProcessScreenActivity) parent).getProcessSalesupID();
			type = TYPE_PROCESS;
		}
		else if (parent instanceof ResourceScreenActivity){
			resourceID = ((ResourceScreenActivity) parent).getResourceID();
			type = TYPE_RESOURCE;
		} 
		
		formsList = (ListView) view.findViewById(R.id.formsList);
		noFormsView = (TextView) view.findViewById(R.id.no_forms);
		
		return view;
	}

	@Override
	public void onResume() {
		
		// Reloads before super.onResume, so the list is rebuilt every time the fragment comes back
		// to the foreground, including after NewFormActivity closes.
		updateFormsList();
		
		super.onResume();
	}
	
	/**
	 * Opens and closes the database around a single query, choosing the query by type. On any
	 * exception it falls back to an empty list, so the visibility checks below never see null.
	 */
	public void updateFormsList()
	{
		try {
			dbManager.open();
			
			switch (type){
			case TYPE_PROCESS:
				forms = dbManager.getOwnerForms("R", processID);
				break;
			case TYPE_RESOURCE:
				forms = dbManager.getOwnerForms("E", resourceID);
				break;
			default:
				forms = new ArrayList<Form>();
			}
			
			dbManager.close();
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty forms list");
			forms = new ArrayList<Form>();
		}
		
		// With 0 forms the list is GONE and the no_forms text VISIBLE; any positive count reverses
		// both.
		formsList.setVisibility(forms.size()>0 ? View.VISIBLE : View.GONE);
		noFormsView.setVisibility(forms.size()>0 ? View.GONE : View.VISIBLE);
        // Setting a fresh adapter makes the ListView rebind against the newly assigned forms list.
        mAdapter = new FormListAdapter(getActivity().getBaseContext());
        formsList.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View view) {
		
		// Forms
		if (view.getTag() instanceof Form)
		{
			Form form = (Form) view.getTag();
			
			Intent formActivityIntent = new Intent(getActivity(),NewFormActivity.class);
			formActivityIntent.putExtra("pt.brileza.nettrans.EXTRA_FORM_ID", form.getDbID());
			formActivityIntent.putExtra("pt.brileza.nettrans.EXTRA_TYPE_ID", form.getTypeID());
			// Exactly one owner ID extra is sent: the process ID for TYPE_PROCESS, and the
			// resource ID otherwise.
			if (type==TYPE_PROCESS)
				formActivityIntent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", processID);
			else formActivityIntent.putExtra("pt.brileza.nettrans.EXTRA_RESOURCE_ID", resourceID);
			startActivity(formActivityIntent);
		}
	}
	
	
	// ---------------------------------------------------------------------------------
    // List of forms
	// ---------------------------------------------------------------------------------
	
    private final class FormListAdapter extends BaseAdapter {
    	private final LayoutInflater mInflater;

        public FormListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return forms.size();
        }

        @Override
        public Form getItem(int index) {
            return forms.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View view = convertView;
            // The listener is attached once per inflated row; recycled rows keep it, and only
            // their tag and texts are rebound.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_operator_form, parent, false);
                view.setOnClickListener(ProcessFormsFragment.this);
            }
            
            Form form = getItem(index);
            view.setTag(form);
            
            TextView textDate = (TextView) view.findViewById(R.id.leftText);
            TextView textType = (TextView) view.findViewById(R.id.rightText);
            
            textDate.setText(form.getDate());
            textType.setText(form.getType());
            
            return view;            
        }
    }
}
