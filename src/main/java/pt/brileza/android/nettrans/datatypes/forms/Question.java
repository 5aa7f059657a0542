/*
 * An immutable description of one question: its text, answer type, notes, allowed values, a group
 * id, and flags for multiple choice, notes, mandatory and read-only. The constructor sets every
 * field once, and the getters are the only way to read them.
 */
package pt.brileza.android.nettrans.datatypes.forms;

public class Question {

	private int salesupID;
	private String question, answerType, notes;
	/**
	 * The array is kept as passed and getValues returns that same array, so any holder of it can
	 * change its contents.
	 */
	private String[] values;
	private boolean multipleChoice, hasNotes, mandatory, readOnly;
	private int groupID;

	public Question(int salesupID, String question, String answerType,
			String notes, String[] values, boolean multipleChoice,
			boolean hasNotes, boolean mandatory, boolean readOnly, int groupID) {
		this.salesupID = salesupID;
		this.question = question;
		this.answerType = answerType;
		this.notes = notes;
		this.values = values;
		this.multipleChoice = multipleChoice;
		this.hasNotes = hasNotes;
		this.mandatory = mandatory;
		this.readOnly = readOnly;
		this.groupID = groupID;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswerType() {
		return answerType;
	}

	public String getNotes() {
		return notes;
	}

	public String[] getValues() {
		return values;
	}

	public boolean isMultipleChoice() {
		return multipleChoice;
	}

	/**
	 * Reports the hasNotes flag, which is stored separately from the notes text itself.
	 */
	public boolean isHasNotes() {
		return hasNotes;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public int getGroupID() {
		return groupID;
	}

}
