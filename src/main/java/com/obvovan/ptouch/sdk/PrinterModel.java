/*
 * Turns an Android bitmap or one page of a PDF into printer-ready bytes stored in a PrintData
 * buffer, using native routines and the AndrJFPDFEMB PDF library. Either createPrnData overload
 * makes a fresh PrintData. The pipeline then applies custom paper settings when needed, prepares
 * the source image, scales it into a one-bit bitmap, swaps width and height in landscape, and
 * hands the result to the subclass's createRasterData. Results come back as integer codes, with 0
 * for success. Helpers repeat the data for copies and write the data or log lines to external
 * storage.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public abstract class PrinterModel {
	static {
		// Runs once when the class initialises, so the native methods declared below can link
		// before any instance exists.
		System.loadLibrary("createdata");
	}
	/**
	 * Static, so a value set through setWriteSize by one model applies to every instance; a raster
	 * buffer shorter than it turns a conversion into code 1.
	 */
	protected static int	writeSize;
	
	//PrinterModel用メンバ変数
	protected PrintData	mPrintData;
    protected byte[] mCustomInfo = null;
	/**
	 * Replaces mPrintData before converting, because subclasses read margins from mPrintData
	 * inside createRasterData.
	 */
	protected int createPrnData(Bitmap bitmap, int dithering) {
		mPrintData = new PrintData();
		return createPrnDataFromImage(mPrintData, bitmap, dithering);
	}
	protected int createPrnData(String filePath, String outPath, int dithering, int pageNo){
		mPrintData = new PrintData();
		return createPrnDataFromPDF(mPrintData, filePath, outPath, dithering, pageNo);
	}
	/**
	 * Subclasses return true to make both conversion paths call setCustomPaperInfo first and stop
	 * with code 6 if it fails.
	 */
	protected boolean isCustomModel()
	{
		return false;
	}
	protected boolean setCustomPaperInfo()
	{
		return false;
	}
	protected boolean getCustomPaperInfo()
	{
		return false;
	}
	/**
	 * Receives the packed one-bit image, with dimensions already swapped for landscape, and
	 * returns the printer byte stream, or null to make the caller report code 2.
	 */
	protected abstract byte[] createRasterData(byte[] rawImg, int bmpWidth, int bmpLength);
	/**
	 * Takes no pixel array: the native call reads its input from Printer.byteFilePath, so that
	 * input must be prepared first; the image path runs createRGBFile beforehand.
	 */
	protected byte[] createOneBitBitmap(int width, int height, int dithering, boolean landscape, 
			double scale, int scaledWidth, int scaledHeight){	//native call
		long l = System.currentTimeMillis();
		byte[] ret = PrintData.makeOneBitBitmap(Printer.byteFilePath, width, height, dithering, 1, landscape, scale, scaledWidth, scaledHeight, 1);
		l = System.currentTimeMillis() - l;
		Log.d("BrotherAndroidSdk", "native=" + l);
		return ret;
	}
	protected static native byte[] oneBitBitmapToRaster(byte[] mono_bit, int xSize, int ySize, int headPinNum, int areaLength, int top, int left,
			byte[] headData, int headLength ,int mtop);
	protected static native byte[] oneBitBitmapToRasterPj(byte[] mono_bit, int xSize, int ySize, int paperWidth, int paperLength, int top, int left,
			boolean pj600, boolean mode9, byte[] pjCommand, int cmdLength, int lineMaxSizeM9, int printStartPosM9);	//native call for PocketJet
	
	public class PDFSize{
		public int width = 0;
		public int height = 0;
	}
	/**
	 * Returns 0 by 0 when the path is empty, the index is negative, or the library fails to
	 * initialise, load the document or load the page; pageNo here is zero-based. Each successful
	 * open is matched by its close, and the library is torn down before returning.
	 */
	protected PDFSize getPDFSize(String filePath, int pageNo){
		PDFSize size = new PDFSize();
		if(filePath.length() == 0){
			return size;
		}
		if (pageNo < 0){
			return size;
		}
		if(AndrJFPDFEMB.InitJFPDFEMBLib(0x1000000) == 0){
			int ret = AndrJFPDFEMB.StartLoadDocument(filePath, null);
			if(ret == 0){
				if (AndrJFPDFEMB.LoadPage(pageNo) == 0){
					size.width = AndrJFPDFEMB.GetPageSizeW();
					size.height = AndrJFPDFEMB.GetPageSizeH();
					AndrJFPDFEMB.ClosePage();
				}
				
				AndrJFPDFEMB.CloseDocument();
			}
			
			AndrJFPDFEMB.DestoryJFPDFEMBLib();
		}
		return size;
	}
	
	protected int createPrnDataFromImage(PrintData printData, Bitmap bitmap, int dithering) {
		int ret;
		int paperWidth;			// 用紙サイズ.幅（用紙のドット数）
		int paperLength;		// 用紙サイズ.長さ（用紙のドット数）
		byte[] rawImg;			// 1ビットビットマップデータ
		int scaledWidth; 		// 拡大縮小後の幅
		int scaledHeight;		// 拡大縮小後の長さ
		boolean landscape;			// 反転
		double	scale;			// 拡大率
		if(isCustomModel())
		{	//set custom info
			boolean bRet = setCustomPaperInfo();
			if (!bRet)
			{
				return 6;
			}
		}
		try {
			// createRGBFile recycles the caller's bitmap, so it cannot be drawn again after this
			// call; code 3 if the native write fails.
			if(createRGBFile(bitmap, printData) == false) {
				return 3;
			}
			//作成した画像を拡大縮小します。

			int bmpWidth = bitmap.getWidth();
			int bmpLength = bitmap.getHeight();

			Paper paper = new Paper();
			paperWidth = paper.getWidth(Parameter.mPaperSize);
			paperLength = paper.getHeight(Parameter.mPaperSize);
			landscape = Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE;

			// レイアウトの幅/高さと用紙設定を使用してXY倍数を取得します。
			scale = printData.getScale(bmpWidth, bmpLength, paperWidth, paperLength);
			// A scale of exactly 1 keeps the source size; otherwise each side is rounded half up,
			// e.g. 301 × 1.5 = 451.5 becomes 452.
			if(scale == 1){
				scaledWidth = bmpWidth;
				scaledHeight = bmpLength;
			}else{
				scaledWidth = (int) (bmpWidth * scale + 0.5);
				scaledHeight = (int) (bmpLength * scale + 0.5);
			}
			// 1ビットビットマップを取得する
			rawImg = createOneBitBitmap(bmpWidth, bmpLength, dithering, landscape, scale, scaledWidth, scaledHeight);
			if(rawImg == null){
				ret = 4;
			}else{
				int checkLA = 0;
				if(Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE) {
					checkLA = 1;
				}
				
				// In landscape the one-bit bitmap is built with landscape true, and the raster step is
				// given width and height swapped to match.
				if(checkLA == 1) {
					// 縦横をここで変える。
					int tmp = scaledWidth;
					scaledWidth = scaledHeight;
					scaledHeight = tmp;
				}
				// ラスター変換を行う。
				printData.buffer = createRasterData(rawImg, scaledWidth, scaledHeight);
				ret = 0;
				// Code 2 for no raster, code 1 when the stream is shorter than writeSize, 0
				// otherwise.
				if(printData.buffer == null){
					ret = 2;
				}else if(printData.buffer.length < writeSize){
					ret = 1;
				}
			}
		} catch (OutOfMemoryError e) {
			ret = 1;
		} 
		return ret;
	}
	protected int createPrnDataFromPDF(PrintData printData, String filePath, String outPath, int dithering, int pageNo) {
		int ret = 0;
		int paperWidth;			// 用紙サイズ.幅（用紙のドット数）
		int paperLength;		// 用紙サイズ.長さ（用紙のドット数）
		byte[] rawImg;			// 1ビットビットマップデータ
		boolean landscape;			// 反転
		if(isCustomModel())
		{	//set custom info
			boolean res = setCustomPaperInfo();
			if (!res)
			{
				return 6;
			}
		}
		try {
			// Code 5 when the library reports the file as unprintable or as having no pages.
			if(AndrJFPDFEMB.CanPrint(filePath) == 0){
				return 5;
			}
			if(AndrJFPDFEMB.GetPageCount(filePath) == 0){
				return 5;
			}

			Paper paper = new Paper();
			paperWidth = paper.getWidth(Parameter.mPaperSize);
			paperLength = paper.getHeight(Parameter.mPaperSize);
			// A paper length of 0 means the length follows the page's aspect ratio: width 600 with
			// a 200×400 page gives 600 × 2 = 1200 dots; a zero page size yields code 1.
			if (paperLength == 0)
			{
				//pdf size
				// pageNo is one-based here; the library calls take pageNo-1.
				PDFSize pdfSize = getPDFSize(filePath, pageNo-1);
				if ((pdfSize.height != 0) && (pdfSize.width != 0))
				{
					paperLength = (int)(paperWidth*((double)pdfSize.height/pdfSize.width));
				}else{
					return 1;
				}
			}
			// The page is rendered at exactly the paper size, so the one-bit step below uses scale
			// 1 and the paper dimensions for every size argument.
			if(AndrJFPDFEMB.makeImage(filePath, pageNo-1, paperWidth, paperLength, outPath) != 0){
				return 1;
			}
			
			landscape = Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE;
			// 1ビットビットマップを取得する
			rawImg = createOneBitBitmap(paperWidth, paperLength, dithering, landscape, 1, paperWidth, paperLength);
			
			if(rawImg == null){
				ret = 4;
			}else{
				int checkLA = 0;
				if(Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE) {
					checkLA = 1;
				}
				
				if(checkLA == 1) {
					// 縦横をここで変える。
					int tmp = paperLength;
					paperLength = paperWidth;
					paperWidth = tmp;
				}
				// ラスター変換を行う。
				printData.buffer = createRasterData(rawImg, paperWidth, paperLength);
				ret = 0;
				if(printData.buffer == null){
					ret = 2;
				}else if(printData.buffer.length < writeSize){
					ret = 1;
				}
			}
		} catch (OutOfMemoryError e) {
			ret = 1;
		} 
		return ret;
	}

	/**
	 * Writes the bitmap's pixels through the native byteFileWriteRGB, then recycles the bitmap and
	 * requests garbage collection.
	 */
	protected boolean createRGBFile(Bitmap srcBmp, PrintData pData) {
		// bitmapサイズ
		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();
		boolean ret = PrintData.byteFileWriteRGB(srcBmp, width, height);
		srcBmp.recycle();
		System.gc();
		return ret;
	}

	/**
	 * Builds a multi-copy stream: originBuffer's bytes as header, then the body of byteFile from
	 * offset originBuffer.length through its last byte 26, repeated mNumberOfCopies times. Each
	 * copy ends with 12, and the very last byte is then set back to 26. Example: header 10, last
	 * 26 at index 49, 3 copies → body 40 bytes, result 10 + 120 = 130 bytes. The last 26 must lie
	 * at or past originBuffer.length, or the body size is negative.
	 */
	protected byte[] makeCopyData(byte[] originBuffer, byte[] byteFile) {
		int size = Parameter.mNumberOfCopies;
		int i = byteFile.length - 1;
		for(; i >= 0; i--) {
			if(byteFile[i] == 26) {
				break;
			}
		}
		// With no 26 found the loop leaves i at -1, which becomes 0 here and then 1, so the body
		// would end at byte 0.
		if(i < 0) {
			i = 0;
		}
		
		i = i + 1;
		byte[] temp = new byte[i - originBuffer.length];
		System.arraycopy(byteFile, originBuffer.length, temp, 0, temp.length);
		byte[] newData = new byte[originBuffer.length + size * temp.length];
		System.arraycopy(originBuffer, 0, newData, 0, originBuffer.length);
		temp[temp.length - 1] = 12;
		for(i = 0; i < size; i++) {
			System.arraycopy(temp, 0, newData, originBuffer.length + i * temp.length, temp.length);
		}
		newData[newData.length - 1] = 26;
		return newData;
	}
	
	// ファイル保存処理
	protected boolean createPrnFile(byte[] buffer) {
		// Copies buffer in chunks of up to 512 bytes into out and writes each chunk to a fixed
		// debug file under external storage, replacing any previous contents; returns false on an
		// IOException.
		byte[] out   = new byte[512];
		int count = 0;
		int bufLen = 0;
		String filePath = Environment.getExternalStorageDirectory().getPath()+"/prnDataForDebug.prn";
		try {
			bufLen = buffer.length;
			int position = 0;
			File file=new File(filePath);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			while(position < bufLen) {
				count = 0;
				while(position + count < bufLen) {
					if (512 <= count) {
						break;
					}
					out[count] = buffer[position + count];
					count++;
				}
				bos.write(out, 0, count);
				position += count;
			}
			bos.close();
		} catch (IOException e) {
			Log.e("BrotherAndroidSdk", "IOException is catched in flushBuffer method.");
			System.gc();
			return false;
		}
		System.gc();
		return true;
	}
	
	/**
	 * Appends str plus CRLF to a log file on external storage; write errors are swallowed, so the
	 * result is true in every case.
	 */
	protected static boolean writeLogFile( String  str )
	{
		try
		{
			String logPath = Environment.getExternalStorageDirectory().toString() + "/AndroidSdk.log";
			File logFile = new File( logPath );
			FileWriter filerWriter = new FileWriter(logFile,true);
			filerWriter.write(str + "\r\n");
			filerWriter.close();
		}catch (IOException ex) {
		}	
		return true;
	}
	
	public int getWriteSize(){
		return writeSize;
	}
	
	protected void setWriteSize(int size){
		writeSize = size;
	}
	
	public PrintData getPrintData(){
		return mPrintData;
	}
}
