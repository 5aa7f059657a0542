package pt.brileza.android.nettrans.fragments.operator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.db.DataSource;

/**
 * Fragment to show the clients list
 */
public class DisplayClientsFragment extends Fragment implements View.OnClickListener {

    /**
     * Log identifier
     */
    private static final String TAG = "DisplayClientsFragment";

    private CustomerListAdapter custAdapter;
    /**
     * Looked up in the host activity's layout rather than in this fragment's view, so it outlives
     * this fragment's view, and the watcher has to be detached when the fragment pauses.
     */
    private EditText searchField;
    private DataSource dataSource;          //Data source to save and retrieved data
    private ListView customersList;
    private List<Customer> customers;
    private TextView noItems;
    private View view;
    private BusinessInfoActivity parent;
    private TextWatcher watcher;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflates the layout for this fragment
        view = inflater.inflate(R.layout.activity_operator_clients, container, false);

        //Gets the list view
        customersList = (ListView) view.findViewById(R.id.itemsList);

        //Gets the parent activity
        parent = (BusinessInfoActivity) getActivity();

        //Sets the search EditText
        searchField = (EditText) parent.findViewById(R.id.searchField);

        //Sets the 'no items' textView
        noItems = (TextView) view.findViewById(R.id.no_items);
        noItems.setText(R.string.no_clients);

        //Gets an instance of data source to access the bd
        dataSource = DataSource.getInstance();

        //Sets an text watch to the filter field
        watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads custAdapter at call time, so it always filters the adapter built by the
                // latest resume. That adapter is only set in updateClientsList, after the watcher
                // is attached.
                custAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Sets the text watcher
        searchField.addTextChangedListener(watcher);

        //Sets the customers list
        updateClientsList();
    }

    @Override
    public void onPause() {
        // Without this, text typed while the fragment is paused would still filter its list, and
        // each resume would add one more watcher to the same field.
        super.onPause();

        //Removes the text watch
        searchField.removeTextChangedListener(watcher);
    }

    /**
     * Action to execute when clicking in a customer
     */
    @Override
    public void onClick(View v) {

        // The tag is reset on every bind in getView, so a recycled row always yields the customer
        // it currently shows.
        Customer cust = (Customer) v.getTag();

        Intent intent = new Intent(parent.getBaseContext(), ClientScreenActivity.class);
        intent.putExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", cust.getId());
        startActivity(intent);
    }

    /******************************************************************
     * AUXILIARY METHODS
     ******************************************************************/

    /**
     * Sets the client's list in the UI
     */
    private void updateClientsList() {

        // customers starts as the shared operator list itself. Filtering later replaces the field
        // with other lists and never modifies this one.
        customers = dataSource.operatorCustomers;

        // Visibility follows the unfiltered list: the empty message shows only when there are no
        // customers at all, and filtering does not revisit it.
        customersList.setVisibility(customers.size() > 0 ? View.VISIBLE : View.GONE);
        noItems.setVisibility(customers.size() > 0 ? View.GONE : View.VISIBLE);
        // A fresh adapter on every resume drops the old filter snapshot, so the next search starts
        // from the reloaded list.
        custAdapter = new CustomerListAdapter(parent.getBaseContext());
        customersList.setAdapter(custAdapter);
    }

    /******************************************************************
     * LIST ADAPTER
     ******************************************************************/

    /**
     * Class to handle and populate the lists
     */
    private final class CustomerListAdapter extends BaseAdapter implements Filterable {

        private final LayoutInflater mInflater;
        private Context mContext;

        private List<Customer> mOriginalValues;

        public CustomerListAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_simple_two_columns, parent, false);
                // The listener is set only when a row is inflated; recycled rows keep it.
                convertView.setOnClickListener(DisplayClientsFragment.this);
            }

            Customer cust = getItem(position);

            convertView.setTag(cust);

            //Sets the textView
            TextView code = (TextView) convertView.findViewById(R.id.leftText);
            TextView name = (TextView) convertView.findViewById(R.id.rightText);

            //Sets the information in the fields
            code.setText(cust.getCode());
            name.setText(cust.getName());

            return convertView;
        }

        @Override
        public Filter getFilter()
        {
            return new Filter()
            {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // getCount and getItem read customers, so replacing the field here is what
                    // makes the list show the filtered rows.
                    customers = (List<Customer>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    List<Customer> FilteredArrList = new ArrayList<Customer>();

                    if (mOriginalValues == null) {
                        // The snapshot must be taken before the first publishResults, which
                        // overwrites customers with the filtered list. It is kept for the life of
                        // this adapter.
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
                        // An empty query returns the snapshot itself, which restores the full
                        // list.
                        results.values = mOriginalValues;
                    } else {
                        // Name and code matching ignores case: "ana" matches a name "Mariana" or a
                        // code "ANA1". getName and getCode must not return null, or toLowerCase
                        // throws. The NIF is checked only when present, and it is not lowercased.
                        constraint = constraint.toString().toLowerCase();

                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            Customer customer = mOriginalValues.get(i);

                            if (customer.getName().toLowerCase().contains(constraint) || customer.getCode().toLowerCase().contains(constraint)) {
                                FilteredArrList.add(customer);
                            } else {
                                if (customer.getNif() != null && customer.getNif().contains(constraint)) {
                                    FilteredArrList.add(customer);
                                }
                            }
                        }

                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }

    }
}
