/*
 * Specialises the printing pipeline for PocketJet models by building a 37-byte command header and
 * passing it, with the one-bit image and paper geometry, to the native oneBitBitmapToRasterPj.
 * createRasterData first checks margins, then decides pj600 and resets the mode-9 line values,
 * because the command builders and getFeedModeCmdValue read those fields. The header comes from
 * initPjCommand or, with Parameter.mMode9, initPjCommandM9, whose layout sits one byte later.
 * setFeedLength then fills the trailing length block. Custom paper sizes are checked against the
 * LEGAL width before conversion.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

class PrinterPocketJet extends PrinterModel {
	
	//PocketJet用メンバ変数
	int lineMaxSizeM9 =0;
	/**
	 * Like lineMaxSizeM9 above, set only by initPjCommandM9 from the media code and passed to the
	 * native raster call; both stay 0 outside mode 9 or for an unlisted media code.
	 */
	int printStartPosM9 =0;
	//PocketJet用変数
	boolean pj600 = false;

	@Override
	protected byte[] createRasterData(byte[] rawImg, int bmpWidth, int bmpLength){
		int paperWidth;			// 用紙サイズ.幅（用紙のドット数）
		int paperLength;		// 用紙サイズ.長さ（用紙のドット数）
		int media;

		Paper paper = new Paper();
		paperWidth = paper.getWidth(Parameter.mPaperSize);
		paperLength = paper.getHeight(Parameter.mPaperSize);
		// Margins come from the PrintData made by createPrnData, so this runs only after that
		// call; a failed marginCheck returns null, which the caller reports as code 2.
		int printLeft = mPrintData.getLeftMargin(paperWidth, bmpWidth);
		int printTop = mPrintData.getTopMargin(paperLength, bmpLength);
		if(!mPrintData.marginCheck(bmpWidth, bmpLength, printLeft, printTop, paperWidth, paperLength) ){
			return null;
		}
		
		media = paper.getSetPaper(Parameter.mPaperSize);
	
		// Must be decided before the command builders run, since initPjCommand and
		// getFeedModeCmdValue read it; only the four listed models set it.
		pj600 = false;
		if( Parameter.mPrinter == PrinterInfo.Model.PJ_622 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_623 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_662 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_663 )
		{
			pj600 = true;
		}
		
		// Reset so values from an earlier mode-9 job don't carry into a job that isn't in mode 9.
		printStartPosM9 = 0;
		lineMaxSizeM9 = 0;
		
		byte[] pjCommand = null;
		if(Parameter.mMode9)
		{
			pjCommand = initPjCommandM9(media, bmpLength);
		}else{
			pjCommand = initPjCommand(media, bmpLength);
		}
		
		// pjCommand.length is always 37, so header bytes left unwritten are passed as zeros.
		return oneBitBitmapToRasterPj(rawImg,
					bmpWidth, bmpLength,
					paperWidth, paperLength,
					printTop, printLeft,
					pj600, Parameter.mMode9,
					pjCommand, pjCommand.length,
					lineMaxSizeM9, printStartPosM9);
	}
	
	@Override
	protected byte[] createOneBitBitmap(int width, int height, int dithering, boolean landscape, 
			double scale, int scaledWidth, int scaledHeight)	//N-Java call for PocketJet
	{
		long l = System.currentTimeMillis();
		// Same native call as the base class, but passes 0 for the two flag arguments where the
		// base passes 1.
		byte[] ret = PrintData.makeOneBitBitmap(Printer.byteFilePath, width, height, dithering, 0, landscape, scale, scaledWidth, scaledHeight, 0);
		l = System.currentTimeMillis() - l;
		Log.d("BrotherAndroidSdk", "native=" + l);
		return ret;
	}
	
	/**
	 * Layout: bytes 0–1 lead-in; 2–6 with a low-byte-first media value at 5–6 chosen by mediaSize;
	 * 7–11 with the density byte at 10; 12–15 with the feed-mode byte at 15; 16–20 with the carbon
	 * flag at 19; 21–30 written only for pj600; 31 left zero; 32–36 filled by setFeedLength. An
	 * unlisted mediaSize leaves the media value 0.
	 */
	byte[] initPjCommand(int mediaSize, int length)
	{
		byte[] pjCommand  = new byte[37];
		pjCommand[0] = 0x1b;
		pjCommand[1] = 0x40;
		pjCommand[2] = 0x1b;
		pjCommand[3] = 0x7e;
		pjCommand[4] = 0x68;
		pjCommand[5] = 0x00;
		pjCommand[6] = 0x00;
		switch(mediaSize)
		{
		case 0:
			pjCommand[5] = (byte)0x98;
			pjCommand[6] = (byte)0x08;
			break;
		case 1:
			pjCommand[5] = (byte)0xe4;
			pjCommand[6] = (byte)0x0c;
			break;
		case 2:
			pjCommand[5] = (byte)0x55;
			pjCommand[6] = (byte)0x08;
			break;
		case 3:
			pjCommand[5] = (byte)0x80;
			pjCommand[6] = (byte)0x0c;
			break;
		case 4:
			pjCommand[5] = (byte)0xad;
			pjCommand[6] = (byte)0x0a;
			break;
		case 5:
			pjCommand[5] = (byte)0x04;
			pjCommand[6] = (byte)0x10;
			break;
		}
		pjCommand[7] = 0x1b;
		pjCommand[8] = 0x7e;
		pjCommand[9] = 0x64;
		pjCommand[10] = getDensityCmdValue(Parameter.mPjDensity);
		pjCommand[11] = 0x0;
		
		pjCommand[12] = 0x1b;
		pjCommand[13] = 0x7e;
		pjCommand[14] = 0x66;
		pjCommand[15] = getFeedModeCmdValue();
		
		pjCommand[16] = 0x1b;
		pjCommand[17] = 0x7e;
		pjCommand[18] = 0x70;
		pjCommand[19] = 0x00;
		if(Parameter.mPjCarbon)
		{
			pjCommand[19] = 0x01;
		}
		pjCommand[20] = 0x00;
		if(pj600)
		{
			pjCommand[21] = 0x1b;
			pjCommand[22] = 0x7e;
			pjCommand[23] = 0x65;
			pjCommand[24] = 0x44;
			pjCommand[25] = 0x01;
			
			pjCommand[26] = 0x1b;
			pjCommand[27] = 0x7e;
			pjCommand[28] = 0x65;
			pjCommand[29] = 0x51;
			pjCommand[30] = 0x00;
		}
		
		setFeedLength(pjCommand, length);
		
		return pjCommand;
	}

	/**
	 * Same blocks as initPjCommand, shifted one byte later after a three-byte lead-in: media value
	 * at 6–7, density at 11, feed mode at 16, carbon at 20, and the block at 22–31 always written.
	 * Each media code also sets lineMaxSizeM9 and printStartPosM9 for the native call; an unlisted
	 * code leaves them 0.
	 */
	byte[] initPjCommandM9(int mediaSize, int length)
	{
		byte[] pjCommand  = new byte[37];
		pjCommand[0] = 0x1b;
		pjCommand[1] = 0x5e;
		pjCommand[2] = 0x40;
		pjCommand[3] = 0x1b;
		pjCommand[4] = 0x7e;
		pjCommand[5] = 0x68;
		pjCommand[6] = 0x00;
		pjCommand[7] = 0x00;
		switch(mediaSize)
		{
		case 0:
			pjCommand[6] = (byte)0x98;
			pjCommand[7] = (byte)0x08;
			lineMaxSizeM9 = 220;
			printStartPosM9 = 8;
			break;
		case 1:
			pjCommand[6] = (byte)0xe4;
			pjCommand[7] = (byte)0x0c;
			lineMaxSizeM9 = 328;
			printStartPosM9 = 12;
			break;
		case 2:
			pjCommand[6] = (byte)0x55;
			pjCommand[7] = (byte)0x08;
			lineMaxSizeM9 = 220;
			printStartPosM9 = 6;
			break;
		case 3:
			pjCommand[6] = (byte)0x80;
			pjCommand[7] = (byte)0x0c;
			lineMaxSizeM9 = 328;
			printStartPosM9 = 8;
			break;
		case 4:
			pjCommand[6] = (byte)0xad;
			pjCommand[7] = (byte)0x0a;
			lineMaxSizeM9 = 220;
			printStartPosM9 = 6;
			break;
		case 5:
			pjCommand[6] = (byte)0x04;
			pjCommand[7] = (byte)0x10;
			lineMaxSizeM9 = 328;
			printStartPosM9 = 8;
			break;
		}
		pjCommand[8] = 0x1b;
		pjCommand[9] = 0x7e;
		pjCommand[10] = 0x64;
		pjCommand[11] = getDensityCmdValue(Parameter.mPjDensity);
		pjCommand[12] = 0x0;
		
		pjCommand[13] = 0x1b;
		pjCommand[14] = 0x7e;
		pjCommand[15] = 0x66;
		pjCommand[16] = getFeedModeCmdValue();
		
		pjCommand[17] = 0x1b;
		pjCommand[18] = 0x7e;
		pjCommand[19] = 0x70;
		pjCommand[20] = 0x00;
		if(Parameter.mPjCarbon)
		{
			pjCommand[20] = 0x01;
		}
		pjCommand[21] = 0x00;
		
		pjCommand[22] = 0x1b;
		pjCommand[23] = 0x7e;
		pjCommand[24] = 0x65;
		pjCommand[25] = 0x44;
		pjCommand[26] = 0x01;
		
		pjCommand[27] = 0x1b;
		pjCommand[28] = 0x7e;
		pjCommand[29] = 0x65;
		pjCommand[30] = 0x51;
		pjCommand[31] = 0x00;
		
		setFeedLength(pjCommand, length);
		
		return pjCommand;
	}

	/**
	 * Maps density 0–10 through a table where index 0 gives 0; any value outside 0–10, such as 12
	 * or −1, falls back to the entry for 5.
	 */
	byte getDensityCmdValue(int density )
	{
		byte[] densitySetting = new byte[11];
		densitySetting[1] = 0x18;
		densitySetting[2] = 0x30;
		densitySetting[3] = 0x48;
		densitySetting[4] = 0x60;
		densitySetting[5] = 0x78;
		densitySetting[6] = (byte)0x90;
		densitySetting[7] = (byte)0xa8;
		densitySetting[8] = (byte)0xc0;
		densitySetting[9] = (byte)0xd8;
		densitySetting[10] = (byte)0xff;

		if(density < 0 || 10 < density) {
			return densitySetting[5];
			}
		return densitySetting[density];
	}

	/**
	 * Unlisted modes keep the default 1; end-of-page-retract gives 3 only when pj600 is set,
	 * otherwise it also stays 1.
	 */
	byte getFeedModeCmdValue()
	{
		int mode = 1;
		switch(Parameter.mPjFeedMode)
		{
		case PJ_FEED_MODE_FREE:
			mode = 0;
			break;
		case PJ_FEED_MODE_FIXEDPAGE:
			mode = 1;
			break;
		case PJ_FEED_MODE_ENDOFPAGE:
			mode = 2;
			break;
		case PJ_FEED_MODE_ENDOFPAGERETRACT:
			if(pj600)
			{
				mode = 3;
			}
			break;
		}
		return (byte)mode;
	}
	
	/**
	 * Fills bytes 32–36 with a length block whose value is stored low byte first at 35 and high
	 * byte at 36. Only free and fixed-page modes write it, so other modes leave those bytes 0. The
	 * casts keep the low 16 bits, e.g. 1000 + 24 = 1024 is written as 0x00 then 0x04.
	 */
	private void setFeedLength(byte[] pjCommand, int imageLength)
	{
		switch(Parameter.mPjFeedMode)
		{
		case PJ_FEED_MODE_FREE:
			// A positive custom feed in free mode sets the feed-mode byte (15, or 16 in mode 9) to
			// 1, the value getFeedModeCmdValue gives for fixed-page mode.
			if(Parameter.mCustomFeed > 0)
			{
				if(Parameter.mMode9)
				{
					pjCommand[16] = 0x01;
				}else{
					pjCommand[15] = 0x01;
				}
			}
			if(Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM)
			{	//length=custom length+custom feed
				pjCommand[32] = 0x1b;
				pjCommand[33] = 0x7e;
				pjCommand[34] = 0x6c;
				pjCommand[35] = (byte)(Parameter.mCustomPaperLength + Parameter.mCustomFeed);
				pjCommand[36] = (byte)((Parameter.mCustomPaperLength + Parameter.mCustomFeed) >> 8);
			}else{	//length=image length+custom feed
				pjCommand[32] = 0x1b;
				pjCommand[33] = 0x7e;
				pjCommand[34] = 0x6c;
				pjCommand[35] = (byte)(imageLength + Parameter.mCustomFeed);
				pjCommand[36] = (byte)((imageLength + Parameter.mCustomFeed) >> 8);
			}
			break;
		case PJ_FEED_MODE_FIXEDPAGE:
			if(Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM)
			{
				pjCommand[32] = 0x1b;
				pjCommand[33] = 0x7e;
				pjCommand[34] = 0x6c;
				pjCommand[35] = (byte)(Parameter.mCustomPaperLength + Parameter.mCustomFeed);
				pjCommand[36] = (byte)((Parameter.mCustomPaperLength + Parameter.mCustomFeed) >> 8);
			}else{
				pjCommand[32] = 0x1b;
				pjCommand[33] = 0x7e;
				pjCommand[34] = 0x6c;
				// Without custom paper, the fixed length is the media value the builder stored at
				// 6–7 in mode 9 or at 5–6 otherwise. It is read back low byte first and masked
				// with 255 so bytes above 127 aren't sign-extended, then the custom feed is added:
				// low 0x10, high 0x02 gives 528, plus a feed of 8 gives 536.
				if(Parameter.mMode9)
				{
					pjCommand[35] = (byte)((pjCommand[7] & 255) * 256 + (pjCommand[6] & 255) + Parameter.mCustomFeed);
					pjCommand[36] = (byte)(((pjCommand[7] & 255) * 256 + (pjCommand[6] & 255) + Parameter.mCustomFeed) >> 8);
				}else{
					pjCommand[35] = (byte)((pjCommand[6] & 255) * 256 + (pjCommand[5] & 255) + Parameter.mCustomFeed);
					pjCommand[36] = (byte)(((pjCommand[6] & 255) * 256 + (pjCommand[5] & 255) + Parameter.mCustomFeed) >> 8);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected boolean setCustomPaperInfo()
	{
		Paper paper = new Paper();
		int width = Parameter.mCustomPaperWidth;
		int length = Parameter.mCustomPaperLength;
		// Rejects a width or length that is not positive, and a width wider than the LEGAL paper
		// size; either makes the conversion stop with code 6.
		if(width <= 0 || length <= 0)
		{
			return false;
		}
		//set custom info
		//Paper
		if(width > paper.getWidth(PrinterInfo.PaperSize.LEGAL))
		{
			return false;
		}
		paper = new Paper();
		paper.setWidth(width);
		paper.setHeight(length);
		
		return true;
	}
	@Override
	protected boolean isCustomModel()
	{
		// Only custom paper counts as custom here, so standard sizes skip setCustomPaperInfo.
		if(Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM)
		{
			return true;
		}
		return false;
	}
}
