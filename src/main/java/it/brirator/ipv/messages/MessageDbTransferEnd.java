/*
 * DB_TRANSFER_END frame with an empty body, used to close an upload.
 */
package it.brirator.ipv.messages;

public class MessageDbTransferEnd extends MessageIpervoice {
	public MessageDbTransferEnd() {
		super(DB_TRANSFER_END,null);
	}
}
