/*
 * Converts a decoder between its model object and five load-record frames. parseDataPackets
 * expects mLoadRecordList to hold four apartment records followed by a settings record, and builds
 * a Decoder whose apartments come from the first four. prepareDataPackets does the reverse: it
 * appends records numbered 4 down to 0. The settings record carries the master and alarm flags for
 * all four apartment slots, the two timers, the second audio channel and the decoder code.
 * prepareDataPackets appends without clearing the list, so records from an earlier call stay in
 * front.
 */
package it.brirator.ipv.messages;

import android.util.Log;

import it.brirator.ipv.Apartment;
import it.brirator.ipv.Decoder;
import it.brirator.ipv.Gateway;
import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.conversions.Conversions;

public class ParserLoadDecoder extends ParserLoadRecord 
{
	private static final String TAG = "ParserLoadDecoder";
	
	/**
	 * Four apartment records plus one settings record; parseDataPackets rejects any other count.
	 */
	public static int NUM_LOAD_RECORD = 5;
	
	//Intermediate parameters
	public int mDecNo;
	public boolean mPiMaster[] = new boolean[4];
	public boolean mAlarmIntf[] = new boolean[4];
	public int mTimerT1;
	public int mTimerT2;
	public byte mUserCode[][] = new byte[4][4];
	public int m2ndAudioChannel = 0;
	public byte mCallType[][] = new byte[4][7];
	
	//Final output parameter
	public Decoder mDecoder;
	
	public ParserLoadDecoder()
	{
		mDecoder = null;
	}

	@Override
	public boolean parseDataPackets() 
	{
		boolean success = true;
		int i;
		
		//Verifico di aver ricevuto tutti e 5 i pacchetti di load record 
		if(NUM_LOAD_RECORD != mLoadRecordList.size())
		{
			// With a wrong count mDecoder is not rebuilt and false is returned.
			success = false;
		}
		else
		{			
			MessageLoadRecord record;
			
			//Parsing 5th packet	
			record = mLoadRecordList.get(4);
			
			//Extract ASCII ------> HEX
			int intpayload[] = new int[record.body.length];
			
			//Convert ASCII Data in Hex Data from index 2 to 11, copy the rest as unsigned bytes
			for(i=2; i<12; i++) intpayload[i] = Conversions.Asc2Hex(record.body[i]);
			for(i=12; i<intpayload.length; i++) intpayload[i] = record.body[i] & 0x00FF;
			
			// The first two converted entries form one flag byte, high nibble from index 2 and low
			// nibble from index 3. Slot i uses bit 2i+1 for master and bit 2i for alarm, so 0x09
			// marks slot 0 as alarm and slot 1 as master.
			byte piMasterAlarmInfo = (byte)((intpayload[2]<<4 & 0xF0) | (intpayload[3] & 0x0F));
			
			//Create the decoder
			mDecoder = new Decoder();
			
			//Build the apartments from the first 4 packets
			Apartment apt;
			for(i=0; i<4; i++)
			{
				mPiMaster[i] = (piMasterAlarmInfo & (0x02 << i*2)) != 0;
				mAlarmIntf[i] = (piMasterAlarmInfo & (0x01 << i*2)) != 0;
							
				// Record i describes slot i. The Apartment constructor sets mIsValid, and invalid
				// slots are skipped, so the decoder can end up with fewer than four apartments.
				apt = new Apartment(mLoadRecordList.get(i),mPiMaster[i],mAlarmIntf[i],mDecoder,i);
				
				if(apt.mIsValid) mDecoder.addApartment(apt);
			}
			
			// Index 12 is kept as a raw unsigned byte, not passed through Asc2Hex.
			m2ndAudioChannel = intpayload[12] & 0x00FF;
			
			byte[] decCode = Conversions.subByte(record.body, 13, 4);
			int code = 0;
			// The four bytes from body index 13 are read as a hex number; on any parse failure
			// code stays 0, giving "000".
			try { code = Integer.parseInt(new String(decCode),16); } catch(Exception e) { }
			// The code is stored as at least three decimal digits, so hex text "001E" gives 30 and
			// mCode "030"; prepareDataPackets reverses this.
			mDecoder.mCode = String.format("%03d",code).getBytes();
			
			// Each of the four entries minus 0x30 gives one nibble, most significant first, so
			// entries 0x31, 0x32, 0x33, 0x34 yield 0x1234.
			mDecoder.mTimerT1 = ((intpayload[4] - 0x30)<<12) + ((intpayload[5] - 0x30) << 8) + ((intpayload[6]-0x30)<<4) + (intpayload[7]-0x30);
			
			// Same four-nibble build as mTimerT1, from entries 8 to 11.
			mDecoder.mTimerT2 = ((intpayload[8] - 0x30)<<12) + ((intpayload[9] - 0x30) << 8) + ((intpayload[10]-0x30)<<4) + (intpayload[11]-0x30);
			
		}
		
		return success;
	}
	
