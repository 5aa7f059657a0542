/*
 * Interprets the status reply already stored in the inherited mStatus buffer for the TD_2020,
 * TD_2120N and TD_2130N models. checkStatus switches on byte 18 and, for some values, calls
 * checkPrinter to verify the reply's header and model bytes against mModelName, or checkError to
 * map error bytes 8 and 9 to an ErrorCode. Most branches store their result in the inherited
 * mError. Both battery-level overrides ignore their arguments and read byte 6 of the buffer, so
 * status must be read first.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.InputStream;
import java.io.OutputStream;

public class TdStatus extends Status {

	@Override
	public int getBatteryLevel(InputStream inputStream, OutputStream outputStream) {
		// The streams are not used; the value comes from whatever reply was last stored in
		// mStatus.
		return mStatus[6];
	}

	@Override
	public int getBatteryLevel(UsbDeviceConnection usbDevConnection, UsbEndpoint usbEpIn, UsbEndpoint usbEpOut) {
		return mStatus[6];
	}

	private PrinterInfo.ErrorCode checkError() {

		// Byte 8 is checked before byte 9, so byte 8 = 0x02 with byte 9 = 0x10 reports paper empty
		// rather than cover open.
		if (mStatus[8] == 0x02)
		{			
			return PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
		}
		else  {						
			switch (mStatus[9]) {
			// Bytes are signed, so 0x80 as an int is 128 and could never match; the cast makes the
			// case -128.
			case (byte) 0x80:
				return PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
			case 0x10:
				return PrinterInfo.ErrorCode.ERROR_COVER_OPEN;
			case 0x40:
				return PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
			// Both 0x04 and any unlisted value map to the same communication error.
			case 0x04:
				return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			default:
				return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}
	}

	private PrinterInfo.ErrorCode checkPrinter() {

		PrinterInfo.ErrorCode tempError = PrinterInfo.ErrorCode.ERROR_NONE;

		// If any of bytes 0 to 2 differ, the reply is reported as no printer found and the model
		// bytes are never examined.
		if (mStatus[0] == (byte) 0x80
				&& mStatus[1] == 0x20
				&& mStatus[2] == 0x42) {

			// Each supported model expects its own pair in bytes 3 and 4; any other model value is
			// rejected as not the same model.
			switch (mModelName) {
			case TD_2020:
				if (mStatus[3] == 0x35 && mStatus[4] == 0x33) {
					break;
				}
				tempError = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				break;
				
			case TD_2120N:
				if (mStatus[3] == 0x35 && mStatus[4] == 0x35) {
					break;
				}
				tempError = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				break;		
				
			case TD_2130N:
				if (mStatus[3] == 0x35 && mStatus[4] == 0x36) {
					break;
				}
				tempError = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				break;
				
			default:
				tempError = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
			}
		}
		else {
			tempError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;					
		}
		return tempError;
	}

	@Override
	public ProcessStatus checkStatus() {
		
		// Byte 18 selects the kind of reply; 0x00 runs the model check and 0x02 decodes the error
		// bytes.
		switch(mStatus[18]) {

			case 0x00:
			    
				mError = checkPrinter();
			
				if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
					return ProcessStatus.PROCESS_ERROR_OCCURED;
				}
				else {
					return ProcessStatus.PROCESS_REPLY_OK;
				}	
				
			
			// mError is left unchanged here, so it keeps whatever value it held before.
			case 0x01:
				return ProcessStatus.PROCESS_PRINT_COMPLETE;

			case 0x02:

			mError = checkError();
			return ProcessStatus.PROCESS_ERROR_OCCURED;
				

			case 0x05:

				// Print waiting
				if (mStatus[22] == 0x03) {
					mError = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
					return ProcessStatus.PROCESS_COOLING_START;
				}
				else if (mStatus[22] == 0x04) {

					mError = PrinterInfo.ErrorCode.ERROR_NONE;
					return ProcessStatus.PROCESS_COOLING_END;
				}			
				else if (mStatus[22] == 0x05) {					
					
					// Peel off the labels
					mError = PrinterInfo.ErrorCode.ERROR_NONE;
					return ProcessStatus.PROCESS_WAIT_PEEL;
				}
				else {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					return ProcessStatus.PROCESS_ERROR_OCCURED;
				}

			case 0x06:

				// Byte 19 distinguishes the edit reply (0x00) from the normal reply (0x01).
				if (mStatus[19] == 0x00) {
					return ProcessStatus.PROCESS_REPLY_EDIT;
				}
				else if (mStatus[19] == 0x01) {		
					return ProcessStatus.PROCESS_REPLY_NORMAL;
				}
				else {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					return ProcessStatus.PROCESS_ERROR_OCCURED;
				}	
			
			default :
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return ProcessStatus.PROCESS_ERROR_OCCURED;
		}		
	}
}
