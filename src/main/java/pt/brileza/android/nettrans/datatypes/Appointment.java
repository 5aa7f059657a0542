/*
 * Holds one appointment's fields; the constructor sets them once and they are read through
 * getters, with no setters.
 */
package pt.brileza.android.nettrans.datatypes;

/*
 * Representa os dados de um compromisso (evento)
 */
public class Appointment {
	private int classID;
	private String date;
	private String name;
	private int id;
	private String hour;
	private String type;
	private String nextType;
	private String extraField;
	
	/**
	 * Arguments are taken by position, so callers must pass classID, date, name, id, hour, type,
	 * nextType and extraField in that order; date and hour are stored as given strings.
	 */
	public Appointment(int classID, String date, String name, int id, String hour, 
			String type, String nextType, String extraField) {
		super();
		
		this.classID = classID;
		this.hour = hour;
		this.name = name;
		this.id = id;
		this.date = date;
		this.type = type;
		this.nextType = nextType;
		this.extraField = extraField;
	}

	public String getHour() {
		return hour;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public String getNextType() {
		return nextType;
	}

	public int getClassID() {
		return classID;
	}

	public String getExtraField() {
		return extraField;
	}
}
