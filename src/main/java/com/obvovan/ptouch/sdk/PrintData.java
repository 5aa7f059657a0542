package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Holds print data and sends it to the printer.
 */

public class PrintData {
    
    Paper paper = new Paper();
    int sampleSize;
    int paperWidth;
    int paperHeight;
    PrinterModel printerModel;
    
// buffer holding the data to be sent
    byte[] buffer;
    /**
     * Default Constructor.
     */
    public PrintData() {}

    /**
     * Creates a print data object with a Printer Model
     * 
     * @param printerModel
     * 
     */
    public PrintData(PrinterModel printerModel) {
        this.printerModel = printerModel;
    }
    

    /**
     * Returns the buffer
     */
    public byte[] getBuffer() {
        return buffer;
    }
    
// copy the bytes of the list into the buffer
    public PrintData(ArrayList<Byte> byteList) {
    	// Each Byte is unboxed when copied, so a null element in the list throws a
    	// NullPointerException.
    	buffer = new byte[byteList.size()];
    	int index = 0;
    	
    	for(byte b : byteList)
    	{
            buffer[index] = b;
            index++;
    	}
    }
    
// read the selected file into the buffer
    public byte[] createPrnData (String selectedfile) {
        try {
        	FileInputStream inputstream = new FileInputStream(selectedfile);
            // The size comes from available() on the open file. The loop below stops only when the
            // index passes the end of the array and the empty catch swallows the exception.
            buffer = new byte[inputstream.available()];
            try {
            	int i = 0;
            	while (true) {
            		buffer[i] = (byte) inputstream.read();
            		++i;
            	}
            } catch (Exception e) {
            }
            inputstream.close();
        } catch (IOException e2) {
            // no print data: callers check the buffer for null
            buffer = null;
        }
        
        return buffer;
    } 
    
// get the ratio of the original bitmap to the one to be printed
    public double getScale(int bitmapWidth, int bitmapHeight, int paperWidth, int paperHeight) {
       double vScale = 1.0;

        if (Parameter.mPrintMode == PrinterInfo.PrintMode.FIT_TO_PAGE) {
            double widthScale = 1.0;
            double heightScale = 1.0;
            if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
                // In portrait the paper width is matched against the bitmap width. Example: bitmap
                // 800 wide and 400 high on paper 1600 by 1200 gives 2.0 and 3.0, so the scale is
                // 2.0.
                widthScale = (double)paperWidth / bitmapWidth;
                heightScale = (double)paperHeight / bitmapHeight;
            } else {
                widthScale = (double)paperWidth / bitmapHeight;
                heightScale = (double)paperHeight / bitmapWidth;
            }

            vScale = Math.min(widthScale, heightScale);
            // heightScale is zero only when paperHeight is zero; the width ratio is then used
            // alone.
            if (heightScale == 0) {
                vScale = widthScale;
            }
        }

        return vScale;
    }
    
    
    
// send the buffer to the printer
    public boolean flushBuffer(OutputStream outputStream, int writesize) {
   	 int wait;

     // These PJ-5xx models get a 100 ms pause between chunks; all others get 1 ms.
     if (Parameter.mPrinter == PrinterInfo.Model.PJ_522 ||	Parameter.mPrinter == PrinterInfo.Model.PJ_523 ||
     	Parameter.mPrinter == PrinterInfo.Model.PJ_520 || 	Parameter.mPrinter == PrinterInfo.Model.PJ_560 ||
         Parameter.mPrinter == PrinterInfo.Model.PJ_562 || 	Parameter.mPrinter == PrinterInfo.Model.PJ_563) {
         wait = 100;
     } else {
         wait = 1;
     }
     
     mWriteSize = writesize;
     mWait = wait;
     mOutStream = outputStream;
     mSendStatus = new SendThread();
     mSendStatus.start();

     // The send is polled once a second for up to 180 seconds; mIsSend stays true while SendThread
     // is writing.
     for (int i= 0; i < 180; ++i) {
         try {
             Thread.sleep(1000);
         } catch (InterruptedException e) {
         }

         if (mIsSend) {
             continue;
         } else {
             for (;mSendStatus.isAlive();) {
                 try {
                     Thread.sleep(100);
                 } catch (InterruptedException e) {
                 }
             }
             mSendStatus = null;
             if (mSendSucceed) {
                 return true;
             } else {
                 return false;
             }
         }
     }
     // Closing the stream after the timeout may release a write that is still blocked, before the
     // thread is interrupted.
     try {
         mOutStream.close();
     } catch (IOException e) {
     }

     try {
         Thread.sleep(5000);
     } catch (InterruptedException e) {
     }

     if (mSendStatus.isAlive()) {
         mSendStatus.interrupt();
     }
     mSendStatus = null;
     return false;
 }
   
