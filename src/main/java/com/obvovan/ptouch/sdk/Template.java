/*
 * Prepares template files for transfer to a printer and decodes printer replies about them.
 * fileOpen loads a .pd3 or .blf file into memory; a .pd3 file is split into a header and data,
 * with the header size chosen from file bytes 2 and 3, and its model bytes are checked against the
 * status reply. unzipFile extracts an archive into WORK_PATH, and tempFileDelete removes those
 * files. setStatusData must run before any method that reads mStatus, including fileOpen for .pd3
 * files; failures record an ErrorCode for getError.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;
import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Template {

	/**
	 * Holds the last failure; successful calls do not reset it.
	 */
	private PrinterInfo.ErrorCode mError = ErrorCode.ERROR_NONE;
	/**
	 * Copy of the latest 32-byte status reply, read by the check and decode methods.
	 */
	private byte[] mStatus = new byte[32];

	/**
	 * unzipFile writes extracted entries here and tempFileDelete removes them.
	 */
	public static final String WORK_PATH = (Environment
			.getExternalStorageDirectory().toString()
			+ "/com.obvovan.ptouch.sdk" + "/" + "template");

	private byte[] templateBuff;
	private byte[] templateHeader;
	private byte[] templateData;

	private int fileHeaderSize;
	private int dataSize;

	public static final int FILE_HEADER_SIZE_128 = 128;
	public static final int FILE_HEADER_SIZE_64 = 64;

	public static final int FILE_HEADER_NUMBER = 2;

	public static final byte[] INIT_COMMAND = { 0x1B, 0x69, 0x46, 0x49 };
	public static final byte[] FILE_STATUS_COMMAND = { 0x1B, 0x69, 0x46, 0x53 };
	public static final byte[] DOWNLOAD_COMMAND = { 0x1B, 0x69, 0x46, 0x44 };
	public static final byte[] FIRM_VERSION_COMMAND = { 0x1B, 0x69, 0x61,
			(byte) 0x01, 0x1B, 0x69, 0x58, 0x53 };

	public static final int WRITE_BLOCK_SIZE = 200;

	public static final int KEY_MAX = 99;

	/**
	 * Paths of entries extracted by the latest unzipFile call.
	 */
	ArrayList<String> pd3FileList = new ArrayList<String>();

	public Template() {
	}

	public ErrorCode getError() {
		return mError;
	}

	public void setStatusData(byte[] statusData) {
		Arrays.fill(mStatus, (byte) 0x00);

		// statusData must hold at least 32 bytes, otherwise System.arraycopy throws.
		System.arraycopy(statusData, 0, mStatus, 0, 32);
	}

	public boolean fileListCmd(OutputStream osOutputStream) {

		boolean cmdSend = false;
		byte[] fileListCmd = new byte[5];
		fileListCmd[0] = 0x1B;
		fileListCmd[1] = 0x69;
		fileListCmd[2] = 0x46;
		fileListCmd[3] = 0x4c;
		fileListCmd[4] = 0x00;

		// A write failure is swallowed and leaves cmdSend false.
		try {
			osOutputStream.write(fileListCmd);
			osOutputStream.flush();
			cmdSend = true;
		} catch (IOException e) {
		}

		// The 100 ms pause happens whether or not the write succeeded.
		wait(100);

		return cmdSend;
	}

	/*
	 * Convert Int to byte array method.
	 */
	public byte[] intToByteArray(int number) {
		// Only the low 8 bits are kept; for example 300 (0x12C) gives {0x2C, 0, 0, 0}.
		byte[] bytes = { (byte) (number & 0xFF), 0x00,	// second byte set to 0
				  						0, 			// third byte
				  						0}; 		// Fourth byte

		return bytes;
	}

	/*
	 * Convert Byte to Int array method.
	 */
	public int byteArrayToInt() {
		int num;
		// Status bytes 24 to 27 are read little-endian by reversing them so byteData[0] is most
		// significant; bytes 24..27 = 0x10, 0, 0, 0 give 16.
		byte[] byteData = { mStatus[27], mStatus[26], mStatus[25], mStatus[24] };

		num = ((byteData[0] & 0xFF) << 8 | (byteData[1] & 0xFF)) << 8
				| (byteData[2] & 0xFF);
		num = (num << 8) | (byteData[3] & 0xFF);

		return num;
	}

	public boolean checkTrans() {

		// Byte 18 must be 0x01 for the transfer to count as accepted.
		if (mStatus[18] != 0x01) {
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}

		return true;

	}

	public boolean versionCheck() {

		byte[] versionData = new byte[4];

		try {
			// Unless byte 21 is 0x41, bytes 27 to 30 are read as version text; for example "1.05"
			// parses to 1.05, which is at most 1.06, so the model is rejected. Text that does not
			// parse throws NumberFormatException, which this catch does not handle.
			if (mStatus[21] != 0x41) {

				System.arraycopy(mStatus,
						27,
						versionData, 0, versionData.length);

				String version = new String(versionData, "UTF-8");

				if (Double.parseDouble(version) <= 1.06) {
					mError = ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL;
					return false;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	// --------------------------------
	// Check model name
	// --------------------------------
	private boolean pd3modelCheck() {

		boolean flag = false;

		// Compares header bytes 2 and 3 of the loaded file with status bytes 3 and 4, so both the
		// file and the status must be loaded.
		if (templateHeader[2] == mStatus[3] && templateHeader[3] == mStatus[4]) {

			flag = true;
		}

		return flag;
	}

	public boolean blfModelCheck(Model model) {
		boolean flag = false;

		// For example TD_2020 becomes "TD-2020", which is compared with the same number of bytes
		// starting at offset 42 of the loaded file.
		String modelName = model.toString().replace("_", "-");

		byte[] modelData = new byte[modelName.length()];

		System.arraycopy(templateBuff, 42, modelData, 0, modelData.length);

		try {
			String name = new String(modelData, "UTF-8");

			flag = name.equals(modelName);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		if (flag) {
			return true;
		} else {
			mError = ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
			return false;
		}
	}

	// --------------------------------
	// File open
	// --------------------------------
	public boolean fileOpen(String filePath) {

		// The type comes from the last three characters, ignoring case; any other extension
		// returns false without setting mError.
		if (filePath.substring(filePath.length() - 3).equalsIgnoreCase("pd3")) {
			return getPd3Data(filePath);
		} else if (filePath.substring(filePath.length() - 3).equalsIgnoreCase(
				"blf")) {
			return getBlfData(filePath);
		}

		return false;
	}

	// -----------
	// Pd3 file Open
	// -----------
	private boolean getPd3Data(String filePath) {

		try {

			// Open template file.
			FileInputStream fis = new FileInputStream(filePath);

			// The buffer is sized from available() and filled one byte per read.
			int availableData = fis.available();

			templateBuff = new byte[availableData];

			int cnt = 0;

			do {
				templateBuff[cnt++] = (byte) fis.read();
			} while (cnt < availableData);

			// Close file stream
			fis.close();

			// The listed byte pairs select a 128-byte header; every other file gets 64 bytes.
			if (((templateBuff[2] ==  0x37) & ((templateBuff[3] == 0x31) | (templateBuff[3] == 0x32)))) {
				fileHeaderSize = FILE_HEADER_SIZE_128;
			}
			else if (((templateBuff[2] == 0x35) & ((templateBuff[3] == 0x33) | (templateBuff[3] == 0x35) | (templateBuff[3] == 0x36)))) {
				fileHeaderSize = FILE_HEADER_SIZE_128;
			}
			else if ((templateBuff[2] == 0x34) & (templateBuff[3] == 0x37)) {
				fileHeaderSize = FILE_HEADER_SIZE_128;
			}
			// Other models use the 64-byte header
			else {
				fileHeaderSize = FILE_HEADER_SIZE_64;
			}

			templateHeader = new byte[fileHeaderSize];
			// For example a 1000-byte file with a 128-byte header leaves 872 data bytes.
			dataSize = templateBuff.length - fileHeaderSize;

			templateData = new byte[dataSize];

			System.arraycopy(templateBuff, 0, templateHeader, 0,
					templateHeader.length);
			System.arraycopy(templateBuff, fileHeaderSize, templateData, 0,
					templateData.length);

			// On a mismatch the buffers stay filled but the open reports failure.
			if (!pd3modelCheck()) {
				mError = ErrorCode.ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL;
				return false;
			}
		} catch (IOException e) {
			// An I/O failure returns false without setting mError.
			return false;
		}

		return true;
	}

	// -----------
	// Layout file Open
	// -----------
	private boolean getBlfData(String filePath) {

		try {

			// Open template file.
			FileInputStream fis = new FileInputStream(filePath);

			int availableData = fis.available();
			templateBuff = new byte[availableData];

			int cnt = 0;

			// A .blf file is kept whole, with no header split or model check; blfModelCheck reads
			// this raw buffer.
			do {
				templateBuff[cnt++] = (byte) fis.read();
			} while (cnt < availableData);

			// Close file stream
			fis.close();

		} catch (IOException e) {
			return false;
		}

		return true;
	}

	// --------------------------------
	// Zip file extract(local)
	// --------------------------------
	public boolean unzipFile(String zipFilePath) {

		// Cleared first, so the list only reflects this archive.
		pd3FileList.clear();

		try {

			int data;

			// Open zip file
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(zipFilePath)));

			// Get file
			ZipEntry entry;

			while ((entry = zis.getNextEntry()) != null) {
				// Entry names are resolved against the work folder, which must already exist or
				// FileOutputStream fails and the IOException handler sets the error.
				String path = WORK_PATH + "/" + entry.getName();

				// Skip entries that would be written outside the work folder
				if (!new File(path).getCanonicalPath().startsWith(
						new File(WORK_PATH).getCanonicalPath() + File.separator)) {
					zis.closeEntry();
					continue;
				}

				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(path));

				// Copies one byte at a time until read returns -1 at the end of the current entry.
				do {
					data = zis.read();

					if (data == -1) {
						break;
					}
					bos.write(data);
				} while (true);

				zis.closeEntry();
				bos.close();

				pd3FileList.add(path);
			}

			zis.close();

			return true;

		} catch (IOException e) {
			// Any I/O failure, including one partway through the archive, ends extraction and
			// reports the file as unsupported.
			mError = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			return false;
		}
	}

	public void wait(int waitTime) {
		try {
			// An interrupt is logged and the pause simply ends early.
			Thread.sleep(waitTime);
		} catch (InterruptedException e) {
			Log.e("Brother Print SDK",
					"InterruptedException is catched in wait method.");
		}
	}

	/**
	 * The key fields are static, so every Template instance shares them; bKey keeps the low 8
	 * bits, so setKey(300) stores 44 there.
	 */
	private static int mKey = 0;
	private static byte bKey = 0;

	public void keyClear() {
		setKey(0);
	}

	public void setKey(int key) {
		mKey = key;
		bKey = (byte) mKey;
	}

	public int getKey() {
		return mKey;
	}

	public boolean isTemplate(byte[] fileStatus) {

		// Byte 7 of a file status reply equal to 0x01 marks a template.
		if (fileStatus[7] == 0x01) {
			return true;
		} else {
			return false;
		}
	}

	public boolean keyMatch(byte[] fileStatus) {
		// Only the low 8 bits of the key take part in the comparison with byte 12.
		return fileStatus[12] == bKey;
	}

	public byte[] getTemplateHeader() {
		// Returns the internal array, which is null until a .pd3 file has been opened.
		return templateHeader;
	}

	public byte[] getTemplateData() {
		return templateData;
	}

	public int getDataSize() {
		return dataSize;
	}

	// --------------------
	// Template folder delete
	// --------------------
	public void tempFileDelete() {
		File workFolder = new File(Template.WORK_PATH);

		if (workFolder.exists()) {
			File[] files = new File(Template.WORK_PATH).listFiles();
			// Only plain files are deleted, so the folder itself is removed only if no subfolders
			// remain.
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
			workFolder.delete();
		}
	}
}
