/*
 * Two exchanges share one state field. In a download, sendDbReq is answered by DB_TRANSFER_START,
 * which is forwarded and acknowledged and moves the state to loading. Each DB_LOAD_RECORD is then
 * forwarded and acknowledged, and DB_TRANSFER_END closes the link. In an upload,
 * sendDbTransferStart, sendLoadRecordReq and sendDbTransferEndReq each wait for an ACK, and the
 * ACK to the end request closes the link. Results reach the service's current handler as an
 * opcode, two ints and an optional message.
 */
package it.brirator.ipv.messages;

import android.util.Log;

import it.brirator.ipv.bluetooth.BluetoothService;
import it.brirator.ipv.bluetooth.IpervoiceBluetoothSendReceive;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the message exchange with a device over the Bluetooth link. Each send method writes a
 * frame and records in mState which reply is awaited. Incoming frames are dispatched by opcode and
 * checked against that state, and an unexpected reply is reported as INVALID_MESSAGE and moves to
 * STATE_NONE.
 */
public class IpervoiceProtocolMessage {
	protected IpervoiceBluetoothSendReceive mBtSenderReceiver=null;
	protected BluetoothService mService = null;
	/**
	 * Holds one of the STATE_ values; the send methods, the handlers, reset and disconnect write
	 * it, and the handlers read it to decide whether a frame fits.
	 */
	protected int mState;
	
	final static public int STATE_NONE  = -1;
	final static public int STATE_NOT_AUTHENTICATED =  0;
	final static public int STATE_AUTHENTICATED = 1; 
	final static public int STATE_DBREQ_SENT = 3; 
	final static public int STATE_LOADING_RECORDS = 4; 
	final static public int STATE_DEVCHECK_SENT = 5; 
	final static public int STATE_DBTRANSFERSTARTREQ_SENT = 6; 
	final static public int STATE_DBLOADRECORDREQ_SENT = 7; 
	final static public int STATE_DBTRANSFERENDREQ_SENT = 8; 

	final static public int MAX_RETRY_NUMBER = 3;
    Timer mAuthTimer = null;
    TimerTask mAuthTimerTask = null;
    Timer mTimeOutTimer = null;
    TimerTask mTimeOutTimerTask = null;
    Timer mReAuthTimer = null;
    TimerTask mReAuthTimerTask = null;
	/**
	 * Static, so it is shared by every instance, and reset clears it for all of them.
	 */
	static public String mPassword;
	protected int mCurrentFrameNum;
	protected int mTotalFrameNum;
	protected int mRetryCount;
	
	public static final String TAG = "TwoVoiceProtocolMessage";

	public int getState() {
		return mState;
	}
	public IpervoiceProtocolMessage(IpervoiceBluetoothSendReceive btSenderReceiver ,
							   BluetoothService service,boolean elekta) {
		this.mBtSenderReceiver = btSenderReceiver;
		mService = service;
		reset();
	}
	/**
	 * Returns the state to not authenticated. handleDeviceCheck and handleNack are the only
	 * handlers that act on a frame without checking the state.
	 */
	public void reset() {
		mState = STATE_NOT_AUTHENTICATED;
		mPassword = null;
	}
	public void receive( MessageIpervoice msg) {
		// Locks on this instance so that two frames passed in through receive are never handled at
		// the same time.
		synchronized(this) {
			handleResponse(msg);
			return;
		}
	}
	protected void handleResponse( MessageIpervoice msg) {		
		// Any incoming frame cancels the pending timeout before dispatch, since a reply has
		// arrived.
		clearTimeOutTimer();
		switch(msg.opc) {
		case MessageIpervoice.ACK:
			handleAck(msg);
			break;
		case MessageIpervoice.DB_TRANSFER_START:
			handleDbTransferStart(msg);
			break;
		case MessageIpervoice.DB_LOAD_RECORD:
			handleLoadRecord(msg);
			break;
		case MessageIpervoice.DB_TRANSFER_END:
			handleDbTransferEnd(msg);
			break;
		case MessageIpervoice.NACK:
			handleNack(msg);
			break;
		case MessageIpervoice.RESPONSE_DEVICE_CHECK:
			handleDeviceCheck(msg);
			break;
		default:
			// An unknown opcode ends the exchange.
			mState = STATE_NONE;
			break;
		}		
	}
	
