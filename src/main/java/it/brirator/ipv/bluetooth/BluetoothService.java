package it.brirator.ipv.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.brirator.ipv.messages.IpervoiceProtocolMessage;
import it.brirator.ipv.messages.MessageDbTransferEnd;
import it.brirator.ipv.messages.MessageIpervoice;
import it.brirator.ipv.messages.MessageLoadRecord;

import java.util.ArrayList;

/**
 * Bound service that owns one Bluetooth link and its protocol, and serves clients through a
 * Messenger. Protocol events go to whichever operation handler was chosen last. Replies go to the
 * messenger saved when that kind of operation started.
 */
public class BluetoothService extends Service {
	
	public static final String TAG = "BluetoothService: ";
/*--------------------------------------------------------------------------------------*
 *								MESSAGES P2P BLUETOOTH									*
 *--------------------------------------------------------------------------------------*/
	// Registrazione di un client al servizio Bluetooth
	public static final int REGISTER_CLIENT = 0x0100;
	// De-registrazione di un client al servizio Bluetooth
	public static final int UNREGISTER_CLIENT = 0x0101;
	// Richiesta di connessione ad un dispositivo
	public static final int CONNECT = 0x0102;
	// Invio di un messaggio di autenticazione
	public static final int SEND_AUTH_REQ = 0x0103;
	// Controllo se c'e' gia' connessione
	public static final int CHECK_AND_CONNECT = 0x0104;
	// Richiesta del dispositivo connesso
	public static final int DEVICE_CHECK = 0x0106;
	// Iniziare un Download del DataBase dei dispositivi da una centrale
	public static final int DOWNLOAD_DECODER = 0x0105;
	// Iniziare un Download dalla centrale dei dati di una villa
	public static final int DOWNLOAD_VILLA = 0x0107;
	//Iniziare un Download dalla centrale dei dati di un gruppo di citofoni
	public static final int DOWNLOAD_INTERCOM = 0x0109;
	//Iniziare un Download dalla centrale dei dati dei quadri ascensore
	public static final int DOWNLOAD_LIFT = 0x0108;
	//Iniziare un Download dalla centrale dei dati dei gateway
	public static final int DOWNLOAD_GATEWAY = 0x010A;
	
	// Comando di disconnessione dal bluetooth
	public static final int DISCONNECT = 0x0300;
	// Iniziare un Upload di una lista di dispositivi verso il master se connesso
	public static final int UPLOAD_DECODER = 0x0201;
	//Iniziare un Upload di una lista di dispositivi verso il master se connesso
	public static final int UPLOAD_VILLA = 0x0202;
	//Iniziare un Upload di una lista di dispositivi verso il master se connesso
	public static final int UPLOAD_LIFT = 0x0203;
	//Iniziare un Upload di una lista di dispositivi verso il master se connesso
	public static final int UPLOAD_INTERCOM = 0x0204;
	
	// Ricevo un messaggio dallo stream bluetooth
	public static final int MESSAGE_READ = 0x0052;
	// Scrivo un messaggio sullo stream bluetooth
	public static final int MESSAGE_WRITE = 0x0050;
	// Messaggio di errore nella scrittura su bluetooth
	public static final int MESSAGE_WRITE_ERROR = 0x0051;
	
	/**
	 * Receives every event passed to sendToCurrentHandler. Each new download, upload or device
	 * request replaces it, so events from an unfinished operation reach the newly chosen handler.
	 * It stays null until the first operation starts, and events are dropped until then.
	 */
	private Handler mCurrentHandler = null;
	
	
	// gestione messaggi in ingresso
	IpervoiceBluetoothSendReceive mBluetooth;
	IpervoiceProtocolMessage mProtocol;
	Messenger mClient;
	Messenger mDownloadDecoderMessenger = null;
	
	/**
	 * Shared by the three upload handlers, so only one upload can be in progress. mCurrentIndex is
	 * the position of the record whose confirmation is awaited.
	 */
	ArrayList<MessageLoadRecord> mLoadRecordArrayList = null;
	int mCurrentIndex = 0;
	
	/**
	 * Each kind of operation keeps its own reply target, taken from replyTo when it starts.
	 * mClient is different: every incoming message overwrites it.
	 */
	protected Messenger mDownloadClient = null;
	protected Messenger mUploadClient = null;
	protected Messenger mDeviceClient = null;
	
