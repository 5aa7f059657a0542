/*
 * Reads battery levels and interprets status replies for the MW-series label printers, over either
 * a stream pair or USB bulk endpoints. The two public getBatteryLevel overloads pick a
 * model-specific helper from the inherited mModelName. Each helper sends a 32-byte request and
 * reads a single reply byte, returning -1 on I/O failure. checkStatus decodes a reply already held
 * in the inherited mStatus array by dispatching on byte 18, and the private check helpers leave
 * the error detail in the inherited mError field. mStatus must hold a full reply before
 * checkStatus runs, since it indexes up to byte 22.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Model-specific Status for MW_145BT, MW_260 and MW_140BT, where only the first two have a battery
 * query.
 */
public class MwStatus extends Status {

    /**
     * Dispatches on the model: MW_145BT yields a level from 1 to 3, MW_260 yields the raw reply
     * byte, and any other model, MW_140BT included, gets -1 without touching the streams.
     */
    @Override
    public int getBatteryLevel(InputStream in, OutputStream out) {
        int level;

        switch (mModelName) {
            case MW_145BT:
                level = getBatteryMw145(in, out);
                break;
            case MW_260:
                level = getBatteryMw260(in, out);
                break;
            default:
                level = -1;
                break;
        }
        return level;
    }

    /**
     * Same dispatch as the stream overload, using blocking USB bulk transfers instead; an
     * unsupported model returns -1 before any transfer.
     */
    @Override
    public int getBatteryLevel(UsbDeviceConnection usbDevCon, UsbEndpoint usbEpBulkIn, UsbEndpoint usbEpBulkOut) {
        int level;

        switch (mModelName) {
            case MW_145BT:
                level = getBatteryMw145(usbDevCon, usbEpBulkIn, usbEpBulkOut);
                break;
            case MW_260:
                level = getBatteryMw260(usbDevCon, usbEpBulkIn, usbEpBulkOut);
                break;
            default:
                level = -1;
                break;
        }
        return level;
    }

    private int getBatteryMw260(InputStream in, OutputStream out) {
        // Only the first 8 of the 32 bytes are set; the other 24 stay zero and are still written,
        // so the printer receives a 32-byte request.
        byte[] readbyte = new byte[1];
        byte[] writebyte = new byte[32];
        int result;

        writebyte[0] = (byte) 0x1B;      // ESC
        writebyte[1] = (byte) 0x69;      // i
        writebyte[2] = (byte) 0x61;      // a
        writebyte[3] = (byte) 0x01;      // Command mode ? raster,template(P-touch)
        writebyte[4] = (byte) 0x55;      // Status notification
        writebyte[5] = (byte) 0x0E;      // Requires u
        writebyte[6] = (byte) 0x05;      // v of needed K
        writebyte[7] = (byte) 0x00;      // w

        try {
            //send status request command
            out.write(writebyte);
        } catch (IOException e) {
            Log.e("BrotherAndroidSdk", "InterruptedException is catched in write method.");
            return -1;
        }

        try {
            // Flushing pushes the request out before the blocking read, so a buffered stream
            // cannot hold it while the read waits for a reply.
            out.flush();
        } catch (IOException e) {
            Log.e("BrotherAndroidSdk", "InterruptedException is catched in flush method.");
            return -1;
        }

        try {
            in.read(readbyte);
            // The byte is sign-extended, so a reply of 0x20 gives 32 but any reply from 0x80
            // upward comes back negative; no level mapping is applied for this model.
            result = readbyte[0];
        } catch (IOException e) {
            Log.e("BrotherAndroidSdk", "IOException is catched in read method.");
            return -1;
        }
        return result;
    }

    private int getBatteryMw260(UsbDeviceConnection usbDevCon, UsbEndpoint usbEpBulkIn, UsbEndpoint usbEpBulkOut) {
        byte[] readbyte = new byte[1];
        byte[] writebyte = new byte[32];
        int sendbytes = 0;
        int result;
        // Attempt budget for the write loop: each pass consumes one, and once five are spent the
        // next pass returns -1.
        int retry = 5;

        writebyte[0] = (byte) 0x1B;      // ESC
        writebyte[1] = (byte) 0x69;      // i
        writebyte[2] = (byte) 0x61;      // a
        writebyte[3] = (byte) 0x01;      // Command mode ? raster,template(P-touch)
        writebyte[4] = (byte) 0x55;      // Status notification
        writebyte[5] = (byte) 0x0E;      // Requires u
        writebyte[6] = (byte) 0x05;      // v of needed K
        writebyte[7] = (byte) 0x00;      // w

        //send status request command
        while (sendbytes < writebyte.length) {
            // bulkTransfer returns the byte count, or a negative value on failure, so only a full
            // 32-byte transfer ends the loop; each attempt may block for up to 1000 ms.
            sendbytes = usbDevCon.bulkTransfer(usbEpBulkOut, writebyte, writebyte.length, 1000);
            if (retry > 0) {
                retry--;
            } else {
                return -1;
            }
        }
        int readed = 0;
        // Reset so that the read gets its own five attempts, however many the write used.
        retry = 5;
        while (readed < readbyte.length) {
            readed = usbDevCon.bulkTransfer(usbEpBulkIn, readbyte, readbyte.length, 1000);
            if (retry > 0) {
                retry--;
            } else {
                return -1;
            }
        }
        result = readbyte[0];
        return result;
    }

