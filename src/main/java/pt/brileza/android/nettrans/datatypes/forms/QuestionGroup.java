/*
 * A titled group of questions with notes and an id; its question list is attached after
 * construction through setQuestions.
 */
package pt.brileza.android.nettrans.datatypes.forms;

import java.util.ArrayList;

public class QuestionGroup {

	private int salesupID;
	private String title, notes;
	/**
	 * Stays null until setQuestions is called, because the constructor does not create it.
	 * getQuestions returns the stored list itself.
	 */
	private ArrayList<Question> questions;

	public QuestionGroup(int salesupID, String title, String notes) {
		this.salesupID = salesupID;
		this.title = title;
		this.notes = notes;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public String getTitle() {
		return title;
	}

	public String getNotes() {
		return notes;
	}

	public void setQuestions(ArrayList<Question> questions){
		this.questions = questions;
	}

	public ArrayList<Question> getQuestions() {
		return questions;
	}

}
