package it.brirator.ipv.messages;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.Decoder;
import it.brirator.ipv.Gateway;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.Villa;
import it.brirator.ipv.conversions.Conversions;

/**
 * Reads and builds the two load records of a villa: one apartment record, then one with the shared
 * settings.
 */
public class ParserLoadVilla extends ParserLoadRecord 
{	
	public static int NUM_LOAD_RECORD = 2;
	
	//Intermediate parameters
	public int mDecNo;
	
	public boolean mPiMaster[] = new boolean[4];
	public boolean mAlarmIntf[] = new boolean[4];
	
	public int mWaitUnhookTime;
	public int mAssuredCommTime;
	
	public byte mUserCode[][] = new byte[4][4];

	public byte mButton1Code[][] = new byte[4][4];
	public byte mButton2Code[][] = new byte[4][4];
	public byte mButton3Code[][] = new byte[4][4];
	public byte mButton4Code[][] = new byte[4][4];

	public byte mButton5Code[][] = new byte[4][4];
	public byte mButton6Code[][] = new byte[4][4];
	public byte mButton7Code[][] = new byte[4][4];
	
	public int m2ndAudioChannel = 0;
	
	//Final output parameter
	public Villa mVilla;
	public Decoder mDecoder;
	
	public ParserLoadVilla()
	{
		mVilla = null;
		mDecoder = null;
	}

	@Override
	public boolean parseDataPackets() 
	{
		int i;
		boolean success = true;
		
		//Verifico di aver ricevuto tutti e 2 i pacchetti di load record 
		if(NUM_LOAD_RECORD != mLoadRecordList.size())
		{
			success = false;
		}
		else
		{			
			MessageLoadRecord record;
			//Parsing 2nd packet	
			record = mLoadRecordList.get(1);
			
			//Extract ASCII ------> HEX
			int intpayload[] = new int[record.body.length];
			
			//Convert ASCII Data in Hex Data from index 2 to 11, copy the rest as unsigned bytes
			for(i=2; i<12; i++) intpayload[i] = Conversions.Asc2Hex(record.body[i]);
			for(i=12; i<intpayload.length; i++) intpayload[i] = record.body[i] & 0x00FF;
			
			// Same nibble packing as the decoder, but only bit 1 (master) and bit 0 (alarm) are
			// read for the single apartment.
			byte piMasterAlarmInfo = (byte)((intpayload[2]<<4 & 0xF0) | (intpayload[3] & 0x0F));
			
			//Create the villa and decoder
			mVilla = new Villa();
			mDecoder = new Decoder();
			
			// First record: apartment code at 2..5, then seven groups of four button codes from
			// offset 6.
			byte payload[] = this.mLoadRecordList.get(0).body;
						
			//Build the apartment from the first packet
			Apartment apt = new Apartment(mVilla);
			apt.mCode = Conversions.subByte(payload,2,4);
			int ii;
			for(ii=0; ii<7; ii++)
			{
				apt.mButtonCode1[ii] = payload[6+ii*4+0];
				apt.mButtonCode2[ii] = payload[6+ii*4+1];
				apt.mButtonCode3[ii] = payload[6+ii*4+2];
				apt.mButtonCode4[ii] = payload[6+ii*4+3];
			}
			
			apt.mIsMaster = (piMasterAlarmInfo & (0x02)) != 0;
			apt.mIsAlarm  = (piMasterAlarmInfo & (0x01)) != 0;
		
			mVilla.addApartment(apt);
			
			m2ndAudioChannel = intpayload[12] & 0x00FF;
			
			mDecoder.mId = Conversions.toUInt32(record.body, 13, 4);
			mDecoder.mCode = Conversions.subByte(record.body, 14, 3);
			
			// Same four-nibble timer packing as the decoder.
			mWaitUnhookTime = ((intpayload[4] - 0x30)<<12) + ((intpayload[5] - 0x30) << 8) + ((intpayload[6]-0x30)<<4) + (intpayload[7]-0x30);
			
			mAssuredCommTime = ((intpayload[8] - 0x30)<<12) + ((intpayload[9] - 0x30) << 8) + ((intpayload[10]-0x30)<<4) + (intpayload[11]-0x30);
		}
		
		return success;
	}
	
	@Override
	public void prepareDataPackets(IpervoiceElement element) 
	{
		// The element must be a Villa.
		mVilla = (Villa)element;
		byte data1[] = null;
		byte piMasterAlarmInfo = 0;
		
		//Scrivo la sola villa
		if(mVilla.mAptSubDescriptor.mAptArrayList.size() > 0)
		{
			//Only the first apartment is written
			Apartment apt = (Apartment)mVilla.mAptSubDescriptor.mAptArrayList.get(0);
			
			data1 = new byte[32];
			
			Conversions.CopyBytes(apt.mCode, 0, data1, 0, 4);
			
			int ii;
			for(ii=0; ii<7; ii++)
			{
				data1[4+ii*4+0] = apt.mButtonCode1[ii];
				data1[4+ii*4+1] = apt.mButtonCode2[ii];
				data1[4+ii*4+2] = apt.mButtonCode3[ii];
				data1[4+ii*4+3] = apt.mButtonCode4[ii];			
			}
		
			piMasterAlarmInfo = (byte)(piMasterAlarmInfo<<2);
			piMasterAlarmInfo |= apt.mIsMaster ? 0x02 : 0;
			piMasterAlarmInfo |= apt.mIsAlarm  ? 0x01 : 0;
		     
			mLoadRecordList.add(new MessageLoadRecord(MessageIpervoice.DECODER, 1, data1));
		}
		
		//Void the apartment for villa so fill the slots with zeros
		int diff = 1-mVilla.mAptSubDescriptor.mAptArrayList.size();
		// With no apartment, one zero-filled record takes index 1. With more than one, only the
		// first is written and nothing is padded.
		for(int i=diff; i>0; i--)
		{
			data1 = new byte[32];
			
			for(int ii=0; ii<data1.length; ii++) data1[ii] = 0;
	     
			mLoadRecordList.add(new MessageLoadRecord(MessageIpervoice.DECODER, 1, data1));
		}
	
		//*********** Last record ************
	  byte dataLast[] = new byte[15];
	  // The last record is 15 bytes: the mask as two hex characters, timers at 2 and 6, the
	  // second-channel flag at 10, the villa id from 11.
	  dataLast[0] = (byte)Conversions.Hex2Asc((piMasterAlarmInfo & 0xF0)>>4);
	  dataLast[1] = (byte)Conversions.Hex2Asc(piMasterAlarmInfo & 0x0F);
	  
	  //Converts timer system to Ascii string
	  Conversions.IntToStr(dataLast, 2, mVilla.mParent.mParent.mParent.mTimerT1);
	  Conversions.IntToStr(dataLast, 6, mVilla.mParent.mParent.mParent.mTimerT2);
	  
	  //Get the second audio channel from the first gateway
	  Gateway gway = (Gateway)mVilla.mParent.mGatewayList.get(0);
	  // The gateway list must hold at least one entry. Here the flag is 0x10, not the space the
	  // decoder writes.
	  if(null != gway) dataLast[10] = gway.mSecondAudChannel > 0 ? (byte)0x10 : 0;
	  else
	  	dataLast[10] = 0;
	  
	  //Villa id
	  Conversions.IntToStr(dataLast, 11, mVilla.mId);
	  
	  // This record has type VILLA, while the apartment record has type DECODER.
	  mLoadRecordList.add(new MessageLoadRecord(MessageIpervoice.VILLA, 0, dataLast));
	}
}
