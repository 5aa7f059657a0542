// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo: name, type and value of one property.
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class STRING_CLASS = String.class;

	public String name;
	public Object type;
	private Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
