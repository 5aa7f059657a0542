/*
 * Shows one customer's open documents in a list, with a total-value line above it and a "no
 * documents" text when there are none. onCreateView inflates the layout, gets the database and
 * vendor-configuration singletons, and reads the customer id from the hosting
 * ClientScreenActivity. onResume opens the database, loads the documents and their total for that
 * id, and tells the adapter to refresh; onPause closes the database again. The inner adapter reads
 * the fragment's docs field directly, so docs must be assigned before update() runs. Tapping a row
 * only logs its position.
 */
package pt.brileza.android.nettrans.fragments.client;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.datatypes.OpenDocument;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * The fragment where the open documents are shown.
 * 
 */
public class ClientOpenDocsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ClientOpenDocsFragment";

    private View view;
    /**
     * Customer id taken from the host activity in onCreateView and used by both database queries
     * in onResume.
     */
    private int id;
    private ListView docList;
    private TextView totalView;
    private TextView docView;
    private DocListAdapter mAdapter;
    /**
     * Shared with the adapter and replaced on every resume; after onResume it is never null,
     * because the failure path puts an empty list here instead.
     */
    private List<OpenDocument> docs;
    private DatabaseManager dbManager;
    private VendorConfigurations configs;

    public ClientOpenDocsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_opendocs, container, false);

        dbManager = DatabaseManager.getInstance();
        configs = VendorConfigurations.getInstance();

        // The cast requires the host to be a ClientScreenActivity; any other host throws
        // ClassCastException here.
        id = ((ClientScreenActivity) getActivity()).getCustomerID();

        docList = (ListView) view.findViewById(R.id.docsList);
        docView = (TextView) view.findViewById(R.id.no_docs);
        totalView = (TextView) view.findViewById(R.id.totalDocsView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If opening the database or the query throws, an empty list takes its place, so the
        // screen shows the no-documents text instead of failing.
        try {
            dbManager.open();
            docs = dbManager.getOpenDocs(id);
        } catch (Exception e) {
            Log.w(TAG, "Error solution: create an empty docs list");
            docs = new ArrayList<OpenDocument>();
        }

        // The total is only queried when there is at least one document; an empty list simply
        // hides the total line.
        if (docs.size() > 0) {
            try {
                Double value = dbManager.getOpenDocsValue(id);
                if (value != null) {
                    // The Double is concatenated as is, so 12.5 with currency "€" gives the label,
                    // a space and "12.5€", while the null branch below gives " 0.00 €".
                    totalView.setText(getResources().getString(R.string.total_docs) + " " + value + configs.getCurrency());
                } else {
                    totalView.setText(getResources().getString(R.string.total_docs) + " 0.00 " + configs.getCurrency());
                }

                totalView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.w(TAG, "Error solution: hide total value view!");
                totalView.setVisibility(View.GONE);
            }
        } else {
            totalView.setVisibility(View.GONE);
        }

        // The adapter is created once and kept across resumes; later resumes only refresh it with
        // the newly loaded docs.
        if (mAdapter == null) {
            mAdapter = new DocListAdapter(getActivity().getBaseContext());
            docList.setAdapter(mAdapter);
        }

        mAdapter.update();
    }

    @Override
    public void onPause() {
        // Closes the connection opened in onResume, so each open has a matching close over the
        // fragment's visible lifetime.
        dbManager.close();

        super.onPause();
    }

    private final class DocListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        private Context mContext;

        public DocListAdapter(Context context) {
            mContext = context;

            mInflater = LayoutInflater.from(mContext);
        }

        public void update() {
            Log.i(TAG, "Will update docs list");

            // Exactly one of the list and the empty-state text is visible, based on whether docs
            // has any entries.
            docList.setVisibility(docs.size() > 0 ? View.VISIBLE : View.GONE);
            docView.setVisibility(docs.size() > 0 ? View.GONE : View.VISIBLE);

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Only newly inflated rows get the click listener; recycled rows already carry it.
            if (v == null) {
                v = mInflater.inflate(R.layout.item_docs, parent, false);

                //set the onClickListener
                v.setOnClickListener(ClientOpenDocsFragment.this);

            }

            // The tag is set on every call because a recycled row may now stand for a different
            // position; onClick reads it back.
            v.setTag(position);

            OpenDocument doc = docs.get(position);

            TextView name = (TextView) v.findViewById(R.id.nameText);
            TextView date = (TextView) v.findViewById(R.id.dateText);
            TextView value = (TextView) v.findViewById(R.id.valueText);
            TextView toPay = (TextView) v.findViewById(R.id.toPayText);

            // Type and number are joined with no separator between them.
            name.setText(doc.getType() + doc.getNumber());
            date.setText(doc.getDate());
            value.setText(getResources().getString(R.string.value_total) + " " + doc.getValue());
            toPay.setText(getResources().getString(R.string.value_to_pay) + " " + doc.getValueToPay());

            return v;
        }

        @Override
        public int getCount() {
            return docs.size();
        }

        @Override
        public OpenDocument getItem(int i) {
            return docs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored by getView; the selection is only logged.
        Integer index = (Integer) v.getTag();
        Log.v(TAG, "Index selected: " + index.intValue());
    }
}
