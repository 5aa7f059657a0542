/*
 * Runs several screens over the sample data: issuing a waybill with picked dates and stock, saving
 * an occurrence with no sponsors, switching the hub's tabs, removing a document, and asking before
 * leaving a waybill. A failed download against a local company server must leave no open
 * transaction behind. The utility checks cover date ranges, rounding, number formats and a print
 * template filled from a query. The helpers at the end idle the main looper and find picker
 * dialogs and texts. Singleton settings that a test changes are restored in finally blocks.
 */
package pt.brileza.android.nettrans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.documents.LoadingPlacesAcitivty;
import pt.brileza.android.nettrans.activities.documents.NewWaybillActivity;
import pt.brileza.android.nettrans.activities.documents.WaybillResumeActivity;
import pt.brileza.android.nettrans.activities.occurrences.AddOccurrenceActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.asynctasks.LoadTask;
import pt.brileza.android.nettrans.datatypes.documents.StockItem;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.utils.Preferences;
import pt.brileza.android.nettrans.utils.PrintDocuments;
import pt.brileza.android.nettrans.utils.Utils;
import pt.brileza.android.nettrans.utils.Values;
import pt.brileza.android.nettrans.utils.VendorConfigurations;
import standin.CompanyServer;

/**
 * The waybill, the occurrence sponsor, the hub's tabs and a failed download, over the sample data
 * of the server stand-in; then the dates, roundings, formats and print queries of the utilities.
 */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {


	@Test
	public void waybillIsIssuedWithPickedDatesAndShowsTheStock() throws Exception {
		TestSupport.loadSampleData();
		// One stock row, product 5 with 12 units, which the summary must list as its only item.
		DatabaseManager.getInstance().addElement(Arrays.asList("5", "12"), Arrays.asList("product_id", "existing"),
				"POS_STOCK");
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		assertTrue(shadowOf(hub).clickMenuItem(R.id.menu_issue_waybill));
		NewWaybillActivity screen = Robolectric
				.buildActivity(NewWaybillActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();

		screen.findViewById(R.id.fromDateField).performClick();
		// DatePickerDialog months are zero based, so month 2 shows as 03 in the summary's date.
		DatePickerDialog date = (DatePickerDialog) picker(screen, "fromDatePicker");
		date.updateDate(2031, 2, 4);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		screen.findViewById(R.id.toDateField).performClick();
		date = (DatePickerDialog) picker(screen, "toDatePicker");
		date.updateDate(2031, 2, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		screen.findViewById(R.id.fromHourField).performClick();
		TimePickerDialog time = (TimePickerDialog) picker(screen, "fromTimePicker");
		// Hour 7 and minute 5 are shown zero padded as 07:05 after the from date.
		time.updateTime(7, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		((EditText) screen.findViewById(R.id.addressField)).setText("Rua do Cais 3");
		((EditText) screen.findViewById(R.id.postalField)).setText("4000-100");
		((EditText) screen.findViewById(R.id.cityField)).setText("Porto");
		// Confirming opens the summary screen instead of saving, and its intent builds the
		// activity that is checked next.
		screen.findViewById(R.id.confirmButton).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(WaybillResumeActivity.class.getName(), started.getComponent().getClassName());

		WaybillResumeActivity resume = Robolectric.buildActivity(WaybillResumeActivity.class, started).setup().get();
		assertEquals("GT - " + resume.getString(R.string.pending), text(resume, R.id.docNumberView));
		// Postal code and city are joined with one space.
		assertEquals("4000-100 Porto", text(resume, R.id.fromCityView));
		assertEquals("2031-03-04, 07:05", text(resume, R.id.fromDateView));
		assertEquals("2031-03-06", text(resume, R.id.toDateView));
		ListView stock = (ListView) resume.findViewById(R.id.docsList);
		assertEquals(1, stock.getAdapter().getCount());
		assertEquals(5, ((StockItem) stock.getAdapter().getItem(0)).getProductID());
		assertEquals(12, ((StockItem) stock.getAdapter().getItem(0)).getAmount(), 0);
		View row = stock.getAdapter().getView(0, null, stock);
		// The amount 12 is shown with two decimals, as 12.00.
		assertEquals("12.00", ((TextView) row.findViewById(R.id.rightText)).getText().toString());
	}

	@Test
	public void appointmentIsSavedWhenTheSponsorListHasNoItems() throws Exception {
		TestSupport.loadSampleData();
		// With no known operators the sponsor list has nothing to offer. The connection is closed
		// before the activity starts.
		SQLiteDatabase other = TestSupport.otherConnection();
		other.delete("POS_KNOWN_OPERATORS", null, null);
		other.close();
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		assertTrue(shadowOf(hub).clickMenuItem(R.id.menu_add_occurrence));
		AddOccurrenceActivity screen = Robolectric
				.buildActivity(AddOccurrenceActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();

		((CheckBox) screen.findViewById(R.id.appCheckbox)).performClick();
		((Spinner) screen.findViewById(R.id.spinnerSponsorType)).setSelection(2);
		idle();
		// With no operators, the selected sponsor is a String rather than an operator object, and
		// the save must still go through.
		assertTrue(((Spinner) screen.findViewById(R.id.spinnerSponsor)).getSelectedItem() instanceof String);
		((EditText) screen.findViewById(R.id.descriptionField)).setText("Call at the depot");
		screen.findViewById(R.id.saveButton).performClick();

		assertEquals(screen.getString(R.string.occurrence_added), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		DatabaseManager.getInstance().open();
		// The saved occurrence must be part of the text for the next upload.
		assertTrue(DatabaseManager.getInstance().getNewOccurrencesString().contains("Call at the depot"));
	}

	@Test
	public void hubSwitchesTabsWhenTheCalendarTabIsOff() throws Exception {
		TestSupport.loadSampleData();
		// The calendar tab is turned off, so the hub opens on the processes tab. The setting is
		// put back in finally because the singleton outlives this test.
		VendorConfigurations.getInstance().setTabAgenda(0);
		try {
			BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
			assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("Processes"));

			((TabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Messages");
			idle();
			// Switching to the messages tab removes the processes fragment and adds the messages
			// one.
			assertNull(hub.getSupportFragmentManager().findFragmentByTag("Processes"));
			assertNotNull(hub.getSupportFragmentManager().findFragmentByTag("Messages"));
		} finally {
			VendorConfigurations.getInstance().setTabAgenda(1);
		}
	}

	/**
	 * The customers come down, then the next file fails (a row for a column the table lacks): the
	 * load is cleaned away and the database takes new writes.
	 */
	@Test
	public void failedDownloadLeavesNoOpenTransaction() throws Exception {
		Application app = TestSupport.seedLicence();
		File data = Files.createTempDirectory("faildata").toFile();
		// The data folder holds the real customers file and a route file whose only column does
		// not exist, so the load fails after the customers were written.
		Files.copy(new File("stubs/server/data/POS_CUSTOMERS.txt").toPath(), new File(data, "POS_CUSTOMERS.txt").toPath());
		Files.write(new File(data, "POS_ROUTE.txt").toPath(), "NO_SUCH_COLUMN\nx\n".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server take any free port, which is then put into the domain preference.
		CompanyServer server = CompanyServer.start(0, data, Files.createTempDirectory("failstore").toFile());
		Preferences.setCurrentDomain(app, "http://127.0.0.1:" + server.getPort());
		DatabaseManager db = DatabaseManager.getInstance();
		db.open();
		db.clearDatabase();
		// Closing the database lets the load task open it itself.
		db.close();
		try {
			// the task's steps run on this thread, where the transactions are held
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			LoadTask task = new LoadTask(null);
			task.execute();
			// The task reports the failure as -1; the timeout keeps a stuck load from blocking the
			// run.
			assertEquals(-1, (int) task.get(60, TimeUnit.SECONDS));
			idle();
		} finally {
			// Restores the executor and stops the server even when the assertions fail.
			ShadowPausedAsyncTask.reset();
			server.stop();
		}

		db.open();
		// No customers remain, so the rows written before the failure were rolled back.
		assertEquals("0", db.queryDatabase("select count(*) from POS_CUSTOMERS").get(1)[0]);
		// A write in a new transaction works and is then listed, so no earlier transaction was
		// left open.
		db.beginTransaction();
		db.addElement(Arrays.asList("5", "12"), Arrays.asList("product_id", "existing"), "POS_STOCK");
		db.finishTransaction();
		assertEquals(1, db.getStockList().size());
	}

	@Test
	public void utilitiesKeepTheLastDayTheMidpointsTheDecimalsAndQueryLines() throws Exception {
		TestSupport.installed();
		// The range must include today, which is its last day.
		assertTrue(Utils.isBetweenDates("2000-01-01", Utils.getCurrentDate()));

		VendorConfigurations vc = VendorConfigurations.getInstance();
		vc.setCalcFormat(2);
		// As a double, 1.005 lies just below 1.005, so plain rounding of 1.005 times 100 gives
		// 100. The expected 1.01 shows that this midpoint is rounded up.
		assertEquals(1.01, Utils.convertToCalcFormat(1.005), 0);
		assertEquals("123.45", String.format(Locale.US, vc.getCalcFormat(), 123.45));
		try {
			vc.setUpFormat(3);
			// Three decimals pad 1.5 to 1.500, and zero decimals give 2 with no decimal point.
			assertEquals("1.500", Utils.convertToUPFormat(1.5));
			vc.setUpFormat(0);
			assertEquals("2", Utils.convertToUPFormat(2));
		} finally {
			// Two decimals are restored so later tests see the usual unit price format.
			vc.setUpFormat(2);
		}

		DatabaseManager.getInstance().open();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/pt.brileza.android.nettrans");
		// A header block between <H> and <\H>; the matching .sql file gives CODE the value A1.
		Files.write(new File(dir, "note.txt").toPath(), "<H>@CODEx<\\H>\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "note.sql").toPath(),
				"<H>select CODE\nfrom (select 'A1' as CODE)<\\H>\n".getBytes(StandardCharsets.UTF_8));
		// A1 plus four spaces fills the six characters that @CODEx takes in the template.
		assertEquals("A1    \n\n\n", PrintDocuments.getInstance().createDocumentString("note.txt", "1"));
	}

	/** An open document removed from its context menu goes with its lines and tax incidences. */
	@Test
	public void removedDocumentGoesWithItsLines() throws Exception {
		TestSupport.loadSampleData();
		DatabaseManager db = DatabaseManager.getInstance();
		// Sale -7 is linked by that id to one line and to one tax incidence.
		db.addElement(Arrays.asList("-7"), Arrays.asList("SALESUP_ID"), "POS_SALES");
		db.addElement(Arrays.asList("-7", "P1"), Arrays.asList("SALES_ID", "PRODUCT_CODE"), "POS_SALESLN");
		db.addElement(Arrays.asList("-7", "23"), Arrays.asList("DOCUMENT_ID", "TAX_CODE"), "POS_INCIDENCES");
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		// The context and the sale are set directly, just as a long press on the document would
		// set them.
		hub.setSelectedContext(BusinessInfoActivity.CONTEXT_DOCUMENT_ACTIONS);
		hub.setSaleId(-7);
		assertTrue(hub.onContextItemSelected(new RoboMenuItem(R.id.remove_item)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		db.open();
		// A sum of zero needs all three tables empty, so the sample data must hold no other sales,
		// lines or incidences.
		assertEquals("0", db.queryDatabase("select (select count(*) from POS_SALES) + (select count(*) from POS_SALESLN)"
				+ " + (select count(*) from POS_INCIDENCES)").get(1)[0]);
	}

	/**
	 * Idles first so the shown DialogFragment is in the manager under its tag.
	 */
	private static DialogInterface picker(FragmentActivity activity, String tag) {
		idle();
		return (DialogInterface) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs every posted task on the main looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void waybillBackKeyAsksBeforeLeaving() throws Exception {
		TestSupport.loadSampleData();
		NewWaybillActivity screen = Robolectric.buildActivity(NewWaybillActivity.class).setup().get();
		// Both halves of the key press are sent, so back handling on either fires. The screen must
		// then ask before finishing.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(screen.isFinishing());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.confirm_cancel), shadowOf(confirm).getMessage().toString());
		// Accepting the confirmation is what finishes the screen.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loadingPlacesOpenOnASale() throws Exception {
		TestSupport.loadSampleData();
		// Sale 9001 of customer 101, type GT, for the loading places screen to load.
		DatabaseManager.getInstance().addElement(Arrays.asList("9001", "101", "GT"), Arrays.asList("SALESUP_ID", "CUSTOMER_ID", "TYPE"),
				"POS_SALES");
		Intent intent = new Intent(Values.appContext, LoadingPlacesAcitivty.class);
		intent.putExtra("pt.brileza.nettrans.EXTRA_SALE_ID", 9001);
		// No assertions follow; the test passes when the screen is created for this sale without
		// throwing.
		Robolectric.buildActivity(LoadingPlacesAcitivty.class, intent).setup();
	}
}
