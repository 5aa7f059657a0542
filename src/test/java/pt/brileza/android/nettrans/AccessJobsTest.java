/*
 * Robolectric tests that start at LoginActivity and follow the screens it opens: the permission
 * prompt, activation, the mobile key change, the settings and the error report. Each test prepares
 * its state through TestSupport helpers and then builds the activities it needs with Robolectric.
 * The main looper is paused, so queued work only runs when idle() is called. Server calls run off
 * the main thread, so their results are awaited with TestSupport.idleUntil and a condition, or
 * with answer(). The report test diffs the upload folder before and after, so report files left by
 * other runs do not count.
 */
package pt.brileza.android.nettrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.nettrans.activities.ChangeKeyActivity;
import pt.brileza.android.nettrans.activities.ConfigurationsActivity;
import pt.brileza.android.nettrans.activities.LoginActivity;
import pt.brileza.android.nettrans.activities.SettingsFlipperActivity;
import pt.brileza.android.nettrans.utils.DialogTwoButtons;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.Values;

/**
 * Set-up and access jobs from the login screen: permissions, activation, mobile key, vehicle
 * plate and the error report. The stand-in refuses every licence call.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessJobsTest {

	@Test
	public void deniedPermissionShowsSettingsOrExitAndTheAppWaits() {
		Application app = RuntimeEnvironment.getApplication();
		// The application context is set before the activity is built, for code that reads
		// Values.appContext instead of the activity.
		Values.appContext = app;
		new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName()).mkdirs();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The shadow keeps the last permission request, and its array is passed back unchanged so
		// the result matches what was asked.
		String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.CALL_PHONE));
		// Robolectric records a permission request as a started activity with this action. That is
		// the only activity started before the permissions are answered.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());

		// Four results for request code 1, with only the second denied. One denial among grants is
		// enough to bring up the confirm dialog.
		login.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// Runs the work the result handler posted, so the dialog fragment is committed and can be
		// found by its tag.
		idle();
		DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("twoButtonsDialog");
		assertTrue(dialog instanceof DialogTwoButtons);
		assertEquals(DialogTwoButtons.TYPE_CONFIRM_PERMISSIONS, dialog.getArguments().getInt("type"));
		// A dialog that cannot be cancelled forces a choice: go to the settings or exit.
		assertFalse(dialog.isCancelable());
		// continueProgram did not run: an unconfigured device would have opened the activation
		assertNull(shadowOf(login).getNextStartedActivity());

		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button's click posts its handling to the main looper, which has to run
		// before the activity is finishing.
		idle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void newInstallOpensActivationAndTheRefusedLicenceLeavesItUnconfigured() throws Exception {
		TestSupport.port();
		Application app = TestSupport.installed();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(SettingsFlipperActivity.class.getName(), started.getComponent().getClassName());
		// The default is true, so a missing extra fails this check as well as a true one.
		assertFalse(started.getBooleanExtra("pt.brileza.nettrans.EXTRA_IS_ACTIVATION", true));

		SettingsFlipperActivity flipper = Robolectric.buildActivity(SettingsFlipperActivity.class, started).setup().get();
		flipper.findViewById(R.id.demoButton).performClick();
		// The demo load asks the server for a licence, which is refused here; answer() waits past
		// the progress dialog to the error message.
		assertEquals(app.getString(R.string.error_loding_demo_configs), answer());

		flipper.findViewById(R.id.fullButton).performClick();
		((EditText) flipper.findViewById(R.id.licenseText)).setText("LIC-TYPED");
		((EditText) flipper.findViewById(R.id.keyText)).setText("KEY-TYPED");
		// The typed licence and key are only sent once continue is pressed.
		flipper.findViewById(R.id.continueButton).performClick();
		assertEquals(app.getString(R.string.error_validating_license), answer());

		// After both refusals the preferences still say unconfigured and demo, and the flipper
		// stays open for another try.
		assertFalse(Preferences.getConfigured(app));
		assertTrue(Preferences.getIsDemo(app));
		assertFalse(flipper.isFinishing());
	}

	@Test
	public void refusedNewMobileKeyShowsAnErrorAndKeepsTheKey() throws Exception {
		Application app = TestSupport.seedLicence();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(login).clickMenuItem(R.id.menu_change_license));
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(ChangeKeyActivity.class.getName(), started.getComponent().getClassName());

		ChangeKeyActivity change = Robolectric.buildActivity(ChangeKeyActivity.class, started).setup().get();
		// The old key field is filled in with the key saved in the preferences.
		assertEquals(TestSupport.MOBILE_KEY, ((EditText) change.findViewById(R.id.oldLicenseView)).getText().toString());
		((EditText) change.findViewById(R.id.newLicenseView)).setText("MK-NEW");
		change.findViewById(R.id.validateButton).performClick();
		// The key check runs in the background, and its failure is shown in a fragment tagged
		// errorDialog. The loop idles until that fragment exists.
		TestSupport.idleUntil(() -> change.getSupportFragmentManager().findFragmentByTag("errorDialog") != null,
				"the key check");

		assertEquals(app.getString(R.string.error_invalid_key),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused key leaves the saved mobile key as it was.
		assertEquals(TestSupport.MOBILE_KEY, Preferences.getCurrentMobileKey(app));
		assertFalse(change.isFinishing());
	}

	@Test
	public void vehiclePlateIsSavedFromTheSettings() throws Exception {
		Application app = TestSupport.seedLicence();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(shadowOf(login).clickMenuItem(R.id.menu_settings));
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(ConfigurationsActivity.class.getName(), started.getComponent().getClassName());

		ConfigurationsActivity settings = Robolectric.buildActivity(ConfigurationsActivity.class, started).setup().get();
		((EditText) settings.findViewById(R.id.carPlateField)).setText("12-AB-34");
		// Saving writes the field to the preferences, shows a toast and finishes the activity,
		// which the three checks below confirm.
		settings.findViewById(R.id.saveButton).performClick();

		assertEquals("12-AB-34", Preferences.getCarPlate(app));
		assertEquals(app.getString(R.string.success_saving_configurations), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());

		// A download keeps the saved plate; an empty one takes the server's
		TestSupport.loadSampleData();
		// A download keeps a plate that is already saved.
		assertEquals("12-AB-34", Preferences.getCarPlate(app));
		Preferences.setCarPlate(app, "");
		TestSupport.loadSampleData();
		// With the plate cleared, the next download writes the plate from the sample data.
		assertEquals("00-AA-11", Preferences.getCarPlate(app));
	}

	@Test
	public void errorReportReachesTheLicenceHost() throws Exception {
		Application app = TestSupport.seedLicence();
		// The upload folder may already hold reports, so only names that are new after the send
		// are counted.
		List<String> before = reports();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(shadowOf(login).clickMenuItem(R.id.menu_send_report));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_confirm_send_report), shadowOf(confirm).getMessage().toString());
		// The report is held back (5 s at most) while the screen is checked: the main thread does
		// not wait for it, and its progress dialog is on screen
		CountDownLatch checked = new CountDownLatch(1);
		// Every AsyncTask runs on a new thread that waits on the latch for up to 5 s before
		// running. The latch is released in the finally block, so the task still runs even if a
		// check fails.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
			try {
				checked.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			task.run();
		}).start());
		try {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// Idling the looper shows the progress dialog while the held-back task has not yet
			// run.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			checked.countDown();
			// reset restores Robolectric's default AsyncTask executor, so later tasks are not held
			// back.
			ShadowPausedAsyncTask.reset();
		}
		// The success toast appears once the background send has finished and its result has
		// reached the main thread.
		TestSupport.idleUntil(() -> app.getString(R.string.success_sending_report).equals(ShadowToast.getTextOfLatestToast()),
				"the report");
		List<String> after = reports();
		after.removeAll(before);
		// Exactly one new report file, so each send produces one upload.
		assertEquals(1, after.size());
		// The report is the app's log file
		String log = new String(Files.readAllBytes(new File(TestSupport.uploads(), after.get(0)).toPath()),
				StandardCharsets.UTF_8);
		// The log text is the assertion message, so a failure prints the file that was sent.
		assertTrue(log, log.contains("LoginActivity"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog that follows the progress dialog of a server call. */
	private static String answer() throws InterruptedException {
		// A server call first shows a ProgressDialog and then replaces it with its answer, so the
		// loop waits until the latest dialog is a different kind.
		TestSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), "the answer");
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static List<String> reports() {
		String[] names = TestSupport.uploads().list((dir, name) -> name.endsWith("-sendAndroidErrorReport.xml"));
		// Arrays.asList gives a fixed-size list whose removeAll would throw, so the names are
		// copied into an ArrayList for the caller's removeAll.
		return new ArrayList<String>(Arrays.asList(names));
	}
}
