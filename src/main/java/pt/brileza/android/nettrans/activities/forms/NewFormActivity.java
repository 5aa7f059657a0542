/*
 * Builds a questionnaire screen at runtime from the question groups of a form type stored in the
 * database, and saves the answers as form lines. A new form gets an owner picked from the intent
 * extras and starts editable. An existing form is prefilled from its stored lines and read-only
 * until the Edit menu item is chosen. Each answer widget is tagged with its Question and appended
 * to questionViews, which gatherInformation and setFieldsEditable later walk in creation order.
 * Stored answers must be loaded into lines before the widgets are built, because getAnswer reads
 * that list while prefilling. Date fields open a DatePickerFragment whose result comes back
 * through onDateSet into the field last clicked.
 */
package pt.brileza.android.nettrans.activities.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import pt.brileza.android.nettrans.activities.R;
import pt.brileza.android.nettrans.datatypes.forms.Form;
import pt.brileza.android.nettrans.datatypes.forms.FormLine;
import pt.brileza.android.nettrans.datatypes.forms.FormType;
import pt.brileza.android.nettrans.datatypes.forms.Question;
import pt.brileza.android.nettrans.datatypes.forms.QuestionGroup;
import pt.brileza.android.nettrans.db.DatabaseManager;
import pt.brileza.android.nettrans.fragments.utils.DatePickerFragment;
import pt.brileza.android.nettrans.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.nettrans.utils.CustomListView;
import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.VendorConfigurations;

/**
 * Activity that listens for clicks on its buttons and on date fields, and receives the date picked
 * in the picker dialog.
 */
