/*
 * ACK frame with no body; it encodes to six bytes.
 */
package it.brirator.ipv.messages;

public class MessageAck extends MessageIpervoice {
	public MessageAck() {
		super(ACK,null);
	}
}
