package pt.brileza.android.nettrans.devicemanager;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helpers over system services, each looked up through the caller's Context.
 */
public class OSManager {
	
	/**
	 * Verify if the Android device is connected to a network. If it finds a connection then it confirms if the connection is valid. 
	 * @param ctx the context of the caller.
	 * @return true if it's connected to a network.
	 */
	public static boolean isConnected(Context ctx) {
		final ConnectivityManager conMgr =  (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A missing active network and an active but unconnected one both give false.
		if(conMgr.getActiveNetworkInfo() == null) {
			return false;
		}
		else {
			if(conMgr.getActiveNetworkInfo().isConnected()) {
				return true;
			}
		}
		
		return false;
	}
	
 
	/**
	 * Hide the keyboard based on the window token.
	 * @param ctx the context of the caller.
	 * @param windowToken the token of the focused view
	 * @return true if the Soft input was hidden.
	 */
	public static boolean hideKeyboard(Context ctx, IBinder windowToken) {
	    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Flags 0 asks for no special hide behaviour. The result comes straight from the input
	    // method manager.
	    return imm.hideSoftInputFromWindow(windowToken, 0);
	}
	

	/**
	 * Return if the GPS or the network providers are enabled.
	 * @param ctx the context of the caller.
	 * @return true if GPS or network is enabled.
	 */
	public static boolean isGPSorNetworkEnabled(Context ctx) {
		boolean gpsEnabled;
		boolean networkEnabled;
		
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are always queried, and either one being enabled is enough.
		gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return gpsEnabled || networkEnabled;
	}
}
