package com.obvovan.ptouch.sdk;

/**
 * Print settings handed to Printer.setPrinterInfo, and the value types the SDK shares.
 * A new object holds the settings in force (Parameter).
 */
public class PrinterInfo {

	public enum ErrorCode {
		ERROR_NONE,
		ERROR_NOT_SAME_MODEL,
		ERROR_BROTHER_PRINTER_NOT_FOUND,
		ERROR_PAPER_EMPTY,
		ERROR_BATTERY_EMPTY,
		ERROR_COMMUNICATION_ERROR,
		ERROR_OVERHEAT,
		ERROR_PAPER_JAM,
		ERROR_HIGH_VOLTAGE_ADAPTER,
		ERROR_CHANGE_CASSETTE,
		ERROR_FEED_OR_CASSETTE_EMPTY,
		ERROR_SYSTEM_ERROR,
		ERROR_NO_CASSETTE,
		ERROR_WRONG_CASSETTE_DIRECT,
		ERROR_CREATE_SOCKET_FAILED,
		ERROR_CONNECT_SOCKET_FAILED,
		ERROR_GET_OUTPUT_STREAM_FAILED,
		ERROR_GET_INPUT_STREAM_FAILED,
		ERROR_CLOSE_SOCKET_FAILED,
		ERROR_OUT_OF_MEMORY,
		ERROR_SET_OVER_MARGIN,
		ERROR_NO_SD_CARD,
		ERROR_FILE_NOT_SUPPORTED,
		ERROR_CANCEL,
		ERROR_WRONG_CUSTOM_INFO,
		ERROR_NO_ADDRESS,
		ERROR_NOT_MATCH_ADDRESS,
		ERROR_WRONG_LABEL,
		ERROR_COVER_OPEN,
		ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL,
		ERROR_TEMPLATE_NOT_TRANS_MODEL,
	}

	/**
	 * Template builds the model name the printer reports from toString(), so it is not overridden.
	 */
	public enum Model {
		QL_580N, QL_710W, QL_720NW,
		PJ_520, PJ_522, PJ_523, PJ_560, PJ_562, PJ_563, PJ_622, PJ_623, PJ_662, PJ_663,
		RJ_4030, RJ_4040,
		TD_2020, TD_2120N, TD_2130N,
		MW_140BT, MW_145BT, MW_260,
	}

	public enum Msg {
		MESSAGE_START_COMMUNICATION,
		MESSAGE_START_CONNECT,
		MESSAGE_END_CONNECTED,
		MESSAGE_START_CREATE_DATA,
		MESSAGE_END_CREATE_DATA,
		MESSAGE_START_SEND_DATA,
		MESSAGE_END_SEND_DATA,
		MESSAGE_START_SEND_STATUS_REQUEST,
		MESSAGE_END_SEND_STATUS_REQUEST,
		MESSAGE_START_READ_PRINTER_STATUS,
		MESSAGE_END_READ_PRINTER_STATUS,
		MESSAGE_START_COOLING,
		MESSAGE_END_COOLING,
		MESSAGE_WAIT_PEEL,
		MESSAGE_PAPER_EMPTY,
		MESSAGE_PRINT_COMPLETE,
		MESSAGE_PRINT_ERROR,
		MESSAGE_START_SOCKET_CLOSE,
		MESSAGE_END_SOCKET_CLOSE,
		MESSAGE_START_SEND_TEMPLATE,
		MESSAGE_END_SEND_TEMPLATE,
	}

	/**
	 * CUSTOM takes its size from Paper.setWidth/setHeight.
	 */
	public enum PaperSize {
		LETTER, A4, LEGAL, CUSTOM,
	}

	public enum Orientation {
		PORTRAIT, LANDSCAPE,
	}

	/**
	 * ORIGINAL prints the image at its own size, FIT_TO_PAGE scales it to the paper.
	 */
	public enum PrintMode {
		ORIGINAL, FIT_TO_PAGE,
	}

	public enum Halftone {
		THRESHOLD, PATTERNDITHER, ERRORDIFFUSION,
	}

	public enum Align {
		LEFT, CENTER, RIGHT,
	}

	public enum VAlign {
		TOP, MIDDLE, BOTTOM,
	}

	public enum PjFeedMode {
		PJ_FEED_MODE_FREE, PJ_FEED_MODE_FIXEDPAGE, PJ_FEED_MODE_ENDOFPAGE, PJ_FEED_MODE_ENDOFPAGERETRACT,
	}

	/**
	 * Margins in dots.
	 */
	public static class Margin {
		public int top;
		public int left;
	}

	public Model printerModel = Parameter.mPrinter;
	/**
	 * An IP address sends the job over the network; without one it goes over Bluetooth, where a
	 * MAC address picks the paired device.
	 */
	public String ipAddress = Parameter.mIpAddress;
	public String macAddress = Parameter.mMacAddress;
	public PaperSize paperSize = Parameter.mPaperSize;
	public Orientation orientation = Parameter.mOrientation;
	public int numberOfCopies = Parameter.mNumberOfCopies;
	public PrintMode printMode = Parameter.mPrintMode;
	public int pjDensity = Parameter.mPjDensity;
}
