/*
 * Checks how BluetoothService and its IpervoiceProtocolMessage handle client requests and device
 * frames, with the Bluetooth link replaced by a fake that records the opcode of each written
 * frame. Each test sends requests through the service's messenger and puts device frames straight
 * into the protocol. It then runs the main looper so that all queued work finishes before the
 * assertions. Replies to the client are collected as what:arg1 strings, and the disconnected flag
 * both drives and records the fake link's state.
 */
package it.brirator.ipv.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import it.brirator.ipv.messages.IpervoiceProtocolMessage;
import it.brirator.ipv.messages.MessageIpervoice;
import it.brirator.ipv.messages.MessageLoadRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The protocol's rules as BluetoothService runs them, on a link that records what is written. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private BluetoothService service;
	private final List<String> replies = new ArrayList<String>();
	/**
	 * The opcode of each frame the service writes, in order, compared in the tests against the
	 * opcode constants.
	 */
	private final List<Integer> written = new ArrayList<Integer>();
	/**
	 * Shared by the fake link and the tests: setting it true makes isConnected report no link, and
	 * disconnect sets it.
	 */
	private boolean disconnected = false;
	/**
	 * The handler runs on the main looper, so replies only arrive when a test idles that looper.
	 */
	private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(msg.what + ":" + msg.arg1);
		}
	});

	@Before
	public void serviceOnARecordingLink() {
		service = Robolectric.buildService(BluetoothService.class).create().get();
		service.mBluetooth = new IpervoiceBluetoothSendReceive(new Handler(Looper.getMainLooper())) {
			@Override
			public boolean isConnected() {
				return !disconnected;
			}

			@Override
			public void write(byte[] out) {
				// Byte 2 of an encoded frame is its opcode, and masking with 0xFF gives a value
				// from 0 to 255, so it equals the int constants.
				written.add(out[2] & 0xFF);
			}

			@Override
			public void disconnect() {
				disconnected = true;
			}
		};
		// Rebuilt on the fake link so that the protocol writes through the recording override.
		service.mProtocol = new IpervoiceProtocolMessage(service.mBluetooth, service, false);
	}

	/**
	 * arg1 and arg2 are both 1, replyTo routes the service's answers into replies, and idling runs
	 * the request before this returns.
	 */
	private void request(int what, Object obj) throws RemoteException {
		Message msg = Message.obtain(null, what, 1, 1, obj);
		msg.replyTo = client;
		service.mMessenger.send(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void deviceSends(int opcode, byte... body) {
		// Bypasses the link: the frame goes straight to the protocol's receive as if it had been
		// read from the device.
		service.mProtocol.receive(new MessageIpervoice(opcode, body));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadRepliesOutOfOrderAreRefused() throws Exception {
		request(BluetoothService.DOWNLOAD_DECODER, null);
		assertEquals(Arrays.asList(MessageIpervoice.DB_REQ), written);
		deviceSends(MessageIpervoice.DB_LOAD_RECORD, (byte) 1, (byte) 4, (byte) '0');
		deviceSends(MessageIpervoice.DB_TRANSFER_START, (byte) 1, (byte) 5);
		assertEquals(Arrays.asList("261:81", "261:81"), replies);
		assertEquals(1, written.size());
		assertEquals(IpervoiceProtocolMessage.STATE_NONE, service.mProtocol.getState());
	}

	@Test
	public void ackWithNothingPendingDropsTheLink() throws Exception {
		request(BluetoothService.DEVICE_CHECK, null);
		assertEquals(Arrays.asList(MessageIpervoice.REQUEST_DEVICE_CHECK), written);
		deviceSends(MessageIpervoice.ACK);
		assertEquals(Arrays.asList("262:81"), replies);
		assertTrue(disconnected);
	}

	@Test
	public void nackEndsAnUploadAndDropsTheLink() throws Exception {
		ArrayList<MessageLoadRecord> records = new ArrayList<MessageLoadRecord>();
		records.add(new MessageLoadRecord(2, 0, "L1".getBytes()));
		request(BluetoothService.UPLOAD_LIFT, records);
		assertEquals(Arrays.asList(MessageIpervoice.DB_TRANSFER_START), written);
		deviceSends(MessageIpervoice.NACK, (byte) 1);
		assertEquals(Arrays.asList("515:81"), replies);
		assertTrue(disconnected);
	}

	@Test
	public void emptyUploadEndsAtTheStartAck() throws Exception {
		request(BluetoothService.UPLOAD_DECODER, new ArrayList<MessageLoadRecord>());
		deviceSends(MessageIpervoice.ACK);
		assertEquals(Arrays.asList(MessageIpervoice.DB_TRANSFER_START, MessageIpervoice.DB_TRANSFER_END), written);
	}

	@Test
	public void shortDeviceCheckReplyNamesNoDevice() throws Exception {
		request(BluetoothService.DEVICE_CHECK, null);
		deviceSends(MessageIpervoice.RESPONSE_DEVICE_CHECK);
		assertEquals(Arrays.asList("262:255"), replies);
		assertFalse(disconnected);
	}

	@Test
	public void requestsWithoutALinkFailAtOnce() throws Exception {
		disconnected = true;
		request(BluetoothService.DOWNLOAD_LIFT, null);
		request(BluetoothService.UPLOAD_DECODER, null);
		request(BluetoothService.CHECK_AND_CONNECT, null);
		// Each request gets one reply, in request order, and nothing reaches the link.
		assertEquals(Arrays.asList("264:81", "513:81", "260:0"), replies);
		assertTrue(written.isEmpty());
	}
}
