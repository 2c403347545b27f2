/*
 * Base for the load-record parsers: subclasses read the frames queued in mLoadRecordList into a
 * model element, or append frames built from one.
 */
package it.brirator.ipv.messages;

import it.brirator.ipv.IpervoiceElement;

import java.util.ArrayList;

public abstract class ParserLoadRecord 
{
	public ArrayList<MessageLoadRecord> mLoadRecordList = null;
	
	public ParserLoadRecord()
	{
		mLoadRecordList = new ArrayList<MessageLoadRecord>();
	}
	
	public boolean addLoadRecordMessage(MessageLoadRecord record)
	{
		boolean success = true;
		
		// Null records and records with len 0 or less are rejected, and false is returned.
		if((null != record) && (record.len > 0))
		{			
			mLoadRecordList.add(record);
		}
		else
		{
			success = false;
		}
		
		return success;
	}
	
	//If true all correct informations contained here
	public abstract boolean parseDataPackets();
	
	//hardware packet 
	public abstract void prepareDataPackets(IpervoiceElement element);
}