// for sending buffer
    OutputStream mOutStream;
    int mWriteSize;
    boolean mSendSucceed;
    boolean mIsSend;
    int mWait;
    SendThread mSendStatus;

 // writes the pixels to the byte file, appending when append is true
    private static native boolean byteFileWrite(int[] buffer, int length, String filepath, boolean append);

    public static boolean byteFileWriteRGB (Bitmap copyBitmap, int width, int height) {
        int block_max = 10;
        int block = 0;
        int division = 10;
        int line = 0;
        int pixelMax = 0;
        boolean append = false;
        
        // height is the row count and width the row width in pixels. Example: 2000 by 3000
        // gives 96,000,000 / 8,388,608 = 11, so division becomes 100.
        int calc = width * height * 16 / (8 * 1024 * 1024);
        if(10 < calc && calc <= 30){
            division = 100;
        }
        else if(calc > 30){
            division = 1000;
        }
        // With 1005 rows and division 10, ten chunks of 100 rows are written, then 5 rows starting
        // at row 1000.
        block_max = height / division;
        block = height % division;
        try {
            for (line = 0; line < division; line++) {
                pixelMax = width * block_max;
                int[] pixels = new int[pixelMax];
                copyBitmap.getPixels(pixels, 0, width, 0,
                        line * block_max, width, block_max);
                
                // The first write passes false so that the file is overwritten; every later chunk
                // is appended.
                byteFileWrite(pixels, pixelMax, Printer.byteFilePath, append);
                append = true;
            }

            if (block > 0) {
                pixelMax = width * block;
                int[] pixels = new int[pixelMax];
                copyBitmap.getPixels(pixels, 0, width, 0,
                        line * block_max, width, block);
                byteFileWrite(pixels, pixelMax, Printer.byteFilePath, append);
            }
            return true;
        }

        catch (Exception e) {
        }
       return false;

    }
    

// calculate the top offset of the image
    public int getTopMargin(int areaLength, int imageLength) {
        int top = 0;

        if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
            switch (Parameter.mVAlign) {
                case MIDDLE:
                    // Half the free space; with 100 and 60 the offset is 20. The result is
                    // negative when the image is larger, which marginCheck rejects.
                    top = (areaLength - imageLength) / 2;
                    break;
                case BOTTOM:
                    top = (areaLength - imageLength);
                    break;
                case TOP:
                    top = Parameter.mMargin.top;
                    break;
                default:
                    break;
            }
        } else {
            // In landscape the horizontal alignment sets the top offset because the axes are
            // swapped.
            switch (Parameter.mAlign) {
                case CENTER:
                    top = (areaLength - imageLength) / 2;
                    break;
                case RIGHT:
                    top = (areaLength - imageLength);
                    break;
                case LEFT:
                    top = Parameter.mMargin.left;
                    break;
                default:
                    break;
            }
        }
        return top;
    }
    
// calculate the left offset of the image
    public int getLeftMargin (int areaWidth, int imageWidth) {
        int left = 0;

        if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
            switch (Parameter.mAlign) {
                case CENTER:
                    left = (areaWidth - imageWidth) / 2;
                    break;
                case RIGHT:
                    left = (areaWidth - imageWidth);
                    break;
                case LEFT:
                    left = Parameter.mMargin.left;
                    break;
                default:
                    break;
            }
        } else {
            switch (Parameter.mVAlign) {
                case MIDDLE:
                    left = (areaWidth - imageWidth) / 2;
                    break;
                case TOP:
                    // The top margin is taken from the far end of the free space, since the axes
                    // are swapped in landscape.
                    left = (areaWidth - (imageWidth + Parameter.mMargin.top));
                    break;
                default:
                    break;
            }
        }
        return left;
    }
    
//    check if the image is within the printable area
    public boolean marginCheck ( int imageWidth, int imageLength, int left, int top, int areaWidth, int areaLength){
        if (top < 0 || left < 0) {
            return false;
        }

        if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
            // The width limit is checked only in portrait; the length limit applies in both
            // orientations.
            if ((imageWidth + left) > areaWidth) {
                return false;
            }
        }

        if (imageLength + top > areaLength) {
            return false;
        }
        return true;
    }


// pass values of bitmap to the native code    
    public static native byte[] makeOneBitBitmap (
    	String filePath, int width, int height, int dithering, int dotsPerLine, boolean landscape,
    	double scale, int scaledWidth, int scaledHeight, int numpages
    );    
    int bitmapHeight;
    int bitmapWidth;
    
    
    // Sends data to the printer
    public class SendThread extends java.lang.Thread {
        public void run() {
            mIsSend = true;
            mSendSucceed = true;
            int remaining = mWriteSize;
            int writeStartPos=0;
            int writeSizeMax = Parameter.mWriteSizeMax;
            
            try {
                // Writes full chunks of mWriteSizeMax. Example: 10000 bytes with a 4096 maximum
                // gives 4096 and 4096, then 1808 after the 1000 ms pause. A size equal to the
                // maximum is sent in one write.
                while (remaining > writeSizeMax) {
                	mOutStream.write(buffer, writeStartPos, writeSizeMax);
                    remaining -= writeSizeMax;
                    writeStartPos += writeSizeMax;
                    
                    try {
                        Thread.sleep(mWait);
                    } catch (InterruptedException e) {
                        e.printStackTrace();                    	
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();                    	
                }
               	mOutStream.write(buffer, writeStartPos, remaining);
               	mOutStream.flush();               
            } catch (IOException e) {
                Log.e("BrotherAndroidSdk", "IOException is catched in flushBuffer method.");
                mSendSucceed = false;                
            }
            System.gc();
            // mIsSend is cleared last, so mSendSucceed already holds the result when flushBuffer
            // sees the send as finished.
            mIsSend = false;
        }
    }

    static {
        // The native methods of this class need this library; if it cannot be loaded, loading the
        // class fails.
        System.loadLibrary("createdata");
    }
}
