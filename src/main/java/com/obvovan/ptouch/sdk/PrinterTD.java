/*
 * Builds the print stream for TD models from a paper description file, following the same sequence
 * as the RJ model. setCustomPaperInfo loads and validates the file through getCustomPaperInfo and
 * reads width and height from it. initRjCommand splices the file into the command header, and
 * createRasterData computes margins and centers the image area on the head. The head is 672 pins
 * wide, or 448 for TD_2020 and TD_2120N. Rotation and peel settings from Parameter become bit
 * flags in the header.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

class PrinterTD extends PrinterModel {
	/**
	 * Head widths in pins; which one applies depends on Parameter.mPrinter.
	 */
	final int TDHEADERWIDTH_300 = 672;
	final int TDHEADERWIDTH_200 = 448;

	PrinterTD() {
	}

	protected byte[] createRasterData(byte[] bitmapData, int width,
			int height) {
		Paper paper = new Paper();
		int imageAreaWidth = paper.getWidth(Parameter.mPaperSize);
		int imageAreaLength = paper.getHeight(Parameter.mPaperSize);

		int leftMargin = this.mPrintData.getLeftMargin(imageAreaWidth, width);
		int areaLength = imageAreaLength;
		int topMargin;
		// A zero length means the area tracks the image height plus its top margin.
		if (areaLength == 0) {
			topMargin = this.mPrintData.getTopMargin(height, height);
			areaLength = height + topMargin;
		} else {
			topMargin = this.mPrintData.getTopMargin(areaLength, height);
		}
		// Null signals that the image does not fit within the margins.
		if (!this.mPrintData.marginCheck(width, height, leftMargin, topMargin,
				imageAreaWidth, areaLength)) {
			return null;
		}

		int dataLength = height + topMargin;
		// The header depends only on dataLength and Parameter settings, so it can be built before
		// the head width is chosen.
		byte[] headData = initRjCommand(dataLength);

		// Example: a 448-pin head with a 384-dot area centers with (448 - 384) / 2 = 32 pins, plus
		// leftMargin.
		int headPinNum = TDHEADERWIDTH_300;
		if (Parameter.mPrinter == PrinterInfo.Model.TD_2020
				|| Parameter.mPrinter == PrinterInfo.Model.TD_2120N) {
			headPinNum = TDHEADERWIDTH_200;
		}
		// center the printable area on the print head
		int pinOffsetLeft = leftMargin + (headPinNum - imageAreaWidth) / 2;

		byte[] rasterData = oneBitBitmapToRaster(bitmapData, width,
				height, headPinNum, areaLength, topMargin, pinOffsetLeft, headData,
				headData.length, 1);
		return rasterData;
	}

	/**
	 * Same 6-byte prefix and 31-byte block as the RJ model, but the file contributes from index 20
	 * onward and index 16 carries option flags.
	 */
	byte[] initRjCommand(int length) {
		byte[] commandData1 = { 27, 64, 27, 105, 97, 1 };
		byte[] commandData2 = new byte[31];

		int i = 0;

		commandData2[(i++)] = 27;
		commandData2[(i++)] = 105;
		commandData2[(i++)] = 122;
		i += 10;
		commandData2[(i++)] = 27;
		commandData2[(i++)] = 105;
		commandData2[(i++)] = 77;
		i++;
		commandData2[(i++)] = 27;
		commandData2[(i++)] = 105;
		commandData2[(i++)] = 75;
		commandData2[(i++)] = 8;
		commandData2[(i++)] = 77;
		commandData2[(i++)] = 2;
		commandData2[(i++)] = 27;
		commandData2[(i++)] = 105;
		commandData2[(i++)] = 88;
		commandData2[(i++)] = 101;
		commandData2[(i++)] = 50;
		commandData2[(i++)] = 1;

		// Little-endian length in 7 to 10; 70000 rows gives 112, 17, 1, 0.
		commandData2[7] = (byte) (length % 256);
		commandData2[8] = (byte) (length / 256 % 256);
		commandData2[9] = (byte) (length / 65536 % 256);
		commandData2[10] = (byte) (length / 16777216 % 256);

		// The bits combine: rotation sets 0x8 and peel sets 0x10, so both together give 0x18.
		byte flag = 0;
		if (Parameter.mRotate180) {
			flag = ((byte) (flag | 0x8));
		}
		if (Parameter.mPeelMode) {
			flag = (byte) (flag | 0x10);
		}
		commandData2[16] = flag;
		commandData2[30] = getRjDensity();

		// the custom paper file contributes everything after its 20-byte header
		byte[] commandData = new byte[commandData1.length + mCustomInfo.length
				- 20 + commandData2.length];
		System.arraycopy(commandData1, 0, commandData, 0, commandData1.length);
		System.arraycopy(mCustomInfo, 20, commandData, commandData1.length,
				mCustomInfo.length - 20);
		System.arraycopy(commandData2, 0, commandData, commandData1.length
				+ mCustomInfo.length - 20, commandData2.length);
		return commandData;
	}

	/**
	 * A level d from -5 to 5 becomes unsigned byte 128 + d; out-of-range levels keep the default
	 * -128, equal to level 0.
	 */
	private byte getRjDensity() {
		byte b = Byte.MIN_VALUE;
		switch (Parameter.mRjDensity) {
		case -5:
			b = 123;
			break;

		case -4:
			b = 124;
			break;

		case -3:
			b = 125;
			break;

		case -2:
			b = 126;
			break;

		case -1:
			b = 127;
			break;

		case 0:
			b = -128;
			break;

		case 1:
			b = -127;
			break;

		case 2:
			b = -126;
			break;

		case 3:
			b = -125;
			break;

		case 4:
			b = -124;
			break;

		case 5:
			b = -123;
			break;

		}
		return b;
	}

	/**
	 * Needs 37 bytes because setCustomPaperInfo reads up to index 36. For TD_2120N, TD_2020 and
	 * TD_2130N, byte 9 must be 53 and byte 10 one of 51, 53 or 54. Every other model returns false
	 * even when the file loaded.
	 */
	protected boolean getCustomPaperInfo() {
		boolean loaded = false;
		try {
			String str = Environment.getExternalStorageDirectory().toString();
			str = str + "/" + "com.obvovan.ptouch.sdk" + "/"
					+ "CustomizePaper_TD.bin";
			File customFile = new File(str);
			if (!customFile.exists()) {
				return false;
			}
			FileInputStream stream = new FileInputStream(str);
			// The size comes from available() and each byte is read singly; read errors fall to
			// the empty catch and leave loaded false.
			int size = stream.available();
			this.mCustomInfo = new byte[size];
			int index = 0;
			while ((index < size)) {
				this.mCustomInfo[(index++)] = (byte) stream
						.read();
			}
			stream.close();
			loaded = true;
		} catch (Exception e) {
		}

		if (!loaded || this.mCustomInfo == null || this.mCustomInfo.length < 37) {
			return false;
		}

		boolean rc = false;
		switch (Parameter.mPrinter) {
		case TD_2120N:
		case TD_2020:
		case TD_2130N:
			if ((this.mCustomInfo[9] == 53)
					&& (((this.mCustomInfo[10] == 51))
							|| ((this.mCustomInfo[10] == 53)) || ((this.mCustomInfo[10] == 54)))) {
				rc = loaded;
			}
			break;
		default:
			break;
		}
		return rc;

	}

	protected boolean setCustomPaperInfo() {
		if (!getCustomPaperInfo()) {
			return false;
		}
		// Width and height are little-endian 16-bit values at 33-34 and 35-36, masked to avoid
		// sign extension; bytes 0 and 3 give 3 * 256 = 768.
		int hw = 256 * (this.mCustomInfo[34] & 0xFF);
		int lw = this.mCustomInfo[33] & 0xFF;
		int paperWidth = hw + lw;
		hw = 256 * (this.mCustomInfo[36] & 0xFF);
		lw = this.mCustomInfo[35] & 0xFF;
		int paperHeight = hw + lw;
		// A zero width rejects the file; the height is not checked.
		if (paperWidth <= 0) {
			return false;
		}
		Paper paper = new Paper();
		paper.setWidth(paperWidth);
		paper.setHeight(paperHeight);
		return true;
	}

	protected boolean isCustomModel() {
		if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM)
			new Parameter().setPaperSize(PrinterInfo.PaperSize.CUSTOM);
		return true;

	}
}
