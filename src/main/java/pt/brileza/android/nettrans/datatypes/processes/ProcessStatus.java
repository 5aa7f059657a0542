/*
 * A process status made of an id, a code, a display name, a type id, a finished flag and a
 * background colour int; toString returns the name.
 */
package pt.brileza.android.nettrans.datatypes.processes;

public class ProcessStatus {

	/**
	 * backgroundColor is changed only by setBackgroundColor, so it stays 0 until then. code,
	 * typeID and finished have no setters, so whichever constructor ran fixes them.
	 */
	private int salesupID, typeID, backgroundColor;
	private String code, name;
	private boolean finished;

	public ProcessStatus() {
	}

	public ProcessStatus(int salesupID, String code, String name, int typeID, boolean finished) {
		this.salesupID = salesupID;
		this.code = code;
		this.name = name;
		this.typeID = typeID;
		this.finished = finished;
	}

	public int getSalesupID() {
		return salesupID;
	}

	public void setSalesupID(int salesupID) {
		this.salesupID = salesupID;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTypeID() {
		return typeID;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public String toString() {
		return name;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
