/*
 * Logs in through the login screen against a local company server and its sample data. setUp seeds
 * the licence, blanks the current store and empties the database, so each login finds no data and
 * asks to download it. The logIn helper types the credentials, checks that question and accepts
 * it, while each test waits for its own outcome. The outcomes checked are the business screen
 * opening, a refusal, and a fallback to the key screen.
 */
package pt.brileza.android.nettrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.brileza.android.nettrans.activities.ChangeKeyActivity;
import pt.brileza.android.nettrans.activities.LoginActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Preferences;

/** Log in through LoginActivity against the company server stand-in and its sample data. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

	/**
	 * The application that seedLicence returns; it resolves strings and is passed to Preferences.
	 */
	private Application app;
	/**
	 * The shared DatabaseManager instance that setUp opens and clears.
	 */
	private DatabaseManager db;

	@Before
	public void setUp() {
		app = TestSupport.seedLicence();
		// A blank store means the store asserted after login can only come from the server.
		Preferences.setCurrentStore(app, "");
		db = DatabaseManager.getInstance();
		db.open();
		// An empty database is what makes the login show the no_data question that logIn expects.
		db.clearDatabase();
	}

	/** Types the credentials, presses log in and confirms the download on the "no data" dialog. */
	private LoginActivity logIn(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameText)).setText(username);
		((EditText) login.findViewById(R.id.passwordText)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		// Asserting the message here fails early if data was already present and the question
		// never came.
		AlertDialog noData = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_data), shadowOf(noData).getMessage().toString());
		// The positive answer starts the download.
		noData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return login;
	}

	@Test
	public void logsInDownloadsTheDataAndOpensBusinessInfo() throws Exception {
		LoginActivity login = logIn(TestSupport.OPERATOR, TestSupport.PASSWORD);
		// The download runs in the background, so the looper is run until an activity is recorded.
		// peek leaves the intent in place for the get that follows.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, "the business screen");

		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(BusinessInfoActivity.class.getName(), started.getComponent().getClassName());
		// The store comes from the operator's data on the server; the rows from its download.
		assertEquals(TestSupport.STORE, Preferences.getCurrentStore(app));
		// With the sample data, the download gives three customers and two statuses for process
		// type 601.
		assertEquals(3, db.getCustomersList("cust.CODE", true).size());
		assertEquals(2, db.getProcessStatus(601, true).size());

		BusinessInfoActivity business = Robolectric.buildActivity(BusinessInfoActivity.class, started).setup().get();
		TabHost tabs = business.findViewById(android.R.id.tabhost);
		assertEquals("Ana Lopes", ((TextView) business.findViewById(R.id.opNameView)).getText().toString());
		// It stays open on the first of the tabs the downloaded configuration turns on.
		assertFalse(business.isFinishing());
		// The tab shown first is the first one that the downloaded configuration turns on.
		assertEquals("Calendar", tabs.getCurrentTabTag());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = logIn(TestSupport.OPERATOR, "wrong");
		// The progress dialog is replaced by the answer's dialog, so the wait ends once the latest
		// dialog is something else.
		TestSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), "the answer");

		assertEquals(app.getString(R.string.wrong_credentials),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No started activity and an unloaded database show that the refusal came before any
		// download.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(db.isLoaded());
	}

	@Test
	public void loadedDataIsKeptPrivateAndTheLoginMatchesThePasswordCase() throws Exception {
		TestSupport.loadSampleData();
		// The data lives in the app's own database folder, with the upload tables' flags
		assertTrue(db.queryDatabase("pragma database_list").get(1)[2].endsWith("/databases/nettrans.db"));
		// This query throws if the column is missing, so running it asserts that the flag column
		// exists.
		db.queryDatabase("select ANDROID_DELETE from POS_TIME_ENTRIES");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameText)).setText(TestSupport.OPERATOR);
		((EditText) login.findViewById(R.id.passwordText)).setText(TestSupport.PASSWORD.toUpperCase());
		// The password is typed in upper case, while the stored one is in the case given by
		// TestSupport.
		login.findViewById(R.id.loginButton).performClick();
		// Refused here, it goes on to the mobile key check, which the stand-in refuses
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, "the key check");
		// The key check's refusal leads to the change key screen.
		assertEquals(ChangeKeyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
