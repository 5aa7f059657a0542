package pt.brileza.android.nettrans.devicemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import pt.brileza.android.nettrans.utils.Log;
import pt.brileza.android.nettrans.utils.Utils;

/**
 * Singleton around the default Bluetooth adapter. It holds at most one socket and stream at a
 * time, and each print closes the previous ones first.
 */
public class BluetoothPrinterManager {
	private static final String TAG = "BluetoothPrinterManager";
	private static BluetoothPrinterManager bpManager = new BluetoothPrinterManager();
	private OutputStream os;
	private ArrayList<BluetoothDevice> mDevices;
	private BluetoothDevice mBluetoothDevice;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mBluetoothSocket;
	private UUID deviceUUID;
	private String finalDoc;

	private BluetoothPrinterManager() {
		// This service UUID is used for every RFCOMM socket created in ConnectThread.
		deviceUUID = UUID
				.fromString("00001101-0000-1000-8000-00805F9B34FB");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public static BluetoothPrinterManager getInstance() {
		return bpManager;
	}

	/**
	 * Check Bluetooth availability
	 * 
	 * @return -1 if Bluetooth is not available; 0 Bluetooth disabled; 1 enabled
	 */
	public int isBluetoothEnabled() {
		if (mBluetoothAdapter == null) {
			return -1;
		} else if (!mBluetoothAdapter.isEnabled()) {
			return 0;
		}

		return 1;
	}

	/**
	 * get the name of all the paired Bluetooth devices
	 * 
	 * @return array containing the names of the printers; null if no device
	 *         was found
	 */
	public String[] getPrintersList() {
		String[] printers = null;

		// Rebuilds mDevices in the same order as the returned names. The id passed to
		// printDocument must be an index into this array, so this must run first.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		mDevices = new ArrayList<BluetoothDevice>();

		// With no bonded devices the result is null, not an empty array.
		if (pairedDevices.size() > 0) {
			printers = new String[pairedDevices.size()];
			int i = 0;
			for (BluetoothDevice device : pairedDevices) {
				mDevices.add(device);
				printers[i++] = device.getName();
			}
		}

		return printers;
	}

	public int printDocument(int id, String finalDoc) {
		// Stored in a field because the connect task, on another thread, reads it when writing.
		this.finalDoc = Utils.normalizeStringMaintainCase(finalDoc);

		// Close the previously opened socket.
		closeSocket();

		// get the Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// create a BluetoothDevice (address of the device we want to connect to)
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mDevices.get(id)
				.getAddress());

		if (mBluetoothDevice == null) {
			Log.e(TAG, "mBluetoothDevice is null.. Why?", null);
			return -1;
		}

		// initialize a pool of threads with one thread
		ExecutorService es = Executors.newFixedThreadPool(1);
		// assign this thread a callback
		Future<Integer> future = es
				.submit(new BluetoothPrinterManager.ConnectThread(
						mBluetoothDevice));
		try {
			// Blocks the caller until the connect and write finish. The result is 0 on success and
			// -1 on any failure, so printing is synchronous.
			int result = future.get();
			es.shutdownNow();
			return result;
		} catch (Exception e) {
			Log.e(TAG, "An error occurred printing the document.", e);
			return -1;
		}
	}

	private int manageConnectedSocket() {
		try {
			os = this.mBluetoothSocket.getOutputStream();

			int startIndex = 0;
			// The document is sent in 200-character slices with a flush after each. For example,
			// 450 characters go out as 0-200, 200-400 and 400-450.
			int maxTransferSize = 200;

			// write the contents in the form to the output socket
			while (startIndex < finalDoc.length()) {
				int endIndex = startIndex + maxTransferSize;

				String subStringBuffer = "";
				if (endIndex < finalDoc.length()) {
					subStringBuffer = finalDoc.substring(startIndex, endIndex);
				} else {
					subStringBuffer = finalDoc.substring(startIndex);
				}
				os.write(subStringBuffer.getBytes());
				os.flush();
				startIndex += maxTransferSize;
			}
			// Three newlines are always sent after the body, even when the document is empty.
			os.write("\n\n\n".getBytes());
			os.flush();

			return 0;
		} catch (IOException e) {
			Log.e(TAG, "An error occurred accessing the output socket.", e);
			return -1;
		}
	}

	public void closeSocket() {
		try {
			// Close failures are only logged, so this method never throws to the caller.
			mBluetoothDevice = null;

			if (mBluetoothSocket != null) {
				mBluetoothSocket.close();
			}
			if (os != null) {
				os.close();
			}

			Log.v(TAG, "SocketClosed");
		} catch (IOException e) {
			Log.w(TAG, "CouldNotCloseSocket");
		}
	}

	private class ConnectThread implements Callable<Integer> {
		/**
		 * Runs on the caller's thread and stores the socket in the shared field. A creation
		 * failure is only logged.
		 */
		public ConnectThread(BluetoothDevice device) {
			try {
				// create an RFCOMM socket for the serial port service UUID
				mBluetoothSocket = device
						.createRfcommSocketToServiceRecord(deviceUUID);
			} catch (IOException e) {
				Log.e(TAG, "An error occurred creating the socket.", e);
			}
		}

		/**
		 * Runs on the executor thread. The value returned here is what printDocument returns.
		 */
		public Integer call() {
			// Cancel discovery because it will slow down the connection
			mBluetoothAdapter.cancelDiscovery();

			try {
				// Connect the device through the socket. This will block
				// until it succeeds or throws an exception
				mBluetoothSocket.connect();
			} catch (IOException connectException) {
				// Unable to connect; close the socket and get out
				try {
					mBluetoothSocket.close();
				} catch (IOException closeException) {
					return -1;
				}

				return -1;
			}
			// Do work to manage the connection
			return manageConnectedSocket();
		}
	}
}