    private int getBatteryMw145(InputStream in, OutputStream out) {
        byte[] readbyte = new byte[1];
        byte[] writebyte = new byte[32];
        int result;

        writebyte[0] = (byte) 0x1B;      // ESC
        writebyte[1] = (byte) 0x69;      // i
        writebyte[2] = (byte) 0x61;      // a
        writebyte[3] = (byte) 0x01;      // Command mode ? raster,template(P-touch)
        writebyte[4] = (byte) 0x55;      // Status notification
        writebyte[5] = (byte) 0x0E;      // Requires u
        // Bytes 6 and 7 differ from the MW-260 request (0x04, 0x01 instead of 0x05, 0x00); the
        // rest of the request is identical.
        writebyte[6] = (byte) 0x04;      // v of needed K
        writebyte[7] = (byte) 0x01;      // w

        try {
            //send status request command
            out.write(writebyte);
        } catch (IOException e) {
            Log.e("BrotherAndroidSdk", "InterruptedException is catched in write method.");
            return -1;
        }

        try {
            out.flush();
        } catch (IOException e) {
            Log.e("BrotherAndroidSdk", "InterruptedException is catched in flush method.");
            return -1;
        }

        try {
            in.read(readbyte);
        } catch (IOException e) {
            Log.e("BrotherAndroidSdk", "IOException is catched in read method.");
            return -1;
        }

        // map the raw battery reading to a level from 1 to 3
        if ((readbyte[0] & 0xFF) >= 0xC2) {
            // Masking with 0xFF compares the byte as unsigned 0 to 255. For example, 0xC5 (197) is
            // at least 0xC2 (194) and gives 3, 0xBA (186) lies between 0xB7 (183) and 0xC2 and
            // gives 2, and 0x90 (144) gives 1. Without the mask these bytes would be negative and
            // would all reach 1.
            result = 3;
        } else if ((readbyte[0] & 0xFF) >= 0xB7) {
            result = 2;
        } else {
            // Any reading below 0xB7, zero included, is reported as level 1 rather than as an
            // error.
            result = 1;
        }
        return result;
    }

