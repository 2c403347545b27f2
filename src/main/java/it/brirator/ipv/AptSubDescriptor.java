/*
 * Reads an apartment sub-descriptor: at its address a type byte of 5 is followed by an apartment
 * count and a length, then that many apartments back to back. Right after them comes one door
 * phone sub-descriptor per apartment, read from wherever the apartments left the file pointer, so
 * parseDoorPhones must run straight after parseFromFile.
 */
package it.brirator.ipv;

import java.io.IOException;
import java.util.ArrayList;

public class AptSubDescriptor	implements IpervoiceElement {

	public int									mAptNum;
	public int									mLength;
	public ArrayList<IpervoiceElement>			mAptArrayList;
	public boolean								mIsValid;
	public DoorPhoneSubDescriptor[]				mDoorPhoneSubDescriptor;
	public Address								mAddress;
	public IpervoiceElement						mParent;
	public static final int						BYTE0 = 5;

	
	public AptSubDescriptor(Section	sect, int offset, ConfigurationFile raf, IpervoiceElement parent) {
		
		mAptArrayList = new ArrayList<IpervoiceElement>();
		mAddress = new Address(sect, offset);
		mParent = parent;
		
		mIsValid = parseFromFile(raf);
		if (mIsValid)
			mIsValid = parseDoorPhones(raf);
	}
	
	public AptSubDescriptor(Address address, ConfigurationFile raf, IpervoiceElement parent) {
		
		mAptArrayList = new ArrayList<IpervoiceElement>();
		mAddress = address;
		mParent = parent;
		
		mIsValid = parseFromFile(raf);
		if (mIsValid)
			mIsValid = parseDoorPhones(raf);
	}
	
	public AptSubDescriptor() {
		mIsValid = true;
		mAptArrayList = new ArrayList<IpervoiceElement>();
		mAddress = Address.INVALID_ADDRESS;
		mParent = null;
	}
	
	private boolean	parseFromFile(ConfigurationFile raf) {
		
		boolean	ret = true;
		
		try{
			raf.seekAbsolute(mAddress);
			// Any other type byte reads nothing yet still reports success, with zero apartments.
			if (BYTE0 == raf.readUnsignedByte()){
				mAptNum = raf.readUnsignedShort();
				mLength = raf.readUnsignedShort();
	
				for (int i = 0; i < mAptNum; i++)
					mAptArrayList.add(new Apartment(raf, mParent));
			}
		}
		catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}

		return ret;
	}
	
	private boolean parseDoorPhones(ConfigurationFile raf) {
		
		boolean	ret = true;
		int counter=0;
		
		mDoorPhoneSubDescriptor= new DoorPhoneSubDescriptor[mAptNum];
	
		while(counter < mAptNum){
			mDoorPhoneSubDescriptor[counter] = new DoorPhoneSubDescriptor(raf.getAddressPointer(), raf, mParent, (Apartment)mAptArrayList.get(counter));
			// A valid door phone block is attached to the apartment at the same index. The result
			// turns false at the first invalid block, but every remaining block is still read.
			if(true == mDoorPhoneSubDescriptor[counter].mIsValid)
				((Apartment)mAptArrayList.get(counter)).mDoorPhoneSubDescriptor = mDoorPhoneSubDescriptor[counter];
			if(true == ret)
				ret = mDoorPhoneSubDescriptor[counter].mIsValid;
			else
				ret = false;
			counter ++;
		}
		return ret;
	}

	public int	getIconID(){	return 0;	}
	public String	toString(){	return null;	}
}
