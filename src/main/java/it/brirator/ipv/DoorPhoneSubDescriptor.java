/*
 * Parses a door-phone list stored at an absolute address. After header byte 0x06 come a count and
 * a length as unsigned shorts, then that many DoorPhone entries read one after another. Each
 * DoorPhone gets the apartment, not mParent, as its parent.
 */
package it.brirator.ipv;

import java.io.IOException;
import java.util.ArrayList;

public class DoorPhoneSubDescriptor implements IpervoiceElement
{
	public static final int BYTE0 = 0x06;
	
	public ArrayList<IpervoiceElement> mDoorPhoneArrayList;
	public Address mAddress;
	public int mDoorPhoneNum;
	public int mLength;
	public boolean mIsValid;
	public IpervoiceElement mParent;
	public IpervoiceElement mApartment;
	
	public DoorPhoneSubDescriptor(Section sect, int offset, ConfigurationFile raf, IpervoiceElement parent, IpervoiceElement apartment)
	{
		mDoorPhoneArrayList  = new ArrayList<IpervoiceElement>();
		mAddress             = new Address(sect, offset);
		mParent              = parent;
		mApartment			 = apartment;
		// mApartment has to be assigned before this call, because parseFromFile hands it to every
		// DoorPhone it creates.
		mIsValid             = parseFromFile(raf);
	}
	
	public DoorPhoneSubDescriptor(Address address, ConfigurationFile raf, IpervoiceElement parent, IpervoiceElement apartment)
	{
		mDoorPhoneArrayList = new ArrayList<IpervoiceElement>();
		mAddress            = address;
		mParent             = parent;
		mApartment			= apartment;
		mIsValid            = parseFromFile(raf);
	}

	private boolean parseFromFile(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			raf.seekAbsolute(mAddress);
			
			int header = raf.readUnsignedByte();
			
			// Any other header leaves the list empty and the descriptor valid. Only an IOException
			// marks it invalid.
			if (BYTE0 == header )
			{
				mDoorPhoneNum = raf.readUnsignedShort();
				mLength = raf.readUnsignedShort();
				
				for (int counter = 0; counter < mDoorPhoneNum; counter++)				
				{
					mDoorPhoneArrayList.add(new DoorPhone(raf, mApartment));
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

	public String toString() 
	{
		return null;
	}
}
