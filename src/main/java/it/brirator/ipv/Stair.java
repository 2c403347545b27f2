/*
 * Reads one stair record from a configuration file, starting at a given header address. The
 * constructor parses the header first. The header holds the description address and, for each of
 * the four child lists (decoders, villas, lifts and gateways), a count and a start address. Only
 * when the header parses does the constructor go on to the description and then each list in turn.
 * Each list keeps only the entries whose own parse set mIsValid. Read failures are caught, printed
 * and turned into a false return.
 */
package it.brirator.ipv;

import java.io.IOException;
import java.util.ArrayList;

public class Stair implements IpervoiceElement {
    
    /*
     * ElementAddresses
     */
    public Address     mHeaderAddress;
    public Address     mDescAddress;
    
    /*
     * Members
     */
    public Block       mParent;
    public int         mStairId;
    public String      mStairName;
    /**
     * Filled with two bytes by the description parse and later handed to every Gateway, so the
     * description has to be read before the gateways.
     */
    public byte[]      mStairCode = new byte[2];
    /**
     * Each count is an unsigned short from the header, so it ranges from 0 to 65535. A count of
     * zero, or a failed header that leaves it at 0, makes the matching loop read nothing.
     */
    public int         mDecoderNum;
    public Address     mDecoderAddress;
    public ArrayList<IpervoiceElement> mDecoderList;
    public int         mVillaNum;
    public Address     mVillaAddress;
    public ArrayList<IpervoiceElement> mVillaList;
    public int         mLiftNum;
    public Address     mLiftAddress;
    public ArrayList<IpervoiceElement> mLiftList;
    public int         mGatewayNum;
    public Address     mGatewayAddress;
    public ArrayList<IpervoiceElement> mGatewayList;

    /*
     * Markers
     */
    public static final int BYTE0 = 0xF2;
    public static final int BYTE00 = 0xF3;
    public static final int BYTE1 = 0x03;
    public static final int STAIR_HEADER_LENGTH = 32;

    // Other members
    public int         mDescLen;

    public Stair (Address address, ConfigurationFile raf, Block parent) {
        mHeaderAddress = address;
        mDescAddress = null;
        mParent = parent;
        mDecoderNum = 0;
        mVillaNum = 0;
        mLiftNum = 0;
        mGatewayNum = 0;

        boolean ret; 
        
        // The lists are created before any parsing, so they are empty rather than null when the
        // header fails.
        mDecoderList = new ArrayList<>();
        mVillaList = new ArrayList<>();
        mGatewayList = new ArrayList<>();
        mLiftList = new ArrayList<>();

        // only the header result decides whether the rest is parsed
        ret = parseHeaderFromFile(raf);
        if (ret) {
            parseDescriptionFromFile(raf);
        }
        
        if (ret) {
                parseDecodersFromFile(raf);
        }
        
        if (ret) {
                parseVillasFromFile(raf);
        }
        
        if (ret) {
                parseLiftsFromFile(raf);
        }
        
        if (ret) {
                parseGatewaysFromFile(raf);
        }
    }
    
    /**
     * Header parser
     */
    @SuppressWarnings("empty-statement")
    protected boolean parseHeaderFromFile (ConfigurationFile raf) {
        boolean ret = true;
        int byte0, byte1;                
        try {
            raf.seekAbsolute(mHeaderAddress);
            byte0 = raf.readUnsignedByte();
            byte1 = raf.readUnsignedByte();
                        
            // A marker mismatch is thrown as an IOException so that it takes the same catch path
            // and returns false.
            if (BYTE0 == byte0 && BYTE1 == byte1) {
                // parse stair information                
                // description offset
                mDescAddress = new Address(raf);
                // One byte sits between the description address and the first list count.
                raf.skipBytes(1);                
                // decoder list
                mDecoderNum = raf.readUnsignedShort();
                mDecoderAddress = new Address(raf);
                // villa list
                mVillaNum = raf.readUnsignedShort();
                mVillaAddress = new Address(raf);
                // lift list
                mLiftNum = raf.readUnsignedShort();
                mLiftAddress = new Address(raf);
                // gateway list
                mGatewayNum = raf.readUnsignedShort();
                mGatewayAddress = new Address(raf);               
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }   
        
        return ret;
    }
    
    /**
     * Description parser
     */
    protected boolean parseDescriptionFromFile (ConfigurationFile raf) {
        boolean ret = true;
        int byte0;
        try {
            // Runs only after a successful header, so mDescAddress is set here.
            raf.seekAbsolute(mDescAddress);
            byte0 = raf.readUnsignedByte();
            if (BYTE00 == byte0) {                
                mDescLen = raf.readUnsignedShort();
                // skip useless byte
                raf.skipBytes(1);
                // read stair information
                mStairId = raf.readUnsignedShort();
                mStairName = raf.readString();
                // Reads as many bytes as mStairCode holds, which is two.
                raf.read(mStairCode);
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * DecoderList parser. Stores valid decoders in mDecoderList
     */
    protected boolean parseDecodersFromFile (ConfigurationFile raf) {
        boolean ret = true;
        Decoder decoder;
        // The cursor starts at the list address and moves by each decoder's total mount length.
        // For example, decoders 40 and 25 bytes long starting at A are read at A, then A+40, then
        // A+65.
        Address offset = mDecoderAddress;
        for (int i=0; i<mDecoderNum; i++) {
            decoder = new Decoder(offset, raf, this);
            // An invalid entry is stepped over too, so the next one is read where it starts.
            offset = raf.addOffset(offset, decoder.mTotalMountLength);
            if (true == decoder.mIsValid) {
                mDecoderList.add(decoder);
            } 
               
        }
        return ret;
    }
    
    /**
     * Villa list parser
     */
    protected boolean parseVillasFromFile (ConfigurationFile raf) {
        boolean ret = true;
        Villa villa;
        Address offset = mVillaAddress;
        for (int i=0; i<mVillaNum; i++) {
            villa = new Villa(offset, raf, this);
            // An invalid entry is stepped over too, so the next one is read where it starts.
            offset = raf.addOffset(offset, villa.mTotalMountLength);
            if (true == villa.mIsValid) {
                mVillaList.add(villa);
            } 
               
        }
        return ret;
    }
    
    /**
     * Lift list parser
     */
    protected boolean parseLiftsFromFile (ConfigurationFile raf) {
        boolean ret = true;
        Lift lift;
        Address offset = mLiftAddress;
        for (int i=0; i<mLiftNum; i++) {
            lift = new Lift(offset, raf, this);
            if (true == lift.mIsValid) {
                // Lifts are stepped by their mLength rather than a total mount length.
                offset = Address.addOffset(offset, lift.mLength);
                mLiftList.add(lift);
            } 
               
        }
        return ret;
    }
    
    /**
     * Gateway list parser
     */
    protected boolean parseGatewaysFromFile (ConfigurationFile raf) {
        boolean ret = true;
        Gateway gateway;
        Address offset = mGatewayAddress;
        for (int i=0; i<mGatewayNum; i++) {
            // A gateway receives the parent block's code and this stair's code instead of a
            // reference to the stair.
            gateway = new Gateway(offset, raf, mParent.mBlockCode, mStairCode);
            if (true == gateway.mIsValid) {
                offset = Address.addOffset(offset, gateway.mLength);
                mGatewayList.add(gateway);
            } 
               
        }
        return ret;
    }
    
    @Override
    public String toString() {
        // Returns null when the description was never parsed, since the field then keeps its
        // default.
        return mStairName;
    }
    
    @Override
    public int getIconID() {
        return R.drawable.stairs;
    }
}
