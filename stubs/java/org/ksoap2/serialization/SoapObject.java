// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject: an element with named properties, printed
// the way ksoap2 prints it, name{child=value; child2=value; }.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps properties in insertion order in a list that SoapSerializationEnvelope reads directly,
 * along with name and namespace, to write the request element.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.setName(name);
		info.setValue(value);
		info.setType(value == null ? PropertyInfo.STRING_CLASS : value.getClass());
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.add(info);
		return this;
	}

	/** Throws IndexOutOfBoundsException past the last property. */
	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public int getPropertyCount() {
		return properties.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties) {
			sb.append(info.name).append('=').append(info.getValue()).append("; ");
		}
		return sb.append('}').toString();
	}
}
