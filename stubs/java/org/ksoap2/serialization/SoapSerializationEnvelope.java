// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes a SoapObject request
// (String, byte[] and KvmSerializable properties) and reads the reply into SoapObjects the way ksoap2
// reads untyped elements: text-only gives its text, an empty element or one with children gives a
// SoapObject named anyType.
package org.ksoap2.serialization;

import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Writes the method element as .NET ASMX services read it: in its namespace by default. */
	public boolean dotNet;

	/** Class to {namespace, type name}, written as the element's xsi:type. */
	private final Map<Class, String[]> mappings = new HashMap<Class, String[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class clazz) {
		mappings.put(clazz, new String[] { namespace, name });
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		SoapObject rpc = (SoapObject) bodyOut;
		String tag = dotNet ? rpc.name : "n0:" + rpc.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(rpc.namespace)).append("\">");
		for (PropertyInfo info : rpc.properties) {
			writeElement(sb, info.name, info.getValue());
		}
		sb.append("</").append(tag).append('>');
	}

	private void writeElement(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name);
		if (value == null) {
			sb.append(" xsi:nil=\"true\" />");
			return;
		}
		String[] type = mappings.get(value.getClass());
		if (type != null) {
			sb.append(" xsi:type=\"t:").append(type[1]).append("\" xmlns:t=\"").append(escape(type[0])).append('"');
		}
		sb.append('>');
		if (value instanceof KvmSerializable) {
			KvmSerializable kvm = (KvmSerializable) value;
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				kvm.getPropertyInfo(i, null, info);
				writeElement(sb, info.name, kvm.getProperty(i));
			}
		} else if (value instanceof byte[]) {
			if (type == null) {
				throw new RuntimeException("Cannot serialize byte[]: MarshalBase64 is not registered");
			}
			sb.append(Base64.encode((byte[]) value));
		} else {
			sb.append(escape(value.toString()));
		}
		sb.append("</").append(name).append('>');
	}

	@Override
	protected Object parseBody(Element element) {
		return read(element, element.getLocalName());
	}

	private static Object read(Element element, String name) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), name);
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				object.addProperty(n.getLocalName(), read((Element) n, "anyType"));
			}
		}
		String text = element.getTextContent();
		return object.getPropertyCount() == 0 && text.length() > 0 ? text : object;
	}
}
