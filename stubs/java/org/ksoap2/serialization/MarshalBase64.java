// Stand-in for ksoap2's org.ksoap2.serialization.MarshalBase64: lets an envelope write byte[] values
// as base64 text (xsd:base64Binary).
package org.ksoap2.serialization;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.w3.org/2001/XMLSchema", "base64Binary", byte[].class);
	}
}
