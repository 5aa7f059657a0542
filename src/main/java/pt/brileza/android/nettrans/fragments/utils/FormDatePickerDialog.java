/*
 * Declares a dialog fragment with no members of its own.
 */
package pt.brileza.android.nettrans.fragments.utils;

import android.support.v4.app.DialogFragment;

public class FormDatePickerDialog extends DialogFragment
{
}
