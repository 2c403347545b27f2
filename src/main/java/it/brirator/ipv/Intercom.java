/*
 * Holds one intercom entry, read as a name string and an unsigned-byte id at the file's current
 * position. Its door-phone descriptor is not read here. The file-reading constructor leaves it
 * null and IntercomSubDescriptor assigns it afterwards, while the no-argument constructor creates
 * an empty one.
 */
package it.brirator.ipv;

import java.io.IOException;

public class Intercom implements IpervoiceElement
{
	public String mName;
	
	public int mId;
	
	public boolean mIsValid;
	
	public Intercom mFromDevice = null;
		
	public Apartment mParent;
	
	public DoorPhoneIntSubDescriptor mDoorPhoneIntSubDescriptor;

	public Intercom()
	{
		mIsValid = true;
		mParent  = null;
		mDoorPhoneIntSubDescriptor = new DoorPhoneIntSubDescriptor();
	}
	
	public Intercom(ConfigurationFile raf, IpervoiceElement parent)
	{
		mIsValid = parseFromFile(raf);
		mParent  = (Apartment)parent;
		mDoorPhoneIntSubDescriptor = null;
		mFromDevice = null;
	}
	
	private boolean parseFromFile(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			mName   = raf.readString();
			mId     = raf.readUnsignedByte();
		}
		catch (IOException e)
		{
			ret = false;
			e.printStackTrace();
		}
		
		return ret;
	}
		
	public IntercomDoorPhone getDoorPhone(int position)
	{
		IntercomDoorPhone idp = null;
		
		// Positions outside 0 to 6, or past the end of the list, give null. For example, position
		// 3 with two door phones returns null.
		if (  (position >= 0) && (7 > position) )
		{
			if (position < mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.size())
			{
				idp = (IntercomDoorPhone) mDoorPhoneIntSubDescriptor.mDoorPhoneArrayList.get(position);
			}
		}		
		return idp;
	}

	public int getIconID()
	{
		return R.drawable.intercom;
	}
	
	public String toString()
	{
		return mName;
	}
}
