/*
 * Builds the byte stream for a printer model that takes one-bit raster data. createRasterData fits
 * the bitmap into the configured image area and asks mPrintData for margins. It then builds a
 * command header with initCommand and hands both to the inherited raster and copy helpers.
 * Image-area size, pin offset, label settings and cut flags all come from static fields on
 * Parameter, so those must be set before printing. isCustomModel switches the paper size to CUSTOM
 * whenever it differs.
 */
package com.obvovan.ptouch.sdk;

import java.util.Arrays;

class PrinterQL extends PrinterModel {
	@Override
     protected byte[] createRasterData(byte[] bitmapData, int width,
             int height) {
         int imageAreaWidth = Parameter.mImageAreaWidth;
         int imageAreaLength = Parameter.mImageAreaLength;
         int leftMargin = this.mPrintData.getLeftMargin(imageAreaWidth, width);
         int areaLength = imageAreaLength;
         int topMargin;
         // An image-area length of zero means the area follows the image: the top margin is
         // measured against the height itself and the area grows to height plus that margin, e.g.
         // height 400 with margin 20 gives 420.
         if (areaLength == 0) {
             topMargin = this.mPrintData.getTopMargin(height, height);
             areaLength = height + topMargin;
         } else {
             topMargin = this.mPrintData.getTopMargin(areaLength, height);
         }
         // A failed margin check returns null instead of raster data, so callers must handle a
         // null result.
         if (!this.mPrintData.marginCheck(width, height, leftMargin, topMargin, imageAreaWidth, areaLength)) {
             return null;
         }
         int dataLength = height + topMargin;
         int headPinNum = Parameter.mHeadPinNum;
         int pinOffsetLeft = Parameter.mPinOffsetLeft;
         // Horizontal start combines the requested left margin with the head's fixed pin offset
         // from Parameter.
         int offsetLeft = leftMargin + pinOffsetLeft;
         // The header encodes dataLength, the image rows plus top margin, so it can only be built
         // once the top margin is known.
         byte[] headData = initCommand(dataLength);
         byte[] rasterData = oneBitBitmapToRaster(bitmapData, width,
                 height, headPinNum, areaLength, topMargin, offsetLeft, headData,
                 headData.length, 1);
         byte[] copyData = makeCopyData(headData, rasterData);
         setWriteSize(copyData.length);
         return copyData;
     }
     /**
      * Returns 233 bytes: 200 zero bytes followed by a 33-byte command block; slots that pos skips
      * over (9 to 18, 22 and 30) are filled afterwards by direct index writes.
      */
     byte[] initCommand(int length) {
         // 200 zero bytes are sent ahead of the command block
         byte[] padding = new byte[200];
         Arrays.fill(padding, (byte) 0);
    
         byte[] command = new byte[33];
         int pos = 0;
    
         command[pos] = 27;
         ++pos;
         command[pos] = 64;
         pos = pos + 1;
         command[pos] = 27;
         ++pos;
         command[pos] = 105;
         ++pos;
         command[pos] = 97;
         ++pos;
    
         command[pos] = 1;
         ++pos;
    
         command[pos] = 27;
         ++pos;
         command[pos] = 105;
         ++pos;
         command[pos] = 122;
         ++pos;
    
         // Skips indices 9 to 18, which receive the label fields and the four-byte length below.
         pos += 10;
         command[pos] = 27;
         ++pos;
         command[pos] = 105;
         ++pos;
         command[pos] = 77;
         ++pos;
    
         // Index 22 is left for the auto-cut flag.
         ++pos;
         command[pos] = 27;
         ++pos;
         command[pos] = 105;
         ++pos;
         command[pos] = 65;
         ++pos;
         command[pos] = 1;
         ++pos;
         command[pos] = 27;
         ++pos;
         command[pos] = 105;
         ++pos;
         command[pos] = 75;
         // Index 30 is skipped and left for the end-cut flag.
         pos += 2;
         command[pos] = 77;
         ++pos;
         command[pos] = 2;
         command[9] = -50;
         command[10] = Parameter.mLabelType;
         // The casts keep only the low 8 bits, so width or length values above 255 wrap.
         command[11] = (byte) Parameter.mLabelWidth;
         command[12] = (byte) Parameter.mLabelLength;
         // dataLength is stored little-endian in indices 13 to 16; 300 rows gives 44, 1, 0, 0.
         command[13] = (byte) (length % 256);
         command[14] = (byte) (length / 256 % 256);
         command[15] = (byte) (length / 65536 % 256);
         command[16] = (byte) (length / 16777216 % 256);
         // With either flag off, its byte stays zero.
         if (Parameter.mIsAutoCut)
             command[22] = 64;
         if (Parameter.mIsEndCut)
             command[30] = 8;
         byte[] commandData = new byte[(padding.length + command.length)];
         System.arraycopy(padding, 0, commandData, 0, padding.length);
         System.arraycopy(command, 0, commandData, padding.length,
                 command.length);
         return commandData;
     }
     /**
      * Copies the static image-area size into a new Paper and reports success in every case.
      */
     protected boolean setCustomPaperInfo() {
         Paper paper = new Paper();
         int areaWidth = Parameter.mImageAreaWidth;
         paper.setWidth(areaWidth);
         int areaLength = Parameter.mImageAreaLength;
         paper.setHeight(areaLength);
         return true;
     }
     protected boolean isCustomModel() {
         if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM)
             new Parameter().setPaperSize(PrinterInfo.PaperSize.CUSTOM);
         return true;
         
     }
}
