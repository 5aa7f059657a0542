package com.obvovan.ptouch.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import jp.co.brother.adev.devicefinder.lib.DevSet;
import jp.co.brother.adev.devicefinder.lib.DeviceFinder;

/**
 * <div lang="ja">
 *  ネットワークに接続されているプリンタにタスクを送信するクラス。
 * </div>
 * <div lang="en">
 *  A class to send tasks to printers on networks.
 * </div>
 */
public class ComNet extends Communication {
	private static final String PRINTER_READY = "1";
	private static final String PAPER_EMPTY = "1";
	private static final String COVER_OPEN = "1";
	private static final String DIFFERENT_PAPER = "1";
    
    private Socket mSocket = null;   
    private String ipAddr;    
    
    private boolean mThreadClose;
    ReadThread mReadStatus;
    private String macAddr;

	@Override
	public void startCommunication(){
		mPrinterParam = new Parameter();
		CommunicationThread thread = new CommunicationThread();
		thread.start();
	}
	/**
	 * <div lang="ja">
	 *  プリンタとのソケット通信を開始する。
	 *  既に通信が確立されている場合は、既存の通信を使う。
	 *  成功した場合はtrue、失敗した場合にはfalseを返す。
	 * </div>
	 * <div lang="en">
	 *  This function starts socket communication with the printer.
	 *  If there's already remaining connection, it'll utilize the connection.
	 *  Returns TRUE on success, while FALSE on error.
	 * </div>
	 */
	public boolean startConnection() {	
		if(mIsConnected){
			return true;
		}	
		mSocket = null;
		mInStream = null;
		mOutStream = null;			
		sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);	
		try {	
			if(ipAddr.equals("")&&macAddr.equals("")){
				mError=PrinterInfo.ErrorCode.ERROR_NO_ADDRESS;
				return false;
			}else{
				// The MAC search runs only when no IP was given. On success it sets ipAddr, which
				// the next line uses.
				if(ipAddr.equals("")&&!macAddr.equals("")&&!ipAddressSearchMac()){
					mError=PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
					return false;
				} else {
					InetAddress addr = InetAddress.getByName(ipAddr);			
					// This connects to raw printing port 9100.
					mSocket = new Socket(addr, 9100);									
					return mSocket.isConnected();
				}			
			}			 			
		} catch (IOException e) {
			mError=PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in connect method.");
			Log.e("Brother Print SDK", e.getMessage());
			return false;
		}			
	}
	/**
	 * <div lang="ja">
	 *  OutputStreamとInputStreamを取得する。
	 * </div>
	 * <div lang="en">
	 *  This function gets OutputStream and InputStream.
	 * </div>
	 */
    public boolean setStream(){
    	if(mIsConnected){
    		return true;
    	}
    	wait(500);
    	try {
			mOutStream = mSocket.getOutputStream();
		} catch (IOException e) {
			mError=PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in getOutputStream method method.");
			return false;
		}
		
		try {
			mInStream = mSocket.getInputStream();
		} catch (IOException e) {
			mError=PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;	
			Log.e("Brother Print SDK", "IOException is catched in getInputStream method method.");
			return false;
		}   
				
		sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
		// The connected flag is set only in multi-print mode. Later calls to startConnection and
		// setStream then reuse this socket.
		if(mIsMultiPrint){
			mIsConnected = true;			
		}
    	return true;
    }  
    
    /**
	 * <div lang="ja">
	 *  プリンタとのソケット通信コネクションを閉じる。
	 * </div>
	 * <div lang="en">
	 *  This function closes socket communication with the printer.
	 * </div>
	 */
    @Override
    protected boolean closeConnection() {				
        // In multi-print mode the socket stays open across jobs. This also means cancel() closes
        // nothing then.
        if(mIsMultiPrint){
        	return true;
        }       
        sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
		try {
			if(mInStream != null){
				 mInStream.close();
			}
			 
			
			if(mOutStream != null){
				 mOutStream.close();
			}
			
			if(mSocket != null){
				mSocket.close();
			}
			 
			 // The flag is cleared only when every close succeeds. A failed close leaves it
			 // unchanged.
			 mIsConnected = false;
		} catch (IOException e) {
			mError=PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in close method.");
			return false;
		}
		sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
		return true;		
    }
 
    /**
	 * <div lang="ja">
	 *  進行中のSDK 処理をキャンセルする。
	 * </div>
	 * <div lang="en">
	 *  This function cancels the current SDK processing.
	 * </div>
	 */
    @Override
    public void cancel(){
    	closeConnection();
    }

	/**
	 * <div lang="ja">
	 *  プリンタの状態取得要求を行う。
	 *  成功した場合はtrue、失敗した場合にはfalseを返す。
	 * </div>
	 * <div lang="en">
	 *  This function requests printer status.
	 *  Returns TRUE on success, while FALSE on error.
	 * </div>
	 */
	@Override
	public boolean statusRequest(){	  
		sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_STATUS_REQUEST);
		try {
			DeviceFinder df = new DeviceFinder();
			// The reply is hex text. The first two characters are dropped, colons are removed, and
			// each pair of digits becomes one byte, so "0x80:20:42" gives 0x80, 0x20, 0x42. An odd
			// digit count, fewer than 32 bytes or a null reply throws inside the try, so the method
			// returns false with a communication error and without the end message.
			String sHex = df.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.1.0");
			sHex =sHex.substring(2).replace(":", "");	
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int i = 0; i < sHex.length(); i=i+2) {			
				baos.write(Integer.parseInt(sHex.substring(i, i+2), 16));			
			}				
			System.arraycopy(baos.toByteArray(), 0, mStatusData32, 0, 32);
		} catch (Exception e) {
			Log.e("Brother Print SDK", "Exception is catched in getMibValue method.");
			mError=PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
				
		sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_STATUS_REQUEST);
		return true;
	}

	/**
	 * <div lang="ja">
	 *  プリンタとのステータス取得を読み込み、指定時間以内にエラーコードから何のエラーなのかを確認する。
	 *  成功した場合はtrue、エラーメッセージが取得できなかった場合にはfalseを返す。
	 * </div>
	 * <div lang="en">
	 *  This function reads printer status in a specified period of time, checks status and returns error code.
	 *  Returns TRUE on success, while FALSE on error.
	 * </div>
	 */
	@Override
	public boolean readPrinterStatus(int timeout) {
		// The timeout is in milliseconds and is polled once per second. For example, 180000 gives
		// 180 checks. Any value below 1000 gives zero checks, so the method returns false.
		int wait = timeout / 1000;
		mThreadClose = false;
		mReadStatus = new ReadThread();
		mReadStatus.start();
		
		boolean isSuccess = false;
		for (int i = 0; i < wait; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}			
			if (!mReadStatus.isAlive()){
				isSuccess = true;
				break;
			}
		}
		// The thread is always stopped and joined before returning, so two ReadThreads never poll
		// the printer at the same time.
		mThreadClose = true;
		while (mReadStatus.isAlive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
		mReadStatus = null;
		return isSuccess;
	}

	public class ReadThread extends Thread {
		@Override
		public void run(){			
			DeviceFinder df = new DeviceFinder();
			sendMessage(PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS);
			// The checks run in a fixed order: ready, then cover open, then paper empty, then
			// wrong label. The first match sets mError and ends the loop. Otherwise, as when a
			// lookup gives no value, the loop stops only when mThreadClose is set.
			for (;;) {
				if (mThreadClose) {
					break;
				}
				
				String sMibValue = df.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.15.0");				
				if (PRINTER_READY.equals(sMibValue)) {
					mError=PrinterInfo.ErrorCode.ERROR_NONE;
					break;
				}
				
				sMibValue = df.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.17.0");
				if (COVER_OPEN.equals(sMibValue)) {
					mError=PrinterInfo.ErrorCode.ERROR_COVER_OPEN;				
					break;
				}
				
				sMibValue = df.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.11.0");
				if (PAPER_EMPTY.equals(sMibValue)) {						
					mError=PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
					break;
				}
				
				sMibValue = df.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.9.0");
				if (DIFFERENT_PAPER.equals(sMibValue)) {						
					mError=PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
					break;
				}
				if(isSupportPeeler()&&mPrinterParam.isPeelMode()){
					sendMessage(PrinterInfo.Msg.MESSAGE_WAIT_PEEL);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("Brother Print SDK", "InterruptedException is catched in sleep method.");
				}
			}
			sendMessage(PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);
		}
	}
	
	/**
	 * <div lang="ja">
	 *  エラーコードがPaperEmptyの場合、紙が装着されるまで待つ。
	 * </div>
	 * <div lang="en">
	 *  This function waits for the paper to be equipped in case error code is PaperEmpty.
	 * </div>
	 */
	@Override
	public void waitForPaper() {
		boolean isSuccess = false;
		// This makes up to 60 rounds of 3 seconds, about 180 seconds in all. isSuccess reflects
		// only the last round. If that round succeeded with another error, mError keeps that
		// error.
		for (int i = 0; i < 60; i++) {
			sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);		
						
			isSuccess = readPrinterStatus(3000);
			if (isSuccess) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					break;
				}
			}
		}
		
		if (!isSuccess) {
			mError=PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
	}

	/**
	 * <div lang="ja">
	 *  プリンタにデータを送信する。1部印刷するごとにエラーの確認を行う。致命的なエラーの場合は検知と印刷停止を行う。
	 * </div>
	 * <div lang="en">
	 *  This function transfers data to the printer.
	 *  After printing one copy, this function check errors and in case it encounters fatal error, the function will sense such error immediately and stops printing.
	 * </div>
	 */
	@Override
	public void sendDataToPrinter() {
		int nCount = mPrinterParam.getNumberOfCopies();	
		// As a do-while, this sends at least once even when the copy count is zero or less.
		do {
			if (mIsCancel) {
				mError=PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}
			if(!dataTransfer()){
				mError=PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;	
				break;
			}
			
			// data types 0 and 4 are sent in one pass to label printers
			if( isLabelPrinter() && (mDataType==0 || mDataType==4)){
				wait(2000);					
				break;
			}			
				
			// The count is decremented before the status check. If paper ran out and was refilled,
			// it is incremented again below so the same copy is sent again.
			--nCount;
			if (statusRequestCheck()) {
				boolean isSuccess;
				isSuccess = readPrinterStatus(180000);
				if (!isSuccess) {
					mError=PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;				
					break;
				}
				
				if (mError == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY) {																
					waitForPaper();
					if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
						++nCount;
					}
				}
				
				if(mError!=PrinterInfo.ErrorCode.ERROR_NONE){
					break;
				}		
			}
						
		} while (nCount > 0);
		
		// data type 2 is a template transfer, reported by transferStart
		if(mDataType!=2){
			if(mError == PrinterInfo.ErrorCode.ERROR_NONE){
				sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
			}else{
				sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
			}
		}
		System.gc();
	}

	/**
	 * <div lang="ja">
	 *  プリンタとの接続をし、状態取得要求確認後テンプレートデータの送信を行う。
	 *  成功した場合はtrue、失敗した場合にはfalseを返す。
	 * </div>
	 * <div lang="en">
	 *  This function connects to the printer, request printer status, read status, and transfers prepared template data to the printer.
	 *  Returns TRUE on success, while FALSE on error.
	 * </div>
	 */
	public boolean sendStart() {
		if (startConnection()) {
			if (setStream()) {
				if(statusRequestCheck()){
					if(checkAddress() && statusRequest()){
						mpStatus.setStatusData(mStatusData32);
						if (mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK) {
							mBattery = mpStatus.getBatteryLevel(mInStream,  mOutStream);
							
							if (!mIsGetStatus) {
								if (creatData()) {
									sendDataToPrinter();
								}								
							}
							closeConnection();
							return true;
						} else {
							// When the status is not OK, any error other than ERROR_NOT_SAME_MODEL
							// still returns true. The caller has to inspect mError.
							// ERROR_NOT_SAME_MODEL falls through and returns false.
							mError=mpStatus.getError();
							if (mError != PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL) {
								
								mBattery = mpStatus.getBatteryLevel(mInStream,  mOutStream);
								closeConnection();
								return true;
							}
						}
					}
				}else{
					if (!mIsGetStatus) {
						if (creatData()) {
							sendDataToPrinter();
						}								
					}
					closeConnection();
					return true;
				}
			}
		}		
		closeConnection();
		return false;
	}
	
	private boolean checkAddress() {
		
		try {
			// The address is compared only when both an IP and a MAC are given. Lookup exceptions
			// are logged and treated as a match.
			if (!ipAddr.equals("") && !macAddr.equals("")) {
				DeviceFinder df = new DeviceFinder();				
				String sMibValue = df.getMibValue(ipAddr, "1.3.6.1.2.1.2.2.1.6.1");
				if (!sMibValue.equalsIgnoreCase(macAddr)) {
					mError=PrinterInfo.ErrorCode.ERROR_NOT_MATCH_ADDRESS;
					return false;
				}
			}
		} catch (Exception e) {
			Log.e("Brother Print SDK", "Exception is catched in checkIpAddress method.");
		}
		return true;
	}
	
	
	private boolean ipAddressSearchMac(){
		DeviceFinder df = new DeviceFinder();
		Vector<DevSet> mac_vec = df.discoverDeviceMacAddress(macAddr);
		if (mac_vec.size() > 0) {
			// Only the first discovered device is used. The resolved IP is also written to the
			// parameter. CommunicationThread puts the caller's original value back when it
			// finishes.
			ipAddr = mac_vec.get(0).getIp();
			if(ipAddr.equals("")){
				return false;
			}else{
				mPrinterParam.setIpAddress(ipAddr);
				return true;
			}			
		}else{
			return false;
		}
	}
	
	@Override
	protected boolean transferStart() {
		template = new Template();		
		template.fileOpen(mFilePath);
		// When the template's model does not match, nothing is sent. mError is then taken from the
		// template.
		if(template.blfModelCheck(mPrinterParam.getModel())){
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE);
			sendStart();
		}
		if(mError==PrinterInfo.ErrorCode.ERROR_NONE){
			mError=template.getError();
		}
		
		if (mError==PrinterInfo.ErrorCode.ERROR_NONE) {
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <div lang="ja">
	 *  引数のmacアドレスからネットワークに接続されるIPアドレスを取得する。
	 * </div>
	 * <div lang="en">
	 *  This function acquires IP address connecting to networks based on MAC address.
	 * </div>
	 */
	public String getIpAddressSearchMac(String mac) {		
		String str_ipAddress = "";
		if (mac!=null&&!mac.equals("")) {
			DeviceFinder df = new DeviceFinder();
			Vector<DevSet> mac_vec = df.discoverDeviceMacAddress(mac);
			if (mac_vec.size() > 0) {
				str_ipAddress = mac_vec.get(0).getIp();				
			}
		}
		return str_ipAddress;
	}	

	/**
	 * <div lang="ja">
	 *  UIスレッドとは別のThreadを使い、通信を行う。
	 * </div>
	 * <div lang="en">
	 *  This sub class process by different Thread to prevent slowing UI thread's process.
	 * </div>
	 */
	public class CommunicationThread extends Thread {
		@Override
		public void run() {
			mBattery = -1;		
			mError=PrinterInfo.ErrorCode.ERROR_NONE;
			// Status bytes from an earlier job are cleared so a failed request cannot reuse them.
			Arrays.fill(mStatusData32, (byte) 0x00);	
			mIsThreadEnd = false;
			
			// Get Parameter
			String ipAddress = mPrinterParam.getIpAddress();
			// The caller's IP is kept in a local so it can be restored at the end. startConnection
			// may replace it with an address found from the MAC.
			ipAddr = ipAddress;
			macAddr = mPrinterParam.getMacAddress();
			// The MAC is uppercased here, so getMacAddress must not return null.
			macAddr = macAddr.toUpperCase();
			createPrinterModel(mPrinterParam.getModel());			
		
			if(mDataType==2){
				transferStart();
			}else{
				sendStart();
			}
			mPrinterParam.setIpAddress(ipAddress);
			mIsThreadEnd = true;
		}
	}
}
