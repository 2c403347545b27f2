/*
 * Locates a byte in the configuration file as a section plus an offset inside it. The absolute
 * file position is the section's absolute start plus that offset. Addresses are built directly,
 * read from the file as two unsigned shorts, or derived from another address by adding an offset.
 * compare orders addresses by absolute position only, so addresses in different sections can be
 * compared.
 */
package it.brirator.ipv;

import java.io.IOException;

public class Address {

	protected	int		mOffset;
	protected	Section	mSection;
	
	/**
	 * The long constructor masks -1 to 16 bits, so this sentinel holds offset 65535 in the invalid
	 * section.
	 */
	public static final	Address	INVALID_ADDRESS = new Address(Section.INVALID_SECTION, -1L);
	
	
	public Address(Address address, int offset) {
		mSection = address.getSection();
		mOffset = address.getOffset() + offset;
	}
	
	public Address(Section sect, int offset) {
		mSection = sect;
		mOffset = offset;
	}
	
	/**
	 * Only the low 16 bits are kept: an offset of 0x12345 becomes 0x2345.
	 */
	public Address(Section sect, long offset) {
		mSection = sect;
		mOffset = (int) (0xFFFFL & offset);
	}
	
	/**
	 * Reads the section number first, then the offset, each as an unsigned short; the number is
	 * resolved through the file's section list.
	 */
	public Address(ConfigurationFile raf) throws IOException {
		int	sectNum = raf.readUnsignedShort();
		mSection = raf.getSection(sectNum);
		mOffset = raf.readUnsignedShort();
	}
	
	public long getAbsoluteAddress() {
		return mSection.mAbsoluteOffset + mOffset;
	}
	
	public int getOffset() {
		return mOffset;
	}
	
	public Section getSection() {
		return mSection;
	}
	
	public static Address addOffset(Address address, int offset) {
		
		Address	newAddress;
		
		newAddress = new Address(address.getSection(), address.mOffset + offset);
		return newAddress;
	}
	
	/**
	 * Each operator string is tested in turn. A null address, a null or empty operator, or any
	 * operator other than <, <=, >, >=, == and != gives false.
	 */
	public boolean compare(Address address, String operator) {
		
		boolean	ret = false;
		
		if (null == address || null == operator || 0 == operator.length())
			return false;
		
		if (operator.equalsIgnoreCase("<")) {
			if (getAbsoluteAddress() < address.getAbsoluteAddress())
				ret = true;
			else
				ret = false;
		}
		if (operator.equalsIgnoreCase("<=")) {
			if (getAbsoluteAddress() <= address.getAbsoluteAddress())
				ret = true;
			else
				ret = false;
		}
		if (operator.equalsIgnoreCase(">")) {
			if (getAbsoluteAddress() > address.getAbsoluteAddress())
				ret = true;
			else
				ret = false;
		}
		if (operator.equalsIgnoreCase(">=")) {
			if (getAbsoluteAddress() >= address.getAbsoluteAddress())
				ret = true;
			else
				ret = false;
		}
		if (operator.equalsIgnoreCase("==")) {
			if (getAbsoluteAddress() == address.getAbsoluteAddress())
				ret = true;
			else
				ret = false;
		}
		if (operator.equalsIgnoreCase("!=")) {
			if (getAbsoluteAddress() != address.getAbsoluteAddress())
				ret = true;
			else
				ret = false;
		}
		
		return ret;
	}
	
}
