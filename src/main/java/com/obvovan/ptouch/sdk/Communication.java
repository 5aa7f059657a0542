/*
 * Drives a print job over a pair of streams. It turns a bitmap, PDF page, file or raw command list
 * into printer bytes, writes them, and reads the 32-byte status replies that decide whether to
 * continue, resend or stop. createPrinterModel must run first so that mpModel and mpStatus exist;
 * creatData fills the model's buffer, dataTransfer flushes it, and sendDataToPrinter repeats this
 * for the copy count. Status and template-header reads run on helper threads that share mIsRead,
 * mReadSucceed, mStatusData32 and mTemplateHeader with the caller, which polls with a timeout and
 * closes the input stream to end a blocked read. Progress goes out as handler messages and
 * failures are recorded in mError rather than thrown.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class Communication {

	/**
	 * Raw command bytes, sent as-is when mDataType is 3.
	 */
	public ArrayList<Byte> mByteCommand;
	public Bitmap mBitmap;
	public Parameter mPrinterParam;
	public PrinterInfo.ErrorCode mError;
	public volatile boolean mIsThreadEnd;
	public Status mpStatus;
	public OutputStream mOutStream;
	public InputStream mInStream;
	public Handler mHandler;
	public String mFilePath;
	public PrinterModel mpModel;
	/**
	 * Filled by ReadThread and then handed to the status or template object; its length of 32
	 * bounds the read loop.
	 */
	public byte[] mStatusData32 = new byte[32];
	/**
	 * Selects the source: 0 bitmap, 1 binary file, 2 monochrome binary file, 3 byte commands, 4
	 * PDF page.
	 */
	public int mDataType;
	/**
	 * Used as Message.what for every progress message sendMessage posts.
	 */
	public int mMsgType;
	public boolean mIsGetStatus;
	public boolean mIsRead;
	public boolean mReadSucceed;
	public int mBattery = -1;
	public int mPDFPageNum = 1;
	public int mHeaderNo = 0;
	/**
	 * 99 slots of 128 bytes, but ReadTemplateHeaderThread copies only 64 bytes into each and caps
	 * the header count at 99.
	 */
	public byte[][] mTemplateHeader = new byte[99][128];
	Template template;

	public abstract void startCommunication();

	/**
	 * Counts template bytes sent for the current file; templateTransfer zeroes it per file and
	 * keeps calling sendTemplate until it reaches the file's data size or a step fails.
	 */
	int templateSendSize = 0;

	public Communication() {
		mIsMultiPrint = false;
		mIsConnected = false;
		mIsCancel = false;
	}

	boolean mIsMultiPrint;
	boolean mIsConnected;
	boolean mIsCancel;

	/**
	 * Creates the print data from the bitmap or the PDF file
	 */
	public boolean creatData() {

		// Checked before any conversion so a cancelled job builds nothing and reports
		// ERROR_CANCEL.
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return false;
		}

		boolean result = true;
		int dithering = 0;

		// 0: image, 4: PDF
		if (mDataType == 0
				|| mDataType == 4) {

			// For types 1, 2 and 3 nothing is built here and the method returns true; dataTransfer
			// loads those files or commands itself.
			dithering = this.getDitheringModeInt();

			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);

			int err = 0;

			if (mDataType == 0) {
				err = mpModel.createPrnData(mBitmap, dithering);

			} else if (mDataType == 4) {
				// The PDF path converts only page mPDFPageNum, which defaults to 1.
				err = mpModel.createPrnData(mFilePath,
						Printer.byteFilePath, dithering, mPDFPageNum);
			}
			// creating error message
			switch (err) {
			case 0:// Successful
				break;
			case 1:// Failed allocating print data buffer
				// If an allocating error is detected, output an error
				// message screen and terminate transfer and printing processing.
				mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				result = false;
				break;
			case 2:// Print area is over left margin
				mError = PrinterInfo.ErrorCode.ERROR_SET_OVER_MARGIN;
				result = false;
				break;
			case 3:// Unnable open a temorary file
				mError = PrinterInfo.ErrorCode.ERROR_NO_SD_CARD;
				result = false;
				break;
			case 4:// Creating print commands error
				mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				result = false;
				break;
			case 5:// Unnable open the file
				mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
				result = false;
				break;
			case 6:// Do not match a key specified by the custom information
					// with the key in the image file
				mError = PrinterInfo.ErrorCode.ERROR_WRONG_CUSTOM_INFO;
				result = false;
				break;
			// Any other code, for example 7, is also reported as ERROR_OUT_OF_MEMORY.
			default:
				if (err != 0) {
					mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
					result = false;
				}
			}

			// Sent on failure too, so a listener always gets a matching start and end pair around
			// the conversion.
			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
		}

		return result;
	}

	/**
	 * Maps the halftone setting to the integer createPrnData takes: THRESHOLD 0, PATTERNDITHER 1,
	 * ERRORDIFFUSION 2, anything else 0.
	 */
	public int getDitheringModeInt() {
		int dithering = 0;
		switch (mPrinterParam.getHalftone()) {
		case THRESHOLD:
			dithering = 0;
			break;
		case PATTERNDITHER:
			dithering = 1;
			break;
		case ERRORDIFFUSION:
			dithering = 2;
			break;
		default:
			dithering = 0;
			break;
		}

		return dithering;
	}

	/**
	 * Writes one copy's bytes to mOutStream and returns false if loading or writing fails; an
	 * unknown mDataType also returns false, which sendDataToPrinter reports as a communication
	 * error. Types 0 and 4 resend the buffer creatData prepared, so copies reuse it without
	 * rebuilding.
	 */
	public boolean dataTransfer() {

		boolean result = false;

		if (mDataType == 0) { // image

			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);

			result = mpModel.getPrintData().flushBuffer(mOutStream,
					mpModel.getWriteSize());

			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

		} else if (mDataType == 1) { // binary image file

			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);

			PrintData binaryprintData = new PrintData();

			// Binary files are read again on every call; a null buffer after loading counts as
			// failure.
			binaryprintData.createPrnData(mFilePath);

			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);

			result = binaryprintData.buffer != null && binaryprintData.flushBuffer(mOutStream,
					binaryprintData.buffer.length);

			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

		} else if (mDataType == 3) { // byte commands

			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);

			PrintData printTextData = new PrintData(mByteCommand);

			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);

			result = printTextData.flushBuffer(mOutStream,
					printTextData.buffer.length);

			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

		} else if (mDataType == 4) { // PDF

			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);

			result = mpModel.getPrintData().flushBuffer(mOutStream,
					mpModel.getWriteSize());

			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

		} else if (mDataType == 2) { // monochrome binary image file

			// Unlike type 1, this path posts no create or send progress messages.
			PrintData monochromeBinaryprintData = new PrintData();

			monochromeBinaryprintData.createPrnData(mFilePath);

			result = monochromeBinaryprintData.buffer != null
					&& monochromeBinaryprintData.flushBuffer(mOutStream,
							monochromeBinaryprintData.buffer.length);
		}

		return result;
	}

	/**
	 * Sends the job once per copy, reading status after each copy when the model supports it, then
	 * posts one completion or error message. mError must start as ERROR_NONE, since the final
	 * message is chosen from it.
	 */
	public void sendDataToPrinter() {

		// A copy count of 0 or less still sends once, because the loop test is at the bottom.
		int printCount = mPrinterParam.getNumberOfCopies();
		do {

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}

			if (!this.dataTransfer()) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				break;
			}

			// Decremented before the status check so error paths can force it to 0 and a
			// paper-empty retry can add the copy back.
			printCount--;

			if (this.statusRequestCheck()) {
				// Reading status
				while (true) {
					// Waits up to 180 seconds for each reply; a timeout abandons all remaining
					// copies.
					if (!this.readPrinterStatus(180 * 1000)) {
						printCount = 0;
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
						break;
					}
					// set current printer information to Status object
					mpStatus.setStatusData(mStatusData32);
					// check received status
					Status.ProcessStatus process = mpStatus.checkStatus();
					// according to status times of sending data from
					// buffer
					if (process == Status.ProcessStatus.PROCESS_COOLING_START) {
						sendMessage(PrinterInfo.Msg.MESSAGE_START_COOLING);
					}
					if (process == Status.ProcessStatus.PROCESS_COOLING_END) {
						sendMessage(PrinterInfo.Msg.MESSAGE_END_COOLING);
					}
					if (process == Status.ProcessStatus.PROCESS_WAIT_PEEL) {
						sendMessage(PrinterInfo.Msg.MESSAGE_WAIT_PEEL);
					}
					// If error occured, stop process
					if (process == Status.ProcessStatus.PROCESS_ERROR_OCCURED) {
						mError = mpStatus.getError();
						// Any error ends the job except paper empty on the models isPJ600 accepts.
						// For those, byte commands clear the error and stop reading, while other
						// types add the copy back and keep reading status until a plain reply.
						if (mError != PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY
								|| !this.isPJ600()) {
							printCount = 0;
							break;
						}
						// in order to specially handle about detecting
						// paper empty by waitForPaperPrinting()
						if (mDataType == 3) {
							mError = PrinterInfo.ErrorCode.ERROR_NONE;
							break;
						}
						printCount++;
					}

					// A plain or edit reply ends status reading for this copy.
					if (process == Status.ProcessStatus.PROCESS_REPLY_OK
							|| process == Status.ProcessStatus.PROCESS_REPLY_EDIT) {
						break;
					}
				}

				// Runs only between copies; if waitForPaperPrinting gives up, the remaining copies
				// are dropped and its error stays in mError.
				if (printCount > 0 && !this.waitForPaperPrinting()) {// Warning handling method
					break;
				}
			}

		} while (printCount > 0);

		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
		} else {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
		}

		System.gc();
	}

	/**
	 * Chooses the status parser and data builder for the model's family and tells the parser which
	 * model it serves; must run before creatData or any status check uses them.
	 */
	public void createPrinterModel(PrinterInfo.Model model) {

		switch (model) {
		case TD_2020:
		case TD_2120N:
		case TD_2130N:
			mpStatus = new TdStatus();
			mpModel = new PrinterTD();
			break;

		case PJ_522:
		case PJ_523:
		case PJ_520:
		case PJ_560:
		case PJ_562:
		case PJ_563:
		case PJ_622:
		case PJ_623:
		case PJ_662:
		case PJ_663:
			mpStatus = new PjStatus();
			mpModel = new PrinterPocketJet();
			break;

		case MW_140BT:
		case MW_145BT:
		case MW_260:
			mpStatus = new MwStatus();
			mpModel = new PrinterMPrint();
			break;

		case QL_580N:
		case QL_710W:
		case QL_720NW:
			mpStatus = new QlStatus();
			mpModel = new PrinterQL();
			break;

		case RJ_4030:
		case RJ_4040:
			mpStatus = new RjStatus();
			mpModel = new PrinterRJ();
			break;

		default:
			break;
		}
		// Start setting information of printer to status object
		mpStatus.setModel(model);
	}

	/**
	 * Posts progress to mHandler as a Message whose what is mMsgType and obj is the message's
	 * string form; without a handler it does nothing.
	 */
	public void sendMessage(PrinterInfo.Msg msg) {

		if (mHandler == null) {
			return;
		}

		Message msgObj = new Message();
		msgObj.what = mMsgType;
		msgObj.obj = msg.toString();
		mHandler.sendMessage(msgObj);
	}

	/**
	 * Models returning false get no status read between copies, so sendDataToPrinter only writes
	 * their data.
	 */
	public boolean statusRequestCheck() {

		switch (mPrinterParam.getModel()) {
		case PJ_522:
		case PJ_523:
		case PJ_520:
		case PJ_560:
		case PJ_562:
		case PJ_563:
			return false;
		default:
			return true;
		}
	}

	public boolean isLabelPrinter() {

		switch (mPrinterParam.getModel()) {
		case QL_580N:
		case QL_710W:
		case QL_720NW:
			return true;
		default:
			return false;
		}
	}
	
	public boolean isSupportPeeler() {
		
		switch ( mPrinterParam.getModel() ) {
    	case TD_2020:
    	case TD_2120N:
    	case TD_2130N:
    		return true;
		default:
			return false;
    	}
	}
	
	public boolean isPJ600() {

		switch (mPrinterParam.getModel()) {
		case PJ_622:
		case PJ_623:
		case PJ_662:
		case PJ_663:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A write or flush failure returns false without posting the end message. The reply must then
	 * be collected with readPrinterStatus.
	 */
	public boolean statusRequest() {

		sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_STATUS_REQUEST);
		byte[] data = new byte[3];

		// ESC i S: status information request
		data[0] = 0x1B;
		data[1] = 0x69;
		data[2] = 0x53;

		// write data to printer
		try {
			mOutStream.write(data);
		} catch (IOException e) {
			Log.e("Brother Print SDK",
					"InterruptedException is catched in write method.");
			return false;
		}

		try {
			mOutStream.flush();
		} catch (IOException e) {
			Log.e("Brother Print SDK",
					"InterruptedException is catched in flush method.");
			return false;
		}

		sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_STATUS_REQUEST);

		return true;
	}

	ReadThread mReadStatus;

	/**
	 * Reports completion only through mIsRead, which readPrinterStatus polls; mReadSucceed ends
	 * false if the stream failed or ended before 32 bytes.
	 */
	public class ReadThread extends Thread {

		public void run() {

			mIsRead = true;
			mReadSucceed = true;
			sendMessage(PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS);

			int offset = 0;
			// Keeps reading until all 32 status bytes are in or the stream ends; a short read only
			// advances the offset, so a reply that arrives in pieces is put together in order.
			while (offset < 32) {
				try {
					int readSize = mInStream.read(mStatusData32, offset,
							mStatusData32.length - offset);
					if (readSize > 0) {
						offset += readSize;
					} else if (readSize < 0) {
						throw new IOException("end of stream");
					}
				} catch (IOException e) {
					Log.e("Brother Print SDK",
							"IOException is catched in read method.");
					mReadSucceed = false;
					break;
				}
			}

			// The pause delays clearing mIsRead, so each status read takes about a second or more
			// as the caller sees it.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}

			sendMessage(PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);
			mIsRead = false;
		}
	};

	/**
	 * Starts a ReadThread and polls mIsRead every 100 ms, so the timeout is counted in 100 ms
	 * steps: 5000 gives 50 checks, and a value under 100 gives none and counts as a timeout. It
	 * waits for the thread to exit before returning, so mStatusData32 is not written after the
	 * call ends.
	 */
	public boolean readPrinterStatus(int timeout) {

		boolean isReadFinish = true;
		boolean isTimeout = true;

		mReadStatus = new ReadThread();
		// set here, not only in the thread, so a check cannot see a stale false
		mIsRead = true;
		mReadStatus.start(); // start reading status

		for (int i = 0; i < timeout / 100; i++) {

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

			}

			if (mIsRead == false) {
				isTimeout = false;
				break;
			}

		}

		// on timeout, closing the stream ends the blocked read
		if (isTimeout) {
			try {
				mInStream.close();
			} catch (IOException e) {

			}
		}

		// Waits for the thread by polling isAlive every 100 ms.
		while (isReadFinish) {
			if (mReadStatus.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
			} else {

				isReadFinish = false;
			}
		}

		mReadStatus = null;

		if (isTimeout) {
			return false;
		}

		if (mReadSucceed) {
			return true;
		}

		return false;
	}

	/**
	 * Overloads Object.wait with an int parameter and sleeps msec milliseconds; an interrupt
	 * cancels the job through cancel().
	 */
	public void wait(int msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			Log.e("Brother Print SDK",
					"InterruptedException is catched in wait method.");
			this.cancel();
		}
	}

	/**
	 * Starts from the status mpStatus already holds. On paper empty or feed/cassette empty it
	 * polls up to 10 times, one second apart, notifying the listener and reading fresh status with
	 * a 5-second limit each time. It stops early on a plain reply, keeping that reply's error, or
	 * on a communication failure; after 10 polls without either, the original paper error remains.
	 */
	public void waitForPaper() {

		// get status data in printer
		mpStatus.checkStatus();
		// get last error code
		mError = mpStatus.getError();

		if (mError == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY
				|| mError == PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY) {
			for (int i = 0; i < 10; i++) {
				// send a paper empty message to a callback object
				sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);

				if (this.statusRequest()) {
					if (this.readPrinterStatus(5000)) {
						mpStatus.setStatusData(mStatusData32);
					} else {
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
						break;
					}

					Status.ProcessStatus process = mpStatus.checkStatus();
					if (process == Status.ProcessStatus.PROCESS_REPLY_OK) {
						mError = mpStatus.getError();
						break;
					}

				} else {

					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					break;
				}

				this.wait(1000);
			}
		}
	}

	/**
	 * Polls status up to 20 times, one second apart, and returns true only on a plain reply. Paper
	 * empty or feed/cassette empty only notifies and keeps polling; any other state, failed
	 * request or failed read returns false, as does running out of polls, with the last error left
	 * in mError.
	 */
	public boolean waitForPaperPrinting() {

		boolean ret = false;

		for (int i = 0; i < 20; i++) {

			if (this.statusRequest()) {

				if (this.readPrinterStatus(5000)) {
					// check printer's status
					mpStatus.setStatusData(mStatusData32);
					Status.ProcessStatus process = mpStatus.checkStatus();
					mError = mpStatus.getError();

					if (process == Status.ProcessStatus.PROCESS_REPLY_OK) {
						ret = true;
						break;
					}

					// in order to specially handle about detecting paper empty
					// by warning signal if printer's error is paper empty or
					// paper empty or feed or cassette empty, that will print
					// continue after data is sent.
					if (mError == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY
							|| mError == PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY) {
						// send a paper empty message to a callback object
						sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);
					} else {
						ret = false;
						break;
					}
				} else {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					ret = false;
					break;
				}

			} else {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				ret = false;
				break;
			}

			this.wait(1000);
		}

		return ret;
	}

	/**
	 * Returns true when getKey() is 0 or less, or when a header that isTemplate accepts also
	 * matches the key. A failed list request or header read returns false, and the key is cleared
	 * on every path.
	 */
	public boolean templateKeyExists() {

		// アクセス不可の場合はtrue

		Template template = new Template();
		boolean ret = false;

		do {

			// 発見出来ない場合
			if (template.getKey() <= 0) {
				ret = true;
				break;
			}

			// ファイルリスト取得
			if (!template.fileListCmd(mOutStream)) {
				break;
			}
			if (!this.readTemplateHeader(5000)) {
				break;
			}
			// Checks only the first mHeaderNo slots, the ones the last header read filled.
			for (int i = 0; i <= mHeaderNo - 1; i++) {
				if (template.isTemplate(mTemplateHeader[i])) {
					if (template.keyMatch(mTemplateHeader[i])) {
						ret = true;
						break;
					}
				}
			}

		} while (false);

		template.keyClear();

		return ret;
	}

	public abstract void cancel();

	protected boolean closeConnection() {
		return true;
	}

	/**
	 * Reads a two-byte reply whose first byte is the header count, then count times 64 bytes of
	 * headers, using the same partial-read loops as ReadThread. Example: a count of 3 reads 192
	 * bytes into slots 0, 1 and 2. A count over 99 still reads every byte but keeps only 99
	 * headers.
	 */
	public class ReadTemplateHeaderThread extends Thread {

		public void run() {

			mIsRead = true;
			mReadSucceed = true;
			mHeaderNo = 0;

			do {
				try {
					byte[] data = new byte[2];
					// 有効ヘッダ数読み取り
					int readSize = 0;
					int offset = 0;
					while (offset < data.length) {
						readSize = mInStream.read(data, offset, data.length
								- offset);
						if (readSize > 0) {
							offset += readSize;
						} else if (readSize < 0) {
							throw new IOException("end of stream");
						}
					}

					// The mask turns the signed byte into 0 to 255, so 0x80 gives 128 rather than
					// -128.
					mHeaderNo = data[0] & 0xFF;
					if (mHeaderNo > 0) {
						// ヘッダ数 * 64
						int headerLength = mHeaderNo
								* 64;
						byte[] headerData = new byte[headerLength];
						readSize = 0;
						offset = 0;
						while (offset < headerLength) {
							readSize = mInStream.read(headerData, offset,
									headerData.length - offset);
							if (readSize > 0) {
								offset += readSize;
							} else if (readSize < 0) {
								throw new IOException("end of stream");
							}
						}

						// テンプレートヘッダ取得
						int headerCount = Math.min(mHeaderNo,
								mTemplateHeader.length);
						for (int i = 0; i <= headerCount - 1; i++) {
							System.arraycopy(headerData, i
									* 64,
									mTemplateHeader[i], 0,
									64);
						}
						mHeaderNo = headerCount;
					}

				} catch (IOException e) {
					Log.e("Brother Print SDK",
							"IOException is catched in read method.");
					mReadSucceed = false;
					break;
				}

			} while (false);

			mIsRead = false;
		}
	};

	ReadTemplateHeaderThread mReadTemplateHeader;

	/**
	 * Same shape as readPrinterStatus but polls once per second, so 5000 allows 5 checks. Unlike
	 * that method, it sets mError to ERROR_COMMUNICATION_ERROR on a timeout or read failure.
	 */
	public boolean readTemplateHeader(int timeout) {

		boolean isReadFinish = true;
		boolean isTimeout = true;

		mReadTemplateHeader = new ReadTemplateHeaderThread();
		// set here, not only in the thread, so the first check cannot see a stale false
		mIsRead = true;
		mReadTemplateHeader.start(); // start reading template headers

		// The check comes before each sleep, so a read that finishes during the last sleep still
		// counts as a timeout.
		for (int i = 0; i < (timeout / 1000); i++) {

			if (mIsRead == false) {
				isTimeout = false;
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}

		}

		// on timeout, closing the stream ends the blocked read
		if (isTimeout) {
			try {
				mInStream.close();
			} catch (IOException e) {

			}
		}

		while (isReadFinish) {
			if (mReadTemplateHeader.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
			} else {

				isReadFinish = false;
			}
		}

		mReadTemplateHeader = null;

		if (!isTimeout && mReadSucceed) {
			return true;
		}

		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		return false;
	}

	/**
	 * These hooks return true in this class, so templateTransfer goes straight on to its status
	 * reads.
	 */
	protected boolean templateFileStatusCmd() {
		return true;
	}

	protected boolean templateInitCmd() {
		return true;
	}

	protected boolean transferSendCheck() {
		return true;
	}

	protected boolean sendTemplateHeader() {
		return true;
	}

	protected boolean sendTemplate(int totalSize) {
		return true;
	}

	/**
	 * Sends every .pd3 file the unzipped archive lists. For each file it opens it, sends the
	 * header, reads and checks a 10-second status reply, then alternates sendTemplate with
	 * 180-second status reads until templateSendSize reaches the data size. The first failing step
	 * stops the whole transfer.
	 */
	protected boolean templateTransfer() {

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return false;
		}

		boolean ret = true;
		sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE);

		do {

			templateInitCmd();

			templateFileStatusCmd();

			// 10秒のタイマーを仕掛けてステータス通知
			if (this.readPrinterStatus(10 * 1000)) {
				// get current printer information to status object
				template.setStatusData(mStatusData32);
			} else {
				ret = false;
				break;
			}

			// An unzip failure leaves ret true, so the result then depends on template.getError(),
			// which transferStart reads.
			if (!template.unzipFile(mFilePath)) {
				break;
			}

			for (int i = 0; i < template.pd3FileList.size(); i++) {
				// PD3ファイルを開く
				ret = template.fileOpen(template.pd3FileList.get(i));
				if (!ret) {
					break;
				}

				// テンプレート転送開始
				ret = sendTemplateHeader();
				if (!ret) {
					break;
				}

				// 10秒のタイマーを仕掛けてステータス通知
				ret = this.readPrinterStatus(10 * 1000);
				if (!ret) {
					break;
				}

				// get current printer information to status object
				template.setStatusData(mStatusData32);

				ret = template.checkTrans();
				if (!ret) {
					break;
				}

				int transSize = template.getDataSize();
				templateSendSize = 0;

				while (true) {
					if (templateSendSize >= transSize) {
						// 転送終了
						break;
					}

					ret = sendTemplate(transSize);
					if (!ret) {
						break;
					}

					// 180秒のタイマーを仕掛けてステータス通知
					ret = this.readPrinterStatus(180 * 1000);
					if (!ret) {
						break;
					}

					// get current printer information to status object
					template.setStatusData(mStatusData32);

					ret = template.checkTrans();
					if (!ret) {
						break;
					}

				} // while

				if (!ret) {
					break;
				}

			} // for
		} while (false);

		// A failed step with no template error is reported as a communication error; a template
		// error is left for transferStart to copy.
		if (!ret) {
			if (template.getError() == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}

		return ret;
	}

	/**
	 * Builds a fresh Template, runs the transfer only if transferSendCheck allows it, and always
	 * calls closeConnection. Success needs both mError and the template's error to be ERROR_NONE,
	 * and only then is the end message posted.
	 */
	protected boolean transferStart() {

		template = new Template();

		if (transferSendCheck()) {
			templateTransfer();
		}

		closeConnection();

		// An error already in mError takes precedence; otherwise the template's own error becomes
		// the result.
		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			mError = template.getError();
		}

		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE);
			return true;
		}

		return false;
	}

}
