/*
 * Holds one apartment entry: a four-byte code whose first two bytes are the floor code and last
 * two the apartment code, seven call buttons with four code bytes and a call type each, the
 * decoder port, master and alarm flags, and door phone ids. An entry is filled either from the
 * configuration file in a fixed field order or from a downloaded load-record payload. mFromDevice
 * lets a file entry be checked against the device copy through isMatchingWithDevice.
 */
package it.brirator.ipv;

import android.util.Log;

import it.brirator.ipv.conversions.Conversions;
import it.brirator.ipv.messages.MessageLoadRecord;

import java.io.IOException;

public class Apartment	implements IpervoiceElement {
	

	public String				mAptName;
	public byte[]				mCode = new byte[4];
	public byte[]				mCallType = new byte[7];
	/**
	 * Index i holds the first code byte of button i+1, and mButtonCode2 to 4 hold its second to
	 * fourth bytes; bytes 1–2 are read as the button's floor code and bytes 3–4 as its apartment
	 * code.
	 */
	public byte[]				mButtonCode1 = new byte[7];
	public byte[]				mButtonCode2 = new byte[7];
	public byte[]				mButtonCode3 = new byte[7];
	public byte[]				mButtonCode4 = new byte[7];
	public boolean				mIsMaster = false;
	public boolean				mIsAlarm = false;
	public int					mPort;
	public int					mDoorPhoneId[] = new int[4];	//DoorPhone
	public	int					mLength;
	public 	boolean				mIsValid;
	/**
	 * Copy of this apartment as loaded from the device; while it is null, isMatchingWithDevice
	 * returns false.
	 */
	public	Apartment			mFromDevice = null;
	public	Decoder				mParent;
	
	public static final int	ALL_SWB = 0;
	public static final int	COMP_SWB = 1;
	public static final int	SWI = 2;
	public static final int	APT = 3;
	public static final int	INT = 4;
	public static final int	VOIPHONE = 5;
	
	public DoorPhoneSubDescriptor	mDoorPhoneSubDescriptor = null;
	public IntercomSubDescriptor	mIntercomSubDescriptor = null;
	public static final byte NONE = -1;
	
	public Apartment() {
		mParent = null;
		mIsValid = true;
		mDoorPhoneSubDescriptor = null;
		mIntercomSubDescriptor = null;
	}
	
	public Apartment(IpervoiceElement decoder) {
		
		mParent = (Decoder) decoder;
		mIsValid = true;
	}
	
	public Apartment(ConfigurationFile raf, IpervoiceElement parent) {
		
		mParent = (Decoder) parent;
		mIsValid = parseApartment(raf);
	}
	
	/**
	 * Any exception while reading the payload, such as an index past its end, leaves the apartment
	 * invalid; mParent is set only on success.
	 */
	public Apartment(MessageLoadRecord mlr, boolean piMaster, boolean alarmIntf,
					 IpervoiceElement parent, int portNo) {
		
		byte[]	payload = mlr.getBody();
		
		try {
			mCode = Conversions.subByte(payload, 2, 4);
			// A code made only of zero bytes or only of spaces (32) marks an empty slot, so no
			// buttons are read.
			if (Conversions.containsOnly(mCode, (byte) 0) ||
				Conversions.containsOnly(mCode, (byte) 32)) {
				mIsValid = false;
			}
			else {
				// The payload interleaves the buttons: button i's four code bytes sit at 6+4i to
				// 9+4i, so i = 2 reads bytes 14 to 17.
				for (int i = 0; i < 7; i++) {
					mButtonCode1[i] = (byte) (payload[(i * 4) + 6] & 0xFF);
					mButtonCode2[i] = (byte) (payload[(i * 4) + 6 + 1] & 0xFF);
					mButtonCode3[i] = (byte) (payload[(i * 4) + 6 + 2] & 0xFF);
					mButtonCode4[i] = (byte) (payload[(i * 4) + 6 + 3] & 0xFF);
					
					// Space bytes become 0, so a blank position and a zero byte look the same to
					// the call-type checks below.
					if (32 == mButtonCode1[i])	mButtonCode1[i] = 0;
					if (32 == mButtonCode2[i])	mButtonCode2[i] = 0;
					if (32 == mButtonCode3[i])	mButtonCode3[i] = 0;
					if (32 == mButtonCode4[i])	mButtonCode4[i] = 0;
					
					mCallType[i] = NONE;
					// Bytes are signed, so & 0xFF is needed to see 128. A first byte other than
					// 128 with any nonzero code byte gives APT, while all-zero bytes leave NONE.
					if (128 != (mButtonCode1[i] & 0xFF)) {
						if (0 != mButtonCode1[i] || 0 != mButtonCode2[i] ||
							0 != mButtonCode3[i] || 0 != mButtonCode4[i]) {
							mCallType[i] = APT;
						}
					}
					// A first byte of 128 makes the button COMP_SWB and clears all four of its
					// code bytes.
					if (128 == (mButtonCode1[i] & 0xFF)) {
						mButtonCode1[i] = 0;
						mButtonCode2[i] = 0;
						mButtonCode3[i] = 0;
						mButtonCode4[i] = 0;
						mCallType[i] = COMP_SWB;
					}
				}
				
				mIsAlarm = alarmIntf;
				mIsMaster = piMaster;
				mPort = portNo;
				mParent = (Decoder) parent;
				mIsValid = true;
			}
		}
		catch (Exception e) {
			mIsValid = false;
			Log.v("Apartment", "Error Creating Apartment from downloaded data");
			e.printStackTrace();
		}
	}
	
