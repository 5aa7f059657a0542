/*
 * Shows a two-button alert dialog built from values stored in the fragment's arguments Bundle.
 * newInstance packs those values, and onCreateDialog reads them back when the framework creates
 * the dialog. The message comes either from a resource id or from a literal string, and the string
 * takes precedence when it is present. The buttons do more than dismiss only for
 * TYPE_CONFIRM_PERMISSIONS: positive opens this app's system details page and finishes the host
 * activity, while negative only finishes it.
 */
package pt.brileza.android.nettrans.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

public class DialogTwoButtons extends DialogFragment {

    /**
     * Type value that turns on the settings-and-finish behaviour; with any other value, both
     * buttons only dismiss the dialog.
     */
    public static final int TYPE_CONFIRM_PERMISSIONS = 99;

    /**
     * Values go into the arguments Bundle rather than into fields, so they are still there when
     * the framework recreates the fragment.
     */
    public static DialogTwoButtons newInstance(int type, int title, int message, int possiblePosButton, int possibleNegButton) {
        DialogTwoButtons frag = new DialogTwoButtons();
        Bundle args = new Bundle();

        args.putInt("type", type);
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("buttonPos", possiblePosButton);
        args.putInt("buttonNeg", possibleNegButton);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Leaves "message" unset; onCreateDialog then finds messageStr non-null and never resolves a
     * message resource.
     */
    public static DialogTwoButtons newInstance(int type, int title, String message, int possiblePosButton, int possibleNegButton) {
        DialogTwoButtons frag = new DialogTwoButtons();
        Bundle args = new Bundle();

        args.putInt("type", type);
        args.putInt("title", title);
        args.putInt("buttonPos", possiblePosButton);
        args.putInt("buttonNeg", possibleNegButton);
        args.putString("messageStr", message);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the anonymous click listeners below can capture it.
        final int type = getArguments().getInt("type");
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        String messageStr = getArguments().getString("messageStr");
        int buttonPos = getArguments().getInt("buttonPos");
        int buttonNeg = getArguments().getInt("buttonNeg");
        String messageText;

        // The int-message overload never stores "messageStr", so it reads back as null and the
        // message id is resolved through getString(int).
        if(messageStr == null){
            messageText = getString(message);
        }else{
            messageText = messageStr;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(messageText)
                .setPositiveButton(buttonPos, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        if (type == TYPE_CONFIRM_PERMISSIONS) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" Uri carrying this app's own package name makes the
                            // settings action open this app's details page.
                            i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            // NO_HISTORY keeps the settings screen out of the back stack once the
                            // user leaves it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(i);
                            // The host activity is closed right after settings is launched.
                            getActivity().finish();
                        }
                    }
                })
                .setNegativeButton(buttonNeg, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        if (type == TYPE_CONFIRM_PERMISSIONS) {
                            // Declining also closes the host activity, the same as accepting, but
                            // without opening settings.
                            getActivity().finish();
                        }
                    }
                });

        return alertDialogBuilder.create();
    }
}
