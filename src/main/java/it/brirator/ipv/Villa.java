/*
 * Reads a villa record as a Decoder subtype. The record begins with marker 0xF3, then the total
 * mount length, then marker 0x24, id, body length, name and a three-byte code. After this body,
 * the constructor scans any remaining bytes up to the total mount length for sub-descriptors,
 * telling them apart by their first byte. Intercom sub-descriptors are collected in a list, while
 * an apartment sub-descriptor replaces any earlier one.
 */
package it.brirator.ipv;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class Villa extends Decoder implements IpervoiceElement {
    
    /*
     * Header markers
     */
    public static final int BYTE0 = 0xF3;
    public static final int BYTE_0X24 = 0x24;

    public Villa (){
        
    }
    
    public Villa (Address address, ConfigurationFile raf, Stair parent) {
        mIntercomSubDescriptorArrayList = new ArrayList<>();
        
        mAddress = address;
        mParent = parent;
        mTotalMountLength = 0;
        mLength = 0;
        mId = -1;
        // Three bytes, filled by raf.read in the parse.
        mCode = new byte[3];
        mName = new String();

        mIsValid = parseFromFile(raf);
        /*
         * Now that the whole Villa has been parsed,
         * let's proceed for its sub-descriptors
         */
        
        /* 
         * End of this villa's data: sub-descriptors
         * are read up to here.
         */ 
        Address endOfVilla = new Address(mAddress, mTotalMountLength);
        try {
            // A scan happens only when the total mount length exceeds the body length. For
            // example, a total of 60 and a length of 40 means sub-descriptors are searched until
            // the pointer reaches mAddress+60.
            if (mTotalMountLength > mLength) {
                // started to trawl
                while (endOfVilla.compare(raf.getAddressPointer(), ">")) {
                    // The position is taken before the marker byte is consumed, so each
                    // sub-descriptor gets its own start address.
                    Address subDescriptorStart = raf.getAddressPointer();
                    switch (raf.readUnsignedByte()) {
                        case IntercomSubDescriptor.BYTE0:
                            IntercomSubDescriptor intsubdesc = new IntercomSubDescriptor(subDescriptorStart, raf, this, null);
                            mIntercomSubDescriptorArrayList.add(intsubdesc);
                            break;
                        case AptSubDescriptor.BYTE0:
                            mAptSubDescriptor = new AptSubDescriptor(subDescriptorStart, raf, this);
                            break;
                        // The marker byte has already been read, so the scan moves forward one
                        // byte.
                        default:
                            // unknown sub-descriptor, keep trawling
                            break;
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Error", "Villa: Error while parsing sub-descriptors");
            // Intercom entries added before the failure stay in the list; only the apartment
            // sub-descriptor is dropped.
            mAptSubDescriptor = null;
        }
    } 
    
    @Override
    protected boolean parseFromFile(ConfigurationFile raf) {
        boolean ret = true;
        int byte0;
        try {
            raf.seekAbsolute(mAddress);
            byte0 = raf.readUnsignedByte();
            if (BYTE0 == byte0) {
                mTotalMountLength = raf.readUnsignedShort();
                byte0 = raf.readUnsignedByte();
                if (BYTE_0X24 == byte0) {
                    mId = raf.readUnsignedShort();
                    mLength = raf.readUnsignedShort();
                    mName = raf.readString();
                    raf.read(mCode);
                } else {
                    throw new IOException();
                }
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }   
        return ret;
    }
    
    @Override
    public int getIconID() {
        return R.drawable.villa;
    }

}
