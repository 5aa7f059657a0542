package pt.brileza.android.nettrans.fragments.operator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.datatypes.processes.MyProcess;
import pt.brileza.android.nettrans.datatypes.processes.ProcessGroup;
import pt.brileza.android.nettrans.datatypes.processes.ProcessStatus;
import pt.brileza.android.nettrans.datatypes.processes.ProcessType;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Utils;

/**
 * A simple {@link Fragment} subclass that displays the processes grouped by type.
 */
public class DisplayProcessesFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Log identifier
     */
    private static final String TAG = "DisplayProcessesFragment";

    /**
     * Shared sentinel. The "All" entries of both spinners carry it as their id, so typeID or
     * statusID equal to it means no filter on that field. It is also the first argument when the
     * top-level type list is loaded.
     */
    private static final int INVALID_ID = -1;

    private ExpandableListAdapter mAdapter;

    private int typeID = INVALID_ID;
    private int statusID = INVALID_ID;
    /**
     * Stays 0 unless the host is ClientScreenActivity, which supplies its customer id.
     */
    private int customerID = 0;
    /**
     * Never assigned in this class, so process queries always pass 0 here.
     */
    private int opportunityID = 0;
    private ArrayList<ProcessType> types;
    private ArrayList<ProcessStatus> status;
    private ArrayList<ProcessGroup> processList;
    private ArrayAdapter<ProcessStatus> statusAdapter;
    private ArrayAdapter<ProcessType> typesAdapter;
    private ExpandableListView processExpandableList;
    private ProcessType defaultType;
    private ProcessStatus defaultStatus;
    private Spinner typeSpinner;
    private Spinner statusSpinner;
    private TextView noItems;
    private LinearLayout filterLayout;
    private DatabaseManager dbManager;
    private EditText searchField;
    private View view;
    private TextWatcher watcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Sets the default status and type lists
        defaultType = new ProcessType();
        defaultType.setName(getString(R.string.all));
        // Selecting this entry sets typeID back to INVALID_ID, which updateProcessList treats as
        // all types.
        defaultType.setSalesupID(INVALID_ID);

        defaultStatus = new ProcessStatus();
        defaultStatus.setName(getString(R.string.all));
        // Selecting this entry sets statusID back to INVALID_ID.
        defaultStatus.setSalesupID(INVALID_ID);

        watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mAdapter is only created in updateProcessList, after onResume attaches the
                // watcher. It is read at call time.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_display_processes, container, false);

        //Gets the spinner
        typeSpinner = (Spinner) view.findViewById(R.id.typeSpinner);
        statusSpinner = (Spinner) view.findViewById(R.id.statusSpinner);

        //Sets the list of processes
        processList = new ArrayList<ProcessGroup>();

        //Sets the expandable list, which takes a new adapter in updateProcessList
        processExpandableList = (ExpandableListView) view.findViewById(R.id.processesList);
        mAdapter = null;

        //Sets the filter layout
        filterLayout = (LinearLayout) view.findViewById(R.id.filtersLayout);

        //Sets the 'no items' textView
        noItems = (TextView) view.findViewById(R.id.no_items);
        noItems.setText(R.string.no_processes);

        //Gets the database instance to access the DB
        dbManager = DatabaseManager.getInstance();
        // Opened here and again in onResume, while onPause closes it. The open in onResume is what
        // makes the database usable after a pause.
        dbManager.open();

        //Checks from which activity this fragment is being called and gets the customer ID
        FragmentActivity parent = getActivity();

        // searchField is taken from this fragment's own view, and the host's search view toggles
        // the filter bar through onClick. With any other host, searchField stays null.
        if (parent instanceof ClientScreenActivity) {
            ClientScreenActivity activity = (ClientScreenActivity) parent;
            customerID = activity.getCustomerID();

            //Sets the search EditText
            searchField = (EditText) view.findViewById(R.id.searchField);
            activity.getSearchView().setOnClickListener(this);

        }
        if (parent instanceof BusinessInfoActivity) {
            //Sets the search EditText
            searchField = (EditText) view.findViewById(R.id.searchField);
            ((BusinessInfoActivity) parent).getSearchView().setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopens after onPause closed it. The spinner fills and the list load below all query the
        // database.
        dbManager.open();

        //Sets the filter for the adapter
        if (searchField != null) {
            searchField.addTextChangedListener(watcher);
        }

        //Sets the array of status types
        fillTypeSpinner();

        //Sets the status spinner
        fillStatusSpinner();

        //Sets the adapter for the process list
        updateProcessList();

    }

    @Override
    public void onPause() {
        super.onPause();

        //Removes the text watch
        if (searchField != null) {
            searchField.removeTextChangedListener(watcher);
        }

        dbManager.close();
    }

    /**
     * Action to execute when a view is clicked
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {

        // The host's search view and every process row share this listener. Anything that is not
        // the search view is treated as a row whose tag holds a MyProcess.
        if (v.getId() == R.id.searchView) {
            //Hides or displays the filters layout
            filterLayout.setVisibility(filterLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        } else {

            //Gets the process view from the selected item and starts a new activity to get detailed info
            MyProcess process = (MyProcess) v.getTag();

            Intent intent = new Intent(getActivity().getBaseContext(), ProcessScreenActivity.class);
            intent.putExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", process.getSalesupID());
            startActivity(intent);
        }
    }


    /******************************************************************
     * AUXILIARY METHODS
     ******************************************************************/

    /**
     * Reads all the existing process types from the data base and fills the spinner
     */
    private void fillTypeSpinner() {

        //Gets the types list
        try {
            // Reloaded on every resume. The "All" entry then takes index 0, and updateProcessList
            // relies on that when it skips the first element. On any failure the spinner still
            // offers "All".
            types = dbManager.getProcessTypesList(INVALID_ID, true);
        } catch (Exception e) {
            types = new ArrayList<ProcessType>();
            Log.w(TAG, "Error solution: create an empty list");
        }

        //Adds the case "All" to the spinner
        types.add(0, defaultType);

        //Sets the adapter
        typesAdapter = new ArrayAdapter<ProcessType>(getActivity(), R.layout.spinner_item, types);
        typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typesAdapter);
        typeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Reads all the existing process status from the data base and fills the spinner
     */
    private void fillStatusSpinner() {

        // Statuses depend on the chosen type. With all types selected, the status spinner only
        // offers "All" and is disabled.
        if (typeID == INVALID_ID) {
            status = new ArrayList<ProcessStatus>();
            statusSpinner.setEnabled(false);
        } else {
            //Gets the status list
            try {
                // A result that is not an ArrayList fails this cast and falls into the catch,
                // leaving only "All".
                status = (ArrayList<ProcessStatus>) dbManager.getProcessStatus(typeID, true);
                statusSpinner.setEnabled(true);
            } catch (Exception e) {
                status = new ArrayList<ProcessStatus>();
                Log.w(TAG, "Error solution: create an empty list");
            }
        }

        //Adds the case "All" to the spinner
        status.add(0, defaultStatus);

        //Sets the adapter
        statusAdapter = new ArrayAdapter<ProcessStatus>(getActivity(), R.layout.spinner_item, status);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Actions to execute when the item of a spinner is selected
     *
     * @param parent   the parent view
     * @param view     the selected view
     * @param position the position int the list
     * @param id       the id of the selected item
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Both spinners share this listener; the spinner id tells them apart.
        switch (parent.getId()) {
            case R.id.typeSpinner:
                ProcessType processType = (ProcessType) typeSpinner.getSelectedItem();
                typeID = processType.getSalesupID();

                // A new type means a new status list, so the status spinner is rebuilt before the
                // processes are reloaded.
                fillStatusSpinner();
                updateProcessList();
                break;
            case R.id.statusSpinner:
                ProcessStatus processStatus = (ProcessStatus) statusSpinner.getSelectedItem();
                statusID = processStatus.getSalesupID();
                updateProcessList();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    /**
     * Sets the process list
     */
    public void updateProcessList() {

        //Gets and organizes the processes in a new list, as a running filter may still read the old one
        processList = new ArrayList<ProcessGroup>();

        ArrayList<ProcessType> subTypes;
        ArrayList<MyProcess> processes;
        ProcessGroup group;

        //Gets the processes lists based on their type, status and client
        try {
            //Makes sure the database is open
            if (!dbManager.isOpen()) {
                dbManager.open();
            }

            //Gets the list of processes for the required type
            if (typeID == INVALID_ID) {
                ProcessType processType;
                // The loop starts at 1 because index 0 of types is the "All" entry, which has no
                // processes of its own. One group is built per type, in spinner order.
                int size = types.size();

                //Creates the groups with processes
                for (int i = 1; i < size; i++) {

                    //Creates a new group (type of process)
                    processType = types.get(i);

                    String parentCode = processType.getCode();
                    processes = dbManager.getProcessesList(customerID, opportunityID, processType.getSalesupID(), statusID, true, parentCode);

                    // Types with no matching processes get no group, so an empty type never shows
                    // a header.
                    if (processes.size() > 0) {
                        group = new ProcessGroup(processType.getName(), processType, processes);
                        processList.add(group);
                    }
                }
            } else {
                //Gets the list of processes for the required type
                subTypes = dbManager.getProcessTypesList(typeID, true);

                // For a single type, only the first entry returned for typeID names the group.
                // Processes are still fetched by typeID itself, so at most one group results.
                if (subTypes.size() > 0) {

                    //Creates a new group (type of process)
                    ProcessType type = subTypes.get(0);
                    String parentCode = type.getCode();
                    processes = dbManager.getProcessesList(customerID, opportunityID, typeID, statusID, true, parentCode);

                    if (processes.size() > 0) {
                        group = new ProcessGroup(type.getName(), type, processes);
                        processList.add(group);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure leaves an empty list, which shows the "no processes" message below.
            processList = new ArrayList<ProcessGroup>();
            Log.w(TAG, "Error solution: create an empty list");
        }

        // Visibility follows the unfiltered result; the text filter applied at the end does not
        // revisit it.
        processExpandableList.setVisibility(processList.size() > 0 ? View.VISIBLE : View.GONE);
        noItems.setVisibility(processList.size() > 0 ? View.GONE : View.VISIBLE);

        // The adapter is created once per view, and later reloads only hand it the new data.
        // Setting mOriginalValues makes the next text filter start from the reloaded groups
        // instead of an old snapshot.
        if (mAdapter == null) {
            mAdapter = new ExpandableListAdapter(getActivity().getBaseContext());
            processExpandableList.setAdapter(mAdapter);

        } else {
            mAdapter.notifyDataSetChanged();
            mAdapter.mOriginalValues = processList;
        }

        //Recalculates the list of processes based on the text filtering
        String filterText = searchField != null ? searchField.getText().toString() : null;
        // processList was rebuilt unfiltered, so any text already in the search field is applied
        // again. Filtering runs off the UI thread, so the full list can show briefly first.
        if (filterText != null && filterText.length() > 0) mAdapter.getFilter().filter(filterText);
    }

    /******************************************************************
     * EXPANDABLE LIST ADAPTER
     ******************************************************************/

    /**
     * Class to manage the expandable list. It extends BaseExpandableListAdapter.
     */
    private final class ExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

        public ArrayList<ProcessGroup> mOriginalValues;
        private LayoutInflater inflater;
        // One filter, so that each search runs after the one before and the last one shows
        private Filter filter;

        public ExpandableListAdapter(Context context) {
            // Create layout inflater
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            if (processList == null) return 0;
            return processList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A filter may have replaced processList since the group count was read, so
            // out-of-range groups report no children.
            if (processList.size() <= groupPosition) return 0;
            return processList.get(groupPosition).getProcesses().size();
        }

        // This Function used for get particular parent item
        @Override
        public Object getGroup(int groupPosition) {
            return processList.get(groupPosition);
        }

        // This Function used for get particular child item
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return processList.get(groupPosition).getProcessFromList(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        // Return parent rows view
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listrow_group, parent, false);
            }

            ProcessGroup group = processList.get(groupPosition);

            //Sets the checkbox with the type of group
            CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.checkView);
            text.setText(group.getName());
            text.setChecked(isExpanded);

            //Clears the SLA bar
            TextView sla = (TextView) convertView.findViewById(R.id.slaView);
            // Rows are recycled, so the SLA text is cleared on every bind.
            sla.setText("");

            //Gets the pallets and the weight info
            String pString = getString(R.string.total_pallets) + group.getType().getTotalPallets();
            // Totals come from the group's ProcessType, so they stay the same when a text filter
            // hides some of its processes.
            String wString = getString(R.string.total_weight) + group.getType().getTotalWeight();
            ((TextView) convertView.findViewById(R.id.palletsView)).setText(pString);
            ((TextView) convertView.findViewById(R.id.weightView)).setText(wString);

            //Gets the number of items in the group
            int numLines = group.getProcessesSize();
            if (numLines == 0) {
                convertView.findViewById(R.id.numLines).setVisibility(View.GONE);
            } else {
                TextView numTextView = (TextView) convertView.findViewById(R.id.numLines);
                // A group with 3 processes shows "(3)". VISIBLE is set again because a recycled
                // row may have been hidden.
                numTextView.setText("(" + numLines + ")");
                convertView.findViewById(R.id.numLines).setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listrow_details, null);
                // Rows handle their own clicks, since isChildSelectable returns false. The
                // listener is set only on inflation and kept on reuse.
                convertView.setOnClickListener(DisplayProcessesFragment.this);
            }

            ProcessGroup group = processList.get(groupPosition);
            MyProcess process = group.getProcessFromList(childPosition);

            LinearLayout gradient = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            TextView clientTextView = (TextView) convertView.findViewById(R.id.clientView);
            TextView addressTextView = (TextView) convertView.findViewById(R.id.addressView);
            TextView bulletTextView = (TextView) convertView.findViewById(R.id.bulletView);
            TextView notesTextView = (TextView) convertView.findViewById(R.id.notesView);
            TextView codeTextView = (TextView) convertView.findViewById(R.id.codeView);
            TextView statusTextView = (TextView) convertView.findViewById(R.id.statusView);
            ImageView sync = (ImageView) convertView.findViewById(R.id.syncView);
            // isUpdated() true shows ic_not_sync; false shows ic_sync.
            if (process.isUpdated()) {
                sync.setImageResource(R.drawable.ic_not_sync);
            } else {
                sync.setImageResource(R.drawable.ic_sync);
            }

            // Status colour 1 gives the red background and 2 the green one, both with light text.
            // Any other value gets the default background with dark text.
            int col = process.getStatusColor();
            switch (col) {
                case 1:
                    gradient.setBackgroundResource(R.drawable.selector_status_red);
                    clientTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    notesTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    codeTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    statusTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    addressTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    break;
                case 2:
                    gradient.setBackgroundResource(R.drawable.selector_status_green);
                    clientTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    notesTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    codeTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    statusTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    addressTextView.setTextColor(getResources().getColor(R.drawable.selector_text_light_item));
                    break;
                default:
                    gradient.setBackgroundResource(R.drawable.selector_item_list);
                    clientTextView.setTextColor(getResources().getColor(R.drawable.selector_text_dark_item));
                    notesTextView.setTextColor(getResources().getColor(R.drawable.selector_text_dark_item));
                    codeTextView.setTextColor(getResources().getColor(R.drawable.selector_text_dark_item));
                    statusTextView.setTextColor(getResources().getColor(R.drawable.selector_text_dark_item));
                    addressTextView.setTextColor(getResources().getColor(R.drawable.selector_text_dark_item));
                    break;
            }

            //Gets the fields values to check if exist for display
            String notes = process.getNotes();

            //Sets the name
            String clientInfo = "";
            clientInfo = process.getOriginName();
            clientTextView.setText(clientInfo);

            //Sets the address
            if (process.getDestName() != null || process.getDestPostalCode() != null || process.getDestCity() != null) {
                addressTextView.setVisibility(View.VISIBLE);

                //Gets the address info
                String addressInfo = "";
                // Missing parts become empty strings, and each present part is trimmed. A name " A
                // ", postal code "1000" and no city give "A", then ten spaces, then "1000 ".
                addressInfo = (process.getDestName() == null ? "" : process.getDestName().trim()) + "          ";
                addressInfo += (process.getDestPostalCode() == null ? "" : process.getDestPostalCode().trim()) + " ";
                addressInfo += (process.getDestCity() == null ? "" : process.getDestCity().trim());


                addressTextView.setText(addressInfo);
            } else {
                addressTextView.setVisibility(View.GONE);
            }

            //Sets the notes layout
            if (notes != null) {
                // Segments separated by "!!" are each trimmed and followed by three spaces, so "x
                // !!y" becomes "x   y   ".
                String[] notesList = notes.split("!!");

                notes = "";
                for (String note : notesList) {
                    notes += (note == null ? "" : note.trim()) + "   ";
                }

                notesTextView.setText(notes);
                notesTextView.setVisibility(View.VISIBLE);

            } else {
                notesTextView.setVisibility(View.GONE);
            }

            //Sets the code and status
            codeTextView.setText("n. " + process.getCode());
            statusTextView.setText(process.getProcessStatus());

            bulletTextView.setVisibility(View.GONE);

            //Sets the view's tag
            convertView.setTag(process);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public Filter getFilter() {

            if (filter == null) filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Every getter reads processList, so replacing it here is what shows the
                    // filtered groups.
                    processList = (ArrayList<ProcessGroup>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<ProcessGroup> FilteredArrList = new ArrayList<ProcessGroup>();

                    if (mOriginalValues == null) {
                        // The snapshot is taken only if updateProcessList has not already supplied
                        // mOriginalValues, and before publishResults first replaces processList.
                        mOriginalValues = new ArrayList<ProcessGroup>(processList); // saves the original data in mOriginalValues
                    }

                    /********
                     * If constraint (CharSequence that is received) is null returns the mOriginalValues (Original) values else does the Filtering and
                     * returns FilteredArrList (Filtered)
                     ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // The query and each process name and notes pass through the same
                        // normalizeString before contains is checked. Code, status and address are
                        // not searched.
                        String text = Utils.normalizeString(constraint.toString());

                        ProcessGroup grp = null;
                        for (ProcessGroup group : mOriginalValues) {

                            grp = null;
                            for (MyProcess process : group.getProcesses()) {

                                //The group is only created when one of its processes matches
                                if ((process.getName() != null && Utils.normalizeString(process.getName()).contains(text))
                                        || (process.getNotes() != null && Utils.normalizeString(process.getNotes()).contains(text))) {
                                    // A filtered group keeps the original name and type but only
                                    // the matching processes. Groups with no match are dropped.
                                    if (grp == null) grp = new ProcessGroup(group.getName(), group.getType(), null);
                                    grp.add(process);
                                }
                            }
                            if (grp != null) FilteredArrList.add(grp);
                        }

                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }

    }
}
