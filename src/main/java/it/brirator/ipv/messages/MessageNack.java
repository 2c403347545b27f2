/*
 * NACK frame whose single body byte is the DECODER device code.
 */
package it.brirator.ipv.messages;

public class MessageNack extends MessageIpervoice {
	final static byte[] WRONG_DEVICE = {DECODER};
	public MessageNack() {
		super(NACK,WRONG_DEVICE);
	}
}
