package it.brirator.ipv.standin;

import it.brirator.ipv.messages.MessageAck;
import it.brirator.ipv.messages.MessageDbTransferEnd;
import it.brirator.ipv.messages.MessageIpervoice;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the installation's bus device (decoder, villa, lift or intercom), written from the
 * app's protocol code. It answers the app's frames on every socket that reaches its address: a
 * device check (26) with its type (25); a database request (27) with a transfer start (16: type,
 * record count), one record (17) per ACK and the transfer end (18); an upload's start, records and
 * end each with an ACK, keeping the records so that a later download sends them back.
 */
public class BusDevice {

	private static final Map<String, BusDevice> IN_RANGE = new LinkedHashMap<String, BusDevice>();

	public final String mAddress;
	public final String mName;
	public final int mType;
	private List<byte[]> mRecords = new ArrayList<byte[]>();
	private volatile InputStream mLink = null;

	/** Switches a device on in range of the phone, holding the given records (17 frames). */
	public BusDevice(String address, String name, int type, List<? extends MessageIpervoice> records) {
		mAddress = address;
		mName = name;
		mType = type;
		for (MessageIpervoice record : records) mRecords.add(withDoorPhoneId(record.getBody()));
		synchronized (IN_RANGE) {
			IN_RANGE.put(address, this);
		}
	}

	static Collection<BusDevice> inRange() {
		synchronized (IN_RANGE) {
			return new ArrayList<BusDevice>(IN_RANGE.values());
		}
	}

	static BusDevice at(String address) {
		synchronized (IN_RANGE) {
			return IN_RANGE.get(address);
		}
	}

	/** Takes the device out of range: it is no longer found, and connecting to it fails. */
	public void switchOff() {
		synchronized (IN_RANGE) {
			IN_RANGE.remove(mAddress);
		}
	}

	public static void switchAllOff() {
		synchronized (IN_RANGE) {
			IN_RANGE.clear();
		}
	}

	/** The bodies (type, index, data) of the records the device holds now. */
	public synchronized List<byte[]> records() {
		return new ArrayList<byte[]>(mRecords);
	}

	/** The device stops reading the link, so the phone's next write fails. */
	public void hangUp() throws IOException {
		if (null != mLink) mLink.close();
	}

	/**
	 * An intercom's door-phone record (type 81, index 4 to 1) carries the door phone's id after
	 * its seven button codes; the device numbers its door phones 1 to 4 from index 4 down.
	 */
	private static byte[] withDoorPhoneId(byte[] body) {
		if (MessageIpervoice.INTERCOM == (body[0] & 0xFF) && 0 != body[1] && 9 == body.length) {
			body = Arrays.copyOf(body, 10);
			body[9] = (byte) (5 - body[1]);
		}
		return body;
	}

	void serve(final ShadowBluetoothSocket socket) {
		Thread thread = new Thread("BusDevice " + mAddress) {
			@Override
			public void run() {
				InputStream in = mLink = socket.getOutputStreamSink();
				OutputStream out = socket.getInputStreamFeeder();
				Session session = new Session();
				try {
					while (true) {
						byte[] reply = session.answer(MessageIpervoice.readBody(in, MessageIpervoice.readHeader(in)));
						if (null != reply) {
							out.write(reply);
							out.flush();
						}
					}
				} catch (IOException e) {
					// the phone closed the link
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						// already closed
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** The exchange on one connection. */
	private class Session {
		private int mNextRecord = -1;
		private List<byte[]> mUpload = null;

		byte[] answer(MessageIpervoice frame) {
			int opcode = frame.encodeMessage()[2] & 0xFF;
			byte[] body = frame.getBody();
			synchronized (BusDevice.this) {
				switch (opcode) {
					case MessageIpervoice.REQUEST_DEVICE_CHECK:
						return new MessageIpervoice(MessageIpervoice.RESPONSE_DEVICE_CHECK, new byte[]{(byte) mType}).encodeMessage();
					case MessageIpervoice.DB_REQ:
						mNextRecord = 0;
						return new MessageIpervoice(MessageIpervoice.DB_TRANSFER_START,
								new byte[]{(byte) mType, (byte) mRecords.size()}).encodeMessage();
					case MessageIpervoice.ACK:
						if (mNextRecord < 0) return null;
						if (mNextRecord < mRecords.size()) {
							return new MessageIpervoice(MessageIpervoice.DB_LOAD_RECORD, mRecords.get(mNextRecord++)).encodeMessage();
						}
						mNextRecord = -1;
						return new MessageDbTransferEnd().encodeMessage();
					case MessageIpervoice.DB_TRANSFER_START:
						mUpload = new ArrayList<byte[]>();
						return new MessageAck().encodeMessage();
					case MessageIpervoice.DB_LOAD_RECORD:
						if (null != mUpload) mUpload.add(withDoorPhoneId(body));
						return new MessageAck().encodeMessage();
					case MessageIpervoice.DB_TRANSFER_END:
						if (null != mUpload) mRecords = mUpload;
						mUpload = null;
						return new MessageAck().encodeMessage();
					default:
						return null;
				}
			}
		}
	}
}
