/*
 * Lists the information documents linked to the host ProcessScreenActivity's process, and opens
 * WebDocumentActivity with a tapped document's URL and ID. onCreateView relabels two column
 * headers and the empty message of the three-column list layout. Each resume reloads the documents
 * field from DatabaseManager, and the inner adapter reads that field directly. Every row is tagged
 * with its InfoDocument so onClick can read it back.
 */
package pt.brileza.android.nettrans.fragments.processes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.activities.webpages.WebDocumentActivity;
import pt.brileza.android.nettrans.datatypes.documents.InfoDocument;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;

public class ProcessInfoDocumentsFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "ProcessInfoDocumentsFragment";
	
	private View view;
	private int processID;
	private ArrayList<InfoDocument> documents;
	private DatabaseManager dbManager;
	private DocsListAdapter mAdapter;
	private ListView docsList;
	private TextView noDocView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header labels and the empty text in this layout are overwritten below so that they
		// describe documents.
		view = inflater.inflate(R.layout.activity_operator_expenses, container, false);
		
		dbManager = DatabaseManager.getInstance();
		// The cast throws ClassCastException if the host is not a ProcessScreenActivity.
		processID = ((ProcessScreenActivity) getActivity()).getProcessSalesupID();
		
		TextView desig = (TextView) view.findViewById(R.id.middleText);
		desig.setText(R.string.designation_field);
		TextView type = (TextView) view.findViewById(R.id.rightText);
		type.setText(R.string.type);
		
		docsList = (ListView) view.findViewById(R.id.itemsList);
		noDocView = (TextView) view.findViewById(R.id.no_items);
		noDocView.setText(R.string.no_documents);
		
		return view;
	}

	@Override
	public void onResume() {
		
		updateDocsList();
		
		super.onResume();
	}
	
	public void updateDocsList()
	{
		try {
			dbManager.open();
			// The PR code and the process ID select which documents are loaded. Any exception
			// replaces the result with an empty list, so the size checks below never see null.
			documents = dbManager.getInfoDocuments("PR", processID);
		} catch (Exception e) {
			Log.w(TAG, "Error solution: create an empty occurrences list");
			documents = new ArrayList<InfoDocument>();
		}
		
		// Shows either the list or the no_documents text: 0 documents hides the list, and any
		// other count hides the message.
		docsList.setVisibility(documents.size()>0 ? View.VISIBLE : View.GONE);
		noDocView.setVisibility(documents.size()>0 ? View.GONE : View.VISIBLE);
        // A new adapter per reload makes the ListView rebind to the replaced documents list.
        mAdapter = new DocsListAdapter(getActivity().getBaseContext());
        docsList.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View view) {
		
		// Documents
		InfoDocument document = (InfoDocument) view.getTag();
		// The tag cast relies on getView tagging every row with its InfoDocument before it can be
		// clicked.
		Intent docActivityIntent = new Intent(getActivity(), WebDocumentActivity.class);
		docActivityIntent.putExtra("pt.brileza.nettrans.EXTRA_URL",document.getUrl());
		docActivityIntent.putExtra("pt.brileza.nettrans.EXTRA_DOCUMENT_ID",document.getSalesupID());
		startActivity(docActivityIntent);
	}
	
    private final class DocsListAdapter extends BaseAdapter {
    	private final LayoutInflater mInflater;

        public DocsListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public InfoDocument getItem(int index) {
            return documents.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View view = convertView;
            // The click listener is set only on freshly inflated rows. Recycled rows keep it,
            // while their tag, texts and sizes are rebound below.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_simple_three_columns, parent, false);
                view.setOnClickListener(ProcessInfoDocumentsFragment.this);
            }
            
            InfoDocument document = getItem(index);
            view.setTag(document);
            
            TextView textDate = (TextView) view.findViewById(R.id.leftText);
            TextView textSubject = (TextView) view.findViewById(R.id.middleText);
            TextView textType = (TextView) view.findViewById(R.id.rightText);
            
            textDate.setText(document.getDate());
            // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX to avoid scaling
            // the size a second time. All three columns use the same extra-small size.
            textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.textSizeExtraSmall));
            textSubject.setText(document.getSubject());
            textSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.textSizeExtraSmall));
            textType.setText(document.getShowType());
            textType.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.textSizeExtraSmall));
            
            return view;            
        }
    }

}
