/*
 * A serializable value that pairs a form type's code and name with an id. toString joins code and
 * name, so code "A1" with name "Visit" prints as "A1 - Visit".
 */
package pt.brileza.android.nettrans.datatypes.forms;

import java.io.Serializable;

public class FormType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private int salesupID;

	public FormType(String code, String name, int salesupID) {
		this.code = code;
		this.name = name;
		this.salesupID = salesupID;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getSalesupID() {
		return salesupID;
	}

	@Override
	public String toString() {
		return code + " - " + name;
	}
}
