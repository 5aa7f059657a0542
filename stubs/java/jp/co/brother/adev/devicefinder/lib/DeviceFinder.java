/*
 * Stand-in for the network printer finder (SNMP queries and discovery) that the printer SDK's
 * ComNet calls. Only the calls made there. No printer answers here: every value read is empty and
 * discovery finds no device.
 */
package jp.co.brother.adev.devicefinder.lib;

import java.util.Vector;

public class DeviceFinder {

	/**
	 * The value of the SNMP object oid on the printer at ipAddress; "" when nothing answers.
	 */
	public String getMibValue(String ipAddress, String oid) {
		return "";
	}

	/**
	 * The printers on the network with the given MAC address.
	 */
	public Vector<DevSet> discoverDeviceMacAddress(String macAddress) {
		return new Vector<DevSet>();
	}
}
