/*
 * Manages one RFCOMM link with two threads: ConnectThread opens the socket and passes it to
 * connected, which starts a ConnectedThread that reads frames and writes bytes. Each thread checks
 * that it is still the current one before changing state, so a cancelled attempt cannot install a
 * stale link or reset a newer one. Once a frame has been posted, reading blocks until
 * notifyConnectedThread is called, so the handler must call it after every frame or the link
 * stalls.
 */
package it.brirator.ipv.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import it.brirator.ipv.messages.MessageIpervoice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link to a device: an RFCOMM socket to the serial-port service. Every state change
 * is posted to the handler as what 4 with arg1 = the state; each frame read is posted as
 * MESSAGE_READ, and the reading thread then waits for notifyConnectedThread.
 */
public class IpervoiceBluetoothSendReceive {

	private static final String TAG = "IpervoiceBluetoothSendReceive";
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int MESSAGE_STATE_CHANGE = 4;

	private final Handler mHandler;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;

	public IpervoiceBluetoothSendReceive(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Called with the object lock held; the state goes in arg1, and arg2 is -1.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	public boolean isConnected() {
		return STATE_CONNECTED == getState();
	}

	/** Connects off the main thread, dropping any link there was. */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// The old thread's later connectionEnded call finds itself no longer current, so it leaves
		// the new state alone.
		cancelThreads();
		mConnectThread = new ConnectThread(device, secure);
		setState(STATE_CONNECTING);
		mConnectThread.start();
	}

	private synchronized void connected(ConnectThread connectThread, BluetoothSocket socket) throws IOException {
		// A ConnectThread that was replaced after its socket connected fails here, and its catch
		// block closes that socket.
		if (mConnectThread != connectThread) throw new IOException("Connection cancelled");
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		setState(STATE_CONNECTED);
		mConnectedThread.start();
	}

	private synchronized void connectionEnded(Thread thread) {
		// Only the current thread may reset the state to STATE_NONE.
		if (mConnectThread == thread || mConnectedThread == thread) {
			mConnectThread = null;
			mConnectedThread = null;
			setState(STATE_NONE);
		}
	}

	/**
	 * Not synchronized itself; connect and stop call it with the lock held.
	 */
	private void cancelThreads() {
		if (null != mConnectThread) mConnectThread.cancel();
		if (null != mConnectedThread) mConnectedThread.cancel();
		mConnectThread = null;
		mConnectedThread = null;
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	public void disconnect() {
		stop();
	}

	public void write(byte[] out) {
		ConnectedThread connectedThread;
		// The reference is read under the lock, but the write runs outside it, so a slow write
		// does not hold up state changes.
		synchronized (this) {
			connectedThread = mConnectedThread;
		}
		if (null != connectedThread) connectedThread.write(out);
	}

	/** Lets the reading thread go on once the last frame it posted has been handled. */
	public void notifyConnectedThread() {
		ConnectedThread connectedThread;
		synchronized (this) {
			connectedThread = mConnectedThread;
		}
		if (null != connectedThread) connectedThread.resumeReading();
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (null != closeable) closeable.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			try {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (null != adapter) adapter.cancelDiscovery();
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				mSocket.connect();
				connected(this, mSocket);
			} catch (IOException e) {
				Log.e(TAG, "Connection failed", e);
				// mSocket is still null if socket creation failed.
				close(mSocket);
				connectionEnded(this);
			}
		}

		void cancel() {
			close(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final InputStream mInStream;
		private final OutputStream mOutStream;
		private boolean mWaiting = false;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mSocket = socket;
			mInStream = socket.getInputStream();
			mOutStream = socket.getOutputStream();
		}

		@Override
		public void run() {
			try {
				while (!isInterrupted()) {
					// Reads a header, then the body it describes; an IOException from either ends
					// the loop.
					MessageIpervoice msg = MessageIpervoice.readBody(mInStream, MessageIpervoice.readHeader(mInStream));
					synchronized (this) {
						// The flag is set before posting, so the loop waits only until
						// resumeReading clears it, and spurious wake-ups go back to waiting.
						mWaiting = true;
						mHandler.obtainMessage(BluetoothService.MESSAGE_READ, -1, -1, msg).sendToTarget();
						while (mWaiting) wait();
					}
				}
			} catch (IOException | InterruptedException e) {
				Log.v(TAG, "Link closed: " + e);
			}
			// Reached after a read failure, an interrupt, or a cancel that closed the socket.
			connectionEnded(this);
		}

		synchronized void resumeReading() {
			mWaiting = false;
			notifyAll();
		}

		void write(byte[] buffer) {
			try {
				mOutStream.write(buffer);
				mOutStream.flush();
				// The buffer is posted back to the handler, with MESSAGE_WRITE or
				// MESSAGE_WRITE_ERROR depending on the outcome.
				mHandler.obtainMessage(BluetoothService.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Write failed", e);
				mHandler.obtainMessage(BluetoothService.MESSAGE_WRITE_ERROR, -1, -1, buffer).sendToTarget();
			}
		}

		void cancel() {
			// The interrupt wakes a thread blocked in wait, and closing the socket ends a blocked
			// read.
			interrupt();
			close(mOutStream);
			close(mSocket);
		}
	}
}
