/*
 * Holds six string fields that the ksoap2 serializer reads and writes by index, so that they are
 * sent as the Access object in a SOAP call. getPropertyCount, getPropertyInfo, getProperty and
 * setProperty all use the same order from 0 to 5, and that order links each field to its XML
 * element name. For example, index 5 is the store field and the element StoreCode.
 */
package pt.brileza.android.nettrans.webservices;

import android.util.Log;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Used to serialize the Access object to access all web methods. Note that will
 * be transformed in XML.
 * 
 * @see KvmSerializable
 */
public class AccessObject implements KvmSerializable {

	// Properties
	private String operatorCode;
	private String operatorPassword;
	private String serviceKey;
	private String accessKey;
	private String license;
	private String store;

	@Override
	public Object getProperty(int index) {
		// An index outside 0 to 5 returns null.
		switch (index) {

		case 0:
			return this.operatorCode;

		case 1:
			return this.operatorPassword;

		case 2:
			return this.serviceKey;

		case 3:
			return this.accessKey;
			
		case 4:
			return this.license;
			
		case 5:
			return this.store;

		default:
			return null;

		}
	}

	@Override
	public int getPropertyCount() {
		// This count must equal the number of cases, so a new field needs a case in all three
		// switches.
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		// The name set here becomes the element name in the envelope. An unknown index leaves info
		// unchanged.
		switch (index) {

		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "OperatorCode";
			break;

		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "OperatorPassword";
			break;

		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ServiceKey";
			break;

		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AccessKey";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "License";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "StoreCode";
			break;

		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Each field stores the value's toString() text. An index outside 0 to 5 changes nothing.
		switch (index) {

		case 0:
			if (value == null) {
				Log.v("AccessObject", "Why is value null?");
			}
			this.operatorCode = value.toString();
			break;

		case 1:
			this.operatorPassword = value.toString();
			break;

		case 2:
			this.serviceKey = value.toString();
			break;

		case 3:
			this.accessKey = value.toString();
			break;
		case 4:
			this.license = value.toString();
			break;
		case 5:
			this.store = value.toString();
			break;

		}
	}

}
