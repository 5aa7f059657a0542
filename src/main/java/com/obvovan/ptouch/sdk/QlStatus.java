/*
 * Interprets the 32-byte status reply held in the inherited mStatus buffer for the QL_580N,
 * QL_710W and QL_720NW models. It turns that reply into a ProcessStatus and leaves the cause in
 * mError for getError. checkStatus dispatches on the packet type in byte 18 and calls the private
 * checkers, which only read the buffer and the model. Both must be set through setStatusData and
 * setModel before checkStatus is called. Battery level is not read for these models.
 */
package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The type Ql status.
 */
public class QlStatus extends Status {


	/**
	 * Byte 8 is tested before byte 9, so 0x04 in byte 8 gives a paper jam even if byte 9 holds
	 * 0x10. Each switch compares the whole byte, so a combined value such as 0x03 matches no case.
	 * When neither byte matches, the result is a communication error.
	 */
	private ErrorCode checkError() {
        switch (mStatus[8]) {
        case 0x01:
            return ErrorCode.ERROR_PAPER_EMPTY;

        case 0x02:
            return ErrorCode.ERROR_PAPER_EMPTY;

        case 0x04:
            return ErrorCode.ERROR_PAPER_JAM;

        default:
        	break;
        }

        // The (byte) cast turns 0x80 into -128 so it can equal the signed array element; for the
        // smaller constants the cast changes nothing.
        switch (mStatus[9]) {
        case (byte) 0x40:
            return ErrorCode.ERROR_PAPER_EMPTY;

        case (byte) 0x10:
            return ErrorCode.ERROR_COVER_OPEN;

        case (byte) 0x80:
            return ErrorCode.ERROR_SYSTEM_ERROR;

        case (byte) 0x04:
            return ErrorCode.ERROR_COMMUNICATION_ERROR;

        default:
            break;
        }
        return ErrorCode.ERROR_COMMUNICATION_ERROR;
    }

	/**
	 * Bytes 0 to 2 must hold a fixed header, and a mismatch returns at once before any model byte
	 * is read. Bytes 3 and 4 must then hold the two characters listed for the model given to
	 * setModel; for example, QL_710W needs '4','6'. An unlisted model gives ERROR_NOT_SAME_MODEL,
	 * and a null model makes the switch throw NullPointerException.
	 */
	private ErrorCode checkPrinter() {
		ErrorCode result = ErrorCode.ERROR_NONE;
		if (mStatus[0] != (byte) 0x80 || mStatus[1] != 0x20 || mStatus[2] != 'B') {
			result = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			return result;
		}

		switch (mModelName) {
		case QL_580N:
			if (mStatus[3] != '4' || mStatus[4] != '3') {
				result = ErrorCode.ERROR_NOT_SAME_MODEL;
			}
			break;

		case QL_710W:
			if (mStatus[3] != '4' || mStatus[4] != '6') {
				result = ErrorCode.ERROR_NOT_SAME_MODEL;
			}
			break;

		case QL_720NW:
			if (mStatus[3] != '4' || mStatus[4] != '7') {
				result = ErrorCode.ERROR_NOT_SAME_MODEL;
			}
			break;

		default:
			result = ErrorCode.ERROR_NOT_SAME_MODEL;
			break;
		}
		return result;
	}

	private ErrorCode checkPaper() {
		ErrorCode result = ErrorCode.ERROR_NONE;
		// Both bytes zero means no cassette. Otherwise both must equal the static label size in
		// Parameter, so a matching width with a different length still gives ERROR_WRONG_LABEL.
		if (mStatus[10] == 0x00 && mStatus[17] == 0x00) {
			result = ErrorCode.ERROR_NO_CASSETTE;
		} else if (mStatus[10] != Parameter.mLabelWidth || mStatus[17] != Parameter.mLabelLength) {
			result = ErrorCode.ERROR_WRONG_LABEL;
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
        // Only the status response runs the printer and paper checks, in that order, so a header
        // or model failure is reported before any label problem.
        switch (mStatus[18]) {
        case 0x00:  // Status Response Packet
            mError = checkPrinter();
            if (mError != ErrorCode.ERROR_NONE) {
                return ProcessStatus.PROCESS_ERROR_OCCURED;
            }
            mError = checkPaper();
            if (mError != ErrorCode.ERROR_NONE) {
                return ProcessStatus.PROCESS_ERROR_OCCURED;
            }
            result = ProcessStatus.PROCESS_REPLY_OK;
            break;

        case 0x01: // Status Change Packet
            // mError is not touched on this path, so getError still returns whatever an earlier
            // call stored.
            result = ProcessStatus.PROCESS_PRINT_COMPLETE;
            break;

        case 0x02: // Error Packet
        	mError = checkError();
            return ProcessStatus.PROCESS_ERROR_OCCURED;

        case 0x06: // Hardware Setting Data Packet
            // Byte 19 must be exactly 0 or 1: 0x01 gives PROCESS_REPLY_NORMAL, while 0x02 is
            // treated as a communication error.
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
        		// The overheat code is stored while the result is COOLING_START rather than
        		// PROCESS_ERROR_OCCURED. Callers therefore need the returned status, not mError
        		// alone, to tell cooling from failure; code 0x04 resets mError to ERROR_NONE.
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
		// The streams are ignored and -1 is returned without touching the printer.
		return -1;
	}


}
