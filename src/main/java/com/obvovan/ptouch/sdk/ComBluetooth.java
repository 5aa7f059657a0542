/*
 * Runs a print job or a template transfer against a paired Bluetooth printer over an RFCOMM
 * socket, on a background thread. startCommunication starts CommunicationThread, which picks a
 * bonded device and calls printStart or transferStart; printStart and transferSendCheck call
 * prepareConnection, startConnection and setStream in that order, then exchange status and data
 * over the shared mInStream and mOutStream. printStart closes the link with closeConnection on
 * every path. Failures are reported through mError and progress through sendMessage, not through
 * exceptions. In multi-print mode the socket stays open after the first job, and later jobs skip
 * connecting and closing.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class ComBluetooth extends Communication {
	private static final String TAG = "Brother Print SDK";
	/**
	 * Service UUID given to createRfcommSocketToServiceRecord in prepareConnection when the socket
	 * is created.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805f9b34fb");
	/**
	 * Must be set through setBluetooth before startCommunication, since the thread reads the
	 * bonded devices from it.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mBluetoothSocket;
	/**
	 * Chosen by CommunicationThread before any connection step runs; prepareConnection builds the
	 * socket from it.
	 */
	private BluetoothDevice mPrinterDevice;

	// super
	public void startCommunication() {
		// Each job gets a new Parameter; the thread reads the model and MAC addresses from it.
		mPrinterParam = new Parameter();
		Thread thread = new CommunicationThread();
		thread.start();
	}

	public void setBluetooth(BluetoothAdapter bluetooth) {
		mBluetoothAdapter = bluetooth;
		return;
	}

	/**
	 * Creates the socket but does not connect it. The streams are cleared first so that
	 * closeConnection never closes streams left from an earlier socket.
	 */
	public boolean prepareConnection() {
		boolean ret = true;
		if (mIsConnected == true) {
			return true;
		}
		sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
		mInStream = null;
		mOutStream = null;
		try {
			mBluetoothSocket = mPrinterDevice
					.createRfcommSocketToServiceRecord(MY_UUID);
		} catch (IOException e) {
			mError = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
			Log.e(TAG, "IOException is catched in createRfcommSocketToServiceRecord method.");
			ret = false;
		}
		// Runs even when socket creation failed. Discovery is stopped before startConnection calls
		// connect(), since an active discovery slows a Bluetooth connection.
		mBluetoothAdapter.cancelDiscovery();
		return ret;
	}

	public boolean startConnection() {
		if (mIsConnected == true) {
			return true;
		}
		sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);
		try {
			// Blocks until the link is up or fails; a failure leaves the socket open, and
			// printStart then closes it.
			mBluetoothSocket.connect();
		} catch (IOException e) {
			mError = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			Log.e(TAG, "IOException is catched in connect method.");
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	public boolean setStream() {
		if (mIsConnected == true) {
			return true;
		}
		wait(500);
		try {
			mOutStream = mBluetoothSocket.getOutputStream();
		} catch (IOException e) {
			mError = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			Log.e(TAG, "IOException is catched in getOutputStream method method.");
			return false;
		}
		try {
			mInStream = mBluetoothSocket.getInputStream();
		} catch (IOException e) {
			mError = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
			Log.e(TAG, "IOException is catched in getInputStream method method.");
			return false;
		}
		sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
		// mIsConnected becomes true only in multi-print mode, so only then do later calls to the
		// connection steps return at once.
		if (mIsMultiPrint == true) {
			mIsConnected = true;
		}
		return true;
	}

	/**
	 * In multi-print mode this returns true without closing anything, which keeps the link for the
	 * next job.
	 */
	protected boolean closeConnection() {
		if (mIsMultiPrint == true) {
			return true;
		}
		sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
		try {
			// Each close is checked for null so that a setup that failed part way can still be
			// closed; an IOException skips the remaining closes and leaves mIsConnected as it was.
			if (mInStream != null) {
				mInStream.close();
			}
			if (mOutStream != null) {
				mOutStream.close();
			}
			if (mBluetoothSocket != null) {
				mBluetoothSocket.close();
			}
			mIsConnected = false;
			wait(500);
		} catch (IOException e) {
			mError = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			Log.e(TAG, "IOException is catched in close method.");
			return false;
		}
		sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
		return true;
	}

	public void cancel() {
		// In multi-print mode this does nothing, because closeConnection returns early.
		this.closeConnection();
	}


	/**
	 * Returns false only when the connection fails, the status cannot be read or the printer is
	 * another model; CommunicationThread then tries the next device. Other printer errors stay in
	 * mError but still return true.
	 */
	public boolean printStart() {
		int getStatusErr = 0;
		if (this.prepareConnection() != true
				|| this.startConnection() != true
				|| this.setStream() != true) {
			closeConnection();
			return false;
		}
		// When no status exchange is needed, the data is sent without checking the printer first.
		if (this.statusRequestCheck() == true) {
			if (this.statusRequest() != true
					|| this.readPrinterStatus(5000) != true) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				getStatusErr = 1;
			} else {
				mpStatus.setStatusData(mStatusData32);
				if (mIsGetStatus == false) {
					waitForPaper();
				}
				if (mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK) {
					mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
					if (mIsGetStatus == false && creatData() == true) {
						sendDataToPrinter();
					}
					closeConnection();
					return true;
				} else {
					mError = mpStatus.getError();
					// A model mismatch is the only status error that returns false, so the search
					// can move on to another paired device.
					if (mError == PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL) {
						getStatusErr = 1;
					} else {
						mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
						closeConnection();
						return true;
					}
				}
			}
			if (getStatusErr == 1) {
				closeConnection();
				return false;
			}
		}
		if (mIsGetStatus != true && creatData() == true) {
			sendDataToPrinter();
		}
		// Waits only after an error-free job, before the socket is closed.
		if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
			wait(10000);
		closeConnection();
		return true;
	}

	/**
	 * Connects, reads status within 10000 ms and records it on template. When firmVersionCmd sends
	 * nothing or fails, it returns true without a version check; otherwise a second status read
	 * feeds template.versionCheck().
	 */
	protected boolean transferSendCheck() {
		if(this.prepareConnection() &&
				this.startConnection() &&
				this.setStream() &&
				this.statusRequestCheck() &&
				this.statusRequest()) {
			if(this.readPrinterStatus(10000) == true) {
				template.setStatusData(mStatusData32);
				mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
				if (firmVersionCmd() != true) {
					return true;
				}
				if (readPrinterStatus(10000) == true) {
					template.setStatusData(mStatusData32);
					if (template.versionCheck()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected boolean templateInitCmd() {
		boolean result = false;
		try {
			mOutStream.write(Template.INIT_COMMAND, 0, Template.INIT_COMMAND.length);
			mOutStream.flush();
			result = true;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	protected boolean templateFileStatusCmd() {
		boolean result = false;
		try {
			mOutStream.write(Template.FILE_STATUS_COMMAND, 0, Template.FILE_STATUS_COMMAND.length);
			mOutStream.flush();
			result = true;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	private boolean templateDownloadCmd() {
		boolean result = false;
		try {
			mOutStream.write(Template.DOWNLOAD_COMMAND, 0, Template.DOWNLOAD_COMMAND.length);
			mOutStream.flush();
			result = true;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	private boolean firmVersionCmd() {
		boolean result = false;
		try {
			// The firmware version command is sent only for status replies with these values at
			// bytes 3 and 4; other replies make the caller skip the version check.
			if (mStatusData32[3] == 0x32 && mStatusData32[4] == 0x34) {
				mOutStream.write(Template.FIRM_VERSION_COMMAND, 0, Template.FIRM_VERSION_COMMAND.length);
				mOutStream.flush();
				result = true;
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	protected boolean sendTemplateHeader() {
		boolean result = false;
		try {
			// The download command goes out just before the header, in the same stream; its own
			// result is not checked.
			templateDownloadCmd();
			byte[] header = template.getTemplateHeader();
			mOutStream.write(header, 0, header.length);
			mOutStream.flush();
			result = true;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * templateSendSize accumulates across calls, capping the total sent at totalSize. Each chunk
	 * of at most 200 bytes is preceded by its 4-byte length. Example: 450 bytes, totalSize 1000,
	 * nothing sent yet gives chunks of 200, 200 and 50, leaving templateSendSize at 450.
	 */
	protected boolean sendTemplate(int totalSize) {
		byte[] templateData = template.getTemplateData();
		boolean res = false;

		try {
			byte[] lengthBuffer;

			int size = template.byteArrayToInt(); // What the printer takes at a time
			int dataSize;
			// Each call goes on from where the one before ended
			int dataOfs = templateSendSize;

			// Send no more than what remains up to the given limit
			if (size > totalSize - templateSendSize) {
				// Once templateSendSize reaches totalSize, size is zero or negative, nothing is
				// written and the result is true.
				size = totalSize - templateSendSize;
			}

			while (size > 0) {
				// Blocks sent at a time in subdivision 200 bytes.
				if (size <= Template.WRITE_BLOCK_SIZE) {

					dataSize = size;
				} else {
					dataSize = Template.WRITE_BLOCK_SIZE;
				}

				// Transmission data length
				lengthBuffer = template.intToByteArray(dataSize);
				// Send data size
				mOutStream.write(lengthBuffer, 0, 4);

				// Send data
				mOutStream.write(templateData, dataOfs, dataSize);

				// All three counters move together, so the next call resumes at templateSendSize.
				size -= dataSize;
				dataOfs += dataSize;
				templateSendSize += dataSize;
			}
			res = true;
		} catch (Exception e) {
			res = false;
		}
		System.gc();
		return res;
	}


	/**
	 * Resets battery, error and status buffer on each run so that nothing from an earlier job is
	 * reported.
	 */
	public class CommunicationThread extends Thread {
		public void run() {
			mBattery = -1;
			mError = PrinterInfo.ErrorCode.ERROR_NONE;
			Arrays.fill(mStatusData32, (byte) 0);
			mIsThreadEnd = false;
			// A connection kept open in multi-print mode is reused without searching for a device.
			if (mIsConnected == true) {
				if(mDataType == 2) {
					transferStart();
				} else {
					printStart();
				}
				mIsThreadEnd = true;
				return;
			}
			createPrinterModel(mPrinterParam.getModel());
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
					.getBondedDevices();
			if (pairedDevices.size() > 0) {
				// A given MAC address must match a bonded device exactly; only that device is
				// tried.
				if (!mPrinterParam.getMacAddress().equalsIgnoreCase("")) {
					boolean discoveryFlag = false;
					for (BluetoothDevice dev : pairedDevices) {
						if (dev.getAddress().equals(
								mPrinterParam.getMacAddress())) {
							discoveryFlag = true;
							mPrinterDevice = dev;
							if(mDataType == 2) {
								if(transferStart()) {
									mIsThreadEnd = true;
									return;
								}
							} else {
								if(printStart()) {
									mIsThreadEnd = true;
									return;
								}
							}
							// A failed job on the chosen device ends the search, keeping the error
							// printStart or transferStart set.
							break;
						}
					}
					// Specified MAC address is not among the paired devices
					if (discoveryFlag == false) {
						mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
					}

				} else {
					// An address remembered by an earlier run is tried first; when that fails, the
					// loop below tries all bonded devices.
					if (!mPrinterParam.getMacAddressBySDK().equalsIgnoreCase("")) {
						for (BluetoothDevice dev : pairedDevices) {
							if (dev.getAddress().equals(
									mPrinterParam.getMacAddressBySDK())) {
								mPrinterDevice = dev;

								if(mDataType == 2) {
									if(transferStart()) {
										mIsThreadEnd = true;
										return;
									}
								} else {
									if(printStart()) {
										mIsThreadEnd = true;
										return;
									}
								}
								break;
							}
						}
					}
					// Each device tried is stored as the remembered address, so the next run
					// starts with the last one tried. The loop stops at the first success; when
					// all fail, mError holds the last device's error.
					for (BluetoothDevice dev : pairedDevices) {
						mPrinterDevice = dev;
						mPrinterParam.setMacAddressBySDK(dev.getAddress());
						if(mDataType == 2) {
							if(transferStart()) {
								break;
							}
						} else {
							if(printStart()) {
								break;
							}
						}
					}
				}
			} else {
				// With no bonded devices nothing is tried.
				mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			}
			mIsThreadEnd = true;
			return;
		}
	}
}
