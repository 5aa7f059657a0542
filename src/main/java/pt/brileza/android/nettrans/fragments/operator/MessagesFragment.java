/*
 * Shows the operator's messages in one scrollable text view, loaded once when the view is created.
 * The database is opened in onCreateView and closed in onDestroyView, so the connection spans the
 * view's lifetime. A failed read shows an error string. Text of one character or less after
 * trimming shows the no-messages string.
 */
package pt.brileza.android.nettrans.fragments.operator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.db.DatabaseManager;

public class MessagesFragment extends Fragment {
	private static final String TAG = "MessagesFragment";
	private DatabaseManager dbManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_operator_messages, container, false);

		dbManager = DatabaseManager.getInstance();
		// open the database connection
		dbManager.open();
		String messages;
		try {
			messages = dbManager.getOperatorMessages();
		} catch (Exception e) {
			Log.w(TAG, "Error solution: present error text!");
			messages = getString(R.string.error_messages);
		}

		TextView textField = (TextView)view.findViewById(R.id.messageField);
		// ScrollingMovementMethod lets the TextView scroll long text by itself, without a
		// surrounding ScrollView.
		textField.setMovementMethod(new ScrollingMovementMethod());
		// Only text longer than one character after trimming is shown; for example "x" or blank
		// text shows no_messages instead.
		textField.setText(messages.trim().length() > 1 ? messages.trim() : getString(R.string.no_messages));

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// close the database connection
		dbManager.close();
	}
}