    private int getBatteryMw145(UsbDeviceConnection usbDevCon, UsbEndpoint usbEpBulkIn, UsbEndpoint usbEpBulkOut) {
        byte[] readbyte = new byte[1];
        byte[] writebyte = new byte[32];
        int sendbytes = 0;
        int result;
        int retry = 5;

        writebyte[0] = (byte) 0x1B;      // ESC
        writebyte[1] = (byte) 0x69;      // i
        writebyte[2] = (byte) 0x61;      // a
        writebyte[3] = (byte) 0x01;      // Command mode ? raster,template(P-touch)
        writebyte[4] = (byte) 0x55;      // Status notification
        writebyte[5] = (byte) 0x0E;      // Requires u
        writebyte[6] = (byte) 0x04;      // v of needed K
        writebyte[7] = (byte) 0x01;      // w
        //send status request command
        while (sendbytes < writebyte.length) {
            sendbytes = usbDevCon.bulkTransfer(usbEpBulkOut, writebyte, writebyte.length, 1000);
            if (retry > 0) {
                retry--;
            } else {
                return -1;
            }
        }
        // Pauses 100 ms between request and read; among the four battery helpers only this USB
        // MW-145 path does so.
        wait(100);
        int readed = 0;
        retry = 5;
        while (readed < readbyte.length) {
            readed = usbDevCon.bulkTransfer(usbEpBulkIn, readbyte, readbyte.length, 1000);
            if (retry > 0) {
                retry--;
            } else {
                return -1;
            }
        }
        // map the raw battery reading to a level from 1 to 3
        if ((readbyte[0] & 0xFF) >= 0xC2) {
            result = 3;
        } else if ((readbyte[0] & 0xFF) >= 0xB7) {
            result = 2;
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Tests byte 8 first and falls back to byte 9 only when byte 8 is none of its four exact
     * values. Comparisons are equality, so a byte with two flags set, such as 0x05, matches
     * nothing. If neither byte matches, the preset communication error is returned.
     */
    private PrinterInfo.ErrorCode checkError() {
        PrinterInfo.ErrorCode result = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        switch (mStatus[8]) {
            case (byte) 0x01:
                result = PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
                break;
            case (byte) 0x04:
                result = PrinterInfo.ErrorCode.ERROR_PAPER_JAM;
                break;
            case (byte) 0x08:
                result = PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY;
                break;
            case (byte) 0x40:
                result = PrinterInfo.ErrorCode.ERROR_HIGH_VOLTAGE_ADAPTER;
                break;
            default:
                switch (mStatus[9]) {
                    case (byte) 0x01:
                        result = PrinterInfo.ErrorCode.ERROR_CHANGE_CASSETTE;
                        break;
                    case (byte) 0x20:
                        result = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
                        break;
                    case (byte) 0x40:
                        result = PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
                        break;
                    case (byte) 0x80:
                        result = PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Verifies the fixed three-byte header in bytes 0 to 2, then checks bytes 3 and 4 against the
     * pair expected for mModelName. Once the header matches, a model absent from the switch passes
     * with ERROR_NONE.
     */
    private PrinterInfo.ErrorCode checkPrinter() {
        PrinterInfo.ErrorCode result = PrinterInfo.ErrorCode.ERROR_NONE;
        if (
                mStatus[0] != (byte) 0x80
            ||
                mStatus[1] != (byte) 0x20
            ||
                mStatus[2] != (byte) 0x42
            ) {
            result = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        } else {
            switch (mModelName) {
                case MW_145BT:
                    if (mStatus[3] != (byte) 0x32 || mStatus[4] != (byte) 0x35) {
                        result = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                case MW_260:
                    if (mStatus[3] != (byte) 0x32 || mStatus[4] != (byte) 0x34) {
                        result = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                case MW_140BT:
                    if (mStatus[3] != (byte) 0x32 || mStatus[4] != (byte) 0x33) {
                        result = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

            }
        }
        return result;
    }

    /**
     * Byte 11 is tested in order, so 15 is caught before the no-cassette ranges. Bytes 10 and 17
     * are consulted only when byte 11 is 1 to 8, 14 or 16 to 22, and both being zero reports an
     * empty feed or cassette.
     */
    private PrinterInfo.ErrorCode checkPaper() {
        PrinterInfo.ErrorCode result = PrinterInfo.ErrorCode.ERROR_NONE;
        if (15 == mStatus[11]) {
            result = PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT;
        } else if ((0 == mStatus[11]) ||
                ((9 <= mStatus[11]) && (mStatus[11] <= 13)) ||
                ((23 <= (mStatus[11] & 0xFF)) && ((mStatus[11] & 0xFF) <= 0xFF))) {
            // The first two range tests use signed values, while the last one masks to 0 to 255,
            // so bytes from 0x80 up, which are negative when signed, also count. For example,
            // (byte) 0x90 is -112, misses 9 to 13, but masks to 144 and lands in 23 to 255.
            result = PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
        } else if ((0 == mStatus[10]) && (0 == mStatus[17])) {
            result = PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
        }
        return result;
    }

    /**
     * Every branch writes mError except print completion and the two recognised expansion replies
     * (byte 19 of 0 or 1), which leave mError as it was.
     */
    @Override
    public ProcessStatus checkStatus() {
        ProcessStatus result;

        switch (mStatus[18]) {
            case (byte) 0x00: //Status message reply
                // Identity is checked before paper, so a wrong printer or model is reported in
                // place of a cassette problem; on success mError ends as the ERROR_NONE returned
                // by checkPaper.
                mError = checkPrinter();
                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    result = ProcessStatus.PROCESS_ERROR_OCCURED;
                    break;
                } //Check paper is printable?
                mError = checkPaper();
                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    result = ProcessStatus.PROCESS_ERROR_OCCURED;
                    break;
                } //just finished set up the printer, make ready to printcommand
                result = ProcessStatus.PROCESS_REPLY_OK;
                break;
            case (byte) 0x01: //Print completion
                result = ProcessStatus.PROCESS_PRINT_COMPLETE;
                break;
            case (byte) 0x02: //Error occurred
                mError = checkError();
                result = ProcessStatus.PROCESS_ERROR_OCCURED;
                break;
            case (byte) 0x05:
                // Byte 22 separates the cooling phases: 3 starts cooling and flags overheat, 4
                // ends it and clears the error, and any other value is treated as a communication
                // error.
                if ((byte) 0x03 == mStatus[22]) {
                    result = ProcessStatus.PROCESS_COOLING_START;
                    mError = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
                } else if ((byte) 0x04 == mStatus[22]) {
                    result = ProcessStatus.PROCESS_COOLING_END;
                    mError = PrinterInfo.ErrorCode.ERROR_NONE;
                } else {
                    result = ProcessStatus.PROCESS_ERROR_OCCURED;
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                break;
            case (byte) 0x06:
                //Expansion status reply
                if ((byte) 0x00 == mStatus[19]) {
                    result = ProcessStatus.PROCESS_REPLY_EDIT;
                } else if ((byte) 0x01 == mStatus[19]) {
                    result = ProcessStatus.PROCESS_REPLY_NORMAL;
                } else {
                    result = ProcessStatus.PROCESS_ERROR_OCCURED;
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                break;
            default:
                result = ProcessStatus.PROCESS_ERROR_OCCURED;
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                break;
        }
        return result;
    }

    /**
     * Takes an int, so the call wait(100) binds to this private overload instead of
     * Object.wait(long) and simply sleeps, holding no monitor; an interrupt is logged and ends the
     * pause early.
     */
    private void wait(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in wait method.");
        }
    }

}
