/*
 * Reads a lift record from an absolute address. The record is header 0xF3, an unsigned-short
 * length, a 0x34 tag byte, then the id, the name and a two-byte code. A wrong header or tag
 * becomes an IOException, which marks the lift invalid. Two lifts are matched by comparing those
 * code bytes.
 */
package it.brirator.ipv;

import java.io.IOException;

public class Lift implements IpervoiceElement
{
	public static final int BYTE0 = 0xF3;
	public static final int BYTE_0X34 = 0x34;
	
	public byte[] mCode     = new byte[2];
	
	public int mLength = 0;
	
	public int mId      = -1;
	public String mName = null;
	
	public boolean mIsValid = true;
	
	public Address mAddress = Address.INVALID_ADDRESS;
	
	public Stair mParent = null;
	
	public Lift mFromDevice;
	
	/**
	 * Relies on the field initializers, so this lift is valid, with id -1, no name, a zero code
	 * and the invalid address.
	 */
	public Lift()
	{
		mFromDevice = null;
	}
	
	public Lift(Address address, ConfigurationFile raf, Stair parent)
	{
		mId = 0;
		mAddress = address;
		mParent = parent;
		mFromDevice = null;
		mIsValid = parseFromFile(raf);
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
				
				if (BYTE_0X34 == id_header)
				{
					mId   = raf.readUnsignedShort();
					mName = raf.readString();
					raf.read(mCode);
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

	public int getIconID()
	{
		return R.drawable.lift;
	}
	
	public String toString()
	{
		String ret;
		ret = mName;
		return ret;
	}
	
	public boolean hasSameCodeAs(Lift lift)
	{
		boolean ret = false;
				
		// Both bytes must match. For example, codes {1,2} and {1,3} are not the same.
		if ( ((mCode[0] == lift.mCode[0]) &&
		      (mCode[1] == lift.mCode[1])))
		{
			ret = true;
		}
		
		return ret;
	}
}
