/*
 * Shows one customer's details (code and name, address, tax number, phone, email, supervisor and
 * vendor messages) and lets the user call or e-mail the customer. onCreateView binds every view
 * and gets the database singleton. onResume opens the database, loads the customer by the database
 * id the host ClientScreenActivity provides, then fills the views; onPause closes the database.
 * The contact and message sections keep the visibility the layout gives them and are only switched
 * on when a field has content. The phone and e-mail buttons build intents from the loaded
 * customer, so they rely on onResume having loaded one.
 */
package pt.brileza.android.nettrans.fragments.client;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.clients.ClientScreenActivity;
import pt.brileza.android.nettrans.datatypes.Customer;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;

/**
 * The fragment where the customer information is shown.
 * 
 */
public class ClientProfileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ClientProfileFragment";

    private View view;
    private DatabaseManager dbManager;
    /**
     * Set by each successful load in onResume and read by fillClientInformation, makeCall and
     * sendMail.
     */
    private Customer customer;

    // text views
    private TextView nameText;
    private TextView addressText;
    private TextView nifText;

    // supervisor and vendor messages
    private TextView supervisorText;
    private TextView supervisorField;
    private TextView vendorText;
    private TextView vendorField;

    private TextView phoneView;
    private TextView phoneField;
    private ImageView phoneImage;
    private TextView emailView;
    private TextView emailField;
    private ImageView emailImage;
    private TextView contactsTitle;
    private RelativeLayout contactLayout;
    private TextView messagesTitle;
    private LinearLayout messagesLayout;

    public ClientProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_client_info, container, false);

        phoneView = (TextView) view.findViewById(R.id.phoneView);
        phoneField = (TextView) view.findViewById(R.id.phoneField);
        phoneImage = (ImageView) view.findViewById(R.id.phoneButton);
        // Both icon buttons share this fragment as their listener; onClick tells them apart by
        // view id.
        phoneImage.setOnClickListener(this);
        emailView = (TextView) view.findViewById(R.id.emailView);
        emailField = (TextView) view.findViewById(R.id.emailField);
        emailImage = (ImageView) view.findViewById(R.id.emailButton);
        emailImage.setOnClickListener(this);
        contactsTitle = (TextView) view.findViewById(R.id.contactsTitle);
        contactLayout = (RelativeLayout) view.findViewById(R.id.contactLayout);
        messagesTitle = (TextView) view.findViewById(R.id.messagesTitle);
        messagesLayout = (LinearLayout) view.findViewById(R.id.messagesLayout);

        // info texts
        nameText = (TextView) view.findViewById(R.id.nameText);
        addressText = (TextView) view.findViewById(R.id.addressText);
        nifText = (TextView) view.findViewById(R.id.nifText);

        // supervisor and vendor messages
        supervisorText = (TextView) view.findViewById(R.id.supervisorText);
        supervisorField = (TextView) view.findViewById(R.id.supervisorField);
        vendorText = (TextView) view.findViewById(R.id.vendorText);
        vendorField = (TextView) view.findViewById(R.id.vendorField);

        dbManager = DatabaseManager.getInstance();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The database is opened here and closed in onPause. If the lookup throws, the screen
            // closes with the message its activity shows for a customer it cannot load.
            dbManager.open();

            // The lookup matches the "POS_CUSTOMERS_ID" column against the database id held by the
            // host activity, which must be a ClientScreenActivity.
            customer = dbManager.getCustomer("POS_CUSTOMERS_ID",
                    ((ClientScreenActivity) getActivity()).getCustomerDatabaseID());
        } catch (Exception e) {
            // The dialog is shown through the activity's fragment manager, so it still appears
            // while this fragment's own views stay unfilled.
            ErrorDialogFragment.newInstance(R.string.attention, R.string.screen_error_loading_client, R.string.ok, true)
                    .show(getActivity().getSupportFragmentManager(), "ErrorClientDialog");
            // Returning here skips fillClientInformation, which reads customer and would otherwise
            // run on a customer that did not load.
            return;
        }

        fillClientInformation();
    }

    @Override
    public void onPause() {
        // Closes the connection opened in onResume, keeping open and close paired.
        dbManager.close();
        super.onPause();
    }

    /**
     * ACTION_CALL places the call directly. If it cannot start, for example without the call
     * permission or with no app to handle it, the exception is only logged.
     */
    private void makeCall() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The tel: URI uses the phone value exactly as stored on the customer.
            callIntent.setData(Uri.parse("tel:" + customer.getPhone()));
            startActivity(callIntent);
        } catch (Exception e) {
            Log.e(TAG, "An error occurred performing the call.");
        }
    }

    private void sendMail() {
        try {
            // A SENDTO intent with a mailto: URI is offered through a chooser, so the user picks
            // the mail app.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + customer.getEmail()));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.chooserTitle)));
        } catch (Exception e) {
            Log.e(TAG, "An error occurred opening the email client.");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.emailButton:
                sendMail();
                break;
            case R.id.phoneButton:
                makeCall();
                break;
        }
    }

    /**
     * Fills the customer information.
     */
    private void fillClientInformation() {
        //phone information
        String phone = customer.getPhone();
        if (phone != null) {
            // Removes every occurrence of the text "NULL"; a stored "NULL" becomes "" and is
            // treated as missing, while "912NULL" becomes "912".
            phone = phone.replace("NULL", "");
        }

        // A non-blank phone shows its row and also turns on the shared contacts title and layout,
        // which the e-mail block can turn on as well.
        if (phone != null && phone.trim().length() > 0) {
            phoneView.setVisibility(View.VISIBLE);
            phoneField.setText(phone);
            phoneField.setVisibility(View.VISIBLE);
            phoneImage.setVisibility(View.VISIBLE);

            contactsTitle.setVisibility(View.VISIBLE);
            contactLayout.setVisibility(View.VISIBLE);
        } else {
            // Only the phone row is hidden; the contacts section stays as it was, so a non-blank
            // e-mail can still show it.
            phoneView.setVisibility(View.GONE);
            phoneField.setVisibility(View.GONE);
            phoneImage.setVisibility(View.GONE);
        }

        //email information
        String email = customer.getEmail();
        if (email != null) {
            // Same "NULL" stripping as for the phone, so a stored "NULL" e-mail counts as absent.
            email = email.replace("NULL", "");
        }

        if (email != null && email.trim().length() > 0) {
            emailView.setVisibility(View.VISIBLE);
            emailField.setText(email);
            emailField.setVisibility(View.VISIBLE);
            emailImage.setVisibility(View.VISIBLE);

            contactsTitle.setVisibility(View.VISIBLE);
            contactLayout.setVisibility(View.VISIBLE);
        } else {
            emailView.setVisibility(View.GONE);
            emailField.setVisibility(View.GONE);
            emailImage.setVisibility(View.GONE);
        }

        // name and code of customer
        nameText.setText(customer.getCode() + " - " + customer.getName());
        // address
        String address = customer.getAddress();
        // The address is shown trimmed; a null or blank address hides its view, and nothing here
        // makes it visible again.
        if (address != null && address.trim().length() > 0) {
            addressText.setText(address.trim());
        } else {
            addressText.setVisibility(View.GONE);
        }
        // nif
        String nif = customer.getNif();
        if (nif != null && nif.trim().length() > 0) {
            // The tax number is trimmed and prefixed with its label, e.g. " 123 " becomes the
            // label, ": " and "123".
            nifText.setText(getString(R.string.nif) + ": " + nif.trim());
        } else {
            nifText.setVisibility(View.GONE);
        }

        String supervisorMessage = customer.getSupervisorMessage();
        // Either message being non-blank turns on the shared messages title and layout. When both
        // are blank nothing is changed, so the section keeps its layout visibility.
        if (supervisorMessage != null && supervisorMessage.trim().length() > 0) {
            supervisorField.setText(supervisorMessage.trim());

            messagesTitle.setVisibility(View.VISIBLE);
            messagesLayout.setVisibility(View.VISIBLE);

            supervisorText.setVisibility(View.VISIBLE);
            supervisorField.setVisibility(View.VISIBLE);
        }

        String vendorMessage = customer.getVendorMessage();
        if (vendorMessage != null && vendorMessage.trim().length() > 0) {
            vendorField.setText(vendorMessage.trim());

            messagesTitle.setVisibility(View.VISIBLE);
            messagesLayout.setVisibility(View.VISIBLE);

            vendorText.setVisibility(View.VISIBLE);
            vendorField.setVisibility(View.VISIBLE);
        }
    }
}
