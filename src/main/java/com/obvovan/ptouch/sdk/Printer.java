package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;

import java.io.File;

/**
 * Prints on the printer the settings point to: over the network when an IP address is set,
 * otherwise over Bluetooth to a paired printer. Each print call waits for its job to end.
 */
public class Printer {

	/**
	 * Where a page or image is rendered before it becomes print data.
	 */
	public static String byteFilePath = new File(System.getProperty("java.io.tmpdir"),
			"ptouch_page.bin").getPath();

	private BluetoothAdapter mBluetoothAdapter;

	public void setBluetooth(BluetoothAdapter bluetoothAdapter) {
		mBluetoothAdapter = bluetoothAdapter;
	}

	public PrinterInfo getPrinterInfo() {
		return new PrinterInfo();
	}

	public void setPrinterInfo(PrinterInfo printerInfo) {
		Parameter.mPrinter = printerInfo.printerModel;
		Parameter.mIpAddress = printerInfo.ipAddress;
		Parameter.mMacAddress = printerInfo.macAddress;
		Parameter.mPaperSize = printerInfo.paperSize;
		Parameter.mOrientation = printerInfo.orientation;
		Parameter.mNumberOfCopies = printerInfo.numberOfCopies;
		Parameter.mPrintMode = printerInfo.printMode;
		Parameter.mPjDensity = printerInfo.pjDensity;
	}

	/**
	 * The number of pages of a PDF file, 0 when it cannot be read.
	 */
	public int getPDFPages(String filePath) {
		return AndrJFPDFEMB.GetPageCount(filePath);
	}

	/**
	 * Prints one page (counted from 1) of a PDF file.
	 */
	public PrinterStatus printPDF(String filePath, int pageNum) {
		PrinterStatus status = new PrinterStatus();
		Communication comm;
		if (!Parameter.mIpAddress.equals("")) {
			comm = new ComNet();
		} else if (mBluetoothAdapter != null) {
			ComBluetooth bluetooth = new ComBluetooth();
			bluetooth.setBluetooth(mBluetoothAdapter);
			comm = bluetooth;
		} else {
			status.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			return status;
		}
		comm.mDataType = 4;
		comm.mFilePath = filePath;
		comm.mPDFPageNum = pageNum;

		comm.startCommunication();
		while (!comm.mIsThreadEnd) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
		status.errorCode = comm.mError;
		return status;
	}
}
