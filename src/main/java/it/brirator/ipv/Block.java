package it.brirator.ipv;

import java.io.IOException;
import java.util.ArrayList;

// [0] stars at Block
// [0xf2] Begin of Header sub-section ... length 16 Bytes
//	0f2			1
//	002			1
//	Desc addr	4
//	R0			1
//	Strs num	2
//	Str Addr	4
//
//	[0xf3] Begin of description sub-section
//	0f3			1
//	Desc len	2
//	R01			1
//	Block Id	2
//	Block Name	6+
//	Block Code	2
//	
//	[] Begin of stair sub-section

public class Block	implements IpervoiceElement {

	public int						mStairNum;
	public int						mDescLen;
	public int						mBlockId;
	public Address					mHeaderAddress;
	public Address					mDescAddress;
	public Address					mStairAddress;
	public String					mBlockName;
	public byte[]					mBlockCode = new byte[2];
	public Site						mParent = null;
	public ArrayList<IpervoiceElement>	mStairtList;
	public static final int			BLOCK_HEADER_LENGTH = 16;
	public static final int			BYTE0 = 0xF2;
	public static final int			BYTE00 = 0xF3;
	public static final int			BYTE1 = 0x02;
	
	/**
	 * Header, description and stairs are parsed in that order, each only if the previous step
	 * succeeded. A failure just leaves the later fields unset.
	 */
	public Block(Address address, ConfigurationFile raf, Site parent) {

		mHeaderAddress = address;
		mStairtList = new ArrayList<IpervoiceElement>();
		mParent = parent;
		boolean	ret;
		
		ret = parseHeaderFromFile(raf);
		if (true == ret)
			ret = parseDescriptionFromFile(raf);
		if (true == ret)
			parseStairsFromFile(raf);
	}
	
	/**
	 * Header: 0xF2, 0x02, description address, reserved byte, stair count, stair address. Each
	 * address is a section number and an offset of two bytes each.
	 */
	protected boolean parseHeaderFromFile(ConfigurationFile raf) {
		
		boolean	ret = true;
		
		try {
			raf.seekAbsolute(mHeaderAddress);

			int	byte0 = raf.readUnsignedByte();
			int byte1 = raf.readUnsignedByte();
			if (BYTE0 != byte0 || BYTE1 != byte1)
				throw new IOException();
			
			mDescAddress = new Address(raf);
			
			raf.skipBytes(1);	// R0 byte

			mStairNum = raf.readUnsignedShort();
			mStairAddress = new Address(raf);
		}
		catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	protected boolean parseDescriptionFromFile(ConfigurationFile raf) {

		boolean	ret = true;
		
		try {
			raf.seekAbsolute(mDescAddress);
			
			int	byte0 = raf.readUnsignedByte();
			if (BYTE00 != byte0)
				throw new IOException();
			
			mDescLen = raf.readUnsignedShort();
			
			raf.skipBytes(1);	// R0 byte

			mBlockId = raf.readUnsignedShort();
			mBlockName = raf.readString();
			raf.read(mBlockCode);
		}
		catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Stairs are 32 bytes apart from mStairAddress, so the third is at offset +64.
	 * Address.addOffset never moves into the next section, so all stairs must lie in one section.
	 */
	protected boolean parseStairsFromFile(ConfigurationFile raf) {

		Stair					stair;
		Address					address;
		boolean					ret = true;
		
		// Compute first stair address
		address = mStairAddress;
		
		// Read all stairs in mStairNum given, each one 32 bytes long
		for (int i = 0; i < mStairNum; i++) {
			stair = new Stair(address, raf, this);
			address = Address.addOffset(address, 32);
			mStairtList.add(stair);
		}
		
		return ret;
	}
	
	public String toString() {
		return mBlockName;
	}
	
	public int getIconID() {
		return R.drawable.block;
	}
	
}
