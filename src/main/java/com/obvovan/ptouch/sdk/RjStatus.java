/*
 * Interprets the inherited 32-byte status buffer for the RJ_4030 and RJ_4040 models, returning a
 * ProcessStatus from checkStatus and leaving the cause in mError. The packet type in byte 18
 * drives the dispatch. A status response only verifies the header and model bytes, with no
 * label-size check, and error packets go through checkError. The battery level is taken straight
 * from byte 6 of the last stored reply.
 */
package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The type Rj status.
 */
public class RjStatus extends Status {

    /**
     * Byte 8 is tested before byte 9, and only exact values match. 0x02 in byte 8 means paper
     * empty, while 0x40 in byte 9 is reported here as a wrong label. Anything else, including two
     * zero bytes, falls through to a communication error.
     */
    private ErrorCode checkError() {
    	switch (mStatus[8]) {
        case (byte) 0x02:
            return ErrorCode.ERROR_PAPER_EMPTY;

        default:
            break;
        }

        switch (mStatus[9]) {
        case (byte) 0x40:
            return ErrorCode.ERROR_WRONG_LABEL;

        case (byte) 0x10:
            return ErrorCode.ERROR_COVER_OPEN;

        default:
            break;
        }

        return ErrorCode.ERROR_COMMUNICATION_ERROR;
    }


	/**
	 * Uses the same header test as QlStatus. Bytes 3 and 4 must then read '7','1' for RJ_4030 or
	 * '7','2' for RJ_4040; for example, '7','2' with RJ_4030 set gives ERROR_NOT_SAME_MODEL. A
	 * null model throws NullPointerException from the switch.
	 */
	private ErrorCode checkPrinter() {
		ErrorCode result = ErrorCode.ERROR_NONE;
		if (mStatus[0] != (byte) 0x80 || mStatus[1] != 0x20 || mStatus[2] != 'B') {
			result = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			return result;
		}

		switch (mModelName) {
		case RJ_4030:
            if (mStatus[3] != '7' || mStatus[4] != '1') {
                result = ErrorCode.ERROR_NOT_SAME_MODEL;
            }
            break;

        case RJ_4040:
            if (mStatus[3] != '7' || mStatus[4] != '2') {
                result = ErrorCode.ERROR_NOT_SAME_MODEL;
            }
            break;

        default:
            result = ErrorCode.ERROR_NOT_SAME_MODEL;
            break;
        }
		return result;
	}

	/**
	 * Process status process status.
	 *
	 * @return the process status
	 */
	@Override
	public ProcessStatus checkStatus() {
        // Validate that the printer sent status
        ProcessStatus result = ProcessStatus.PROCESS_REPLY_OK;
        switch (mStatus[18]) {
        case 0x00:  // Status Response Packet
            mError = checkPrinter();
            if (mError != ErrorCode.ERROR_NONE) {
                return ProcessStatus.PROCESS_ERROR_OCCURED;
            }
            // No paper check follows, so bytes 10 and 17 are never compared and a reply reaching
            // here yields PROCESS_REPLY_OK.
            result = ProcessStatus.PROCESS_REPLY_OK;
            break;

        case 0x01: // Status Change Packet
            // mError keeps its earlier value on this path.
            result = ProcessStatus.PROCESS_PRINT_COMPLETE;
            break;

        case 0x02: // Error Packet
        	mError = checkError();
            return ProcessStatus.PROCESS_ERROR_OCCURED;

        case 0x06: // Hardware Setting Data Packet
            if (mStatus[19] == 0x00) {
                result = ProcessStatus.PROCESS_REPLY_EDIT;
            } else if(mStatus[19] == 0x01) {
                result = ProcessStatus.PROCESS_REPLY_NORMAL;
            } else {
            	mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                return ProcessStatus.PROCESS_ERROR_OCCURED;
        	}
            break;

        case 0x05: // Expansion Status Packet
        	// Information of continuous data
        	if (mStatus[22] == 0x03) {
        		// An overheat is stored in mError but the result is COOLING_START, and code 0x04
        		// clears mError. Any other value in byte 22 is a communication error.
        		mError = ErrorCode.ERROR_OVERHEAT;
        		result = ProcessStatus.PROCESS_COOLING_START;
        	} else if (mStatus[22] == 0x04) {
        		mError = ErrorCode.ERROR_NONE;
        		result = ProcessStatus.PROCESS_COOLING_END;
        	} else {
        		mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
        		result = ProcessStatus.PROCESS_ERROR_OCCURED;
        	}
        	break;

        default:
        	mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
        	result = ProcessStatus.PROCESS_ERROR_OCCURED;
        	break;
        }

        return result;
    }

	@Override
	public int getBatteryLevel(InputStream is, OutputStream os) {
		// Byte 6 is a signed Java byte widened to int, so 0x90 comes back as -112. The streams are
		// unused, and the value reflects the last setStatusData call.
		return mStatus[6];
	}

}
