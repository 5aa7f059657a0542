/*
 * Stand-in for a printer found by the network printer finder (see DeviceFinder). Only the calls
 * the printer SDK's ComNet makes.
 */
package jp.co.brother.adev.devicefinder.lib;

public class DevSet {

	private final String mIp;

	public DevSet(String ip) {
		mIp = ip;
	}

	public String getIp() {
		return mIp;
	}
}
