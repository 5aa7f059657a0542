package pt.brileza.android.nettrans.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.brileza.android.nettrans.activities.R;

/**
 * <p/>
 * General purpose utilities for the app
 */
public class Utils {
	private static final String TAG = "Utils";

	/**
	 * Method that returns the month string given the month value.
	 *
	 * @param context	Current context
	 * @param month	Month value
	 */
	public static String getMonthByNumber(Context context, int month){
		switch(month){
			case 1:
				return context.getString(R.string.jan);
			case 2:
				return context.getString(R.string.feb);
			case 3:
				return context.getString(R.string.mar);
			case 4:
				return context.getString(R.string.apr);
			case 5:
				return context.getString(R.string.may);
			case 6:
				return context.getString(R.string.jun);
			case 7:
				return context.getString(R.string.jul);
			case 8:
				return context.getString(R.string.aug);
			case 9:
				return context.getString(R.string.sep);
			case 10:
				return context.getString(R.string.oct);
			case 11:
				return context.getString(R.string.nov);
			case 12:
				return context.getString(R.string.dec);

			default:
				return "" + month;
		}
	}

	/**
	 * Method that validates if a date is valid
	 *
	 * @param inDate	inserted date
	 */
	public static boolean isValidDate(String inDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = dateFormat.parse(inDate);
		} catch(Exception e) {
			Log.e(TAG,"The inserted date is not valid: " + inDate,e);
			return false;
		}

		if(!dateFormat.format(date).equals(inDate)) {
			Log.e(TAG,"The inserted date is not valid: " + inDate,null);
			return false;
		}

