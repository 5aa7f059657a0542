package com.obvovan.ptouch.sdk;

/**
 * MW model: the image goes in raster rows across the paper width, after the initialize and raster
 * mode commands.
 */
class PrinterMPrint extends PrinterModel {

	@Override
	protected byte[] createRasterData(byte[] rawImg, int bmpWidth, int bmpLength) {
		Paper paper = new Paper();
		int paperWidth = paper.getWidth(Parameter.mPaperSize);
		int areaLength = paper.getHeight(Parameter.mPaperSize);
		int printLeft = mPrintData.getLeftMargin(paperWidth, bmpWidth);
		int printTop;
		// A zero paper length follows the image, as on the label printers.
		if (areaLength == 0) {
			printTop = mPrintData.getTopMargin(bmpLength, bmpLength);
			areaLength = bmpLength + printTop;
		} else {
			printTop = mPrintData.getTopMargin(areaLength, bmpLength);
		}
		if (!mPrintData.marginCheck(bmpWidth, bmpLength, printLeft, printTop, paperWidth, areaLength)) {
			return null;
		}
		byte[] headData = { 27, 64, 27, 105, 97, 1 };
		return oneBitBitmapToRaster(rawImg, bmpWidth, bmpLength, paperWidth, areaLength,
				printTop, printLeft, headData, headData.length, 1);
	}
}
