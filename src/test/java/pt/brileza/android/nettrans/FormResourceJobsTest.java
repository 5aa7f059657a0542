/*
 * Robolectric tests for the process sheet's equipment, forms and printed report, and for the hub's
 * forms tab. Tests open process 701 with an intent extra, switch tabs by tag, find the shown
 * fragment by that tag, and follow started intents into the resource screen or the form. Saved
 * data is checked through DatabaseManager's upload strings, or from a second SQLite connection in
 * the failure cases. The print test queues printer replies, turns Bluetooth on through the enable
 * request, then reads the saved PDF and the bytes sent to the printer. Form answers are found by
 * walking the view tree for views tagged with a Question.
 */
package pt.brileza.android.nettrans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.activities.forms.NewFormActivity;
import pt.brileza.android.nettrans.activities.operator.BusinessInfoActivity;
import pt.brileza.android.nettrans.activities.processes.ProcessScreenActivity;
import pt.brileza.android.nettrans.activities.resources.NewResourceActivity;
import pt.brileza.android.nettrans.activities.resources.ResourceScreenActivity;
import pt.brileza.android.nettrans.datatypes.forms.FormLine;
import pt.brileza.android.nettrans.datatypes.forms.Question;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.processes.WebDisplayFragment;
import pt.brileza.android.nettrans.fragments.resources.ResourceDetailsFragment;

/**
 * Resources and forms of the process sheet, and its printed report, over the sample data of the
 * server stand-in: process 701 of customer 101 references equipment 1401 (type 901, whose forms
 * are of type 1001: a yes/no, a number and a remark), and its operation 802 prints the MOD_GAR
 * report.
 */
@RunWith(RobolectricTestRunner.class)
public class FormResourceJobsTest {

	/**
	 * Common prefix of the intent extra keys that the process, resource and form screens read.
	 */
	private static final String EXTRA = "pt.brileza.nettrans.";

	@Test
	public void resourceSheetOpensFromTheEquipmentTabAndStartsItsForm() throws Exception {
		TestSupport.loadSampleData();
		ProcessScreenActivity sheet = processSheet();
		selectTab(sheet, sheet.getString(R.string.tab_equipments));
		// The equipment tab's fragment is found under the tag "Equipments", not under the
		// localized tab label used to select it.
		ListView list = (ListView) shown(sheet, "Equipments").getView().findViewById(R.id.itemsList);
		assertEquals(1, list.getAdapter().getCount());
		// The one row is the sample equipment. Clicking the built row starts the resource sheet.
		list.getAdapter().getView(0, null, list).performClick();
		Intent started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(ResourceScreenActivity.class.getName(), started.getComponent().getClassName());

		ResourceScreenActivity resource = Robolectric.buildActivity(ResourceScreenActivity.class, started).setup().get();
		assertEquals("Espresso machine", text(resource, R.id.resourceNameView));
		assertEquals("Delivery Cafe Central", text(resource, R.id.processNameView));
		Fragment profile = shown(resource, "Profile");
		assertTrue(profile instanceof ResourceDetailsFragment);
		assertEquals("EQ001 - Espresso machine", text(profile.getView(), R.id.nameField));
		assertEquals("MACH - Coffee machine", text(profile.getView(), R.id.typeNameField));
		assertEquals("SN-7731", text(profile.getView(), R.id.serialField));
		assertEquals("Cafe Central", text(profile.getView(), R.id.clientNameField));

		selectTab(resource, "Forms");
		assertTrue(shadowOf(resource).clickMenuItem(R.id.menu_new_form));
		// Picks the first form type offered for the resource, which is type 1001.
		chooseFromList(0);
		started = shadowOf(resource).getNextStartedActivity();
		assertEquals(NewFormActivity.class.getName(), started.getComponent().getClassName());
		// The new form receives its type, the resource and the process it belongs to; the default
		// 0 would show a missing extra.
		assertEquals(1001, started.getIntExtra(EXTRA + "EXTRA_TYPE_ID", 0));
		assertEquals(1401, started.getIntExtra(EXTRA + "EXTRA_RESOURCE_ID", 0));
		assertEquals(701, started.getIntExtra(EXTRA + "EXTRA_PROCESS_ID", 0));
	}

