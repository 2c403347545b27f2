/*
 * Locates a section in the configuration file. The file-reading constructor records the current
 * file position, checks for header byte 0xF4 and reads the section length as an int. A wrong
 * header or a read error sets the offset to ERROR, and that offset is what isValid tests.
 */
package it.brirator.ipv;

import java.io.IOException;

public class Section
{
	public static final byte SECTION_HEADER = (byte)0xF4;
	
	public static final int SECTION_LENGHT = 16;

	public static final long ERROR = -1;
	
	public int mSectionNum;
	public int mSectionLen;
	public long mAbsoluteOffset;
	
	/**
	 * Its offset -1 equals ERROR, so this section reports itself invalid.
	 */
	public static final Section INVALID_SECTION = new Section(-1, ERROR);

	public Section(int num, long offset)
	{
		mSectionNum     = num;
		mAbsoluteOffset = offset;
	}
	
	public Section(int num, ConfigurationFile raf)
	{
		mSectionNum = num;
		parseFromFile(raf);
	}
	
	protected boolean parseFromFile(ConfigurationFile raf)
	{
		boolean ret = true;
		
		try
		{
			mAbsoluteOffset = raf.getFilePointer();
		
			byte sectionHeader = raf.readByte();
			
			//	A section starts with the section header byte
			if (SECTION_HEADER == sectionHeader)
			{
				mSectionLen = raf.readInt();
			}
			else
			{
				ret = false;
				mAbsoluteOffset = ERROR;
			}
		}
		catch (IOException e)
		{
			mAbsoluteOffset = ERROR;
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	public boolean isValid()
	{
		boolean ret;
		
		if (ERROR != mAbsoluteOffset)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}
		
		return ret;
	}
}
