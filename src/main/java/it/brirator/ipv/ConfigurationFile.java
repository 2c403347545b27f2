/*
 * Opens the configuration file and, on construction, splits it into consecutive sections. Each
 * section starts where the previous one ends, at its start plus its length. Parsers then seek to
 * section-relative Address values and read strings. getSectionPointer and getAddressPointer turn
 * the file pointer back into an Address. mIsValid turns false when a section is invalid or a read
 * fails, and an empty file gives no sections yet stays valid.
 */
package it.brirator.ipv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

public class ConfigurationFile	extends RandomAccessFile {

	ArrayList<Section> mSectionList;
	public boolean mIsValid;

	public ConfigurationFile (File file, String mode) throws FileNotFoundException{

		super (file, mode);
		mSectionList = null;
		mIsValid = true;

		mIsValid = buildSectionList();
	}

	public ConfigurationFile (String fileName, String mode) throws FileNotFoundException{

		super(fileName, mode);
		mSectionList = null;
		mIsValid = true;

		mIsValid = buildSectionList();
	}

	protected boolean buildSectionList(){

		Section	section;
		long	fileLength;
		int		sectNum;
		boolean	ret;

		ret = true;
		sectNum = 0;
		mSectionList = new ArrayList<Section>();

		try	{
			fileLength = length();
			while (true == ret && getFilePointer() < fileLength) {
				// Build new section object base on current file location
				section = new Section(sectNum, this);
				if (section.isValid()) {
					// add new section to section list
					mSectionList.add(section);
					// move file cursor to next section
					moveToNextSection(section);
					sectNum++;
				}else{
					ret = false;
				}
			}
		}
		catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	protected void moveToNextSection(Section sect) throws IOException {
		seekAbsolute(sect.mAbsoluteOffset + sect.mSectionLen);
	}

	public Section getSection(int index) {

		Section	sect = null;

		// An index past the end of the list gives null.
		if (null != mSectionList && mSectionList.size() > index) 
			sect = mSectionList.get(index);
		return sect;
	}

	public void seekAbsolute(long absoluteAddress) throws IOException {

		getFilePointer();
		seek(absoluteAddress);
	}


	public void seekAbsolute(Address address) throws IOException {
		if (null == address) throw new IOException();
		seekAbsolute(address.getAbsoluteAddress());
	}

	public Section	getSectionPointer() {

		Section					sect = null;
		long					currPosition;
		Iterator<Section>		itr;

		try	{
			currPosition = getFilePointer();
			itr = mSectionList.iterator();
			// Picks the first section whose end lies beyond the position: with sections at 0
			// (length 100) and 100 (length 150), position 120 falls in the second. Past every end
			// the last section is kept, and an empty list gives null.
			while (itr.hasNext()) {
				sect = itr.next();
				if (sect.mAbsoluteOffset + sect.mSectionLen > currPosition) {
					break;
				}
			}
		}
		catch (IOException e) {
			sect = null;
		}
		return sect;
	}

	public Address	getAddressPointer() {

		Address	address = null;
		Section	sect;
		long	filepointer;

		try {
			sect = getSectionPointer();
			filepointer = getFilePointer();
			// A file pointer of 120 in a section starting at 100 gives offset 20, kept to 16 bits
			// by the long constructor.
			address = new Address(sect, filepointer - sect.mAbsoluteOffset);
		}
		catch (IOException e) {
			address = null;
		}
		return address;
	}

	public Address addOffset(Address address, int offset) {

		Address	newAddr;
		int		length;
		int		secNum;

		length = address.mOffset + offset;
		secNum = address.mSection.mSectionNum;

		// past the end of the section: continue after the 16 byte header of the next one
		if (length >= address.mSection.mSectionLen) {
			// With section length 200, offset 190 plus 20 gives 210, which becomes 210 - 200 + 16
			// = 26 in the next section.
			length = length - address.mSection.mSectionLen + 16;
			secNum++;
		}

		newAddr = new Address(getSection(secNum), length);
		return newAddr;
	}

	public String readString() throws IOException{

		String	result;
		int		len;

		result = null;

		// A string is a two-byte unsigned length followed by that many bytes in the default
		// charset; length 0 gives an empty string.
		len = readUnsignedShort();
		if (len > 0) {
			byte[] buffer = new byte[len];
			read(buffer);
	
			result = new String(buffer);
		}else{
			result = new String();
		}
		return result;
	}
}
