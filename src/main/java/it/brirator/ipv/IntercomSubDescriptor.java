/*
 * Parses an intercom list, then its door phones, then links the two. It seeks to its address,
 * checks header 0x16, and reads a count, a length and that many Intercom entries in sequence. It
 * then reads four DoorPhoneIntSubDescriptor blocks, each starting where the previous read stopped.
 * Each step runs only if the one before left the object valid.
 */
package it.brirator.ipv;

import java.io.IOException;
import java.util.ArrayList;

public class IntercomSubDescriptor implements IpervoiceElement
{
	public static final int BYTE0 = 0x16;
	
	public ArrayList<IpervoiceElement> mIntercomArrayList = new ArrayList<IpervoiceElement>();
	public Address mAddress;
	public Decoder mParent;
	public int mIntercomNum;
	public boolean mIsValid;
	public int mLength;
	public DoorPhoneIntSubDescriptor[]  mDoorPhoneIntSubDescriptorArray;
	public Apartment mApartment;
	
	public IntercomSubDescriptor(Section sect, int offset, ConfigurationFile raf, Decoder parent, Apartment apt)
	{
		mAddress            = new Address(sect, offset);
		mParent             = parent;
		mApartment = apt;
		mIsValid            = parseFromFile(raf);
		// The array is created before parseDoorPhones, which fills all four slots.
		mDoorPhoneIntSubDescriptorArray = new DoorPhoneIntSubDescriptor[4];
		
		if (true == mIsValid)
		{
			mIsValid = parseDoorPhones(raf);
		}
		
		if (true == mIsValid)
		{
			// Intercom i receives door-phone block i. With two intercoms, blocks 2 and 3 are read
			// but attached to none.
			for (int counter = 0; (counter < mIntercomArrayList.size()); counter++)				
			{
				Intercom interc = ((Intercom)(mIntercomArrayList.get(counter)));
				interc.mDoorPhoneIntSubDescriptor = mDoorPhoneIntSubDescriptorArray[counter];
			}			
		}
	}
	
	public IntercomSubDescriptor(Address address, ConfigurationFile raf, Decoder parent, Apartment apt)
	{
		mAddress = address;
		mParent = parent;
		mDoorPhoneIntSubDescriptorArray = new DoorPhoneIntSubDescriptor[4];
		mApartment = apt;
		mIsValid = parseFromFile(raf);
		
		if (true == mIsValid)
		{
			mIsValid = parseDoorPhones(raf);
		}
		
		if (true == mIsValid)
		{
			for (int counter = 0; (counter < mIntercomArrayList.size()); counter++)				
			{
				Intercom interc = ((Intercom)(mIntercomArrayList.get(counter)));
				interc.mDoorPhoneIntSubDescriptor = mDoorPhoneIntSubDescriptorArray[counter];
			}			
		}
	}
	
	private boolean parseFromFile(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			raf.seekAbsolute(mAddress);
			
			int header = raf.readUnsignedByte();
			
			if (BYTE0 == header )
			{
				mIntercomNum = raf.readUnsignedShort();
				mLength = raf.readUnsignedShort();
				
				for (int counter = 0; counter < mIntercomNum; counter++)				
				{
					mIntercomArrayList.add(new Intercom(raf, mApartment));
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
	
	private boolean parseDoorPhones(ConfigurationFile raf)
	{
		boolean ret = true;
		
		for (int counter = 0; counter < mDoorPhoneIntSubDescriptorArray.length; counter++) 
		{			
			// getAddressPointer gives the current file position. The blocks are therefore read
			// back to back, right after the intercom entries, without stored offsets.
			mDoorPhoneIntSubDescriptorArray[counter] = new DoorPhoneIntSubDescriptor(raf.getAddressPointer(), raf);
			
			// Once one block is invalid, later blocks are still parsed but the result stays false.
			if (true == ret)
			{
				ret = mDoorPhoneIntSubDescriptorArray[counter].mIsValid;
			}
			else
			{
				ret = false;
			}
		}
		
		return ret;
	}
	
	public int getIconID() 
	{
		return 0;
	}

	public String toString() 
	{
		return null;
	}
}
