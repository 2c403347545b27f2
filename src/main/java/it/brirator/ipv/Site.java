/*
 * Reads a site from three linked places in the file. The header must start with tag 0xF2 and
 * version 0x01. It gives the description address, the block count and the first block address. The
 * description holds the id, seven strings and two timers, and then the blocks are read. Each stage
 * runs only if the previous one succeeded.
 */
package it.brirator.ipv;

import java.io.IOException;
import java.util.ArrayList;

public class Site implements IpervoiceElement
{
	public static final byte BYTE0   = (byte)0xF2;
	public static final byte BYTE00  = (byte)0xF3;
	public static final byte BYTE1   = (byte)0x01;
	
	public String   mSiteName;
	public String   mSiteCode;	
	public int      mSiteId;
	public String   mStreetName;
	public String   mStreetNum;
	public String   mPostCode;
	public String   mCityCode;
	public String   mStateCode;
	
	public int      mTimerT1;
	public int      mTimerT2;
	
	public int      mBlockNum;
		
	public Address  mHeaderAddress;
	public Address  mDescAddress;
	public Address  mBlockAddress;
	
	public ArrayList<IpervoiceElement> mBlockArray;
	
	public Site(Section section, int offset, ConfigurationFile raf)
	{
		mHeaderAddress     = new Address(section, offset);
		
		mBlockArray = new ArrayList<IpervoiceElement>();
		
		parseFromFile(raf);
	}

	public Site(Address address, ConfigurationFile raf)
	{
		mHeaderAddress = address;
		mBlockArray = new ArrayList<IpervoiceElement>();
		parseFromFile(raf);
	}
	
	/**
	 * The outcome is neither returned nor stored. A caller can only spot a failure from fields
	 * left unset, such as a null mSiteName.
	 */
	protected void parseFromFile(ConfigurationFile raf)
	{
		boolean ret;

		ret = parseHeaderFromFile(raf);
		
		if (true == ret)
		{
			ret = parseDescriptionFromFile(raf);
		}
		
		if (true == ret)
		{
			parseBlocksFromFile(raf);
		}
	}
	
	protected boolean parseHeaderFromFile(ConfigurationFile raf) 
	{
		boolean ret = true;
		byte tag, version;
		try 
		{	
			raf.seekAbsolute(mHeaderAddress);
			
			tag     = raf.readByte();
			version = raf.readByte();
			
			// A wrong tag or a wrong version aborts through IOException, so neither the
			// description nor the blocks get read.
			if (BYTE0 != tag || BYTE1 != version)
			{
				throw new IOException();
			}
			
			mDescAddress  = new Address(raf);
			raf.skipBytes(1);
			mBlockNum     = raf.readUnsignedShort();
			mBlockAddress = new Address(raf);
		} 
		catch (IOException e) 
		{
			ret = false;
			e.printStackTrace();
		}		
		
		return ret;
	}

	protected boolean parseDescriptionFromFile(ConfigurationFile raf) 
	{
		boolean ret = true;

        try 
		{
			raf.seekAbsolute(mDescAddress);
			
			byte tag = raf.readByte();
			
			if (BYTE00 != tag)
			{
				throw new IOException();
			}

			// The length is read and discarded, then one byte is skipped, to reach the site id.
			raf.readUnsignedShort();
			raf.skipBytes(1);

			mSiteId     = raf.readUnsignedShort();
			mSiteName   = raf.readString();
			mSiteCode   = raf.readString();
			mStreetName = raf.readString();
			mStreetNum  = raf.readString();
			mPostCode   = raf.readString();
			mCityCode   = raf.readString();
			mStateCode  = raf.readString();
			
			mTimerT1    = raf.readUnsignedShort();
			mTimerT2    = raf.readUnsignedShort();

		} catch (IOException e) 
		{
			ret = false;
			e.printStackTrace();
		}		

		return ret;
	}

	protected boolean parseBlocksFromFile(ConfigurationFile raf) 
	{
		boolean ret = true;
		
		Address address = mBlockAddress;

		// A block count of 0 leaves mBlockArray empty.
		for (int counter = 0; counter < mBlockNum; counter++) 
		{
			Block block = new Block(address, raf, this);
			// Successive block addresses step by 16 through Address.addOffset. For example, three
			// blocks are read at mBlockAddress plus 0, 16 and 32.
			address = Address.addOffset(address, 16);			
			mBlockArray.add(block);
		}

		return ret;
	}
	
	public String toString()
	{
		return mSiteName;		
	}
	
	public int getIconID()
	{
		return R.drawable.site;
	}
}
