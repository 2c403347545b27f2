/*
 * Converts an intercom between its model object and five load-record frames. parseDataPackets
 * reads four door-phone records and a settings record from mLoadRecordList, filling a new Intercom
 * linked to a new parent Apartment. prepareDataPackets appends door-phone records numbered 4
 * downward, blank ones for unused slots, and a settings record numbered 0. A space in a sent
 * button byte stands for a zero byte in the model.
 */
package it.brirator.ipv.messages;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.Decoder;
import it.brirator.ipv.Intercom;
import it.brirator.ipv.IntercomDoorPhone;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.conversions.Conversions;

public class ParserLoadIntercom extends ParserLoadRecord 
{	
	//Configuration general use
	public static int NUM_LOAD_RECORD = 5;
	
	//Intermediate parameters	
	public int mAptPortNo;
	public int mTimerT1;
	public int mTimerT2;
	
	//Final output parameter
	public Intercom mIntercom;
	public Apartment mApartment;
	
	public ParserLoadIntercom()
	{
		mIntercom = null;
		mApartment = null;
	}

	@Override
	public boolean parseDataPackets() 
	{
		int i;
		boolean success = true;
		byte payload[] = null;
		
		// Both objects are created and linked before the count check, so they exist even when
		// false is returned.
		mIntercom = new Intercom();
		mApartment = new Apartment();
		
		mIntercom.mParent = mApartment;
		
		//Verifico di aver ricevuto tutti e 5 i pacchetti di load record 
		if(NUM_LOAD_RECORD != mLoadRecordList.size())
		{
			success = false;
		}
		else
		{			
			MessageLoadRecord record;
			
			//Leggo i primi 4 pacchetti
			for(i=0; i<4; i++)
			{
				record = mLoadRecordList.get(i);
				
				if(null != record)
				{
					// Seven button codes start at body index 2, and the door-phone id sits right
					// after them at index 9.
					IntercomDoorPhone idp = new IntercomDoorPhone();
					
					//Extract data informations from message
					idp.mId   = record.body[9];
					Conversions.CopyBytes(record.body,2,idp.mButtonCode, 0,7);
					
					// Spaces become 0 here, the inverse of what prepareDataPackets writes.
					for(int ii=0; ii<idp.mButtonCode.length; ii++)
						if(' ' == idp.mButtonCode[ii]) idp.mButtonCode[ii] = 0;
					
					mIntercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.add(idp);
				}
				else
					success = false;
			}
			
			//Leggo il quinto pacchetto delle intercom
			record = mLoadRecordList.get(4);
			if(null != record)
				payload = record.body;
			
			if((true == success) && (null != payload))
			{	
	  	  // Port and intercom id keep only their low two bits, so each lies in 0 to 3.
	  	  mApartment.mPort = 0x03 & payload[2+0];
	  	  mIntercom.mId = 0x03 & payload[3+0];
	  	  
	  	  // These bytes are not passed through Asc2Hex; each byte minus 0x30 is one nibble, so
	  	  // "1234" gives 0x1234. The timers stay in this parser and are not copied to mIntercom.
	  	  mTimerT1 = ((payload[4]-0x30)<<12) + ((payload[5] - 0x30) << 8) + ((payload[6]-0x30)<<4) + (payload[7]-0x30);
	  	  
	  	  mTimerT2 = ((payload[8]-0x30)<<12) + ((payload[9] - 0x30) << 8) + ((payload[10]-0x30)<<4) + (payload[11]-0x30);
			}
			else
				success = false;
		}
		
		return success;
	}
	
	/**
	 * Seven spaces, used as the door-phone record for unused slots.
	 */
	public static byte[] mEmptyIntercom = {' ',' ',' ',' ',' ',' ',' '};
	
	@Override
	public void prepareDataPackets(IpervoiceElement element)
	{
		// Nothing is appended when element is null.
		Intercom intercom = (Intercom)element;
		byte[] payload = new byte[10];
		
		if(null != intercom)
		{
			//Set the custom frames
			int i;
			for(i=0; i<intercom.mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size(); i++)
			{
				IntercomDoorPhone idp = intercom.getDoorPhone(i);
				
				byte[] payloaddoorphone = new byte[7];
				
				for(int ii=0; ii<idp.mButtonCode.length; ii++)
				{
					payloaddoorphone[ii] = idp.mButtonCode[ii];
					// A zero button byte is sent as a space unless its call type is APT or INT,
					// which keep the zero.
					if(0 == payloaddoorphone[ii])
						if((IntercomDoorPhone.APT != idp.mCallType[ii]) && (IntercomDoorPhone.INT != idp.mCallType[ii])) payloaddoorphone[ii] = ' ';
				}
				
				// Door-phone records are numbered NUM_LOAD_RECORD-1-i, so the first gets 4.
				MessageLoadRecord mlr = new MessageLoadRecord(MessageIpervoice.INTERCOM,NUM_LOAD_RECORD-1-i,payloaddoorphone);
				
				mLoadRecordList.add(mlr);
			}		
			
			//Set the empty intercom for the rest of slots
			for(; i<4; i++)
			{
				// The loop continues from the last door-phone index up to 4, so four door-phone
				// records precede the settings record when the list has at most four entries.
				MessageLoadRecord mlr = new MessageLoadRecord(MessageIpervoice.INTERCOM,NUM_LOAD_RECORD-1-i,mEmptyIntercom);
				
				mLoadRecordList.add(mlr);
			}
			
			//Insert last record for the Intercom
			MessageLoadRecord mlr;

			payload[0] = (byte)(0x03 & intercom.mParent.mPort);
			payload[1] = (byte)(0x03 & intercom.mId);
			
			Decoder decoder = intercom.mParent.mParent;
			// The timers come from the decoder's third ancestor and fill indexes 2 to 9 of the
			// 10-byte payload.
			Conversions.IntToStr(payload,2,decoder.mParent.mParent.mParent.mTimerT1);
			Conversions.IntToStr(payload,6,decoder.mParent.mParent.mParent.mTimerT2);
			
			mlr = new MessageLoadRecord(MessageIpervoice.INTERCOM, 0, payload);
			
			mLoadRecordList.add(mlr);
		}
	}
	
	/**
	 * Queues the five DEBUG_DATA frames in order for parseDataPackets.
	 */
	public void loadDebugData()
	{			
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[0]));
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[1]));
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[2]));
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[3]));
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[4]));
	}
	
	private final byte[][] DEBUG_DATA =
  {
		{ (byte)0xf2, 0x5D, 0x11, 0x51, 4, 0,0,0,0,0,0,0,0x1,'>',';' , (byte)0xf3 },
		{ (byte)0xf2, 0x5D, 0x11, 0x51, 3, 0,0,0,0,0,0,0,0x2,'>','<' , (byte)0xf3 },
		{ (byte)0xf2, 0x5D, 0x11, 0x51, 2, 0,0,0,0,0,0,0,0x3,'>','=' , (byte)0xf3 },
		{ (byte)0xf2, 0x5D, 0x11, 0x51, 1, 0,0,0,0,0,0,0,0x4,'1','1' , (byte)0xf3 },
	  { (byte)0xf2, 0x60, 0x11, 0x51, 0, 0,0,'0','0','4','1','0','0','3','2',(byte)0xf3,'2','5',(byte)0xf3 }
  }; 
}
