/*
 * Writes the job's print data to a file instead of sending it to a printer. startCommunication
 * starts CommunicationThread, which builds the printer model and calls printStart; that calls
 * creatData and then sendDataToFile, which picks the buffer by mDataType and saves it through
 * writeToFile. Template transfer is not supported here and only sets an error. The save folder and
 * file name are static, so setSavePath applies to every instance.
 */
package com.obvovan.ptouch.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ComFile extends Communication {
	private static String mSaveFolder;
	private static String mSaveFile;

	// super
	public void startCommunication() {
		mPrinterParam = new Parameter();
		Thread thread = new CommunicationThread();
		thread.start();
	}

	public void cancel() {

	}

	// public method
	public void setSavePath(String folder, String fileName) {
		mSaveFolder = folder;
		mSaveFile = fileName;
	}

	/**
	 * Fails when either part of the path is null or empty. An existing file is replaced, and mkdir
	 * creates only the last folder level. Example: size 10000 is written as 4096, 4096 and then
	 * 1808 bytes.
	 */
	public boolean writeToFile(byte[] data, int size) {
		int len = size;
		int ofs = 0;
		if (mSaveFolder == null || mSaveFile == null
				|| mSaveFolder.equals("") || mSaveFile.equals("")) {
			return false;
		}
		File folderFile = new File(mSaveFolder);
		if (!folderFile.exists()) {
			folderFile.mkdir();
		}
		// Create a file
		File newFile = new File(mSaveFolder + "/" + mSaveFile);
		if (newFile.exists()) {
			newFile.delete();
		}
		try {
			// Create a stream for writing a file
			OutputStream output;
			output = new FileOutputStream(newFile);
			// Divide the data in 4096 byte increments for writing
			final int WRITE_MAX = 4096;
			while (len > WRITE_MAX) {
				output.write(data, ofs, WRITE_MAX);
				len -= WRITE_MAX;
				ofs += WRITE_MAX;
			}
			output.write(data, ofs, len);
			output.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private void sendDataToFile() {
		boolean res = true;
		// Types 0 and 4 write the model buffer up to getWriteSize, type 1 builds data from
		// mFilePath, and type 3 wraps mByteCommand. Any other type writes nothing and leaves res
		// true.
		if (mDataType == 0) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			res = writeToFile(mpModel.getPrintData().getBuffer(),
					mpModel.getWriteSize());
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 1) {
			// create data
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
			PrintData printBuffer = new PrintData();
			printBuffer.createPrnData(mFilePath);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
			// send data
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			// A file that produced no buffer counts as a write failure.
			res = printBuffer.getBuffer() != null && writeToFile(printBuffer.getBuffer(),
					printBuffer.getBuffer().length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 3) {
			// create data
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
			PrintData printBuffer = new PrintData(mByteCommand);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
			// send data
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			res = writeToFile(printBuffer.getBuffer(),
					printBuffer.getBuffer().length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 4) {
			// send data
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			res = writeToFile(mpModel.getPrintData().getBuffer(),
					mpModel.getWriteSize());
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		}
		
		if (res == false) {
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}

		// mError may already hold an error from creatData, which is reported even when the write
		// succeeded.
		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
		} else {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
		}
		System.gc();
	}

	//private method
	private boolean printStart() {
		// A status-only request writes nothing and returns false; the thread ignores the result.
		if (mIsGetStatus == false) {
			if (creatData() == true) {
				sendDataToFile();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Template transfer has no file form; this always reports failure, as a communication error.
	 */
	protected boolean transferStart(){
		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		return false;
	}

	public class CommunicationThread extends Thread {
		public void run() {
			mBattery = -1;
			mError = PrinterInfo.ErrorCode.ERROR_NONE;
			Arrays.fill(mStatusData32, (byte) 0);
			mIsThreadEnd = false;
			createPrinterModel(mPrinterParam.getModel());
			if (mDataType == 2) {
				transferStart();
			} else {
				printStart();
			}
			mIsThreadEnd = true;
		}
	}

}
