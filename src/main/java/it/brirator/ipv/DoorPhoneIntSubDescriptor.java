/*
 * Parses a block of intercom door phones. It seeks to an absolute address and checks for header
 * byte 0x07. It then reads a count and a length as unsigned shorts, followed by that many
 * IntercomDoorPhone records back to back. The no-argument constructor builds an empty descriptor
 * that is valid but sits at the invalid address.
 */
package it.brirator.ipv;

import java.io.IOException;
import java.util.ArrayList;

public class DoorPhoneIntSubDescriptor implements IpervoiceElement
{
	public static final int BYTE0 = 0x07;
	
	public ArrayList<IpervoiceElement> mDoorPhoneArrayList;
	public Address  mAddress;
	public int      mDoorPhoneNum;
	public int      mLength;
	public boolean  mIsValid;
	
	public DoorPhoneIntSubDescriptor(Section sect, int offset, ConfigurationFile raf)
	{
		mDoorPhoneArrayList  = new ArrayList<IpervoiceElement>();
		mAddress             = new Address(sect, offset);
		mIsValid             = parseFromFile(raf);
	}
	
	public DoorPhoneIntSubDescriptor(Address address, ConfigurationFile raf)
	{
		mDoorPhoneArrayList = new ArrayList<IpervoiceElement>();
		mAddress            = address;
		mIsValid            = parseFromFile(raf);
	}
	
	public DoorPhoneIntSubDescriptor() 
	{
		mDoorPhoneArrayList = new ArrayList<IpervoiceElement>();
		mIsValid  = true;
		mAddress = Address.INVALID_ADDRESS;
	}

	private boolean parseFromFile(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			raf.seekAbsolute(mAddress);
			
			int header = raf.readUnsignedByte();
			
			// A different header is not treated as an error. The list stays empty and mIsValid
			// stays true; only an IOException makes it false.
			if (BYTE0 == header )
			{
				mDoorPhoneNum = raf.readUnsignedShort();
				mLength = raf.readUnsignedShort();
				
				for (int counter = 0; counter < mDoorPhoneNum; counter++)				
				{
					mDoorPhoneArrayList.add(new IntercomDoorPhone(raf));
				}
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
		return 0;
	}

	public String toString() {
		return null;
	}
}
