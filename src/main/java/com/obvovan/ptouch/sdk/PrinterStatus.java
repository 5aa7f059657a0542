package com.obvovan.ptouch.sdk;

/**
 * The outcome of a print job.
 */
public class PrinterStatus {

	public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
}
