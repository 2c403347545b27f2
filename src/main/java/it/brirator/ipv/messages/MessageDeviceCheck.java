/*
 * Sends a device-check request with no body, or reads the device type from a one-byte reply; a
 * reply of any other length yields INVALID_MESSAGE.
 */
package it.brirator.ipv.messages;

public class MessageDeviceCheck extends MessageIpervoice {
	public int mDeviceType;
	public MessageDeviceCheck() {		
		super();
		createMessage(REQUEST_DEVICE_CHECK,null);
	}
	public MessageDeviceCheck(MessageIpervoice msg) {
		 super();		
		 if((null != msg) &&
		    ( 1 == msg.len)) {
			mDeviceType = (msg.body[0]&0xff);
		 }
		 else {
			mDeviceType = INVALID_MESSAGE;
		 }
	}
}
