package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.Align;
import com.obvovan.ptouch.sdk.PrinterInfo.Halftone;
import com.obvovan.ptouch.sdk.PrinterInfo.Margin;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Orientation;
import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;
import com.obvovan.ptouch.sdk.PrinterInfo.PjFeedMode;
import com.obvovan.ptouch.sdk.PrinterInfo.PrintMode;
import com.obvovan.ptouch.sdk.PrinterInfo.VAlign;

/**
 * The printer settings in force. They are static: every Communication makes a new Parameter when
 * a job starts, and all of them read and write the same values, which Printer.setPrinterInfo sets.
 */
class Parameter {

	static Model mPrinter = Model.QL_580N;
	static String mIpAddress = "";
	static String mMacAddress = "";
	/**
	 * The paired device that last took a job, tried first by the next one.
	 */
	static String mMacAddressBySDK = "";
	static PaperSize mPaperSize = PaperSize.A4;
	static Orientation mOrientation = Orientation.PORTRAIT;
	static PrintMode mPrintMode = PrintMode.ORIGINAL;
	static Halftone mHalftone = Halftone.THRESHOLD;
	static Align mAlign = Align.LEFT;
	static VAlign mVAlign = VAlign.TOP;
	static Margin mMargin = new Margin();
	static int mNumberOfCopies = 1;
	/**
	 * Bytes written to the printer at a time.
	 */
	static int mWriteSizeMax = 4096;

	// PJ
	static boolean mMode9;
	static int mPjDensity = 5;
	static boolean mPjCarbon;
	static PjFeedMode mPjFeedMode = PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
	static int mCustomFeed;
	static int mCustomPaperWidth;
	static int mCustomPaperLength;

	// QL
	static int mImageAreaWidth;
	static int mImageAreaLength;
	static int mHeadPinNum;
	static int mPinOffsetLeft;
	static int mLabelWidth;
	static int mLabelLength;
	static byte mLabelType;
	static boolean mIsAutoCut;
	static boolean mIsEndCut;

	// RJ, TD
	static int mRjDensity;
	static boolean mRotate180;
	static boolean mPeelMode;

	Model getModel() {
		return mPrinter;
	}

	int getNumberOfCopies() {
		return mNumberOfCopies;
	}

	Halftone getHalftone() {
		return mHalftone;
	}

	String getIpAddress() {
		return mIpAddress;
	}

	void setIpAddress(String ipAddress) {
		mIpAddress = ipAddress;
	}

	String getMacAddress() {
		return mMacAddress;
	}

	String getMacAddressBySDK() {
		return mMacAddressBySDK;
	}

	void setMacAddressBySDK(String macAddress) {
		mMacAddressBySDK = macAddress;
	}

	boolean isPeelMode() {
		return mPeelMode;
	}

	void setMode9(boolean mode9) {
		mMode9 = mode9;
	}

	void setPaperSize(PaperSize paperSize) {
		mPaperSize = paperSize;
	}
}