	@Override
	public void prepareDataPackets(IpervoiceElement element) 
	{
		// The element must be a Decoder or the cast throws ClassCastException; its apartments are
		// written in list order.
		mDecoder = (Decoder)element;
		byte piMasterAlarmInfo = 0;
		 
		//Scrivo gli appartamenti
		for(int i=0; i<mDecoder.mAptSubDescriptor.mAptArrayList.size(); i++)
		{
			Apartment apt = (Apartment)mDecoder.mAptSubDescriptor.mAptArrayList.get(i);
			
			final byte data1[] = new byte[32];
			
			// Each 32-byte record is the 4-byte apartment code followed by seven 4-byte call slots
			// (4 + 7*4 = 32).
			Conversions.CopyBytes(apt.mCode, 0, data1, 0, 4);
			
			int ii;
			for(ii=0; ii<7; ii++)
			{
				// Call types ALL_SWB, COMP_SWB, SWI and VOIPHONE write 0x80 and "NNN", APT writes
				// the four button codes, and any other type writes four spaces.
				switch(apt.mCallType[ii] & 0xFF)
				{				
					case Apartment.ALL_SWB:
					case Apartment.COMP_SWB:
					case Apartment.SWI:
					case Apartment.VOIPHONE:
						data1[4+ii*4+0] = (byte)0x80;
						data1[4+ii*4+1] = (byte)'N';
						data1[4+ii*4+2] = (byte)'N';
						data1[4+ii*4+3] = (byte)'N';
					
					break;
					case Apartment.APT:
						data1[4+ii*4+0] = apt.mButtonCode1[ii];
						data1[4+ii*4+1] = apt.mButtonCode2[ii];
						data1[4+ii*4+2] = apt.mButtonCode3[ii];
						data1[4+ii*4+3] = apt.mButtonCode4[ii];
					
					break;
					default:
						data1[4+ii*4+0] = ' ';
						data1[4+ii*4+1] = ' ';
						data1[4+ii*4+2] = ' ';
						data1[4+ii*4+3] = ' ';
						
					break;
				}				
			}
			
			// Flags go to the bit pair of the apartment's list position, matching the layout
			// parseDataPackets reads.
			piMasterAlarmInfo |= apt.mIsMaster ? (0x02 << i*2) : 0;
			piMasterAlarmInfo |= apt.mIsAlarm  ? (0x01 << i*2) : 0;
		     
			Log.v(TAG, "Frame "+Integer.toString(i)+" Data: "+Conversions.toHexDump(data1));
			// Apartment records are numbered 4 - i, so the first apartment gets 4 and later ones
			// count down.
			mLoadRecordList.add(new MessageLoadRecord(MessageIpervoice.DECODER, 4-i, data1));
		}
		
		//Riempio gli indici
		int diff = 4-mDecoder.mAptSubDescriptor.mAptArrayList.size();
		// Blank records fill the free slots, numbered diff down to 1. With two apartments they get
		// 2 and 1, after apartment records 4 and 3. Four or more apartments make diff zero or
		// negative, and no blank record is added.
		for(int i=diff; i>0; i--)
		{
			final byte data1[] = new byte[32];
			
			for(int ii=0; ii<data1.length; ii++) data1[ii] = ' ';
	     
			Log.v(TAG, "Frame "+Integer.toString(i)+" Data: "+Conversions.toHexDump(data1));
			mLoadRecordList.add(new MessageLoadRecord(MessageIpervoice.DECODER, i, data1));
		}
	
		//*********** Last record ************
	  final byte dataLast[] = new byte[16];
	  // The flag byte is written as two ASCII hex digits, high nibble first, the inverse of the
	  // nibble join in parseDataPackets.
	  dataLast[0] = (byte)Conversions.Hex2Asc((piMasterAlarmInfo & 0xF0)>>4);
	  dataLast[1] = (byte)Conversions.Hex2Asc(piMasterAlarmInfo & 0x0F);
	  
	  //Converts timer system to Ascii string
	  Conversions.IntToStr(dataLast, 2, mDecoder.mParent.mParent.mParent.mTimerT1);
	  Conversions.IntToStr(dataLast, 6, mDecoder.mParent.mParent.mParent.mTimerT2);
	  
	  //Get the second audio channel from the first gateway
	  Gateway gway = (Gateway)mDecoder.mParent.mGatewayList.get(0);
	  // Only whether the first gateway has a second audio channel is kept: a space when the value
	  // is positive, 0 otherwise.
	  if(null != gway) dataLast[10] = gway.mSecondAudChannel > 0 ? (byte)' ' : (byte)0;
	  else
	  	dataLast[10] = 0;
	  
	  dataLast[11] = '0';
	  // mCode must hold decimal digits or parseInt throws NumberFormatException. For example "030"
	  // becomes 30, then hex "01E" is written after the '0' so the record carries "001E".
	  int code = Integer.parseInt(new String(mDecoder.mCode));
	  //Convert directly into Hex code
	  String hexCode = String.format("%03x",code);
	  hexCode = hexCode.toUpperCase();
	  dataLast[12] = hexCode.getBytes()[0];
	  dataLast[13] = hexCode.getBytes()[1];
	  dataLast[14] = hexCode.getBytes()[2];
	  dataLast[15] = ' ';
	  
	  Log.v(TAG, "Last Frame, Data: "+Conversions.toHexDump(dataLast));
	  // The settings record is numbered 0 and is always appended last.
	  mLoadRecordList.add(new MessageLoadRecord(MessageIpervoice.DECODER, 0, dataLast));        	  
	}

	private final byte[][] DEBUG_DATA =
  {
		{-14, 117, 17, 1, 4, 48, 49, 48, 49, -128, 78, 78, 78, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -128, 78, 78, 78, 53, 61, -13},
		{-14, 117, 17, 1, 3, 48, 49, 48, 50, 48, 49, 48, 49, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, -128, 78, 78, 78, 53, 57, -13},
		{-14, 117, 17, 1, 2, 48, 49, 48, 51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, -128, 78, 78, 78, 53, 57, -13},
		{-14, 117, 17, 1, 1, 48, 49, 48, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, -128, 78, 78, 78, 53, 61, -13},
		{-14, 101, 17, 1, 0, 65, 65, 48, 48, 51, 67, 48, 48, 49, 69, 32, 48, 48, 48, 49, 0, 56, 50, -13}
	};
	
	/**
	 * Queues the five DEBUG_DATA frames in list order through addLoadRecordMessage, so a following
	 * parseDataPackets can see a full set.
	 */
	public void loadDebugData()
	{			
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[0]));
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[1]));
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[2]));
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[3]));
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA[4]));
	}
}
