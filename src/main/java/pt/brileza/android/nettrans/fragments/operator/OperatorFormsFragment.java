/*
 * Shows the operator's forms as rows of date and owner-type, and opens the form editor for the row
 * tapped. Each resume reloads the forms through updateFormsList, which opens the database just for
 * the read, closes it again and sets a new adapter over the shared forms field. Each row carries
 * its Form as tag, and onClick uses it to pass the form's database id and type id.
 */
package pt.brileza.android.nettrans.fragments.operator;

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
import pt.brileza.android.nettrans.activities.forms.NewFormActivity;
import pt.brileza.android.nettrans.datatypes.forms.Form;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class OperatorFormsFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "OperatorFormsFragment";

	private DatabaseManager dbManager;
	private ArrayList<Form> forms;
	private ListView formsList;
	private TextView noFormsView;
	private FormListAdapter mAdapter;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_display_forms, container, false);

		// get a database handler
		dbManager = DatabaseManager.getInstance();

		formsList = (ListView)view.findViewById(R.id.formsList);
		noFormsView = (TextView)view.findViewById(R.id.no_forms);

		return view;
	}

	@Override
	public void onResume() {
		updateFormsList();
		super.onResume();
	}

	// method to load the list of forms
	public void updateFormsList(){
		try {
			// open the database connection
			dbManager.open();
			forms = dbManager.getOperatorForms();
			// close the database connection
			dbManager.close();
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty forms list");
			forms = new ArrayList<Form>();
		}

		// check for empty list and update display
		formsList.setVisibility(forms.size() > 0 ? View.VISIBLE : View.GONE);
		noFormsView.setVisibility(forms.size() > 0 ? View.GONE : View.VISIBLE);

		// Setting a new adapter after each load makes the list redraw from the new forms field.
		mAdapter = new FormListAdapter(getActivity().getBaseContext());
		formsList.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view){
		// Only views tagged with a Form start the editor; any other click does nothing.
		if(view.getTag() instanceof Form) {
			Form form = (Form)view.getTag();

			Intent intent = new Intent(getActivity(),NewFormActivity.class);
			intent.putExtra("pt.brileza.nettrans.EXTRA_FORM_ID",form.getDbID());
			intent.putExtra("pt.brileza.nettrans.EXTRA_TYPE_ID",form.getTypeID());
			startActivity(intent);
		}
	}

	/**
	 * Adapter for showing the form list.
	 */
	private final class FormListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public FormListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_operator_form, parent, false);
				convertView.setOnClickListener(OperatorFormsFragment.this);
			}

			final Form form = forms.get(position);
			convertView.setTag(form);

			TextView leftText = (TextView) convertView.findViewById(R.id.leftText);
			TextView rightText = (TextView) convertView.findViewById(R.id.rightText);

			leftText.setText(form.getDate());
			// The right column joins owner and type; for example owner "A" and type "B" show as "A
			// - B".
			rightText.setText(form.getOwner() + " - " + form.getType());

			return convertView;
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
