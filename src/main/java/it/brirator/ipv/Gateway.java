/*
 * Reads a gateway record from an absolute address. The record is header 0xF3, an unsigned-short
 * length, an id tag that must be 0x44, then the id, the name and a flags byte. A wrong header or
 * tag is turned into an IOException, so the same catch marks the gateway invalid. The flags byte
 * is kept whole and tested by mask later.
 */
package it.brirator.ipv;

import java.io.IOException;

public class Gateway implements IpervoiceElement
{
	public static final int BYTE0 = 0xF3;
	
	public static final int BYTE_0X44 = 0x44;
	
	public static final int MASK_SECOND_AUD_CHANNEL = 0x20;
	
	public Address mAddress   = null;
	public int mLength        = 0;
	public int mId            = 0;
	
	public int  mSecondAudChannel = 0;
	
	public String mName       = null;
	
	public boolean mIsValid   = false;
	
	public byte[] mBlockCode;
	public byte[] mStairCode;
	
	public Gateway mFromDevice = null;

	public Gateway()
	{
		mAddress = null;
		mSecondAudChannel = 0;
		mIsValid  = true;
		mFromDevice = null;
	}
	
	public Gateway(Address address, ConfigurationFile raf, byte[] blockCode, byte[] stairCode)
	{
		mAddress = address;
		mSecondAudChannel = 0;
		mBlockCode = blockCode;
		mStairCode = stairCode;
		mFromDevice = null;
		mIsValid  = parseFromFile(raf);
	}
	
	public boolean parseFromFile(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			
			raf.seekAbsolute(mAddress);
			
			int header = raf.readUnsignedByte();
			
			if (BYTE0 == header)
			{			
				mLength = raf.readUnsignedShort();
				
				int id_header = raf.readUnsignedByte();
				
				if (BYTE_0X44 == id_header)
				{
					mId   = raf.readUnsignedShort();
					mName = raf.readString();
					mSecondAudChannel = raf.readUnsignedByte();
				}
				else
				{
					throw new IOException();
				}
								
				ret = true;
			}
			else
			{
				throw new IOException();
			}
		}
		catch (IOException e)
		{
			ret = false;			
			e.printStackTrace();
		}
		
		return ret;
	}

	public boolean isSecondAudioChannelPresent()
	{
		// For example, flags 0x25 & 0x20 = 0x20, giving true, while 0x05 gives 0 and false. An
		// invalid gateway answers false whatever the byte holds.
		return mIsValid && (0 != (mSecondAudChannel & MASK_SECOND_AUD_CHANNEL));
	}

	public int getIconID()
	{
		return R.drawable.gateway;
	}
	
	public String toString()
	{
		return mName;	
	}
}
