/*
 * Writes crafted bytes to a temporary file, opens it as a ConfigurationFile and checks what the
 * parse keeps. SiteFile.write records the offsets of named parts in its at map, so a case can
 * break one marker or cut the file at a known point. firstStair builds the Site from section 0 and
 * returns stair 0 of block 0, where most of the checks look.
 */
package it.brirator.ipv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How the configuration file's sections, addresses and elements are read. */
@RunWith(RobolectricTestRunner.class)
public class FileTest {

	private static ConfigurationFile open(byte[] data) throws Exception {
		File file = File.createTempFile("site", ".ipv");
		AppBase.write(file, data);
		return new ConfigurationFile(file, "r");
	}

	private static Stair firstStair(ConfigurationFile raf) {
		Site site = new Site(raf.getSection(0), 16, raf);
		return (Stair) ((Block) site.mBlockArray.get(0)).mStairtList.get(0);
	}

	@Test
	public void wrongMarkersStopTheParse() throws Exception {
		byte[] data = SiteFile.sample();
		// A wrong first byte leaves the whole file invalid.
		data[0] = 0x00;
		assertFalse(open(data).mIsValid);

		SiteFile file = new SiteFile();
		data = file.write(true);
		// A broken stair marker leaves the stair unnamed, with no decoders or lifts.
		data[file.at.get("stair Block A")] = (byte) 0xF3;
		Stair stair = firstStair(open(data));
		assertNull(stair.mStairName);
		assertTrue(stair.mDecoderList.isEmpty() && stair.mLiftList.isEmpty());

		file = new SiteFile();
		data = file.write(true);
		// Breaking the lift and gateway markers drops only those elements; the decoder is still
		// read.
		data[file.at.get("lift") + 3] = 0x44;
		data[file.at.get("gateway") + 3] = 0x34;
		stair = firstStair(open(data));
		assertEquals("Stair 1", stair.mStairName);
		assertTrue(stair.mLiftList.isEmpty() && stair.mGatewayList.isEmpty());
		assertEquals(1, stair.mDecoderList.size());
	}

	@Test
	public void intercomPastTheApartmentsBelongsToNone() throws Exception {
		SiteFile file = new SiteFile();
		// A third intercom past the two apartments is parsed but gets no apartment.
		file.spareIntercom = true;
		Decoder decoder = (Decoder) firstStair(open(file.write(true))).mDecoderList.get(0);
		assertEquals(3, decoder.mIntercomSubDescriptorArrayList.size());
		assertNull(decoder.mIntercomSubDescriptorArrayList.get(2).mApartment);
		assertEquals(2, decoder.mAptSubDescriptor.mAptArrayList.size());
	}

	@Test
	public void cutShortFileDropsTheElementsItCuts() throws Exception {
		SiteFile file = new SiteFile();
		byte[] data = file.write(true);
		// Cuts the file 40 bytes into the decoder: the file stays valid, but the decoder is
		// dropped and the villa list is empty too.
		ConfigurationFile raf = open(Arrays.copyOf(data, file.at.get("decoder") + 40));
		assertTrue(raf.mIsValid);
		Stair stair = firstStair(raf);
		assertEquals("Stair 1", stair.mStairName);
		assertTrue(stair.mDecoderList.isEmpty());
		assertTrue(stair.mVillaList.isEmpty());
	}

	@Test
	public void addressesCrossIntoTheNextSection() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(150);
		// Two sections, each a 0xF4 byte and an int, at absolute 0 and 100; the parse puts section
		// 1 at 100.
		b.put((byte) 0xF4).putInt(100);
		b.position(100);
		b.put((byte) 0xF4).putInt(50);
		b.position(126);
		// Two shorts at absolute 126, 1 and 30, which the address read below takes as section 1,
		// offset 30.
		b.putShort((short) 1).putShort((short) 30);
		ConfigurationFile raf = open(b.array());
		assertTrue(raf.mIsValid);
		assertEquals(100, raf.getSection(1).mAbsoluteOffset);

		// Offset 90 plus 20 runs past section 0 and is expected at section 1 offset 26, absolute
		// 126, while 20 plus 20 stays in section 0 at 40.
		Address moved = raf.addOffset(new Address(raf.getSection(0), 90), 20);
		assertEquals(1, moved.getSection().mSectionNum);
		assertEquals(26, moved.getOffset());
		assertEquals(126, moved.getAbsoluteAddress());
		assertTrue(moved.compare(new Address(raf.getSection(0), 99), ">"));
		assertEquals(40, raf.addOffset(new Address(raf.getSection(0), 20), 20).getOffset());

		raf.seekAbsolute(moved);
		// The address read from 126 is section 1 offset 30, absolute 130, and the file's address
		// pointer reports the same.
		Address read = new Address(raf);
		assertEquals(130, read.getAbsoluteAddress());
		assertEquals(1, raf.getAddressPointer().getSection().mSectionNum);
		assertEquals(30, raf.getAddressPointer().getOffset());
	}
}
