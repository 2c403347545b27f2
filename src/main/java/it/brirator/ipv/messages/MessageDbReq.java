/*
 * DB_REQ frame whose one body byte is the low eight bits of the device type.
 */
package it.brirator.ipv.messages;

public class MessageDbReq extends MessageIpervoice { 

	public MessageDbReq(int deviceType) {		
		byte b[] = {(byte) (deviceType&0xff)};
		createMessage(DB_REQ,b);
	}
}
