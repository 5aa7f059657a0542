package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The type Status.
 */
public abstract class Status {

    /**
     * The enum Process status.
     */
    public enum ProcessStatus {
        /**
         * Process reply ok process status.
         */
        PROCESS_REPLY_OK,

        /**
         * Process print complete process status.
         */
        PROCESS_PRINT_COMPLETE,

        /**
         * Process error occured process status.
         */
        PROCESS_ERROR_OCCURED,

        /**
         * Process cooling start process status.
         */
        PROCESS_COOLING_START,

        /**
         * Process cooling end process status.
         */
        PROCESS_COOLING_END,

        /**
         * Process reply edit process status.
         */
        PROCESS_REPLY_EDIT,

        /**
         * Process reply normal process status.
         */
        PROCESS_REPLY_NORMAL,

        /**
         * Process wait peel process status.
         */
        PROCESS_WAIT_PEEL,
    }
    
    protected byte[] mStatus;

    protected ErrorCode mError;

    /**
     * This stays null until setModel is called, and subclasses switch on it.
     */
    protected Model mModelName;

    /**
     * 印刷状態の判断には、mStatus[18]や、mStatus[19]を見ます。
     * また、テープ幅や印刷時のエラーはmStatus[10]、エラー要因はmStatus[8]、[9]を見ます。
     */
    protected Status() {
        // The buffer is always 32 bytes and starts zeroed. Until setStatusData runs, checkStatus
        // reads packet type 0 at index 18.
        this.mStatus = new byte[32];
        this.mError = ErrorCode.ERROR_NONE;
    }

    /**
     * Gets error.
     *
     * @return the error
     */
    public ErrorCode getError() {
		return mError;
	}

    /**
     * Set model.
     *
     * @param model the model
     */
    public void setModel(Model model) {
		this.mModelName = model;
	}

    /**
     * Copies the string of 32 bytes to this object.
     *
     * @param data the string of 32 bytes
     */
    public void setStatusData(byte[] data) {
        // Exactly 32 bytes are copied over the old content. Shorter data throws
        // IndexOutOfBoundsException, and extra bytes are ignored.
        System.arraycopy(data, 0, mStatus, 0, 32);
    }

    /**
     * @return ステータス
     */
    public abstract ProcessStatus checkStatus();


	/**
	 * This returns -1 unless a subclass overrides it, and QlStatus and RjStatus do not.
	 */
	public int getBatteryLevel(UsbDeviceConnection usbConnection, UsbEndpoint usbEpIn, UsbEndpoint usbEpOut) {		
		return -1;
	}
	
	public abstract int getBatteryLevel(InputStream is, OutputStream os);

}