    protected void setTimeOutTimer() {    	
    	// Any earlier timer is cancelled first, so at most one timeout is pending. A cancelled
    	// Timer cannot schedule again, which is why a new one is created.
    	clearTimeOutTimer();
    	Log.v(TAG,"Setting timeout timer for message exchange\n");
        mTimeOutTimer = new Timer();
        mTimeOutTimerTask = new TimeOutTimerTask();
        // One-shot task that fires 2000 ms after this call.
        mTimeOutTimer.schedule(mTimeOutTimerTask,2000);    	
    }
    protected void clearTimeOutTimer() {
    	if (mTimeOutTimer != null) {
    		mTimeOutTimer.cancel();
    		// cancel stops the timer thread and drops its scheduled tasks; purge then removes
    		// cancelled tasks from its queue.
    		mTimeOutTimer.purge();
    	}
    	mTimeOutTimer = null;
    	mTimeOutTimerTask = null;    	
    }
	/**
	 * On expiry it only logs the state that was waiting; mState and the link are left as they
	 * were.
	 */
	class TimeOutTimerTask extends TimerTask {
		public void run() {
			Log.v(TAG,"Timeout timer expired....");
			Log.v(TAG,"timeout expired in state " + Integer.toString(mState));
		}
	}
	/**
	 * Sends a one-byte request for the device's database; when the link is down it returns false
	 * and leaves mState unchanged. The expected reply is DB_TRANSFER_START, which
	 * handleDbTransferStart accepts only in this state.
	 */
	public  boolean sendDbReq(int deviceType) {
		boolean ret = true;
		MessageDbReq dbreqmsg= new MessageDbReq(deviceType);
		if(mBtSenderReceiver.isConnected()) {
			byte msg[] = dbreqmsg.encodeMessage();			
			mBtSenderReceiver.write(msg);
			mState = STATE_DBREQ_SENT;						
		}
		else {
			ret = false;
		}
		return ret;
	}
	/**
	 * Begins an upload. The frame count inside the frame is derived from the device type by
	 * MessageDbTransferStart, and an ACK in this state is forwarded as DB_TRANSFER_START.
	 */
	public boolean sendDbTransferStart(int deviceType,int frameNo) {
		boolean ret = true;
		MessageDbTransferStart dbTransferStart = new MessageDbTransferStart(deviceType);
		if(mBtSenderReceiver.isConnected()) {
			byte[] msg = dbTransferStart.encodeMessage();			
			mBtSenderReceiver.write(msg);
			mState = STATE_DBTRANSFERSTARTREQ_SENT;						
		}
		else {
			ret = false;
		}	
		return ret;
	}
	/**
	 * Asks the device to identify itself; the reply is handled by handleDeviceCheck.
	 */
	public boolean sendDeviceReq() {
		boolean ret = true;
		MessageDeviceCheck devcheck = new MessageDeviceCheck();
		if(mBtSenderReceiver.isConnected()) {
			mBtSenderReceiver.write(devcheck.encodeMessage());
			mState = STATE_DEVCHECK_SENT;						
		}
		else {
			ret = false;
		}
		return ret;
	}
	/**
	 * Sends one record frame built by the caller. Its ACK is forwarded as DB_LOAD_RECORD and
	 * leaves the state in place, so the next record can follow.
	 */
	public boolean sendLoadRecordReq(MessageLoadRecord mlr) {
		boolean ret = true;
		if(mBtSenderReceiver.isConnected()) {
			mBtSenderReceiver.write(mlr.encodeMessage());
			mState = STATE_DBLOADRECORDREQ_SENT;						
		}
		else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Last step of an upload; the ACK to this request ends the exchange and closes the link.
	 */
	public boolean sendDbTransferEndReq(MessageDbTransferEnd dbte) {
		boolean ret = true;
		if(mBtSenderReceiver.isConnected()) {
			mBtSenderReceiver.write(dbte.encodeMessage());
			mState = STATE_DBTRANSFERENDREQ_SENT;						
		}
		else {
			ret = false;
		}
		return ret;
	}
	public void handleDbTransferStart(MessageIpervoice msg) {
		MessageDbTransferStart dbmsg = new MessageDbTransferStart(msg);
		// Accepted only right after sendDbReq; the handler gets the device type and frame count as
		// its two ints, along with the parsed message.
		if(STATE_DBREQ_SENT == mState) {
			mService.sendToCurrentHandler(MessageIpervoice.DB_TRANSFER_START,
					         dbmsg.mDeviceType,dbmsg.mNumOfFrames,dbmsg);
			MessageAck ackmsg = new MessageAck();
			// The ACK lets the device start sending records, and the move to loading makes
			// handleLoadRecord accept them.
			mBtSenderReceiver.write(ackmsg.encodeMessage());
			mState = STATE_LOADING_RECORDS;
			
		}
		else {
			mService.sendToCurrentHandler(MessageIpervoice.INVALID_MESSAGE,
					MessageIpervoice.INVALID_MESSAGE,MessageIpervoice.INVALID_MESSAGE,null);
	       	mState = STATE_NONE;
		}			

	}
	public void sendDbTransferEndReq(MessageIpervoice msg) {

	}
	public void handleLoadRecord(MessageIpervoice msg) {
		MessageLoadRecord lrmsg = new MessageLoadRecord(msg);
		// The state stays at loading, so any number of records can arrive; each is forwarded with
		// its device type and frame number and then acknowledged.
		if(STATE_LOADING_RECORDS == mState ) {
			mService.sendToCurrentHandler(MessageIpervoice.DB_LOAD_RECORD,
					lrmsg.mDeviceType,lrmsg.mFrameNum,lrmsg);
			MessageAck ackmsg = new MessageAck();
			mBtSenderReceiver.write(ackmsg.encodeMessage());
		}
		else {
			mService.sendToCurrentHandler(MessageIpervoice.INVALID_MESSAGE,MessageIpervoice.INVALID_MESSAGE,MessageIpervoice.INVALID_MESSAGE,null);
	       	mState = STATE_NONE;
		}			
	}
	/**
	 * Whatever the state, the exchange ends here: the result is forwarded, the state is cleared
	 * and the link is closed. No ACK is sent for this frame.
	 */
	public void handleDbTransferEnd(MessageIpervoice msg) {	
		if(STATE_LOADING_RECORDS == mState ) {
			mService.sendToCurrentHandler(MessageIpervoice.DB_TRANSFER_END,0,0,null);
		}
		else {
			mService.sendToCurrentHandler(MessageIpervoice.INVALID_MESSAGE,
					MessageIpervoice.INVALID_MESSAGE,MessageIpervoice.INVALID_MESSAGE,null);
		}
       	mState = STATE_NONE;
		disconnect();		

	}
	
	/**
	 * No state check: any device-check reply is forwarded with the device type in both int slots.
	 * The state then becomes none while the link stays open.
	 */
	public void handleDeviceCheck(MessageIpervoice msg) {
		MessageDeviceCheck devCheckMsg = new MessageDeviceCheck(msg);
		mService.sendToCurrentHandler(MessageIpervoice.RESPONSE_DEVICE_CHECK,
				devCheckMsg.mDeviceType,devCheckMsg.mDeviceType,devCheckMsg);
       	mState = STATE_NONE;
	}
	public void handleAck(MessageIpervoice msg) {	
		// In the start and record states the ACK leaves mState unchanged so the caller can send
		// the next frame. For example, after sendLoadRecordReq the state is 7, so the handler
		// receives DB_LOAD_RECORD with 7 and 7.
		switch(mState) {
		case STATE_DBTRANSFERSTARTREQ_SENT:
			mService.sendToCurrentHandler(MessageIpervoice.DB_TRANSFER_START,mState,mState,null);
			break;
		case STATE_DBLOADRECORDREQ_SENT:
			mService.sendToCurrentHandler(MessageIpervoice.DB_LOAD_RECORD,mState,mState,null);
			break;
		case STATE_DBTRANSFERENDREQ_SENT:
			mService.sendToCurrentHandler(MessageIpervoice.DB_TRANSFER_END,mState,mState,null);
			mState = STATE_NONE;
			break;
		default:
			mService.sendToCurrentHandler(MessageIpervoice.INVALID_MESSAGE,
				MessageIpervoice.INVALID_MESSAGE,MessageIpervoice.INVALID_MESSAGE,null);
			mState = STATE_NONE;
			break;
		}
		// STATE_NONE here means the exchange is over, either completed or invalid, so the link is
		// closed.
		if(STATE_NONE == mState) {
			disconnect();
		}
				
	}
	
	/**
	 * A NACK in any state is forwarded and ends the exchange.
	 */
	public void handleNack(MessageIpervoice msg) {
		mService.sendToCurrentHandler(MessageIpervoice.NACK,MessageIpervoice.INVALID_MESSAGE,MessageIpervoice.INVALID_MESSAGE,null);
		disconnect();
	}
	public void disconnect() {
		// Leaves the protocol in STATE_NONE and then asks the sender/receiver to close the link.
		mState=STATE_NONE;		
		mBtSenderReceiver.disconnect();
	}
}
