/*
 * Builds and parses protocol frames laid out as START, a length byte equal to body length plus
 * 0x53, opcode, body, two check bytes, then STOP. A stream is parsed in two steps, readHeader then
 * readBody on the same stream. decodeMessage parses a whole frame already held in an array.
 * Subclasses set opcode and body through createMessage, and encodeMessage produces the bytes.
 */
package it.brirator.ipv.messages;

import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class MessageIpervoice {
	public static final int DEV_CHK_RSP = 0;
	/**
	 * Device type codes, sent as one body byte; INTERCOM below is another.
	 */
	public static final int DECODER = 1;
	public static final int LIFT = 2;
	public static final int VILLA = 3;

	/**
	 * Frame delimiters written by encodeMessage and searched for by readHeader and readBody.
	 */
	public static final int START = 242;
	public static final int STOP = 243;
	public static final int DB_TRANSFER_START = 16;
	public static final int DB_LOAD_RECORD = 17;
	public static final int DB_TRANSFER_END = 18;
	public static final int ACK = 23; 
	public static final int NACK = 24;
	public static final int DEV_CHK_REQ = 25;
	public static final int RESPONSE_DEVICE_CHECK = 25;
	public static final int REQUEST_DEVICE_CHECK = 26;
	public static final int DB_REQ = 27;
	public static final int INVALID_MESSAGE = 255;
	public static final int INTERCOM = 81;
	protected int opc;
	protected byte[] body;
	protected int len;
	/**
	 * Two check bytes, taken from the frame when parsing and recomputed by computeCRC on every
	 * encode.
	 */
	protected int crc[] = new int[2];

	public MessageIpervoice() {
		opc = INVALID_MESSAGE;
		len = 0;
		body = null;
	}
	public MessageIpervoice(int opc,byte[] data) {
		createMessage(opc,data);
	}
	/**
	 * The arrays are copied by reference, so the new message shares its body and crc arrays with
	 * msg.
	 */
	public MessageIpervoice(MessageIpervoice msg) {
		this.opc = msg.opc;
		this.len = msg.len;
		this.body = msg.body;
		this.crc = msg.crc;

	}
	
	public MessageIpervoice(byte msg[]) {
		decodeMessage(msg);				
	}
	protected void createMessage(int opc, byte data[]) {
		this.opc = opc;
		this.body = data;
		this.len =data!=null?data.length:0;			
	}
	// reads the message header (length and operation code) after the START byte
	public static MessageIpervoice readHeader(InputStream is) throws IOException {
		MessageIpervoice msg = null;
		if(is == null)
			msg = null;
		else {
			int b;
			// Bytes before START are skipped; reaching end of stream during the search throws
			// EOFException.
			while(START!=(b = is.read())) {
				if(b < 0)
					throw new EOFException();
			}		
			msg = new MessageIpervoice();
			// at this point START has been read;
			int lenByte = is.read();
			int opcByte = is.read();
			if(lenByte < 0 || opcByte < 0)
				throw new EOFException();
			// For example, a length byte of 0x55 gives a 2-byte body. Any value below 0x53 marks
			// the frame invalid and gives it an empty body.
			msg.len     = lenByte - 0x53;
			msg.opc     = opcByte;
			if(msg.len < 0) {
				msg.len = 0;
				msg.opc = INVALID_MESSAGE;
			}
			// readBody fills this array, so its size sets how many body bytes are read.
			msg.body    = new byte[msg.len];
			Log.i("MessageTwoVoice","before return ");
		}
		return msg;
	}
	// reads the message body from input stream
	public static MessageIpervoice readBody(InputStream is,MessageIpervoice msg) throws IOException {
		if(is == null)
			msg = null;
		else {
			Log.i("MessageIpervoice ReadBody","before read");
			// The body may arrive in several reads, so reading goes on until it is full.
			if((null != msg.body) && (msg.body.length > 0))
				new DataInputStream(is).readFully(msg.body);
			// The two check bytes follow the body. After them, bytes up to STOP are skipped, and
			// reaching end of stream there throws EOFException.
			msg.crc[0]= is.read();
			msg.crc[1] = is.read();
			int b;
			while(STOP != (b = is.read())) {
				if(b < 0)
					throw new EOFException();
			}
			Log.i("MessageIpervoice ReadBody","before return ");
		}
		return msg;
	}
	public byte[] encodeMessage() {
		int i;
		// The frame is the body plus six bytes: START, length, opcode, two check bytes and STOP.
		// For example, MessageAck encodes as F2 53 17 3B 36 F3.
		byte[] msg = new byte[len + 6];
		int index = 0;
		msg[index++] = (byte)START;
		msg[index++] = (byte) ((len +3 + 0x50)&0xFF);
		msg[index++] = (byte) (opc&0xFF);
		for(i=0;((null!=body) && (i < len));i++)
			msg[index++] = body[i];
		// compute CRC
		computeCRC();
		msg[index++] = (byte) (crc[0]&0xFF);
		msg[index++] = (byte) (crc[1]&0xFF);
		msg[index++] = (byte) STOP;
		return msg;		
	}
	/**
	 * A frame needs at least body length plus five bytes, so the trailing STOP may be absent; for
	 * example, length byte 0x54 means a 1-byte body and needs 6 bytes. An array that does not
	 * start with START leaves the fields untouched.
	 */
	public void decodeMessage(byte msg[]) {		
		if((msg == null) ||
		   (msg.length == 0) ) {
			opc = INVALID_MESSAGE;
		}
		else if ((START == (msg[0]&0xff)) &&
				 ((msg.length < 2) ||
				  ((msg[1]&0xff ) - 0x50 - 3 < 0) ||
				  (msg.length < (msg[1]&0xff ) - 0x50 - 3 + 5))) {
			opc = INVALID_MESSAGE;
		}
		else if (START == (msg[0]&0xff)) {
			this.len = (msg[1]&0xff ) - 0x50 - 3;
			this.opc = msg[2];
			this.body = (len>0)?new byte[len]:null;
			for(int i = 0; i < this.len; i++) {
				body[i] = msg[i + 3];
			}
			this.crc[0] = msg[len + 3];
			this.crc[1] = msg[len + 3 + 1];
		}
	}
	public byte[] getBody() {
		return body;
	}
	public boolean checkCRC() {
		return true;
	}
	/**
	 * XORs START, the length byte, the opcode and the body. Only the low eight bits are used,
	 * split into two nibbles each offset by 0x30, so each check byte falls in 0x30..0x3F. For
	 * example, 0xF2 ^ 0x53 ^ 0x17 = 0xB6 gives 0x3B and 0x36.
	 */
	private void computeCRC() {
		int crc = 0;
		crc ^= (byte) START;
		crc ^= (byte) ((len + 3 + 0x50)&0xFF);
		crc ^= (byte) (opc&0xFF);
		if(null != body) {
			for(int i = 0; i < len; i++) {
				crc ^= body[i];
			}	
		}
		this.crc[0] =(byte) (((crc&0xF0)>>4) + 0x30);
		this.crc[1] =(byte) ((crc&0x0F)+ 0x30);			
	}	
}
