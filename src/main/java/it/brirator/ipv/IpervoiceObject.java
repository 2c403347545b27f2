/*
 * Base for objects stored as a 0xF3-headed record at an absolute address. The record holds a
 * length as unsigned short, one skipped byte, an id as unsigned short, then a name string.
 */
package it.brirator.ipv;

import java.io.IOException;

public abstract class IpervoiceObject
{
	public static final int BYTE0 = 0xF3;
		
	public Address mAddress;
	
	public int mObjectLength;
		
	public int mObjectId;
	
	public String mObjectName;
	
	public boolean mIsValid;
	
	public IpervoiceObject(Address address, ConfigurationFile raf)
	{
		mAddress = address;
		mObjectLength = 0;
		mObjectId = -1;
		mObjectName = new String();
		mIsValid  = parseObjectFromFile(raf);
	}
	
	public boolean parseObjectFromFile(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			int header = 0;
			
			raf.seekAbsolute(mAddress);
			
			//	Read the object header
			header = raf.readUnsignedByte();
			
			// With any other header nothing more is read. The object still stays valid, with
			// length 0, id -1 and an empty name.
			if (BYTE0 == header)
			{
				mObjectLength = raf.readUnsignedShort();
				
				//	Skip one byte before the object id
				raf.skipBytes(1);
				
				mObjectId = raf.readUnsignedShort();
				
				mObjectName = raf.readString();
			}
		}
		catch (IOException e)
		{
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	public int getLength()
	{
		return mObjectLength;
	}	
}
