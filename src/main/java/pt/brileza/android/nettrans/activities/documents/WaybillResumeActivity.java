/*
 * Shows a read-only summary of a waybill passed in the launching Intent: its document number, its
 * load and unload details, and the stock list read from the shared database manager. onCreate
 * fills the header views straight from the Waybill. It then replaces the items field with the
 * stock from the database and binds an inner adapter that reads that same field by position. Each
 * row is a three-column view with product code, name and the amount formatted by Utils, and the
 * cancel button closes the screen.
 */
package pt.brileza.android.nettrans.activities.documents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.documents.StockItem;
import pt.brileza.android.nettrans.datatypes.documents.Waybill;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Utils;

public class WaybillResumeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "WaybillResumeActivity";
    private TextView docNumberView;
    private DatabaseManager dbManager;
    private Waybill waybill;
    private StockListAdapter mAdapter;

    private ArrayList<StockItem> items = new ArrayList<StockItem>();
    private ListView stockList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill_resume);

        Intent i = getIntent();
        // The extra is looked up under the Waybill class name, so the launching code must store it
        // under that exact key.
        waybill = (Waybill) i.getSerializableExtra(Waybill.class.getName());

        if (waybill == null) {
            Log.e(TAG, "An error occurred accessing the waybill: it is null.", null);
        }

        docNumberView = (TextView) findViewById(R.id.docNumberView);
        stockList = (ListView) findViewById(R.id.docsList);

        String docNumberText;
        String number = waybill.getNumber();
        // A null or whitespace-only number counts as pending; type "GT", serie "A" and number "12"
        // give "GTA12" with no separators, while number "  " gives "GT - " followed by the pending
        // string.
        if (number != null && number.trim().length() != 0) {
            docNumberText = waybill.getType() + waybill.getSerie() + waybill.getNumber();
        } else {
            docNumberText = waybill.getType() + " - " + getString(R.string.pending);
        }
        docNumberView.setText(docNumberText);

        TextView fromAddressView = (TextView) findViewById(R.id.fromAddressView);
        TextView fromCityView = (TextView) findViewById(R.id.fromCityView);
        TextView fromDateView = (TextView) findViewById(R.id.fromDateView);

        fromAddressView.setText(waybill.getLoadAddress());
        // Unlike the unload fields below, the load fields are joined without null checks.
        String s = waybill.getLoadPostalCode() + " " + waybill.getLoadCity();
        fromCityView.setText(s);
        s = waybill.getLoadDate() + ", " + waybill.getLoadHour();
        fromDateView.setText(s);

        TextView toAddressView = (TextView) findViewById(R.id.toAddressView);
        TextView toCityView = (TextView) findViewById(R.id.toCityView);
        TextView toDateView = (TextView) findViewById(R.id.toDateView);

        if (waybill.getUnloadAddress() != null) {
            toAddressView.setText(waybill.getUnloadAddress());
        }
        // Each unload part that is present adds a trailing space, so postal code "1000-001" and
        // city "Lisboa" give "1000-001 Lisboa ", and both null leave the view empty; a null
        // address leaves that view's layout text unchanged.
        s = "";
        if (waybill.getUnloadPostalCode() != null) {
            s = waybill.getUnloadPostalCode() + " ";
        }
        if (waybill.getUnloadCity() != null) {
            s = s + waybill.getUnloadCity() + " ";
        }
        toCityView.setText(s);
        toDateView.setText(waybill.getUnloadDate());

        dbManager = DatabaseManager.getInstance();

        // The shared instance is opened only when not already open and the stock is read from it;
        // a failure is logged and the screen still builds with an empty list.
        try {
            if (!dbManager.isOpen()) {
                dbManager.open();
            }
            items = dbManager.getStockList();
        } catch (Exception e) {
            Log.e(TAG, "An error occurred retrieving the stock from database.", e);
        }

        // The adapter keeps no copy of the list; getCount and getView read the activity's items
        // field on every call, so it is created only after the database read has replaced that
        // field.
        mAdapter = new StockListAdapter(this);
        stockList.setAdapter(mAdapter);
    }

    /**
     * Only the cancel button id does anything here; clicks from any other view are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the activity's items list to the ListView by position; positions come from getCount,
     * so they stay within the list's bounds as long as it is not changed without refreshing the
     * view.
     */
    private final class StockListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        public StockListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new one is inflated against the parent for layout
            // parameters but not attached, since the ListView adds it itself.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_simple_three_columns, parent, false);
            }
            StockItem item = items.get(position);
            convertView.setTag(position);

            TextView leftView = (TextView) convertView.findViewById(R.id.leftText);
            TextView middleView = (TextView) convertView.findViewById(R.id.middleText);
            TextView rightView = (TextView) convertView.findViewById(R.id.rightText);

            leftView.setText(item.getProductCode());
            middleView.setText(item.getProductName());
            rightView.setText(Utils.convertToUPFormat(item.getAmount()));

            return convertView;
        }

        public int getCount() {
            return items.size();
        }

        public StockItem getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // The row id is simply the position, not a database key.
            return position;
        }
    }
}