	/********************************************************************************************************************
	 * 
	 *								DOWNLOAD DECODER DATABASE
	 * 
	 ********************************************************************************************************************/
	private final Handler mDownloadDecoderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// DB_TRANSFER_START, DB_LOAD_RECORD, DB_TRANSFER_END and INVALID_MESSAGE come through
			// sendToCurrentHandler. Each code is echoed in both arg1 and arg2, and INVALID_MESSAGE
			// is reported as MESSAGE_WRITE_ERROR. This is the only download handler that forwards
			// DB_TRANSFER_START to the client.
			switch(msg.what){
			case MessageIpervoice.DB_TRANSFER_START:
				Log.v(TAG, "Received DB_TRANSFER_START Message\n");
				sendToClient(mDownloadClient, DOWNLOAD_DECODER, MessageIpervoice.DB_TRANSFER_START, MessageIpervoice.DB_TRANSFER_START, null);
				break;
			
			case MessageIpervoice.DB_LOAD_RECORD:
				sendToClient(mDownloadClient, DOWNLOAD_DECODER, MessageIpervoice.DB_LOAD_RECORD, MessageIpervoice.DB_LOAD_RECORD, msg.obj);
				break;
			
			case MessageIpervoice.DB_TRANSFER_END:
				sendToClient(mDownloadClient, DOWNLOAD_DECODER, MessageIpervoice.DB_TRANSFER_END, MessageIpervoice.DB_TRANSFER_END, null);
				break;
				
			case MessageIpervoice.INVALID_MESSAGE:
				sendToClient(mDownloadClient, DOWNLOAD_DECODER, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				break;
				
			// Any other code is still reported as a write error, so the client never waits on a
			// code it cannot read.
			default:
				Log.e(TAG, "Received unhandled message while downloading decoder\n");
				sendToClient(mDownloadClient, DOWNLOAD_DECODER, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				
				
			}
		}
		
	};
	
	/********************************************************************************************************************
	 * 
	 *								DOWNLOAD INTERCOM DATABASE
	 * 
	 ********************************************************************************************************************/
	private final Handler mDownloadIntercomHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// DB_TRANSFER_START is only logged here, so the client's first sign of this download is
			// the first DB_LOAD_RECORD with its payload in obj.
			case MessageIpervoice.DB_TRANSFER_START:
				Log.v(TAG, "Received DB_TRANSFER_START Message\n");
				break;
			
			case MessageIpervoice.DB_LOAD_RECORD:
				sendToClient(mDownloadClient, DOWNLOAD_INTERCOM, MessageIpervoice.DB_LOAD_RECORD, MessageIpervoice.DB_LOAD_RECORD, msg.obj);
				break;
			
			case MessageIpervoice.DB_TRANSFER_END:
				sendToClient(mDownloadClient, DOWNLOAD_INTERCOM, MessageIpervoice.DB_TRANSFER_END, MessageIpervoice.DB_TRANSFER_END, null);
				break;
				
			case MessageIpervoice.INVALID_MESSAGE:
				sendToClient(mDownloadClient, DOWNLOAD_INTERCOM, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				break;
				
			default:
				Log.e(TAG, "Received unhandled message while downloading intercom\n");
				sendToClient(mDownloadClient, DOWNLOAD_INTERCOM, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				
				
			}
		}
		
	};
	
	
