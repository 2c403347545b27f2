/*
 * Converts a lift to and from its single load-record frame, whose payload is the two-byte lift
 * code.
 */
package it.brirator.ipv.messages;

import it.brirator.ipv.IpervoiceElement;
import it.brirator.ipv.Lift;

public class ParserLoadLift extends ParserLoadRecord 
{	
	//Configuration general use
	public static int NUM_LOAD_RECORD = 1;
	
	//Final output parameter
	public Lift mLift;
	
	public ParserLoadLift()
	{
		mLift = null;
	}

	@Override
	public boolean parseDataPackets() 
	{
		boolean success = true;
		
		//Verifico di aver ricevuto il pacchetto di load record 
		if(NUM_LOAD_RECORD != mLoadRecordList.size())
		{
			success = false;
		}
		else
		{			
			MessageLoadRecord record;
			
			record = mLoadRecordList.get(0);
			// The body must hold at least four bytes, since the code is read from indexes 2 and 3.
			if((null == record) || (null == record.body) || (4 > record.body.length))
			{
				success = false;
			}
			else
			{
				mLift = new Lift();
				mLift.mCode[0] = record.body[2];
				mLift.mCode[1] = record.body[3];
			}
		}
		
		return success;
	}
	
	@Override
	public void prepareDataPackets(IpervoiceElement element)
	{
		// The cast runs before the null check; a null element casts without error and adds
		// nothing.
		Lift lift = (Lift) element;
		
		if(null != element)
		{
			// lift.mCode is passed as the payload of the record numbered 0.
			mLoadRecordList.add(new MessageLoadRecord(MessageIpervoice.LIFT,0,lift.mCode));
		}
	}
	
	private final byte DEBUG_DATA[] =
  {
		(byte)0xf2, 0x57, 0x11, 0x02, 0x00, 'L', '1', '<', ';', (byte)0xf3,	
  }; 
	
	public void loadDebugData()
	{			
		addLoadRecordMessage(new MessageLoadRecord(DEBUG_DATA));
	}
}
