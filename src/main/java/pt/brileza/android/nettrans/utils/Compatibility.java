/*
 * Calls framework methods through reflection, so callers run on platform versions where those
 * methods may be missing. Each helper looks the method up by name on the framework class and
 * invokes it on the given object. If the lookup or the call throws, the exception is swallowed.
 * invalidateOptionsMenu reports this as a boolean result, and the other three helpers log an error
 * through the app's Log.
 */
package pt.brileza.android.nettrans.utils;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class Compatibility {
    private static String TAG = "Compatibility";

    /**
     * Returns true only if both the lookup and the call succeed; otherwise it returns false, so
     * the caller can fall back to another path.
     */
    public static boolean invalidateOptionsMenu(Activity activity){
        try{
            Method method = Activity.class.getMethod("invalidateOptionsMenu");
            method.invoke(activity, null);
            return true;
        }catch (Exception ex){
            return false;
        }
    }

    public static void setFinishOnTouchOutside(FragmentActivity activity, boolean enabled){
        try{
            Method method = FragmentActivity.class.getMethod("setFinishOnTouchOutside", boolean.class);
            method.invoke(activity, enabled);
        }catch (Exception ex){

            // Passing null as the exception makes Log.e write only this message line, without a
            // stack trace.
            Log.e(TAG, "Method not found: setFinishOnTouchOutside.", null);
        }
    }

    public static void webViewOnPause(WebView webView){
        try {
            Method method = WebView.class.getMethod("onPause");
            method.invoke(webView);
        } catch (Exception ex) {
            Log.e(TAG, "Method not found: WebView.onPause.", null);
        }
    }

    public static void webViewOnResume(WebView webView){
        try {
            Method method = WebView.class.getMethod("onResume");
            method.invoke(webView);
        } catch (Exception ex) {
            Log.e(TAG, "Method not found: WebView.onResume.", null);
        }
    }
}
