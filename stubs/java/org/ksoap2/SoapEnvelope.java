// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: writes a SOAP 1.1 envelope around bodyOut and reads a
// reply's Body into bodyIn (a SoapFault for a Fault). Only the members the app uses, plus what the
// transport stand-in needs.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {

	/** SOAP 1.1, the only version written. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	public String encodingStyle;

	public SoapEnvelope(int version) {
	}

	/** The whole request envelope as text. */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append('"');
		if (encodingStyle != null) {
			sb.append(" soap:encodingStyle=\"").append(escape(encodingStyle)).append('"');
		}
		sb.append("><soap:Body>");
		writeBody(sb);
		return sb.append("</soap:Body></soap:Envelope>").toString();
	}

	protected void writeBody(StringBuilder sb) {
	}

	/** Reads a reply envelope; its Body's first element goes to bodyIn. */
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply", e);
		}
		Element body = firstChild(root, "Body");
		Element first = body == null ? null : firstChild(body, null);
		if (first == null) {
			throw new IOException("SOAP reply without a Body element");
		}
		if (ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
			Element code = firstChild(first, "faultcode");
			Element text = firstChild(first, "faultstring");
			bodyIn = new SoapFault(code == null ? null : code.getTextContent(), text == null ? null : text.getTextContent());
		} else {
			bodyIn = parseBody(first);
		}
	}

	protected Object parseBody(Element element) {
		return element.getTextContent();
	}

	/** The first child element, of the given local name if it is not null. */
	protected static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	protected static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