public class NewFormActivity extends FragmentActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	private static final String TAG = "NewFormActivity";

	/**
	 * IDs read from intent extras, where 0 means the extra was absent; formID 0 marks a new form
	 * and is replaced by the created row's ID on the first save.
	 */
	private int typeID, formID, customerID, contactID, processID, resourceID;
	private FormType formType;
	private DatabaseManager dbManager;
	private LinearLayout parent;
	/**
	 * Question groups of the form type, each filled with its questions in onCreate before any view
	 * is built.
	 */
	private ArrayList<QuestionGroup> sections;
	/**
	 * Input widgets in creation order, each tagged with its Question; read back by
	 * gatherInformation and toggled by setFieldsEditable.
	 */
	private ArrayList<View> questionViews;
	/**
	 * Holds the stored answers of an existing form, or an empty list for a new one, so getAnswer
	 * can prefill; gatherInformation replaces it with the answers being saved.
	 */
	private ArrayList<FormLine> lines;
	private Form form;
	/**
	 * True for a new form or after choosing Edit; while true, the back key asks for confirmation
	 * before leaving.
	 */
	private boolean editable;
	/**
	 * Date field that opened the picker, kept so onDateSet knows where to write the chosen date.
	 */
	private EditText tempDateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_form);

		// Get type ID and owner IDs
		typeID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_TYPE_ID", 0);
		formID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_FORM_ID", 0);
		customerID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_CUSTOMER_ID", 0);
		// contactID is filled from the opportunity extra and later gives owner type "O".
		contactID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_OPPORTUNITY_ID", 0);
		processID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_PROCESS_ID", 0);
		resourceID = getIntent().getIntExtra("pt.brileza.nettrans.EXTRA_RESOURCE_ID", 0);	

		// Without a form type nothing can be built, so an error dialog is shown with the finish
		// flag set and no layout is created.
		if (typeID == 0) {
			presentErrorMessage(R.string.error_loading_form_type, true);
			return;
		} else {
			// The shared database manager is opened here; gatherInformation reopens it if it has
			// been closed by save time.
			dbManager = DatabaseManager.getInstance();
			dbManager.open();

			// Any exception while loading the type, its groups or their questions ends in the same
			// error dialog. For a new form lines stays unset here and is assigned in the new-form
			// branch below.
			try {
				// Get form lines
				if (formID > 0) 
					lines = dbManager.getFormLines(formID);

				// Get possible sections
				sections = dbManager.getQuestionGroup(typeID);

				// Get form type parameters
				formType = dbManager.getFormTypeByID(typeID);
				if (formType == null) {
					presentErrorMessage(R.string.error_loading_form_type, true);
					return;
				}

				// Container for all the question views to be generated
				this.questionViews = new ArrayList<View>();

				// Filling the section object with the questions
				for (QuestionGroup section : sections) {
					// Questions are fetched by the type ID together with the group's own ID, so
					// each group receives only its own questions.
					ArrayList<Question> questions = dbManager.getQuestionsFromGroup(typeID, section.getSalesupID());
					section.setQuestions(questions);
				}
			} catch (Exception ex) {
				presentErrorMessage(R.string.error_loading_form_type, true);
				return;
			}

			((TextView) findViewById(R.id.formTypeText)).setText(formType.getName());

			// A form type without question groups has nothing to show, so an error dialog is shown
			// instead of an empty screen.
			if (sections.size() == 0) {
				presentErrorMessage(R.string.error_question_group, true);
				return;
			} else {
				// Set up form object
				if (formID == 0) {
					// An empty lines list makes getAnswer return null for every question, so no
					// widget is prefilled.
					this.editable = true;
					lines = new ArrayList<FormLine>();

					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// Calendar months are zero-based, so 1 is added, and month and day are
					// zero-padded. For example, month 3 and day 5 end as "-03-05" after the year.
					String completionDate = year + "-" + (month<10?"0"+month:month) + "-" + (day<10?"0"+day:day);

					VendorConfigurations vendor = VendorConfigurations.getInstance();

					form = new Form(typeID, completionDate, vendor.getOperatorID());

					// The owner comes from the first non-zero ID in this order: customer "C",
					// opportunity "O", process alone "R", then resource "E". A resource also
					// stores a non-zero process as the intervention ID; for example, processID 7
					// and resourceID 3 give owner E/3 with intervention 7. With all IDs 0, no
					// owner is set.
					if (customerID != 0) {
						form.setOwnerType("C");
						form.setOwnerID(customerID);
					} else if (contactID != 0) {
						form.setOwnerType("O");
						form.setOwnerID(contactID);
					} else if (processID != 0 && resourceID == 0) {
						form.setOwnerType("R");
						form.setOwnerID(processID);
					} else if (resourceID != 0) {
						form.setOwnerType("E");
						form.setOwnerID(resourceID);

						if (processID != 0) form.setInterventionID(processID);
					}
				} else {
					// Existing forms open read-only; the Edit menu item switches them to editable.
					this.editable = false;

					try {
						form = dbManager.getFormFromID(formID);
						// The form's database ID is set explicitly to the ID it was loaded with.
						form.setDbID(formID);
					} catch (Exception ex) {
						presentErrorMessage(R.string.error_loading_form, true);
						return;
					}
					
					// Hidden while viewing an existing form; onOptionsItemSelected shows it again
					// when Edit is chosen.
					findViewById(R.id.linearLayout2).setVisibility(View.GONE);
				}

				// Add all sections dynamically
				parent = (LinearLayout) findViewById(R.id.mainLayout);

				// One inflated section per group, appended to the main layout in the order the
				// groups were returned.
				for (int i = 0; i < sections.size(); i++) {
					QuestionGroup section = sections.get(i);

					// Each section will have its own title and notes
					LinearLayout sectionLayout = (LinearLayout) getLayoutInflater().inflate(
							R.layout.form_section, null);
					((TextView) sectionLayout.findViewById(R.id.titleView)).setText(section.getTitle());

					// If there are notes, add then
					if (section.getNotes() != null) {
						TextView notesView = (TextView) sectionLayout.findViewById(R.id.notesView);
						notesView.setText(section.getNotes());
						notesView.setVisibility(View.VISIBLE);
					}

					// Add the questions
					LinearLayout questionLayout = (LinearLayout) sectionLayout
							.findViewById(R.id.parentLayout);

					// For each of the section's questions
					for (Question question : section.getQuestions()) {
						// View containing the answer layout
						View answerView = getAnswerLayout(question);

						// getAnswerLayout returns null for an unrecognised answer type or a list
						// question without values. Such questions get no row and no entry in
						// questionViews, so they are never collected.
						if (answerView != null) // If the view was created
							questionLayout.addView(answerView);
					}

					parent.addView(sectionLayout);
				}

				
				// Runs only after every widget exists, because setFieldsEditable walks
				// questionViews.
				if (!this.editable) this.setFieldsEditable(false);
			}
		}
	}

	/**
	 * Shows an error dialog with a fixed title and OK button; the finish flag is handed to the
	 * dialog.
	 */
	private void presentErrorMessage(int message, boolean finish) {
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(R.string.attention,
				message, R.string.ok, finish);
		newFragment.show(getSupportFragmentManager(), "ErrorFormTypeDialog");
	}

	/**
	 * Inflates the row layout for one question by its answer-type code. It sets the title, the
	 * mandatory marker, the notes and the read-only state, and prefills the stored answer. The
	 * input widget is tagged with the Question and added to questionViews. Returns the whole row,
	 * or null when no row is built.
	 */
	private View getAnswerLayout(Question question) {
		LinearLayout layout = null;
		String answerType = question.getAnswerType();

		if ("T".equals(answerType)) { // Free text
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_text_field, null);
			((TextView) layout.findViewById(R.id.titleView)).setText(question.getQuestion());

			// If mandatory, set as visible
			if (question.isMandatory())
				layout.findViewById(R.id.mandatoryView).setVisibility(View.VISIBLE);

			if (question.isHasNotes()) {
				((TextView) layout.findViewById(R.id.notesView)).setText(question.getNotes());
				layout.findViewById(R.id.notesView).setVisibility(View.VISIBLE);
			}

			EditText textField = (EditText) layout.findViewById(R.id.textField);
			// Read-only questions are shown disabled; gatherInformation also skips them when
			// collecting answers.
			if (question.isReadOnly()) textField.setEnabled(false);
			
			String answer = getAnswer(question.getSalesupID());

			if (answer != null) textField.setText(answer);

			// The tag is how gatherInformation and setFieldsEditable learn which question a widget
			// answers.
			textField.setTag(question);
			this.questionViews.add(textField);
		} else if ("N".equals(answerType)) { // Number
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_number_field, null);
			((TextView) layout.findViewById(R.id.titleView)).setText(question.getQuestion());

			// If mandatory, set as visible
			if (question.isMandatory())
				layout.findViewById(R.id.mandatoryView).setVisibility(View.VISIBLE);

			if (question.isHasNotes()) {
				((TextView) layout.findViewById(R.id.notesView)).setText(question.getNotes());
				layout.findViewById(R.id.notesView).setVisibility(View.VISIBLE);
			}

			EditText numberField = (EditText) layout.findViewById(R.id.textField);
			if (question.isReadOnly()) numberField.setEnabled(false);
			
			String answer = getAnswer(question.getSalesupID());

			if (answer != null) numberField.setText(answer);
			
			numberField.setTag(question);
			this.questionViews.add(numberField);
		} else if ("C".equals(answerType)) { // Check Box
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_checkbox_field, null);
			CheckBox checkBox = ((CheckBox) layout.findViewById(R.id.questionView));
			checkBox.setText(question.getQuestion());

			if (question.isHasNotes()) {
				((TextView) layout.findViewById(R.id.notesView)).setText(question.getNotes());
				layout.findViewById(R.id.notesView).setVisibility(View.VISIBLE);
			}
			
			if (question.isReadOnly()) checkBox.setEnabled(false);

			String answer = getAnswer(question.getSalesupID());

			if (answer != null) {
				// gatherInformation stores checkboxes as "1" or "0"; only 1 checks the box.
				boolean isChecked = Integer.parseInt(answer.trim()) == 1 ? true : false;

				checkBox.setChecked(isChecked);
			}
			
			checkBox.setTag(question);
			this.questionViews.add(checkBox);
		} else if ("B".equals(answerType)) { // Boolean
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_boolean_field, null);
			((TextView) layout.findViewById(R.id.titleView)).setText(question.getQuestion());

			// If mandatory, set as visible
			if (question.isMandatory())
				layout.findViewById(R.id.mandatoryView).setVisibility(View.VISIBLE);

			if (question.isHasNotes()) {
				((TextView) layout.findViewById(R.id.notesView)).setText(question.getNotes());
				layout.findViewById(R.id.notesView).setVisibility(View.VISIBLE);
			}
			
			RadioGroup booleanGroup = (RadioGroup) layout.findViewById(R.id.booleanGroup);
			// Only the group is disabled here. setFieldsEditable toggles the radio buttons one by
			// one, because enabling a ViewGroup does not cascade to its children.
			if (question.isReadOnly()) booleanGroup.setEnabled(false);

			String answer = getAnswer(question.getSalesupID());

			if (answer != null) {
				// "Sim" selects yes and any other stored answer selects no, matching the
				// "Sim"/"Não" values that gatherInformation writes.
				if (answer.equals("Sim")) booleanGroup.check(R.id.yesRadio);
				else booleanGroup.check(R.id.noRadio);
			}
			
			booleanGroup.setTag(question);
			this.questionViews.add(booleanGroup);
		} else if ("D".equals(answerType)) { // Date
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_date_field, null);
			((TextView) layout.findViewById(R.id.titleView)).setText(question.getQuestion());

			// If mandatory, set as visible
			if (question.isMandatory())
				layout.findViewById(R.id.mandatoryView).setVisibility(View.VISIBLE);

			if (question.isHasNotes()) {
				((TextView) layout.findViewById(R.id.notesView)).setText(question.getNotes());
				layout.findViewById(R.id.notesView).setVisibility(View.VISIBLE);
			}
			
			EditText dateField = (EditText) layout.findViewById(R.id.textField);
			// Only editable date fields get this activity as their click listener, which opens the
			// picker in onClick.
			if (question.isReadOnly()) {
				dateField.setEnabled(false);
			} else {
				dateField.setOnClickListener(this);
			}
			
			String answer = getAnswer(question.getSalesupID());

			if (answer != null) dateField.setText(answer);
			
			dateField.setTag(question);
			this.questionViews.add(dateField);
		} else if ("I".equals(answerType)) { // Interval
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_interval_field, null);
			Spinner intervalSpinner = (Spinner) layout.findViewById(R.id.intervalSpinner);
			((TextView) layout.findViewById(R.id.titleView)).setText(question.getQuestion());

			// If mandatory, set as visible
			if (question.isMandatory())
				layout.findViewById(R.id.mandatoryView).setVisibility(View.VISIBLE);

			if (question.isHasNotes()) {
				((TextView) layout.findViewById(R.id.notesView)).setText(question.getNotes());
				layout.findViewById(R.id.notesView).setVisibility(View.VISIBLE);
			}
			
			if (question.isReadOnly()) intervalSpinner.setEnabled(false);
			
			String answer = getAnswer(question.getSalesupID());

			// -1 stands for no stored answer, so nothing is preselected unless a parsed answer
			// falls inside the range.
			int answerValue = -1;

			if (answer != null) answerValue = Integer.parseInt(answer.trim());

			// Only the first and last values are read, as integer bounds of an inclusive range;
			// any values in between are ignored.
			String[] values = question.getValues();

			try {
				int first = Integer.parseInt(values[0].trim());
				int last = Integer.parseInt(values[values.length - 1].trim());

				ArrayList<String> spinnerItems = new ArrayList<String>();

				// A blank first entry allows no selection; gatherInformation treats the empty
				// string as unanswered.
				spinnerItems.add("");

				for (int i = first; i <= last; i++)
					spinnerItems.add(Integer.toString(i));

				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item, spinnerItems);

				intervalSpinner.setAdapter(spinnerAdapter);

				// The position is shifted by one for the blank entry. For values ["1","5"] and
				// answer "3", the items are "", 1..5 and the selection is 3-1+1=3, which shows
				// "3".
				if (answerValue >= first && answerValue <= last)
					intervalSpinner.setSelection(answerValue - first + 1);
			} catch (Exception ex) {
				Log.e(TAG, "An error occurred while filling the interval spinner.", ex);
			}
			
			intervalSpinner.setTag(question);
			this.questionViews.add(intervalSpinner);
		} else if ("L".equals(answerType) || "R".equals(answerType)) { // List
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_list_field, null);
			CustomListView listView = (CustomListView) layout.findViewById(R.id.itemsList);
			((TextView) layout.findViewById(R.id.titleView)).setText(question.getQuestion());

			// If mandatory, set as visible
			if (question.isMandatory())
				layout.findViewById(R.id.mandatoryView).setVisibility(View.VISIBLE);

			if (question.isHasNotes()) {
				((TextView) layout.findViewById(R.id.notesView)).setText(question.getNotes());
				layout.findViewById(R.id.notesView).setVisibility(View.VISIBLE);
			}

			if (question.isReadOnly()) listView.setEnabled(false);
			
			// Setting up list view
			String[] values = question.getValues();

			// A list without values gets no row and is not added to questionViews.
			if (values == null) return null;

			// Multiple-choice questions allow several checked rows, the others only one.
			if (question.isMultipleChoice()) {
				ArrayAdapter<String> listViewAdapter = new ArrayAdapter<String>(this,
						R.layout.simple_list_item_multiple_choice, values);
				listView.setAdapter(listViewAdapter);
				listView.setChoiceMode(CustomListView.CHOICE_MODE_MULTIPLE);
			} else {
				ArrayAdapter<String> listViewAdapter = new ArrayAdapter<String>(this,
						R.layout.simple_list_item_single_choice, values);
				listView.setAdapter(listViewAdapter);
				listView.setChoiceMode(CustomListView.CHOICE_MODE_SINGLE);
			}

			// Filling with previously picked answers
			String answer = getAnswer(question.getSalesupID());

			// Stored answers are the checked labels joined by ";" in list order, as
			// gatherInformation writes them. The two indexes move forward together, so entries are
			// matched only in the order of values. With values [A,B,C] and answer "A;C", A checks
			// row 0, B is passed over, and C checks row 2.
			if (answer != null) {
				String[] entries = answer.split(";");

				int valueIndex = 0;
				int entryIndex = 0;

				while (valueIndex < values.length && entryIndex < entries.length) {
					if (values[valueIndex].equals(entries[entryIndex])) {
						listView.setItemChecked(valueIndex, true);
						entryIndex++;
					}

					valueIndex++;
				}
			}
			
			listView.setTag(question);
			this.questionViews.add(listView);
		} else if ("M".equals(answerType)) { // Ratio
			layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_ratio_field, null);
			((TextView) layout.findViewById(R.id.titleView)).setText(question.getQuestion());

			// If mandatory, set as visible
			if (question.isMandatory())
				layout.findViewById(R.id.mandatoryView).setVisibility(View.VISIBLE);

			if (question.isHasNotes()) {
				((TextView) layout.findViewById(R.id.notesView)).setText(question.getNotes());
				layout.findViewById(R.id.notesView).setVisibility(View.VISIBLE);
			}
			
			RadioGroup ratioGroup = (RadioGroup) layout.findViewById(R.id.ratioButtonGroup);
			if (question.isReadOnly()) ratioGroup.setEnabled(false);

			String answer = getAnswer(question.getSalesupID());

			if (answer != null) {
				try {
					// Stored values 1 to 4 check the matching radio button; any other number
					// leaves the group unselected, and a non-number is logged.
					int value = Integer.parseInt(answer);

					switch (value) {
						case 1:
							ratioGroup.check(R.id.radio1);
							break;
						case 2:
							ratioGroup.check(R.id.radio2);
							break;
						case 3:
							ratioGroup.check(R.id.radio3);
							break;
						case 4:
							ratioGroup.check(R.id.radio4);
							break;
					}
				} catch (Exception ex) {
					Log.e(TAG, "An error occurred while parsing the radio group answer.", ex);
				}
			}
			
			ratioGroup.setTag(question);
			this.questionViews.add(ratioGroup);
		}

		return layout;
	}

	/**
	 * Rebuilds lines from the widgets, skipping read-only questions. At the first empty mandatory
	 * answer or invalid number it shows a non-finishing error and returns without saving.
	 * Otherwise it writes the form and its lines in one transaction and closes the screen.
	 */
	private void gatherInformation() {
		// lines is replaced before validation, so the stored answers used for prefilling are no
		// longer kept after this point.
		this.lines = new ArrayList<FormLine>();

		for (View view : questionViews) {
			Question question = (Question) view.getTag();

			// Answers that are a piece of text, a number or a date
			if (("T".equals(question.getAnswerType()) || "N".equals(question.getAnswerType())
					|| "D".equals(question.getAnswerType())) && !question.isReadOnly()) {
				String answer = ((EditText) view).getText().toString();

				// A blank optional text, number or date field produces no line at all.
				if (answer == null || answer.trim().length() == 0) {
					if (question.isMandatory()) {
						presentErrorMessage(R.string.error_missing_mandatory_fields, false);
						return;
					}
				} else {
					// Check if answer is number
					if ("N".equals(question.getAnswerType())) {
						// The number is parsed only to validate it. The line stored below keeps
						// the trimmed text as typed, so "3.50" stays "3.50".
						try {
							Double value = Double.parseDouble(answer.trim());
							FormLine line = new FormLine(question.getSalesupID(), Double
									.toString(value));
						} catch (Exception ex) {
							Log.e(TAG, "An error occurred while parsing a number field.", ex);
							presentErrorMessage(R.string.error_invalid_value, false);
							return;
						}
					}

					// At this point we already know the value is valid
					FormLine line = new FormLine(question.getSalesupID(), answer.trim());

					this.lines.add(line);
				}
			} else if ("C".equals(question.getAnswerType()) && !question.isReadOnly()) {
				FormLine line;
				// Checkboxes always produce a line, so an unchecked box still counts toward the
				// non-empty check further down.
				if (((CheckBox) view).isChecked()) line = new FormLine(question.getSalesupID(), "1");
				else line = new FormLine(question.getSalesupID(), "0");

				this.lines.add(line);
			} else if ("B".equals(question.getAnswerType()) && !question.isReadOnly()) {
				RadioGroup group = (RadioGroup) view;

				// Relies on the yes button being the group's first child and no the second, as in
				// the boolean layout.
				RadioButton yesButton = (RadioButton) group.getChildAt(0);
				RadioButton noButton = (RadioButton) group.getChildAt(1);

				FormLine line = null;

				if (yesButton.isChecked()) line = new FormLine(question.getSalesupID(), "Sim");
				else if (noButton.isChecked()) line = new FormLine(question.getSalesupID(), "Não");
				else if (question.isMandatory()) {
					presentErrorMessage(R.string.error_missing_mandatory_fields, false);
					return;
				} else continue;

				this.lines.add(line);
			} else if ("I".equals(question.getAnswerType()) && !question.isReadOnly()) {
				Spinner spinner = (Spinner) view;

				// The blank first spinner item comes back as an empty string and is treated as
				// unanswered.
				String answer = (String) spinner.getSelectedItem();

				if (answer == null || answer.length() == 0) {
					if (question.isMandatory()) {
						presentErrorMessage(R.string.error_missing_mandatory_fields, false);
						return;
					}
				} else {
					FormLine line = new FormLine(question.getSalesupID(), answer);

					this.lines.add(line);
				}
			} else if (("L".equals(question.getAnswerType()) || "R".equals(question.getAnswerType())) && !question.isReadOnly()) {
				CustomListView listView = (CustomListView) view;

				SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

				// Unchecked items stay in checkedItems as false, so the checked ones are counted.
				if (listView.getCheckedItemCount() == 0) {
					if (question.isMandatory()) {
						presentErrorMessage(R.string.error_missing_mandatory_fields, false);
						return;
					}
				} else {
					String answer = "";
					boolean first = true;

					// Checked positions are read in list order and joined with ";". For example,
					// rows 0 and 2 of [A,B,C] give "A;C", which getAnswerLayout parses back when
					// prefilling.
					for (int i = 0; i < listView.getCount(); i++) {
						if (checkedItems.get(i)) {
							String currentAnswer = (String) listView.getItemAtPosition(i);

							if (!first) answer += ";";
							else first = false;

							answer += currentAnswer;
						}
					}

					FormLine line = new FormLine(question.getSalesupID(), answer);

					this.lines.add(line);
				}
			} else if ("M".equals(question.getAnswerType()) && !question.isReadOnly()) {
				RadioGroup group = (RadioGroup) view;

				// Expects the four radio buttons to be the group's children in order, mapped to
				// the answers "1" to "4".
				RadioButton radioButton1 = (RadioButton) group.getChildAt(0);
				RadioButton radioButton2 = (RadioButton) group.getChildAt(1);
				RadioButton radioButton3 = (RadioButton) group.getChildAt(2);
				RadioButton radioButton4 = (RadioButton) group.getChildAt(3);

				FormLine line = null;

				if (radioButton1.isChecked()) line = new FormLine(question.getSalesupID(), "1");
				else if (radioButton2.isChecked()) line = new FormLine(question.getSalesupID(), "2");
				else if (radioButton3.isChecked()) line = new FormLine(question.getSalesupID(), "3");
				else if (radioButton4.isChecked()) line = new FormLine(question.getSalesupID(), "4");
				else if (question.isMandatory()) {
					presentErrorMessage(R.string.error_missing_mandatory_fields, false);
					return;
				} else continue;

				this.lines.add(line);
			}
		}

		// When no question produced a line, nothing is written and the screen stays open.
		if (this.lines.size() == 0) {
			presentErrorMessage(R.string.error_no_form_lines, false);
			return;
		} else {
			try {
				if (!this.dbManager.isOpen()) this.dbManager.open();
				
				// Creating the form, deleting its old lines and inserting the new ones happen in
				// one transaction; any exception cancels it and shows an error.
				dbManager.beginTransaction();
				
				// Create new form
				if (this.formID == 0)
				this.formID = dbManager.createNewForm(form);
				
				// Deleting before inserting replaces the form's entire answer set with the lines
				// just collected.
				dbManager.deleteFormLines(formID);
				dbManager.insertFormLines(lines, formID);
				
				dbManager.finishTransaction();
			} catch (Exception ex) {
				dbManager.cancelTransaction();
				presentErrorMessage(R.string.error_adding_form_lines, false);
				return;
			}
			
			// The success toast and closing the screen happen only after the transaction has
			// finished.
			Toast.makeText(this, R.string.success_creating_form, Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * Linear search returning the first stored line for the question, or null when it has none;
	 * relies on onCreate having set lines before any widget is built.
	 */
	private String getAnswer(int questionID) {
		for (FormLine line : this.lines) {
			if (line.getQuestionID() == questionID) return line.getAnswer();
		}

		return null;
	}
	
	/**
	 * Enables or disables every answer widget. Radio groups are handled through their children,
	 * because enabling the group does not reach its buttons. When enabling, read-only questions
	 * are switched back off so they stay disabled.
	 */
	private void setFieldsEditable(boolean editable) {
		for (View view : this.questionViews) {
			Question question = (Question) view.getTag();
			
			if (view instanceof RadioGroup) {
				RadioGroup group = (RadioGroup)view;
				
				for (int i=0; i < group.getChildCount(); i++)
				{
					group.getChildAt(i).setEnabled(editable);
					
					if (editable && question.isReadOnly())
						group.getChildAt(i).setEnabled(false);
				}
			} else {
				view.setEnabled(editable);
				
				if (editable && question.isReadOnly())
					view.setEnabled(false);
			}
		}
	}

	/**
	 * Supplies the menu that holds the Edit item handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_new_form, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Switches to edit mode: widgets are enabled except read-only ones, the hidden layout is
		// shown again, and the back key now asks for confirmation.
		if (id == R.id.menu_edit) {
			this.editable = true;
			this.setFieldsEditable(true);
			
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Save runs gatherInformation, and cancel asks for confirmation before closing. The
		// textField ID is shared by text, number and date rows, but only date fields register this
		// listener.
		switch (v.getId()) {
			case R.id.saveButton:
				gatherInformation();	
				break;
			case R.id.cancelButton:
				createDialog(R.string.attention, R.string.confirm_cancel, true);
				break;
			case R.id.textField:
				// Assume that it is the date field
				this.tempDateView = (EditText) v;

				// Get the current date from EditText, or set to the current date
				String dateString = this.tempDateView.getText().toString();

				// The field is parsed as day-month-year separated by "-", the format onDateSet
				// writes. For example, "05-03-" followed by a year gives day 5 and month 3. A
				// blank or unparsable value falls back to today's date.
				int year;
				int month;
				int day;

				// Getting into a try to avoid exceptions. In case it fails,
				// we'll set date to the current date
				try {
					if (dateString == null || dateString.trim().length() == 0)
						throw new Exception();

					String[] dateValues = dateString.split("-");

					day = Integer.parseInt(dateValues[0]);
					month = Integer.parseInt(dateValues[1]);
					year = Integer.parseInt(dateValues[2]);
				} catch (Exception ex) {
					// Use current date
					Log.e(TAG,
							"An error occurred parsing the date field. Using current date values.",
							ex);

					Calendar calendar = Calendar.getInstance();
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH) + 1;
					day = calendar.get(Calendar.DAY_OF_MONTH);
				}

				// Packing current values
				Bundle dateBundle = new Bundle();
				// The month is packed 1-based, as parsed from the field or after adding 1 to the
				// calendar month.
				dateBundle.putInt("year", year);
				dateBundle.putInt("month", month);
				dateBundle.putInt("day", day);
				dateBundle.putInt("type", DatePickerFragment.TYPE_SET_FORM_DATE);

				// Creating date picker fragment
				DatePickerFragment datePicker = new DatePickerFragment();
				datePicker.setArguments(dateBundle);
				datePicker.show(getSupportFragmentManager(), "formDate");
				break;
			default:
				break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		String date = (dayOfMonth < 10 ? "0" : "") + dayOfMonth + "-"
				+ (monthOfYear + 1 < 10 ? "0" : "") + (monthOfYear + 1) + "-" + year;

		this.tempDateView.setText(date);
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Only in edit mode does back ask for confirmation before leaving. Returning true stops
		// the default finish; "Yes" finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && editable) {
			createDialog(R.string.attention, R.string.confirm_cancel, true);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds a yes/no confirmation from string resources; yes dismisses the dialog and finishes
	 * the activity, no only dismisses it.
	 */
	private void createDialog (int title, int message, boolean close) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title);
        
    	builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            	NewFormActivity.this.finish();
            }
        });
    	 builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
             	dialog.dismiss();
             }
         });
        
        AlertDialog dialog = builder.create();
        dialog.show();
		
	}

}