		return true;
	}

	/**
	 * Method that validates if a hour is valid
	 *
	 * @param inHour	inserted hour
	 */
	public static boolean isValidHour(String inHour) {
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
		Date date;
		try {
			date = hourFormat.parse(inHour);
		} catch(Exception e) {
			Log.e(TAG,"The inserted hour is not valid: " + inHour,e);
			return false;
		}

		if(!hourFormat.format(date).equals(inHour)) {
			Log.e(TAG,"The inserted hour is not valid: " + inHour,null);
			return false;
		}

		return true;
	}

	/**
	 * Method that normalizes a given string.
	 * Method returns the normalized string.
	 *
	 * @param inString    String that is going to be normalized
	 */
	public static String normalizeString(String inString) {
		return Normalizer.normalize(inString, Normalizer.Form.NFD)
				.replaceAll("[^\\p{ASCII}]", "").toLowerCase();
	}

	/**
	 * Method that normalizes a given string maintaining the case.
	 * Method returns the normalized string.
	 *
	 * @param inString    String that is going to be normalized
	 */
	public static String normalizeStringMaintainCase(String inString) {
		return Normalizer.normalize(inString, Normalizer.Form.NFD)
				.replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Method that normalizes the string to the XML format.
	 * Method returns the normalized string.
	 *
	 * @param inString    String that is going to be normalized
	 */
	public static String normalizeXML(String inString) {
		if(inString == null) return inString;
		return inString.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "''");
	}

	/**
	 * Method that normalizes the XML format to the string.
	 * Method returns the normalized string.
	 *
	 * @param inString    String that is going to be normalized
	 */
	public static String normalizeToXML(String inString) {
		if(inString == null) return inString;
		return inString.replace("&amp;", "&")
				.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"");
	}


    /**
     * Method that returns the current date.
     * Method returns the current date according to the timezone.
     *
     * @return Current date
     */
    public static String getCurrentDate(){
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        String day = cal.get(Calendar.DAY_OF_MONTH) + "";
        String monthStr = (month + 1) + "";

        return year + "-" + ((monthStr.length() == 1)? "0" + monthStr:monthStr) + "-" + ((day.length() == 1)? "0" + day : day);
    }

	/**
	 * Method that checks if the current date is between two given dates.
	 *
	 * @param initDate	init date of the interval
	 * @param endDate	end date of the interval
	 *
	 * @return true if current date is between two given dates
	 */
	public static boolean isBetweenDates(String initDate, String endDate) {

		// Get current date
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date today = cal.getTime();

		// Treat date
		try {

			// Change today to date, so the whole end day is inside the interval
			today = simpleDateFormat.parse(simpleDateFormat.format(today));

			// Change from string to date
			Date tmpInitDate = simpleDateFormat.parse(initDate);
			Date tmpEndDate = simpleDateFormat.parse(endDate);

			// Compare date
			if (!today.before(tmpInitDate) && !today.after(tmpEndDate))
				return true;
			else
				return false;

		} catch (ParseException e) {
			// Error parsing dates
			Log.e(TAG,"Error parsing dates...",e);
			return false;
		}
	}

	/**
	 * Method that converts a given double at the global calculus format.
	 *
	 * @param amount	double that is going to be formated
	 */
	public static double convertToCalcFormat(double amount){
		VendorConfigurations configs = VendorConfigurations.getInstance();
		BigDecimal calcFormat = BigDecimal.valueOf(amount);
		calcFormat = calcFormat.setScale(configs.getCalcDecimal(), RoundingMode.HALF_UP);

		return calcFormat.doubleValue();
	}

	/**
	 * Method that converts a given double at the global UP format.
	 *
	 * @param amount	double that is going to be formated
	 */
	public static String convertToUPFormat(double amount){
		VendorConfigurations configs = VendorConfigurations.getInstance();
		DecimalFormat formatter = new DecimalFormat(configs.getUpFormat());

		// Format the amount
		return formatter.format(amount).replace(",", ".");
	}

	/**
	 * Method that converts a given double at the global Amount format.
	 *
	 * @param amount	double that is going to be formated
	 */
	public static double convertToAmtFormat(double amount){
		VendorConfigurations configs = VendorConfigurations.getInstance();
		DecimalFormat formatter = new DecimalFormat(configs.getAmtFormat());

		// Format the amount
		return Double.parseDouble(formatter.format(amount).replace(",", "."));
	}

	/**
	 * Method that delete old myTeam's information.
	 */
	public static void deleteOldData() {

		// Get path
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myTeam";

		// Get folder
		File folder = new File(path);

		// If it doesn't exist then just return
		if (!folder.exists()) {
			return;
		}

		// If it's a folder then delete its files
		if (folder.isDirectory()) {
			// Get all files from directory
			File[] files = folder.listFiles();

			// null when the folder cannot be listed
			if (files != null) {
				for (File tempFile : files) {
					tempFile.delete();
				}
			}
		}

		// Delete the folder
		folder.delete();
	}

	/**
	 *
	 * Encodes a string
	 *
	 * @param inString The string to encode
	 * @return The encoded string
	 */
	public static String betterEncode(String inString) {

		// Declare vars
		String xorString = "";
		byte[] bytes = inString.getBytes();
		byte[] key = "YOUR_ENCODE_KEY".getBytes();
		String[] xorDigits = new String[bytes.length];
		int xorResult;

		// Encode the string
		for (int i = 0; i < bytes.length; i++) {
			// Calculate xor with the last byte of the key
			xorResult = bytes[i] ^ key[key.length - 1];

			// Stringify and append number
			xorDigits[i] = String.format(Locale.getDefault(), "%03d", xorResult);
		}

		// Join the digits
		for (int i = 0; i < bytes.length; i++) {
			xorString += xorDigits[i];
		}

		return xorString;
	}

	/**
	 * Method that compares a given date with current date
	 *
	 * @param inDate	Given date to compare
	 *
	 * @return -1 if the given date is before current, 1 if the given date is after current, 0 if is equal and -5 on error
	 */
	public static int compareDateWithToday(String inDate) {

		// Check null date
		if (inDate == null) {
			return -5;
		}

		// Get current date
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date today = cal.getTime();

		// Treat date
		try {

			// Change today to date
			today = simpleDateFormat.parse(simpleDateFormat.format(today));

			// Change from string to date
			Date tmpInitDate = simpleDateFormat.parse(inDate);

			// Compare date
			if (tmpInitDate.before(today))
				return -1;
			else if (tmpInitDate.equals(today))
				return 0;
			else
				return 1;

		} catch (ParseException e) {
			// Error parsing dates
			Log.e(TAG,"Error parsing dates...",e);
			return -5;
		}
	}

}