	public boolean isMatchingWithDevice() {
		
		boolean	match = false;
		int		button = 0;
		
		if (null != mFromDevice) {
			// Matching needs the same apartment code (the floor half is not compared), the same
			// alarm and master flags and the same port, then each of the seven buttons; the loop
			// stops at the first mismatching button.
			match = hasSameCodeAs(mFromDevice) && mIsAlarm == mFromDevice.mIsAlarm;
			match &= mIsMaster == mFromDevice.mIsMaster;
			match &= mPort == mFromDevice.mPort;
			
			while (match && 7 > button) {
				match = isButtonMatching(button);
				button++;
			}
		}
		
		return match;
	}
	
	/**
	 * Only buttons whose call type is APT on both sides have their four code bytes compared; any
	 * other pair of call types counts as matching.
	 */
	protected boolean isButtonMatching(int button) {
		
		boolean	match = true;
		
		// look only at APT calls
		if (APT == mCallType[button] && mCallType[button] == mFromDevice.mCallType[button]) {
			match = mButtonCode1[button] == mFromDevice.mButtonCode1[button];
			match = match && mButtonCode2[button] == mFromDevice.mButtonCode2[button];
			match = match && mButtonCode3[button] == mFromDevice.mButtonCode3[button];
			match = match && mButtonCode4[button] == mFromDevice.mButtonCode4[button];
		}
		
		return match;
	}
	
	/**
	 * The file holds a length-prefixed name, 4 code bytes and 7 call types. Then come the first
	 * code bytes of all seven buttons, then the second, third and fourth bytes, unlike the
	 * interleaved payload. Then come the port, a flag byte and four door phone ids. A short read
	 * throws, and any IOException makes this return false.
	 */
	private boolean parseApartment(ConfigurationFile raf) {

		boolean	ret = true;
		int		num;
		
		try {
			mAptName = raf.readString();
			if (raf.read(mCode) != mCode.length) {
				throw (new IOException("Cannot read mCode for Apartment"));
			}
			if (raf.read(mCallType) != mCallType.length) {
				throw (new IOException("Cannot read mCallType for Apartment"));
			}
			if (raf.read(mButtonCode1) != mButtonCode1.length) {
				throw (new IOException("Cannot read mButtonCode1 for Apartment"));
			}
			if (raf.read(mButtonCode2) != mButtonCode2.length) {
				throw (new IOException("Cannot read mButtonCode2 for Apartment"));
			}
			if (raf.read(mButtonCode3) != mButtonCode3.length) {
				throw (new IOException("Cannot read mButtonCode3 for Apartment"));
			}
			if (raf.read(mButtonCode4) != mButtonCode4.length) {
				throw (new IOException("Cannot read mButtonCode4 for Apartment"));
			}
			mPort = raf.readUnsignedByte();
			num = raf.readUnsignedByte();
			mIsMaster = (num & 0x02) > 0;
			// Bit 1 (0x02) of the flag byte is master and bit 0 (0x01) is alarm, so 0x03 sets
			// both.
			mIsAlarm = (num & 0x01) > 0;
			
			for (num = 0; num < 4; num++) {		// assume 4 mark available for doorphone
				mDoorPhoneId[num] = raf.readUnsignedByte();
			}
		}
		catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}
		
		return ret;
	}
		
	public String getFloorCode() {

		String	floor = null;
		
		if (null != mCode) {
			floor = new String(mCode, 0, 2);
		}
		return floor;
	}
	
	public String getAptCode() {
		
		String	apt = null;
		
		if (null != mCode) {
			apt = new String(mCode, 2, 2);
		}
		return apt;
	}
	
	public String getButtonFloorCode(int button) {
		
		String	result = null;
		byte[]	code = new byte[2];
		int		i;
		
		// Buttons are numbered 1 to 7 here but stored at indexes 0 to 6; any other number, or an
		// invalid apartment, gives null.
		i = button - 1;

		if (mIsValid && i >= 0 && i < 7) {
			code[0] = mButtonCode1[i];
			code[1] = mButtonCode2[i];
			
			result = new String(code);
		}
		return result;
	}
	
	public String getButtonAptCode(int button) {
		
		String	result = null;
		byte[]	code = new byte[2];
		int		i;
		
		i = button - 1;

		if (mIsValid && i >= 0 && i < 7) {
			code[0] = mButtonCode3[i];
			code[1] = mButtonCode4[i];
			
			result = new String(code);
		}
		return result;
	}
	
	public int getIconID() {
		return R.drawable.apartment;
	}

	public String toString() {
		return mAptName;
	}

	public boolean hasSameCodeAs(Apartment apt) {
		
		boolean	ret;
		
		ret = false;
		if (null != apt) {
			ret = getAptCode().equalsIgnoreCase(apt.getAptCode());
		}
		return ret;
	}
	
	public boolean hasSameFloorCodeAs(Apartment apt) {
		
		boolean	ret;
		
		ret = false;
		if (null != apt)
			ret = getFloorCode().equals(apt.getFloorCode());
		return ret;
	}
	
	public boolean hasSameButtonAptCodeAs(Apartment apt, int button) {
		
		boolean	ret;
		
		ret = false;
		if (null != apt)
			ret = getButtonAptCode(button).equals(apt.getButtonAptCode(button));
		return ret;
	}
	
	public boolean hasSameButtonFloorCodeAs(Apartment apt, int button) {
		
		boolean	ret;
		
		ret = false;
		if (null != apt)
			ret = getButtonFloorCode(button).equals(apt.getButtonFloorCode(button));
		return ret;
	}

}
