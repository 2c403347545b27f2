/*
 * Reads one intercom door phone from the current file position. The layout is a name string,
 * exactly seven call-type bytes, seven button-code bytes, then an unsigned-byte id. A short read
 * of either array is turned into an IOException, which marks the entry invalid. Two entries can be
 * compared by their button codes.
 */
package it.brirator.ipv;

import java.io.IOException;

public class IntercomDoorPhone implements IpervoiceElement
{
	public static int ALL_SWB    = 0x00;
	public static int COMP_SWB   = 0x01;
	public static int SWI        = 0x02;
	public static int APT        = 0x03;
	public static int INT        = 0x04;
	public static int VOIPHONE   = 0x05;
	public static int NONE       = 0xFF;
	
	
	public String mName;	
	public byte[] mCallType     = new byte[7];
	public byte[] mButtonCode    = new byte[7];
	public int mId;
	
	public boolean mIsValid;
	
	public IntercomDoorPhone mFromDevice = null;

	public IntercomDoorPhone()
	{
		mIsValid  = true;
		mFromDevice = null;
	}
	
	public IntercomDoorPhone(ConfigurationFile raf)
	{
		mIsValid = parseFromFile(raf);
		mFromDevice = null;
	}
	
	private boolean parseFromFile(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			mName = raf.readString();
			
			int readBytes = 0;
			
			readBytes = raf.read(mCallType);					
			if (readBytes != mCallType.length)
			{
				throw new IOException("Cannot read mCode for Apartment");
			}
			
			readBytes = raf.read(mButtonCode);
			if (readBytes != mButtonCode.length)
			{
				throw new IOException("Cannot read mCallType for Apartment");
			}
			
			mId = raf.readUnsignedByte();
		}
		catch (IOException e)
		{
			ret = false;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean hasSameButtonCode(IntercomDoorPhone idp)
	{
		boolean ret = true;
		
		// All seven bytes are checked even after a mismatch. The result is true only if every
		// position matches, so codes that differ only in the last byte compare false.
		for (int counter = 0; counter < mButtonCode.length; counter++) 
		{
			if (mButtonCode[counter] != idp.mButtonCode[counter])
			{
				ret = false;
			}			
		}
		
		return ret;
	}
	
	
	public int getIconID()
	{
		return R.drawable.citophone;
	}
	
	public String toString()
	{
		return mName;
	}
}
