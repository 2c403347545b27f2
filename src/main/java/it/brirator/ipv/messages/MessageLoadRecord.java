/*
 * The body is the device type, the frame number, then the record payload; parsing accepts either a
 * received message or a raw frame.
 */
package it.brirator.ipv.messages;

public class MessageLoadRecord extends MessageIpervoice {
	protected int mDeviceType;
	protected int mFrameNum;

	public MessageLoadRecord(int tdeviceType,int framenum,
			byte[] tdata) {		
		// The body is sized as the payload plus two header bytes, and the payload is copied in
		// after them.
		byte data[] = (null!=tdata)?new byte[tdata.length + 2] : null;
		mDeviceType = tdeviceType;
		mFrameNum = framenum;
		data[0] = (byte) (mDeviceType & 0xFF);
		data[1] = (byte) (mFrameNum & 0xFF);
		for(int i=0;i<tdata.length;i++)
			data[i + 2] = tdata[i];		
		createMessage(DB_LOAD_RECORD,data);
	}
	public MessageLoadRecord(MessageIpervoice msg) {
		super(msg);
		// At least one payload byte is required, so a body of exactly two bytes is marked
		// INVALID_MESSAGE.
		if ( (DB_LOAD_RECORD != opc) ||
				(null == body) ||
				(2 >= body.length )) {
			opc = INVALID_MESSAGE;	    	   
		}
		else {
			mDeviceType = (body[0]&0xff);
			mFrameNum = (body[1]&0xff);
		}
	}
	public MessageLoadRecord(byte msg[]) {		
		// decodeMessage runs first in the superclass constructor, so the checks below see the
		// decoded opcode and body.
		super(msg);
		if ( (DB_LOAD_RECORD != opc) ||
				(null == body) ||
				(2 >= body.length )) {
			opc = INVALID_MESSAGE;	    	   
		}
		else {
			mDeviceType = (body[0]&0xff);
			mFrameNum = (body[1]&0xff);
		}
	}
}