	@Test
	public void newResourceIsSavedLinkedToTheProcessAndListed() throws Exception {
		TestSupport.loadSampleData();
		ActivityController<ProcessScreenActivity> controller = Robolectric.buildActivity(ProcessScreenActivity.class,
				processIntent()).setup();
		ProcessScreenActivity sheet = controller.get();
		selectTab(sheet, sheet.getString(R.string.tab_equipments));
		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_new_resource));
		Intent started = shadowOf(sheet).getNextStartedActivity();
		// The sheet is paused while the form runs, so its resume further down can list the new
		// resource.
		controller.pause();

		NewResourceActivity form = Robolectric.buildActivity(NewResourceActivity.class, started).setup().get();
		((EditText) form.findViewById(R.id.codeText)).setText("EQ777");
		((EditText) form.findViewById(R.id.notesText)).setText("Grinder");
		form.findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals(form.getString(R.string.success_adding_resource), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		// Back on the process sheet, the equipment tab lists it with the one of the sample data
		controller.resume();
		idle();
		ListView list = (ListView) shown(sheet, "Equipments").getView().findViewById(R.id.itemsList);
		// Two rows: the sample equipment and the new one.
		assertEquals(2, list.getAdapter().getCount());

		DatabaseManager db = DatabaseManager.getInstance();
		db.open();
		String resources = db.getNewResourcesString();
		// The id is matched as any negative number, so the test does not depend on its exact
		// value. Type, group, client and seller come from the process's sample data.
		assertTrue(resources, resources.matches("<RESOURCE RESOURCEID=\"-\\d+\" CODE=\"EQ777\" TYPEID=\"901\" GROUPID=\"951\" "
				+ "DESCRIPTION=\"Grinder\" CLIENTID=\"101\" SELLERID=\"10\" />"));
		// The id is the text between the first quote and the quote before CODE, so RESOURCEID="-3"
		// CODE gives "-3".
		String id = resources.substring(resources.indexOf("\"") + 1, resources.indexOf("\" CODE"));
		// The reference must link process 701 to the same id and code as the new resource.
		assertEquals("<PROCESS_EQUIPLN PROCESS_ID=\"701\" EQUIPMENT_ID=\"" + id + "\" EQUIPMENT_CODE=\"EQ777\" SELLERID=\"10\" />",
				db.getNewResourcesReferencesString());
	}

	@Test
	public void formIsFilledSavedAndReopenedFromTheFormsTab() throws Exception {
		TestSupport.loadSampleData();
		ProcessScreenActivity sheet = processSheet();
		// Starts a form of type 1001 directly, without going through the menu and the types list.
		sheet.startForm(1001);
		Intent started = shadowOf(sheet).getNextStartedActivity();

		NewFormActivity form = Robolectric.buildActivity(NewFormActivity.class, started).setup().get();
		assertEquals("Delivery check", text(form, R.id.formTypeText));
		List<View> answers = answerViews(form);
		assertEquals(3, answers.size());
		((RadioGroup) answers.get(0)).check(R.id.yesRadio);
		((EditText) answers.get(1)).setText(" 2 ");
		((EditText) answers.get(2)).setText("Back door");
		form.findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals(form.getString(R.string.success_creating_form), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		DatabaseManager db = DatabaseManager.getInstance();
		db.open();
		String sent = db.getNewFormsString();
		assertTrue(sent, sent.contains("TYPEID=\"1001\" OWNERTYPE=\"R\" OWNERID=\"701\" "));
		// A yes answer is stored as "Sim".
		assertTrue(sent, sent.contains("QUESTIONID=\"1201\" ANSWER=\"Sim\" "));
		assertTrue(sent, sent.contains("QUESTIONID=\"1202\" ANSWER=\"2\" "));
		assertTrue(sent, sent.contains("QUESTIONID=\"1203\" ANSWER=\"Back door\" "));

		// The hub's forms tab lists it under its process, and opens it with its answers, read-only
		BusinessInfoActivity hub = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		// The hub switches tabs by their label; the forms fragment is then found under the tag
		// "Forms".
		hub.changeTo(hub.getString(R.string.tab_forms));
		idle();
		ListView forms = (ListView) hub.getSupportFragmentManager().findFragmentByTag("Forms").getView()
				.findViewById(R.id.formsList);
		assertEquals(1, forms.getAdapter().getCount());
		View row = forms.getAdapter().getView(0, null, forms);
		assertEquals("Delivery Cafe Central - Delivery check", text(row, R.id.rightText));
		row.performClick();
		started = shadowOf(hub).getNextStartedActivity();
		assertEquals(NewFormActivity.class.getName(), started.getComponent().getClassName());

		form = Robolectric.buildActivity(NewFormActivity.class, started).setup().get();
		answers = answerViews(form);
		// Reopened, the form shows the saved answers, and the remark field is disabled until Edit
		// is chosen.
		assertEquals(R.id.yesRadio, ((RadioGroup) answers.get(0)).getCheckedRadioButtonId());
		assertEquals("2", ((EditText) answers.get(1)).getText().toString());
		assertFalse(answers.get(2).isEnabled());

		// Edited, the form keeps one line a question
		assertTrue(shadowOf(form).clickMenuItem(R.id.menu_edit));
		((EditText) answers.get(2)).setText("Front door");
		form.findViewById(R.id.saveButton).performClick();
		idle();
		assertTrue(form.isFinishing());
		db.open();
		// The form id comes from the intent the hub started. Three lines after the edit mean the
		// edit replaced the answers instead of adding a second set.
		ArrayList<FormLine> lines = db.getFormLines(started.getIntExtra(EXTRA + "EXTRA_FORM_ID", 0));
		assertEquals(3, lines.size());
		assertEquals("Front door", lines.get(2).getAnswer());
	}

	@Test
	public void processReportIsPrintedOnceBluetoothIsTurnedOn() throws Exception {
		TestSupport.loadSampleData();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// printed collects what the app sends to the printer. The replies below are written in
		// advance, in the order the app reads them.
		PipedOutputStream replies = TestSupport.pairPrinter(printed);
		// status, the two battery replies, the status after the page
		replies.write(TestSupport.printerStatus(1));
		replies.write(new byte[] { 0x01, (byte) 0x97 });
		replies.write(TestSupport.printerStatus(1));
		// With Bluetooth off, printing must first ask for it to be turned on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

		ActivityController<ProcessScreenActivity> controller = Robolectric.buildActivity(ProcessScreenActivity.class,
				processIntent()).setup();
		ProcessScreenActivity sheet = controller.get();
		selectTab(sheet, "Guarantee report");
		// The report tab is selected by its label, while its fragment is found under the tag
		// "Operation".
		assertTrue(shown(sheet, "Operation") instanceof WebDisplayFragment);
		assertTrue(shadowOf(sheet).clickMenuItem(R.id.menu_print));

		// The report is fetched, then Bluetooth is asked to be turned on
		TestSupport.idleUntil(() -> shadowOf(sheet).peekNextStartedActivityForResult() != null, "the Bluetooth request");
		ShadowActivity.IntentForResult request = shadowOf(sheet).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The result arrives while the sheet is paused, as when the system request covers it.
		// Printing has to continue after resume.
		controller.pause();
		shadowOf(sheet).receiveResult(request.intent, Activity.RESULT_OK, null);
		controller.resume();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, "the print");
		assertEquals(sheet.getString(R.string.success_printing_doc), ShadowToast.getTextOfLatestToast());

		// The report was asked for process 701, and its page reached the printer
		assertTrue(TestSupport.uploaded("GetReport").contains("set @id_pr=701"));
		// The fetched report is saved as a PDF under external storage; PDFBox reads its text back.
		String report = new PDFTextStripper().getText(Loader.loadPDF(new File(Environment.getExternalStorageDirectory(),
				"NetTrans/temp.pdf")));
		assertTrue(report, report.contains("P0001") && report.contains("Cafe Central"));
		byte[] out = printed.toByteArray();
		// The printer stream is checked by its first three bytes and by its last byte.
		assertArrayEquals(new byte[] { 0x1B, 0x69, 0x53 }, Arrays.copyOf(out, 3));
		assertEquals(0x0C, out[out.length - 1]);

		// Coming back to the sheet later prints nothing more
		Dialog last = ShadowDialog.getLatestDialog();
		controller.pause().resume();
		idle();
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	/**
	 * With no resource types and no groups the resource saves, and after a save that fails (its
	 * table away) the next one is kept, seen from another connection.
	 */
	@Test
	public void resourceIsKeptWithNoTypesOrGroupsAfterAFailedSave() throws Exception {
		TestSupport.loadSampleData();
		SQLiteDatabase other = TestSupport.otherConnection();
		// Both tables are emptied before the form opens, so it shows no types and no groups.
		other.delete("POS_RESOURCES_TYPE", null, null);
		other.delete("POS_RESOURCES_GROUPS", null, null);
		// Opened without an intent, the form is not tied to any process.
		NewResourceActivity form = Robolectric.buildActivity(NewResourceActivity.class).setup().get();
		((EditText) form.findViewById(R.id.codeText)).setText("EQ778");
		// With the resources table renamed, the save must fail and leave the form open.
		other.execSQL("alter table POS_RESOURCES rename to POS_RESOURCES_AWAY");
		form.findViewById(R.id.saveButton).performClick();
		idle();
		assertFalse(form.isFinishing());
		other.execSQL("alter table POS_RESOURCES_AWAY rename to POS_RESOURCES");
		form.findViewById(R.id.saveButton).performClick();
		idle();
		assertEquals(form.getString(R.string.success_adding_resource), ShadowToast.getTextOfLatestToast());
		// With no types to choose from, the saved resource has TYPE_ID 0.
		assertEquals("0", DatabaseUtils.stringForQuery(other, "select TYPE_ID from POS_RESOURCES where CODE = 'EQ778'", null));
	}

	@Test
	public void formTypesListStaysUsableWhenTheSheetIsRecreated() throws Exception {
		TestSupport.loadSampleData();
		ActivityController<ProcessScreenActivity> controller = Robolectric.buildActivity(ProcessScreenActivity.class,
				processIntent()).setup();
		selectTab(controller.get(), controller.get().getString(R.string.tab_forms));
		assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.menu_new_form));
		idle();

		// The sheet is recreated while the types list is shown. The recreated sheet must show a
		// list that still starts the form when an item is picked.
		ProcessScreenActivity sheet = controller.recreate().get();
		chooseFromList(0);
		Intent started = shadowOf(sheet).getNextStartedActivity();
		assertEquals(NewFormActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1001, started.getIntExtra(EXTRA + "EXTRA_TYPE_ID", 0));
	}

	private static Intent processIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessScreenActivity.class);
		intent.putExtra(EXTRA + "EXTRA_PROCESS_ID", 701);
		return intent;
	}

	private static ProcessScreenActivity processSheet() {
		return Robolectric.buildActivity(ProcessScreenActivity.class, processIntent()).setup().get();
	}


	/** The answer views of the form, in the order of its questions. */
	private static List<View> answerViews(NewFormActivity form) {
		List<View> views = new ArrayList<View>();
		// The search starts at the form's main layout, which holds the question rows.
		collect(form.findViewById(R.id.mainLayout), views);
		return views;
	}

	private static void collect(View view, List<View> views) {
		// Answer widgets carry their Question as the tag. The walk stops at them, so an answer's
		// child views are not counted, and depth-first order keeps the questions' layout order.
		if (view.getTag() instanceof Question) {
			views.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void selectTab(FragmentActivity activity, String tag) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		idle();
	}

	private static Fragment shown(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String text(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void chooseFromList(int index) {
		idle();
		// Idling before lets the dialog show, and idling after lets the click's effects run. The
		// item is chosen from the most recent alert dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	@Test
	public void newFormWithNoAnsweredLinesIsSentWithoutLines() throws Exception {
		TestSupport.loadSampleData();
		DatabaseManager db = DatabaseManager.getInstance();
		// A new form row of type 1001 for process 701 with no answer lines.
		db.addElement(Arrays.asList("1001", "R", "701", "1"), Arrays.asList("TYPE_ID", "OWNER_TYPE", "OWNER_ID", "ANDROID_NEW"),
				"POS_FORM");
		String sent = db.getNewFormsString();
		// With no lines, the form element is closed with nothing inside it.
		assertTrue(sent, sent.endsWith(" ></FORM> "));
	}

	@Test
	public void formListLeftUncheckedIsMissingAndBackAsksFirst() throws Exception {
		TestSupport.loadSampleData();
		// Adds a fourth, mandatory, multiple-choice list question to type 1001, with the values
		// Box and Pallet. Its answer view is the ListView at index 3.
		DatabaseManager.getInstance().addElement(Arrays.asList("1204", "1001", "1101", "04", "Damage", "L", "Box;Pallet", "1", "1"),
				Arrays.asList("SALESUP_ID", "TYPE_ID", "GROUP_ID", "ORDER_CODE", "QUESTION", "ANSWER_TYPE", "VALUES_LIST",
						"MULTIPLE_CHOICE", "MANDATORY"), "POS_QUESTION");
		ProcessScreenActivity sheet = processSheet();
		sheet.startForm(1001);
		NewFormActivity form = Robolectric.buildActivity(NewFormActivity.class, shadowOf(sheet).getNextStartedActivity())
				.setup().get();
		List<View> answers = answerViews(form);
		((RadioGroup) answers.get(0)).check(R.id.yesRadio);
		((EditText) answers.get(1)).setText("2");
		ListView damage = (ListView) answers.get(3);
		View box = damage.getAdapter().getView(0, null, damage);
		// The same item is clicked twice, checking it and then unchecking it, so the mandatory
		// list ends with nothing chosen.
		damage.performItemClick(box, 0, 0);
		damage.performItemClick(box, 0, 0);
		form.findViewById(R.id.saveButton).performClick();
		idle();
		// Saving with the mandatory list empty shows the form error dialog and keeps the form
		// open.
		assertTrue(shown(form, "ErrorFormTypeDialog") != null);
		assertFalse(form.isFinishing());

		// Back is sent as a down and up key pair. It must ask for confirmation instead of closing
		// the form.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(form.getString(R.string.confirm_cancel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
	}
}
