/*
 * Builds or parses the two-byte DB_TRANSFER_START body, which holds the device type and then the
 * number of record frames.
 */
package it.brirator.ipv.messages;

public class MessageDbTransferStart extends MessageIpervoice {
   protected int mDeviceType;
   protected int mNumOfFrames;
   public MessageDbTransferStart(int tdeviceType) {		
	   byte data[] = new byte[2];
	   mDeviceType = tdeviceType;
	   // The frame count comes from the parser class for that device type; an unknown type sends 0
	   // frames.
	   switch(mDeviceType) {
	   case DECODER:
		   mNumOfFrames = ParserLoadDecoder.NUM_LOAD_RECORD;
		   break;
	   case LIFT:
		   mNumOfFrames = ParserLoadLift.NUM_LOAD_RECORD;
		   break;
	   case VILLA:
		   mNumOfFrames = ParserLoadVilla.NUM_LOAD_RECORD;
		   break;
	   case INTERCOM:
		   mNumOfFrames = ParserLoadIntercom.NUM_LOAD_RECORD;
		   break;
	   default:
		   mNumOfFrames = 0;
	   }
	   // Both values are cut to their low eight bits.
	   data[0] = (byte) (mDeviceType & 0xFF);
	   data[1] = (byte) (mNumOfFrames & 0xFF);		
	   createMessage(DB_TRANSFER_START,data);
   }
   public MessageDbTransferStart(MessageIpervoice msg) {
	   super(msg);
	   // A frame with the wrong opcode or fewer than two body bytes is marked INVALID_MESSAGE, and
	   // both fields stay 0.
	   if ( (DB_TRANSFER_START != opc) ||
			  (null == body) ||
			  (2 > msg.body.length )) {
		   	opc = INVALID_MESSAGE;
	   }
	   else {
		   mDeviceType = (body[0]&0xff);
		   mNumOfFrames = (body[1]&0xff);
	   }
  }		
}
