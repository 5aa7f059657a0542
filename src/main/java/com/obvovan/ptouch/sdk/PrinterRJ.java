/*
 * Builds the print stream for a model whose paper description is read from a binary file on
 * external storage. setCustomPaperInfo calls getCustomPaperInfo, which loads that file into
 * mCustomInfo and checks two header bytes. It then reads paper width and height from the loaded
 * bytes. initRjCommand later splices most of the same array into the command header.
 * createRasterData sizes the image from the current Paper, computes margins, centers the area on
 * an 832-pin head and passes the header to the inherited raster builder.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

class PrinterRJ extends PrinterModel {
	/**
	 * Head width in pins, used as the raster row width.
	 */
	final int RJHEADERWIDTH = 832;
    

     protected byte[] createRasterData(byte[] bitmapData, int width,
             int height) {
    	 Paper paper = new Paper();
    	 int imageAreaWidth = paper.getWidth(Parameter.mPaperSize);
    	 int imageAreaLength = paper.getHeight(Parameter.mPaperSize);
         int leftMargin = this.mPrintData.getLeftMargin(imageAreaWidth, width);
         int areaLength = imageAreaLength;
         int topMargin;
         // A zero paper length means the area follows the image: the top margin is taken against
         // the height itself and added to it.
         if (areaLength == 0) {
             topMargin = this.mPrintData.getTopMargin(height, height);
             areaLength = height + topMargin;
         } else {
             topMargin = this.mPrintData.getTopMargin(areaLength, height);
         }
         // Returns null when the image and margins do not fit the area.
         if (!this.mPrintData.marginCheck(width, height, leftMargin, topMargin, imageAreaWidth, areaLength)) {
             return null;
         }
                  
         int dataLength = height + topMargin;
         // With an 832-pin head and a 576-dot image area, the centering term below is (832 - 576)
         // / 2 = 128, added to leftMargin; an odd difference drops half a pin through integer
         // division.
         int headPinNum = RJHEADERWIDTH;
         // center the printable area on the print head
         int pinOffsetLeft = leftMargin + (headPinNum - imageAreaWidth) / 2;
         byte[] headData = initRjCommand(dataLength);
         byte[] rasterData = oneBitBitmapToRaster(bitmapData, width, height, headPinNum, areaLength,
						topMargin, pinOffsetLeft, headData, headData.length, 1);
         // Unlike the QL path, the raster bytes are returned directly, with no copy step or
         // write-size update.
         return rasterData;
     }
     /**
      * Layout is the 6-byte prefix, then mCustomInfo from index 16 onward, then a 31-byte block;
      * mCustomInfo must already be loaded by getCustomPaperInfo, because its length sizes the
      * result.
      */
     byte[] initRjCommand(int length) {
    	 byte[] commandData1 = { 27, 64, 27, 105, 97, 1 };
    	 byte[] commandData2 = new byte[31];
    	 int i = 0;
    	 
             commandData2[(i++)] = 27;
             commandData2[(i++)] = 105;
             commandData2[(i++)] = 122;
             // Leaves indices 3 to 12 zero apart from 7 to 10, which receive the length below.
             i += 10;
             commandData2[(i++)] = 27;
             commandData2[(i++)] = 105;
             commandData2[(i++)] = 77;
             // Index 16 stays zero.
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
        
         // Length is written little-endian into 7 to 10; 1000 rows gives 232, 3, 0, 0.
         commandData2[7] = (byte) (length % 256);
         commandData2[8] = (byte) (length / 256 % 256);
         commandData2[9] = (byte) (length / 65536 % 256);
         commandData2[10] = (byte) (length / 16777216 % 256);
         // The density byte fills the last slot, index 30.
         commandData2[30] = getRjDensity();
         
         // the custom paper file contributes everything after its 16-byte header
         byte[] commandData = new byte[commandData1.length
                 + mCustomInfo.length - 16 + commandData2.length];
         // A 33-byte file gives 6 + 17 + 31 = 54 bytes in total.
         System.arraycopy(commandData1, 0, commandData, 0,
                 commandData1.length);
         System.arraycopy(mCustomInfo, 16, commandData, commandData1.length,
                 mCustomInfo.length - 16);
         System.arraycopy(commandData2, 0, commandData, commandData1.length
                 + mCustomInfo.length - 16, commandData2.length);
         return commandData;
     }
     /**
      * Maps levels -5 to 5 onto unsigned byte values 123 to 133, that is 128 plus the level; any
      * other level falls through and keeps -128, the same byte as level 0.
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
      * Returns false when the file is absent or unreadable, shorter than 33 bytes, or when byte 5
      * is not 55 or byte 6 is not 49 or 50; any exception while reading is swallowed and leaves
      * loaded false.
      */
     protected boolean getCustomPaperInfo() {
         boolean loaded = false;
         try {
             String str = Environment
                     .getExternalStorageDirectory().toString();
             str = str + "/" + "com.obvovan.ptouch.sdk" + "/"
                     + "CustomizePaper_RJ.bin";
             File customFile = new File(str);
             if (!customFile.exists()) {
                 return false;
             }
             FileInputStream stream = new FileInputStream(str);
             // The size comes from available(), and the bytes are read one at a time into a fresh
             // mCustomInfo.
             int size = stream.available();
             this.mCustomInfo = new byte[size];
             int index = 0;
             while ( (index < size)) {
                 this.mCustomInfo[(index++)] = (byte) stream.read();
              }
             stream.close();
             loaded = true;
         } catch (Exception e) {
         }
         // Index 32 is the highest byte setCustomPaperInfo reads, hence the 33-byte minimum.
         if (!loaded || this.mCustomInfo == null || this.mCustomInfo.length < 33) {
             return false;
         }
         if ((this.mCustomInfo[5] == 55)
                 && (((this.mCustomInfo[6] == 49)) || ((this.mCustomInfo[6] == 50)))) {            
        		 return loaded;
         }
         return false;
             
}
     protected boolean setCustomPaperInfo() {
         if (!getCustomPaperInfo())
             return false;
         // Width and height are little-endian 16-bit values at 29-30 and 31-32; masking with 0xFF
         // stops negative bytes from sign-extending, so bytes 64 and 2 give 2 * 256 + 64 = 576.
         int hw = 256 * (this.mCustomInfo[30] & 0xFF);
         int lw = this.mCustomInfo[29] & 0xFF;
         int paperWidth = hw + lw;
         hw = 256 * (this.mCustomInfo[32] & 0xFF);
         lw = this.mCustomInfo[31] & 0xFF;
         int paperHeight = hw + lw;
         // Only the width is validated; a zero height is accepted.
         if (paperWidth <= 0)
             return false;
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
