/*
 * Lets the user pick a customer from a database list filtered by name as they type, then returns
 * the chosen Customer to the caller as the activity result. onResume opens the database and loads
 * the list, and onPause closes it; a failed load shows an empty list. The adapter reads and
 * replaces the activity's customers field, while its filter searches an unfiltered snapshot in
 * mOriginalValues that onResume clears after each load. Clicking a row calls the activity's
 * onClick, which reads the customer from the row's tag.
 */
package pt.brileza.android.nettrans.activities.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class SearchClientsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "SearchClientsActivity";

	private EditText searchField;
	private ListView customersList;

	private DatabaseManager dbManager;

	private List<Customer> customers;

	private CustomerListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		
		customersList = (ListView) findViewById(R.id.searchList);
		
		searchField = (EditText) findViewById(R.id.searchField);
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit filters on the whole current text against the snapshot, so deleting
                // characters widens the results as well as typing narrowing them.
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		dbManager = DatabaseManager.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This open pairs with the close in onPause, so the list is reloaded from the database on
		// every return to the screen.
		dbManager.open();
		try {
			customers = dbManager.getCustomersList("NAME", false);
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty list");
			// Any exception during loading leaves an empty list, so getCount and update still have
			// a non-null list to read.
			customers = new ArrayList<Customer>();
		}
		
		// The adapter is created only on the first resume and reused after that; later resumes
		// only refresh it.
		if (mAdapter == null) {
			mAdapter = new CustomerListAdapter(this);
			customersList.setAdapter(mAdapter);
		} 
		// The next filter copies the reloaded customers, not an earlier load.
		mAdapter.mOriginalValues = null;
		mAdapter.update();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dbManager.close();
	}
	
	@Override
	public void onClick(View v) {
		Customer clickedCustomer = (Customer)v.getTag();
		Intent data = new Intent();
		data.putExtra("pt.brileza.android.nettrans.datatypes.Customer", clickedCustomer);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Holds no list of its own: getView, getCount and getItem read whatever list the last load or
	 * filter stored in the activity's customers field.
	 */
	private final class CustomerListAdapter extends BaseAdapter implements Filterable {

		private Context mContext;
		private final LayoutInflater mInflater;
		 
		List<Customer> mOriginalValues;
		
		public CustomerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public void update() {
			Log.i(TAG, "Will update clients list");
			// The list is hidden when the loaded list is empty; filter results change the rows but
			// not this visibility.
			customersList.setVisibility(customers.size() > 0 ? View.VISIBLE : View.INVISIBLE);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A newly inflated row gets the click listener once; recycled rows keep it, and only
			// their tag is refreshed below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_simple_two_columns, parent, false);
				convertView.setOnClickListener(SearchClientsActivity.this);
			}
			
			Customer customer = customers.get(position);
			// The tag is set on every bind, so a recycled row reports the customer it now shows to
			// onClick, not the one it first showed.
			convertView.setTag(customer);
			
			TextView leftText = (TextView)convertView.findViewById(R.id.leftText);
			TextView rightText = (TextView)convertView.findViewById(R.id.rightText);
			
			leftText.setText(customer.getCode());
			rightText.setText(customer.getName());
			
			return convertView;
		}

		@Override
		public int getCount() {
			return customers.size();
		}

		@Override
		public Customer getItem(int position) {
			return customers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so an item's id changes whenever filtering moves it.
			return position;
		}
		
		@Override
        public Filter getFilter() {
            // A new Filter is built on each call; the only state shared between calls is the
            // adapter's mOriginalValues.
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                	// Filter delivers this on the UI thread after performFiltering has run on its
                	// worker thread. For an empty query, the list stored here is mOriginalValues
                	// itself.
                	customers = (List<Customer>) results.values;
                    notifyDataSetChanged();
                }

                @SuppressLint("DefaultLocale")
				@Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Customer> FilteredArrList = new ArrayList<Customer>();
                    
                    // The unfiltered list is copied on the first filter after each load, before
                    // customers is replaced. Every later query searches this copy, not what is
                    // currently shown.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Customer>(customers); // saves the original data in mOriginalValues
                    }
                    
                    /********
                     * 
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered) 
                     *  
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return 
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Lower-cased once with the default locale, then tested as a substring of
                        // each lower-cased name. For example, "ana" matches "Mariana" and "ANA
                        // Lda"; codes are not searched.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            Customer data = mOriginalValues.get(i);
                            if (data.getName().toLowerCase().contains(constraint.toString())) {
                                FilteredArrList.add(data);
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }
}
}
