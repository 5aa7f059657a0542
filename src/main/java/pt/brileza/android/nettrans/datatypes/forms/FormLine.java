package pt.brileza.android.nettrans.datatypes.forms;

/**
 * The answer given to one question of a form (POS_FORM_LN).
 */
public class FormLine {

	private int questionID;
	private String answer;

	public FormLine(int questionID, String answer) {
		this.questionID = questionID;
		this.answer = answer;
	}

	public int getQuestionID() {
		return questionID;
	}

	public String getAnswer() {
		return answer;
	}
}