/********************************************************************************************************************
 * 
 *								UPLOAD INTERCOM DATABASE
 * 
 ********************************************************************************************************************/
	private final Handler mUploadIntercomHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// DB_TRANSFER_START is the start confirmation. Sending restarts from record 0, and one
			// record is sent per confirmation received.
			switch(msg.what){
			case MessageIpervoice.DB_TRANSFER_START:
				Log.v(TAG, "Received DB_TRANSFER_START ACK Message\n");
				mCurrentIndex = 0;
				// An empty list has no record to send, so the end request follows at once.
				if(mCurrentIndex < mLoadRecordArrayList.size())
					mProtocol.sendLoadRecordReq(mLoadRecordArrayList.get(mCurrentIndex));
				else
					mProtocol.sendDbTransferEndReq(new MessageDbTransferEnd());
				break;
				
			case MessageIpervoice.DB_LOAD_RECORD:
				//Restituisco ogni messaggio di conferma arrivato alla centrale
				sendToClient(mUploadClient, UPLOAD_INTERCOM, MessageIpervoice.DB_LOAD_RECORD, MessageIpervoice.DB_LOAD_RECORD, null);
				// The index is incremented before the check. With 3 records, the confirmations
				// after indexes 0 and 1 send records 1 and 2, and the third makes the index 3,
				// which is not below 3, so the end request is sent.
				if(++mCurrentIndex < mLoadRecordArrayList.size()){
					//Se ci sono ancora record li mando
					mProtocol.sendLoadRecordReq(mLoadRecordArrayList.get(mCurrentIndex));
				}else{
					//Altrimenti concludo la transazione
					mProtocol.sendDbTransferEndReq(new MessageDbTransferEnd());
				}
				break;
				
			case MessageIpervoice.DB_TRANSFER_END:
				sendToClient(mUploadClient, UPLOAD_INTERCOM, MessageIpervoice.DB_TRANSFER_END, MessageIpervoice.DB_TRANSFER_END, null);
				break;
				
			case MessageIpervoice.INVALID_MESSAGE:
				sendToClient(mUploadClient, UPLOAD_INTERCOM, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				break;
				
			default:
				Log.e(TAG, "Received unhandled message while uploading a decoder\n");
				sendToClient(mUploadClient, UPLOAD_INTERCOM, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				
				
			}
		}
		
	};
	
	
/********************************************************************************************************************
 * 
 *								UPLOAD DECODER DATABASE
 * 
 ********************************************************************************************************************/
	private final Handler mUploadDecoderHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MessageIpervoice.DB_TRANSFER_START:
				Log.v(TAG, "Received DB_TRANSFER_START ACK Message\n");
				// Same record-by-record sequence as the intercom upload, using the same shared
				// list and index.
				mCurrentIndex = 0;
				// An empty list has no record to send, so the end request follows at once.
				if(mCurrentIndex < mLoadRecordArrayList.size())
					mProtocol.sendLoadRecordReq(mLoadRecordArrayList.get(mCurrentIndex));
				else
					mProtocol.sendDbTransferEndReq(new MessageDbTransferEnd());
				break;
				
			case MessageIpervoice.DB_LOAD_RECORD:
				//Restituisco ogni messaggio di conferma arrivato alla centrale
				sendToClient(mUploadClient, UPLOAD_DECODER, MessageIpervoice.DB_LOAD_RECORD, MessageIpervoice.DB_LOAD_RECORD, null);
				if(++mCurrentIndex < mLoadRecordArrayList.size()){
					//Se ci sono ancora record li mando
					mProtocol.sendLoadRecordReq(mLoadRecordArrayList.get(mCurrentIndex));
				}else{
					//Altrimenti concludo la transazione
					mProtocol.sendDbTransferEndReq(new MessageDbTransferEnd());
				}
				break;
				
			case MessageIpervoice.DB_TRANSFER_END:
				sendToClient(mUploadClient, UPLOAD_DECODER, MessageIpervoice.DB_TRANSFER_END, MessageIpervoice.DB_TRANSFER_END, null);
				break;
				
			case MessageIpervoice.INVALID_MESSAGE:
				sendToClient(mUploadClient, UPLOAD_DECODER, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				break;
				
			default:
				Log.e(TAG, "Received unhandled message while uploading a decoder\n");
				sendToClient(mUploadClient, UPLOAD_DECODER, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				
				
			}
		}
		
	};
	
	/********************************************************************************************************************
	 * 
	 *								DOWNLOAD VILLA DATABASE
	 * 
	 ********************************************************************************************************************/
		private final Handler mDownloadVillaHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MessageIpervoice.DB_TRANSFER_START:
					Log.v(TAG, "Received DB_TRANSFER_START Message\n");
					break;
				
				case MessageIpervoice.DB_LOAD_RECORD:
					sendToClient(mDownloadClient, DOWNLOAD_VILLA, MessageIpervoice.DB_LOAD_RECORD, MessageIpervoice.DB_LOAD_RECORD, msg.obj);
					break;
				
				case MessageIpervoice.DB_TRANSFER_END:
					sendToClient(mDownloadClient, DOWNLOAD_VILLA, MessageIpervoice.DB_TRANSFER_END, MessageIpervoice.DB_TRANSFER_END, null);
					break;
					
				case MessageIpervoice.INVALID_MESSAGE:
					sendToClient(mDownloadClient, DOWNLOAD_VILLA, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
					break;
					
				default:
					Log.e(TAG, "Received unhandled message while downloading decoder\n");
					sendToClient(mDownloadClient, DOWNLOAD_VILLA, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
					
					
				}
			}
			
		};
		
	/********************************************************************************************************************
	 * 
	 *								DOWNLOAD LIFT DATABASE
	 * 
	 ********************************************************************************************************************/
		private final Handler mDownloadLiftHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MessageIpervoice.DB_TRANSFER_START:
					Log.v(TAG, "Received DB_TRANSFER_START Message\n");
					break;
				
				case MessageIpervoice.DB_LOAD_RECORD:
					sendToClient(mDownloadClient, DOWNLOAD_LIFT, MessageIpervoice.DB_LOAD_RECORD, MessageIpervoice.DB_LOAD_RECORD, msg.obj);
					break;
				
				case MessageIpervoice.DB_TRANSFER_END:
					sendToClient(mDownloadClient, DOWNLOAD_LIFT, MessageIpervoice.DB_TRANSFER_END, MessageIpervoice.DB_TRANSFER_END, null);
					break;
					
				case MessageIpervoice.INVALID_MESSAGE:
					sendToClient(mDownloadClient, DOWNLOAD_LIFT, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
					break;
					
				default:
					Log.e(TAG, "Received unhandled message while downloading decoder\n");
					sendToClient(mDownloadClient, DOWNLOAD_LIFT, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
					
					
				}
			}
			
		};
		
