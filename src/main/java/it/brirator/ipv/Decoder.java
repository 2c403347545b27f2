/*
 * Parses a decoder descriptor at a given address: first the header fields listed below, then the
 * sub-descriptors after it, up to the end of the total mount length. Apartment blocks fill
 * mAptSubDescriptor, and intercom blocks are paired with apartments by position. A decoder made
 * with the no-argument constructor starts with an empty apartment list that addApartment fills,
 * and getApartment finds an apartment by decoder port.
 */
package it.brirator.ipv;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

//[0xF3]					Ident				1
//[x]						Total mount length	2
//[0x14]					Descriptor type		1
//[x]						Decoder ID			2
//[x]						Mount Length		2
//[x]						Mount Name			2+
//[x]						Dev Code			3

//[] Begin of APT sub-descriptor

public class Decoder implements IpervoiceElement {

	public int								mTotalMountLength;
	public int								mLength;
	public int								mId;
	public int 								mTimerT1;
	public int 								mTimerT2;
	public byte[] 							mCode;
	public String							mName;
	public Address							mAddress;
	public Stair							mParent;
	public AptSubDescriptor					mAptSubDescriptor;
	public ArrayList<IntercomSubDescriptor>	mIntercomSubDescriptorArrayList;
	public static final int					BYTE0 = 0xF3;
	public static final int					BYTE_0X14 = 0x14;//Constant in decoder descriptor 1 byte
	public boolean							mIsValid;
	public Decoder							mFromDevice = null;
	
	public Decoder() {

		mIsValid = true;
		mAddress = Address.INVALID_ADDRESS;
		mIntercomSubDescriptorArrayList = new ArrayList<IntercomSubDescriptor>();
		mAptSubDescriptor = new AptSubDescriptor();
		mParent = null;
		mTotalMountLength = 0;
		mLength = 0;
		mId = -1;
		mCode = null;
		mName = new String();
	}
	
	public Decoder(Address address, ConfigurationFile raf, Stair parent) {
		
		mIntercomSubDescriptorArrayList = new ArrayList<IntercomSubDescriptor>();
		mAptSubDescriptor = new AptSubDescriptor();
		mAddress = address;
		mParent = parent;
		// The timers come from three levels up the parent chain, so the parent and its ancestors
		// must already be set when this constructor runs.
		mTimerT1 = mParent.mParent.mParent.mTimerT1;
		mTimerT2 = mParent.mParent.mParent.mTimerT2;
		mTotalMountLength = 0;
		mLength = 0;
		mId = -1;
		mCode = new byte [3];
		mName = new String();
		
		mIsValid = parseFromFile(raf);
		IntercomSubDescriptor	intsubdesc;
		Address					endOfDecoder; 
		Address					subDescriptorStart;
		int						sub_desc_type;
		Apartment				apt;
		
		// The end lies mTotalMountLength bytes after the decoder start, in the same section. A
		// decoder at absolute 0x400 with total length 60 ends at 0x43C, and the loop runs while
		// the file pointer is below that.
		endOfDecoder = new Address(mAddress, mTotalMountLength);
		try	{
			// A header-only decoder, or one whose header did not match so the lengths stayed 0,
			// has no sub-descriptors to read.
			if(mTotalMountLength >  mLength){
				while(endOfDecoder.compare(raf.getAddressPointer(), ">")){
					subDescriptorStart = raf.getAddressPointer();
					// The type byte is read before the dispatch, so an unknown type leaves the
					// pointer one byte further on and scanning goes on from there.
					sub_desc_type=raf.readUnsignedByte();
					switch (sub_desc_type) {
						case AptSubDescriptor.BYTE0:
							// The apartment sub-descriptor seeks back to subDescriptorStart itself
							// and reads the type byte again there.
							mAptSubDescriptor = new AptSubDescriptor(subDescriptorStart, raf, this);
							break;
						case IntercomSubDescriptor.BYTE0:
							// The nth intercom sub-descriptor belongs to the nth apartment. Without
							// that apartment, it gets none.
							apt = (mAptSubDescriptor != null && mIntercomSubDescriptorArrayList.size() < mAptSubDescriptor.mAptArrayList.size())
									? (Apartment) mAptSubDescriptor.mAptArrayList.get(mIntercomSubDescriptorArrayList.size()) : null;
							intsubdesc = new IntercomSubDescriptor(subDescriptorStart, raf, this, apt);
							mIntercomSubDescriptorArrayList.add(intsubdesc);
							if (apt != null)
								apt.mIntercomSubDescriptor = intsubdesc;
							break;
						default:
							break;
					}
				}
			}
		}catch (IOException e) {
			Log.e("Error", "Decoder: Error while parsing sub-descriptors");
			mAptSubDescriptor = null;
			mIsValid = false;
		}
	}
	
	protected boolean parseFromFile(ConfigurationFile raf) {

		boolean 				ret = true;
		
		try{
			raf.seekAbsolute(mAddress);
			int type=raf.readUnsignedByte();
			// A wrong identifier or descriptor-type byte leaves the defaults in place, including
			// zero lengths, yet still returns true.
			if( BYTE0 == type){
				mTotalMountLength = raf.readUnsignedShort();
				type = raf.readUnsignedByte(); // read descriptor type byte
				if (BYTE_0X14 == type) { // check descriptor type byte
					mId = raf.readUnsignedShort();
					mLength = raf.readUnsignedShort();
					mName = raf.readString();
					raf.read(mCode);
				}
			}
		}
		catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}

		return ret;
	}
	
	public void addApartment(Apartment apt) {
		
		if (null == this.mAptSubDescriptor) {
			this.mAptSubDescriptor = new AptSubDescriptor();
		}
		mAptSubDescriptor.mAptArrayList.add(apt);
	}
	
	public Apartment getApartment(int decoderPort) {
		
		Apartment apt = null;
		
		// Only ports 0 to 3 are searched; the first apartment on that port is returned, or null if
		// none has it.
		if (decoderPort < 0 || 4 <= decoderPort)
			return apt;
		
		for (int i = 0; i < mAptSubDescriptor.mAptArrayList.size(); i++) {
			apt = (Apartment) mAptSubDescriptor.mAptArrayList.get(i);
			if (apt.mPort == decoderPort)
				return apt;
			else
				apt = null;
		}
		
		return apt;
	}
	
	public boolean hasSameCode(Decoder dcd) {
		
		boolean	ret = false;
		// Compares the three code bytes. A decoder made with the no-argument constructor has no
		// code, so it never matches.
		if (null != dcd.mCode && null != this.mCode) {
			ret = (dcd.mCode[0] == this.mCode[0]) &&
					(dcd.mCode[1] == this.mCode[1]) &&
					(dcd.mCode[2] == this.mCode[2]);
		}
		
		return ret;
	}
		
	public int getTotalMountLength(){
		return mTotalMountLength;
	}
	
	public int getLength(){
		return mLength;
	}
	
	public int	getIconID() {
		return R.drawable.decoder;
	}
	
	public String toString() {
		return mName;
	}
}
