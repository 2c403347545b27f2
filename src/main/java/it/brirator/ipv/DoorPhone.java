/*
 * Reads one door phone entry from the configuration file at its current read position: a name
 * string, then an unsigned-byte id.
 */
package it.brirator.ipv;

import java.io.IOException;

public class DoorPhone implements IpervoiceElement
{
	public String mDoorPhoneName;
	public int mDoorPhoneId;
	public IpervoiceElement mParent;
	public boolean mIsValid;
	
	public DoorPhone(ConfigurationFile raf, IpervoiceElement parent)
	{
		mIsValid = parseDoorPhone(raf);
		mParent  = parent;
	}
	
	/**
	 * Gives false only when a read throws IOException. The fields read before the failure keep
	 * their values.
	 */
	private boolean parseDoorPhone(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			mDoorPhoneName = raf.readString();
			mDoorPhoneId   = raf.readUnsignedByte();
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
		return R.drawable.citophone;
	}
	
	public String toString()
	{
		return mDoorPhoneName;
	}
}
