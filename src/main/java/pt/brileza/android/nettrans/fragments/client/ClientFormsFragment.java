/*
 * Shows the forms belonging to the customer of the hosting ClientScreenActivity and opens a tapped
 * form in the form screen. onCreateView only inflates the layout and captures the customer ID and
 * the views. The forms are reloaded from the database on every onResume, so forms saved in the
 * form screen appear on return. The cast in onCreateView throws if the host is any other activity.
 */
package pt.brileza.android.nettrans.fragments.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.forms.NewFormActivity;
import pt.brileza.android.nettrans.datatypes.forms.Form;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class ClientFormsFragment extends Fragment implements
		View.OnClickListener {
	
	private static final String TAG = "ClientFormsFragment";
	
	private View view;

	private ListView formsList;
	private TextView noFormsView;

	private FormListAdapter mAdapter;
	private DatabaseManager dbManager;
	private int customerID; 

	private ArrayList<Form> forms;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.activity_display_forms, container, false);

		this.dbManager = DatabaseManager.getInstance();
		this.customerID = ((ClientScreenActivity)getActivity()).getCustomerID();

		this.formsList = (ListView) this.view.findViewById(R.id.formsList);
		this.noFormsView = (TextView) this.view.findViewById(R.id.no_forms);
		
		return view;
	}
	

	@Override
	public void onResume() {
		// Reloading on each resume, rather than once at creation, picks up changes made in the
		// screen started by onClick.
		updateFormsList();
		
		super.onResume();
	}

		
	public void updateFormsList() {
		// Queries with owner type "C" and the customer ID; an exception in open, query or close
		// leaves an empty list instead of null.
		try {
			this.dbManager.open();
			this.forms = this.dbManager.getOwnerForms("C", this.customerID);
			this.dbManager.close();
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty forms list");
			this.forms = new ArrayList<Form>();
		}
		
		// Exactly one of the list and the no-forms message is visible: with zero forms the list is
		// gone and the message shown.
		this.formsList.setVisibility( this.forms.size() > 0 ? View.VISIBLE : View.GONE);
		this.noFormsView.setVisibility( this.forms.size() > 0 ? View.GONE : View.VISIBLE);
		
		// A new adapter is built on each reload, so the ListView redraws against the replaced
		// forms list.
		this.mAdapter = new FormListAdapter(getActivity().getBaseContext());
		this.formsList.setAdapter(this.mAdapter);
	}
	
	
	@Override
	public void onClick(View v) {
		//the user clicked a form
		
		if (v.getTag() instanceof Form) {
			// The instanceof check makes a click on a view tagged with anything other than a Form
			// do nothing.
			Form form = (Form) v.getTag();

			Intent intent = new Intent(getActivity(), NewFormActivity.class);
			// The form screen receives the form's database id, its type id and this customer's id.
			intent.putExtra("pt.brileza.nettrans.EXTRA_FORM_ID", form.getDbID());
			intent.putExtra("pt.brileza.nettrans.EXTRA_TYPE_ID", form.getTypeID());
			intent.putExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", this.customerID);
			startActivity(intent);
		}
	}
	
	
	private final class FormListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		
		public FormListAdapter(Context ctx) {
			this.mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (convertView == null) {
				view = this.mInflater.inflate(R.layout.item_operator_form, parent, false); // inflate a new view as specified in our XML file
				view.setOnClickListener(ClientFormsFragment.this);
			} else {
				view = convertView;
			}
			
			Form form = forms.get(position);

			// The tag is rewritten on every bind, so a recycled row opens the form it currently
			// shows.
			view.setTag(form);
			
			//retrieve the text views from the XML layout
			TextView leftTextView = (TextView) view.findViewById(R.id.leftText);
			TextView rightTextView = (TextView) view.findViewById(R.id.rightText);
			
			//fill the XML layout with the data
			leftTextView.setText(form.getDate());
			rightTextView.setText(form.getType());
			
			return view;
		}

		@Override
		public int getCount() {
			return forms.size();
		}

		@Override
		public Form getItem(int position) {
			return forms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