/********************************************************************************************************************
 * 
 *								UPLOAD LIFT DATABASE
 * 
 ********************************************************************************************************************/
	private final Handler mUploadLiftHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MessageIpervoice.DB_TRANSFER_START:
				Log.v(TAG, "Received DB_TRANSFER_START ACK Message\n");
				// Same record-by-record sequence as the intercom upload, using the same shared
				// list and index.
				mCurrentIndex = 0;
				// An empty list has no record to send, so the end request follows at once.
				if(mCurrentIndex < mLoadRecordArrayList.size())
					mProtocol.sendLoadRecordReq(mLoadRecordArrayList.get(mCurrentIndex));
				else
					mProtocol.sendDbTransferEndReq(new MessageDbTransferEnd());
				break;
				
			case MessageIpervoice.DB_LOAD_RECORD:
				//Restituisco ogni messaggio di conferma arrivato alla centrale
				sendToClient(mUploadClient, UPLOAD_LIFT, MessageIpervoice.DB_LOAD_RECORD, MessageIpervoice.DB_LOAD_RECORD, null);
				if(++mCurrentIndex < mLoadRecordArrayList.size()){
					//Se ci sono ancora record li mando
					mProtocol.sendLoadRecordReq(mLoadRecordArrayList.get(mCurrentIndex));
				}else{
					//Altrimenti concludo la transazione
					mProtocol.sendDbTransferEndReq(new MessageDbTransferEnd());
				}
				break;
				
			case MessageIpervoice.DB_TRANSFER_END:
				sendToClient(mUploadClient, UPLOAD_LIFT, MessageIpervoice.DB_TRANSFER_END, MessageIpervoice.DB_TRANSFER_END, null);
				break;
				
			case MessageIpervoice.INVALID_MESSAGE:
				sendToClient(mUploadClient, UPLOAD_LIFT, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				break;
				
			default:
				Log.e(TAG, "Received unhandled message while uploading a decoder\n");
				sendToClient(mUploadClient, UPLOAD_LIFT, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				
				
			}
		}
		
	};
	
	
	
	
	/********************************************************************************************************************
	 * 
	 *								REQUEST DEVICE
	 * 
	 ********************************************************************************************************************/
	private final Handler mRequestDeviceHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// RESPONSE_DEVICE_CHECK passes the protocol's own arg1 and arg2 through unchanged,
			// unlike the other codes, which are echoed in both args.
			case MessageIpervoice.RESPONSE_DEVICE_CHECK:
				sendToClient(mDeviceClient, DEVICE_CHECK, msg.arg1, msg.arg2, null);
				break;
			
			case MessageIpervoice.INVALID_MESSAGE:
				sendToClient(mDeviceClient, DEVICE_CHECK, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				break;
				
			default:
				Log.e(TAG, "Received unhandled message while checking device\n");
				sendToClient(mDeviceClient, DEVICE_CHECK, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				
				
			}
		}
		
	};
	
	
	/********************************************************************************************************************
	 * 
	 * 	Questo definisce l'handler che viene chiamato da livello bluetooth per i seguenti eventi:
	 *  		- Arrivo di un messaggio sullo stream bluetooth da un client connesso
	 *  		- Scrittura di un messaggio sullo stream bluetooth
	 *  		- Errore in scrittura sul bluetooth module
	 *  	Gli altri messaggi vengono inoltrati al client
	 *  
	 ********************************************************************************************************************/
	private final Handler mBluetoothHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_READ:
				// Costruzione di un messaggio 
				MessageIpervoice msgrcv = (MessageIpervoice) msg.obj;
				// encodeMessage is used only to build the log text. The decoded object goes to the
				// protocol, and only after receive() returns is the connected thread notified.
				byte[] readBuf = msgrcv.encodeMessage();
				String rec = new String();
				for(int i=0; i < readBuf.length; i++){
					// The mask stops sign extension, so byte -1 logs as "ff" rather than
					// "ffffffff".
					rec += Integer.toHexString(readBuf[i] & 0xFF)+" ";
				}
				Log.v(TAG,"Str Ricevuta="+rec);
				// Applico il protocollo al messaggio ricevuto via bluetooth
				mProtocol.receive(msgrcv);
				// Riattivare il thread
				mBluetooth.notifyConnectedThread();
				
				break;
			case MESSAGE_WRITE:
				// Estraggo il buffer di byte
				byte[] writeBuf = (byte[]) msg.obj;
				String writeMsg = "";
				// Ogni byte di writeBuf e' un byte scritto
				for(int i=0; i < writeBuf.length; i++){
					writeMsg += Integer.toHexString(writeBuf[i] & 0xFF)+" ";
				}
				Log.v(TAG,"Str scritta: "+writeMsg);
				break;
				
			case MESSAGE_WRITE_ERROR:
				// Errore nella scrittura sullo stream bluetooth
				// Si notifica al client
				Log.v(TAG, "Error writing to the bluetooth output stream");
				// A RemoteException clears mClient. Later calls to sendToClient with a null target
				// then only log "Receiver is NULL".
				try {
					if(mClient != null){
						mClient.send(Message.obtain(null, msg.what, msg.arg1, msg.arg2, msg.obj));
					}
				} catch (RemoteException e) {
					mClient = null;
				}
				break;
				
			// Every other event from the Bluetooth layer reaches the last sender unchanged,
			// including its what value.
			default:
				try {
					if(mClient != null){
						mClient.send(Message.obtain(null, msg.what, msg.arg1, msg.arg2, msg.obj));
					}
					
				} catch (RemoteException e) {
					mClient = null;
				}
			}
		}		
	};

	@Override
	public void onCreate() {
		mClient = null;
		// The protocol wraps mBluetooth, so mBluetooth must be built first. All Bluetooth events
		// arrive in mBluetoothHandler.
		mBluetooth = new IpervoiceBluetoothSendReceive(mBluetoothHandler);
		mProtocol = new IpervoiceProtocolMessage(mBluetooth, this, false);
		mCurrentHandler = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system restarts the service after killing it. onCreate then
		// rebuilds the link and protocol with no client until one sends a message.
		return Service.START_STICKY;
	}
	
	/********************************************************************************************************************
	 * 
	 * 	Connessione ad un dispositivo specifico
	 * 
	 * 	Input:
	 * 		- obj		= Dispositivo bluetooth a cui connettersi
	 ********************************************************************************************************************/
	private void handleConnection(BluetoothDevice obj) {
		// Richiesto collegamento al dispositivo
		mBluetooth.connect(obj, false);
	}
	
	@Override
	public void onDestroy() {
		if(mBluetooth != null)
			mBluetooth.stop();
	}
	
	
	/********************************************************************************************************************
	 * 
	 *	Richiesta di trasferimento di un messaggio al client che ha chiesto un trasferimento
	 * 
	 * 	Input:
	 * 		- client	= Client a cui inviare il messaggio (Nel caso in cui sia NULL invia all'ultimo client che ha scritto al servizio)
	 * 		- what		= Tipo di messaggio
	 * 		- arg1		= Parametro 1
	 * 		- arg2		= Parametro 2
	 * 		- obj		= Eventuale buffer oggetto del messaggio
	 ********************************************************************************************************************/
	public void sendToClient(Messenger client, int what, int arg1, int arg2, Object obj){
		// A null client means the latest sender. A failed send is only logged, and the receiver is
		// not cleared here.
		Messenger receiver;
		if(client == null){
			receiver = mClient;
		}else{
			receiver = client;
		}
		if(receiver != null){
			Message msg = Message.obtain(null, what, arg1, arg2, obj);
			try {
				receiver.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, "Error in sending to remote client handler");
			}
		}else{
			Log.v(TAG, "Receiver is NULL");
		}
		
	}

	
	/********************************************************************************************************************
	 * 
	 *	Permette di inviare un messaggio all'handler corrente
	 * 
	 * 	Input:
	 * 		- what		= Tipo di messaggio
	 * 		- arg1		= Parametro 1
	 * 		- arg2		= Parametro 2
	 * 		- obj		= Eventuale buffer oggetto del messaggio
	 ********************************************************************************************************************/
	public void sendToCurrentHandler(int what, int arg1, int arg2, Object obj){
		// Without a selected operation the event is dropped silently.
		if(mCurrentHandler != null){
			Message msg = Message.obtain(null, what, arg1, arg2, obj);
			mCurrentHandler.sendMessage(msg);
		}
	}
	
	/********************************************************************************************************************
	 * 
	 *	Controlla se c'e' connessione con qualche dispositivo
	 * 
	 ********************************************************************************************************************/
	public boolean isConnected(){
		boolean ret;
		// Se il modulo bluetooth e il protocollo hanno valore null
		if(mBluetooth == null || mProtocol == null){
			// allora c.i. interpreto come NON connesso a nessuno
			ret = false;
		}else{
			// Altrimenti controllo ossero lo stato del modulo bluetooth se e' 0 vuol dire che non sono connesso Altrimenti sono connesso (altri stati)
			if(mBluetooth.getState() == IpervoiceBluetoothSendReceive.STATE_NONE){
				ret = false;
				mBluetooth.stop();
				mProtocol.reset();
			}else
				ret = true;
			
		}
		return ret;
	}
	
	/**
	 * IncomingHandler and the other handlers are built with Handler(), so they run on the looper
	 * of the thread that creates the service. Their shared fields are therefore touched only from
	 * that thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
	
	/********************************************************************************************************************
	 * 
	 * 	Servizio che gestisce le richieste provenienti dal client
	 * 
	 ********************************************************************************************************************/
	class IncomingHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
		
			// Tutte le richieste al servizio avvengono da una dal client
			mClient = msg.replyTo;
			switch(msg.what){
			case REGISTER_CLIENT:
				mClient = msg.replyTo;
				break;
				
			// mClient has already been set to this sender above, so unregistering leaves it set.
			case UNREGISTER_CLIENT:
				// Non faccio niente in quanto il client si stacca si cancella il messenger
				break;
				
			case CONNECT:
				// Messaggio di connessione ad un dispositivo
				handleConnection((BluetoothDevice) msg.obj);
				break;
				
			case CHECK_AND_CONNECT:
				// Messaggio di controllo e di connessione a dispositivo
				if(!isConnected()){
					// Non sono connesso
					sendToClient(null, CHECK_AND_CONNECT, IpervoiceBluetoothSendReceive.STATE_NONE, IpervoiceBluetoothSendReceive.STATE_NONE, null);
				}else{
					// The reply is STATE_CONNECTED when connected and STATE_NONE otherwise. Both go
					// to the sender, because passing null selects mClient.
					sendToClient(null, CHECK_AND_CONNECT, IpervoiceBluetoothSendReceive.STATE_CONNECTED, IpervoiceBluetoothSendReceive.STATE_CONNECTED, null);
				}
				break;
				
			case DISCONNECT:
				// Messaggio di disconnessione ad un dispositivo
				mProtocol.disconnect();
				break;
				
			case DOWNLOAD_DECODER:
				// Settare l'handler per il download
				mCurrentHandler = mDownloadDecoderHandler;
				// Salvo il Messenger inviato dal client
				
				mDownloadClient = msg.replyTo;
				
				// The handler and reply target are set before the request goes out, so the first
				// protocol event is routed to this download. A false return is reported at once as
				// a write error.
				if(!mProtocol.sendDbReq(msg.arg1)){
					// Non sono connesso
					sendToClient(mClient, DOWNLOAD_DECODER, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				}
				break;
				
			case DOWNLOAD_INTERCOM:
				// Settare l'handler per il download
				mCurrentHandler = mDownloadIntercomHandler;
				// Salvo il Messenger inviato dal client
				
				mDownloadClient = msg.replyTo;
				
				if(!mProtocol.sendDbReq(msg.arg1)){
					// Non sono connesso
					sendToClient(mClient, DOWNLOAD_INTERCOM, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				}
				break;
				
			case DOWNLOAD_LIFT:
				// Settare l'handler per il download
				mCurrentHandler = mDownloadLiftHandler;
				// Salvo il Messenger inviato dal client
				
				mDownloadClient = msg.replyTo;
				
				if(!mProtocol.sendDbReq(msg.arg1)){
					// Non sono connesso
					sendToClient(mClient, DOWNLOAD_LIFT, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				}
				break;
				
			case DOWNLOAD_VILLA:
				// Settare l'handler per il download
				mCurrentHandler = mDownloadVillaHandler;
				// Salvo il Messenger inviato dal client
				
				mDownloadClient = msg.replyTo;
				
				if(!mProtocol.sendDbReq(msg.arg1)){
					// Non sono connesso
					sendToClient(mClient, DOWNLOAD_VILLA, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				}
				break;
				
			case UPLOAD_DECODER:
				// Richiede l'upload della Lista di oggetti che gli e' stata passata
				mCurrentIndex = 0;
				// msg.obj must be an ArrayList of records. A null list is reported as a write
				// error without calling the protocol.
				mLoadRecordArrayList = (ArrayList<MessageLoadRecord>) msg.obj;
				mCurrentHandler = mUploadDecoderHandler;
				mUploadClient = msg.replyTo;
				
				
				// The null test short-circuits, so size() is only read on a list. The record count
				// is sent together with the start request.
				if(mLoadRecordArrayList == null || !mProtocol.sendDbTransferStart(msg.arg1, mLoadRecordArrayList.size())){
					// Non sono connesso
					sendToClient(mUploadClient, UPLOAD_DECODER, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				}
				
				break;
				
			case UPLOAD_INTERCOM:
				// Richiede l'upload della Lista di oggetti che gli e' stata passata
				mCurrentIndex = 0;
				mLoadRecordArrayList = (ArrayList<MessageLoadRecord>) msg.obj;
				mCurrentHandler = mUploadIntercomHandler;
				mUploadClient = msg.replyTo;
				
				
				if(mLoadRecordArrayList == null || !mProtocol.sendDbTransferStart(msg.arg1, mLoadRecordArrayList.size())){
					// Non sono connesso
					sendToClient(mUploadClient, UPLOAD_INTERCOM, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				}
				
				break;
				
			case UPLOAD_LIFT:
				// Richiede l'upload della Lista di oggetti che gli e' stata passata
				mCurrentIndex = 0;
				mLoadRecordArrayList = (ArrayList<MessageLoadRecord>) msg.obj;
				mCurrentHandler = mUploadLiftHandler;
				mUploadClient = msg.replyTo;
				
				
				if(mLoadRecordArrayList == null || !mProtocol.sendDbTransferStart(msg.arg1, mLoadRecordArrayList.size())){
					// Non sono connesso
					sendToClient(mUploadClient, UPLOAD_LIFT, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				}
				
				break;
			
			case DEVICE_CHECK:
				// Settare l'handler per la richiesta del dispositivo
				mCurrentHandler = mRequestDeviceHandler;
				// Salvo il Messenger inviato dal client
				
				mDeviceClient = msg.replyTo;
				
				if(!mProtocol.sendDeviceReq()){
					// Non sono connesso
					sendToClient(mDeviceClient, DEVICE_CHECK, MESSAGE_WRITE_ERROR, MESSAGE_WRITE_ERROR, null);
				}
				break;
				
			// Protocol codes sent to the service by a client are echoed back to that same sender
			// unchanged.
			case MessageIpervoice.DB_TRANSFER_START:
			case MessageIpervoice.DB_LOAD_RECORD:
			case MessageIpervoice.DB_TRANSFER_END:
			case MessageIpervoice.INVALID_MESSAGE:
				sendToClient(mClient, msg.what, msg.arg1, msg.arg2, msg.obj);
				break;
			default:
				// The base Handler ignores the message, so unknown requests get no reply.
				super.handleMessage(msg);
			}
		}
	
	}
	
}
