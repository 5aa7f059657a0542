// Stand-in for kobjects' org.kobjects.base64.Base64 (shipped with ksoap2): only the members the app and
// the ksoap2 stand-in call, written on android.util.Base64.
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
