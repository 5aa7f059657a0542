/*
 * Reads a PJ-series printer's battery level through a two-step command and reply exchange, over
 * either streams or a USB bulk connection, and interprets a status reply already held in mStatus.
 * Both getBatteryLevel overloads send the same two 32-byte commands in the same order, each
 * followed by a one-byte read, and map the two reply bytes through one shared table to 0–3 or -1.
 * checkStatus dispatches on the status-type byte mStatus[18]. For a plain status reply it calls
 * checkPrinter and then checkPaper, records any error's reason in mError, and returns a
 * ProcessStatus. mStatus must be filled before checkStatus is called.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Status handling for the PJ series printers.
 */
public class PjStatus extends Status {
    /**
     * Rebuilt on every checkStatus call; only its mode9 flag is set here, from mStatus[15].
     */
    private Parameter printerParam;

    /**
     * This method gets the battery status from the printer.
     * @return battery level from 0 to 3, or -1 on failure
     * @param inputStream:Used to get information from the printer to be input to the machine
     * @param outputStream:Used to send information to the printer from the machine
     */
        @Override
        public int getBatteryLevel(InputStream inputStream,
                OutputStream outputStream) {
            // -1 is returned on any write, flush or read failure, and when the first reply byte is
            // neither 0, 1 nor 2.
            int ret = -1;
            // The command is padded to 32 bytes; positions after the last set byte stay zero and
            // are written too.
            byte[] batteryCommand = new byte[32];
            batteryCommand[0] = 27;
            batteryCommand[1] = 'i';
// printer mode
            batteryCommand[2] = 'a';
            batteryCommand[3] = 0;
// Status information transmission
            batteryCommand[4] = 27;
            batteryCommand[5] = '~';
            batteryCommand[6] = 'e';
            batteryCommand[7] = 'P';
            batteryCommand[8] = 0x05;
            batteryCommand[9] = 0x00;

            try {
                outputStream.write(batteryCommand);
            } catch (IOException e) {
                Log.e("BrotherAndroidSdk",
                        "InterruptedException is catched in write method.");
                return ret;
            }
            try {
                outputStream.flush();
            } catch (IOException e) {
                Log.e("BrotherAndroidSdk",
                        "InterruptedException is catched in flush method.");
                return ret;
            }
            byte[] firstReply = new byte[1];
            // Preset to 0xFF so that a read returning without data leaves a value that no branch
            // below accepts, which gives -1.
            firstReply[0] = (byte) 0xFF;
            try {
                inputStream.read(firstReply);
                // The same buffer is cleared and reused for the second command, so no byte of the
                // first command survives past byte 5.
                Arrays.fill(batteryCommand, (byte) 0);
                batteryCommand[0] = 27;
                batteryCommand[1] = '~';
                batteryCommand[2] = 'e';
                batteryCommand[3] = 'P';
                batteryCommand[4] = 0x04;
                batteryCommand[5] = 0x04;

                try {
                    outputStream.write(batteryCommand);
                } catch (IOException e) {
                    Log.e("BrotherAndroidSdk",
                            "InterruptedException is catched in write method.");
                    return ret;
                }
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    Log.e("BrotherAndroidSdk",
                            "InterruptedException is catched in flush method.");
                    return ret;
                }
                // Unlike firstReply this starts at 0, so an empty read counts as the lowest
                // reading and gives 1 when the first reply is 1 or 2.
                byte[] secondReply = new byte[1];
                try {
                    inputStream.read(secondReply);
                } catch (IOException e) {
                    Log.e("BrotherAndroidSdk",
                            "IOException is catched in read method.");
                    return ret;
                }
                // The first reply picks which pair of thresholds applies to the second byte.
                // Example: first 0x01 with second 0x90 (144) fails >= 0x97 (151) but passes >=
                // 0x84 (132), giving 2. First 0x02 with second 0x70 (112) fails 0x74 (116) but
                // passes 0x6b (107), also giving 2.
                if (firstReply[0] == 0x00) {
                    ret = 0;
                } else {
                    // The reading is compared unsigned, from 0x00 to 0xFF.
                    if (firstReply[0] == 0x01 && (secondReply[0] & 0xFF) >= 0x97) {
                        ret = 3;
                    } else if (firstReply[0] == 0x01
                            && (secondReply[0] & 0xFF) >= 0x84) {
                        ret = 2;
                    } else if (firstReply[0] == 0x01
                            && (secondReply[0] & 0xFF) < 0x84) {
                        ret = 1;
                    } else if (firstReply[0] == 0x02
                            && (secondReply[0] & 0xFF) >= 0x74) {
                        ret = 3;
                    } else if (firstReply[0] == 0x02
                            && (secondReply[0] & 0xFF) >= 0x6b) {
                        ret = 2;
                    } else if (firstReply[0] == 0x02
                            && (secondReply[0] & 0xFF) < 0x6b) {
                        ret = 1;
                    } else {
                        ret = -1;
                    }
                }

            } catch (IOException e1) {
                Log.e("BrotherAndroidSdk",
                        "IOException is catched in read method.");
                return ret;

            }
            return ret;
        }

        /**
         * This method gets the battery status from the printer.
         *
         * @return battery level from 0 to 3, or -1 on failure
         * @param usbConnection:Connection between printer and
         *            PC
         * @param epRead:EndPoint used to read data
         * @param epWrite:EndPoint used to send data
         */
        @Override
        public int getBatteryLevel(UsbDeviceConnection usbConnection,
                UsbEndpoint epRead, UsbEndpoint epWrite) {
            int ret = -1;
            byte[] batteryCommand = new byte[32];
            int rc = 0;
            batteryCommand[0] = 27;
            batteryCommand[1] = 'i';
// printer mode
            batteryCommand[2] = 'a';
            batteryCommand[3] = 0;
// Status information transmission
            batteryCommand[4] = 27;
            batteryCommand[5] = '~';
            batteryCommand[6] = 'e';
            batteryCommand[7] = 'P';
            batteryCommand[8] = 0x05;
            batteryCommand[9] = 0x00;

            // bulkTransfer returns the number of bytes moved or a negative value on failure, so
            // the loop repeats until all 32 bytes go out in one transfer. The retry check follows
            // each transfer. A full transfer within the first five attempts ends the loop;
            // otherwise -1 is returned after the sixth.
            int retry = 5;
            rc = 0;
            while (rc < batteryCommand.length) {
                rc = usbConnection.bulkTransfer(epWrite, batteryCommand,
                        batteryCommand.length, 1000);

                if (retry <= 0)
                    return -1;
                retry--;
            }

            byte[] firstReply = new byte[1];
            // Same 0xFF preset as in the stream version, but here a failed read never reaches the
            // table, because the loop returns -1 instead.
            firstReply[0] = (byte) 0xFF;
            rc = 0;
            retry = 5;
            while (rc < 1) {
                rc = usbConnection.bulkTransfer(epRead, firstReply,
                        firstReply.length, 1000);

                if (retry <= 0)
                    return -1;
                retry--;
            }

            // The buffer is cleared and reused as in the stream version, and the second command
            // again goes out as a full 32 bytes.
            Arrays.fill(batteryCommand, (byte) 0);
            batteryCommand[0] = 27;
            batteryCommand[1] = '~';
            batteryCommand[2] = 'e';
            batteryCommand[3] = 'P';
            batteryCommand[4] = 0x04;
            batteryCommand[5] = 0x04;
            rc = 0;
            retry = 5;
            while (rc < batteryCommand.length) {
                rc = usbConnection.bulkTransfer(epWrite, batteryCommand,
                        batteryCommand.length, 1000);

                if (retry <= 0)
                    return -1;
                retry--;
            }

            // The initial 0 never reaches the table, because the loop returns -1 unless exactly
            // one byte is read.
            byte[] secondReply = new byte[1];
            rc = 0;
            retry = 5;
            while (rc < 1) {
                rc = usbConnection.bulkTransfer(epRead, secondReply,
                        secondReply.length, 1000);

                if (retry <= 0)
                    return -1;
                retry--;
            }

            // Same mapping as the stream overload; both overloads must be changed together to keep
            // them consistent.
            if (firstReply[0] == 0x00) {
                ret = 0;
            } else {
                if (firstReply[0] == 0x01 && (secondReply[0] & 0xFF) >= 0x97) {
                    ret = 3;
                } else if (firstReply[0] == 0x01 && (secondReply[0] & 0xFF) >= 0x84) {
                    ret = 2;
                } else if (firstReply[0] == 0x01 && (secondReply[0] & 0xFF) < 0x84) {
                    ret = 1;
                } else if (firstReply[0] == 0x02 && (secondReply[0] & 0xFF) >= 0x74) {
                    ret = 3;
                } else if (firstReply[0] == 0x02 && (secondReply[0] & 0xFF) >= 0x6b) {
                    ret = 2;
                } else if (firstReply[0] == 0x02 && (secondReply[0] & 0xFF) < 0x6b) {
                    ret = 1;
                } else {
                    ret = -1;
                }
            }

            return ret;
        }

        /**
         * This method checks the printer status.
         *
         * @return PrinterInfo.ErrorCode received from verifying printer static
         *         information
         */
        private ErrorCode checkPrinter() {
            // The first three status bytes must match a fixed header before the model bytes are
            // examined; a mismatch there rejects the reply outright.
            ErrorCode ret = ErrorCode.ERROR_NONE;

            if (mStatus[0] != -128 || mStatus[1] != 32 || mStatus[2] != 0x42)
                return ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;

            // mModelName selects the expected pair at mStatus[3] and mStatus[4]; any model without
            // a case here always yields ERROR_NOT_SAME_MODEL.
            switch (mModelName) {
                // check in mModelCode
                case PJ_662:
                    if (mStatus[3] != 0x36 || mStatus[4] != 0x33) {
                        ret = ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                case PJ_663:
                    if (mStatus[3] != 0x36 || mStatus[4] != 0x34) {
                        ret = ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                case PJ_622:
                    if (mStatus[3] != 0x36 || mStatus[4] != 0x31) {
                        ret = ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                case PJ_623:
                    if (mStatus[3] != 0x36 || mStatus[4] != 0x32) {
                        ret = ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;
                default:
                    ret = ErrorCode.ERROR_NOT_SAME_MODEL;
            }

            return ret;
        }

        /**
         * Gives the paper state
         *
         * @return PrinterInfo.ErrorCode for paper
         */
        private ErrorCode checkPaper() {
            ErrorCode ret = ErrorCode.ERROR_NONE;

            // Only byte 11 is tested, and 0 there is the one value reported as empty paper.
            if (mStatus[11] == 0) {
                ret = ErrorCode.ERROR_PAPER_EMPTY;
            }

            return ret;
        }

        /**
         * Checks to see if the operation failed.
         *
         * @return Process.Status Status of the printer
         */
        @Override
        public Status.ProcessStatus checkStatus() {
            // A fresh Parameter replaces the previous one on each call, so mode9 reflects only the
            // current mStatus[15]; any value other than 1 leaves it false.
            printerParam = new Parameter();
            printerParam.setMode9(false);
            if (mStatus[15] == 1) {
                printerParam.setMode9(true);
            }

            // Status type
            switch (mStatus[18]) {
                case 0x00:// Reply to status request
                    // Identity is checked before paper, so a wrong or unknown printer is reported
                    // even when paper is also out; mError holds the code of the first failing
                    // check.
                    mError = checkPrinter();
                    if (mError != ErrorCode.ERROR_NONE) {
                        return ProcessStatus.PROCESS_ERROR_OCCURED;
                    }
                    mError = checkPaper();
                    if (mError != ErrorCode.ERROR_NONE) {
                        return ProcessStatus.PROCESS_ERROR_OCCURED;
                    }
                    return ProcessStatus.PROCESS_REPLY_OK;
                case 0x01:// Printing completion
                    // mError is not touched here, so it keeps whatever an earlier call stored.
                    return ProcessStatus.PROCESS_PRINT_COMPLETE;
                case 0x02:// Error occurred
                    // Byte 8 distinguishes the error by exact value: 0x02 maps to empty paper and
                    // 0x08 to empty battery. Every other value, including combinations such as
                    // 0x0A, maps to a communication error.
                    if (mStatus[8] == 0x02)
                        mError = ErrorCode.ERROR_PAPER_EMPTY;
                    else if (mStatus[8] == 0x08)
                        mError = ErrorCode.ERROR_BATTERY_EMPTY;
                    else
                        mError = ErrorCode.ERROR_COMMUNICATION_ERROR;

                    return ProcessStatus.PROCESS_ERROR_OCCURED;
                case 0x05:// Cooling state
                    // Byte 22 distinguishes the cooling phase: 0x03 reports overheating as an
                    // error, 0x04 clears mError and reports the end of cooling, and anything else
                    // is a communication error.
                    if (mStatus[22] == 0x03)
                    {
                        mError = ErrorCode.ERROR_OVERHEAT;
                        return ProcessStatus.PROCESS_ERROR_OCCURED;
                    } else if (mStatus[22] == 0x04)
                    {
                        mError = ErrorCode.ERROR_NONE;
                        return ProcessStatus.PROCESS_COOLING_END;
                    } else {
                        mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                        return ProcessStatus.PROCESS_ERROR_OCCURED;
                    }

                case 0x06:// Parameter reply
                    // Byte 19 selects the mode reported back; mError is left unchanged for the two
                    // accepted values.
                    if (mStatus[19] == 0x00)
                        return ProcessStatus.PROCESS_REPLY_EDIT;
                    else if (mStatus[19] == 0x01)
                        return ProcessStatus.PROCESS_REPLY_NORMAL;
                    else {
                        mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                        return ProcessStatus.PROCESS_ERROR_OCCURED;
                    }

                default:
                    // Any unrecognised status type, such as 0x03 or 0x04, is treated as a
                    // communication error.
                    mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    return ProcessStatus.PROCESS_ERROR_OCCURED;
            }

        }

}
