/*
 * Round-trips device records without the UI. Before each test the sample from SiteFile is read
 * through ConfigurationFile into a Site. Each test builds records with a parser's
 * prepareDataPackets, rebuilds each one from its encoded bytes, and parses them in a fresh parser
 * with parseDataPackets. Decoder, lift and villa records are covered, then records that are short,
 * bodiless or too few.
 */
package it.brirator.ipv;

import it.brirator.ipv.messages.MessageIpervoice;
import it.brirator.ipv.messages.MessageLoadRecord;
import it.brirator.ipv.messages.ParserLoadDecoder;
import it.brirator.ipv.messages.ParserLoadLift;
import it.brirator.ipv.messages.ParserLoadRecord;
import it.brirator.ipv.messages.ParserLoadVilla;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The device records that prepareDataPackets builds, read back by parseDataPackets. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * The first stair of the first block, which SiteFile fills with one decoder, villa, lift and
	 * gateway.
	 */
	private Stair stair;

	@Before
	public void readSampleFile() throws Exception {
		// ConfigurationFile opens a File with a mode string, so the sample is written to a
		// temporary file and opened read-only.
		File file = File.createTempFile("site", ".ipv");
		AppBase.write(file, SiteFile.sample());
		ConfigurationFile raf = new ConfigurationFile(file, "r");
		Site site = new Site(raf.getSection(0), 16, raf);
		stair = (Stair) ((Block) site.mBlockArray.get(0)).mStairtList.get(0);
	}

	/** Sends the prepared records through the frame encoding into a new parser. */
	private static <T extends ParserLoadRecord> T received(ParserLoadRecord prepared, T parser) {
		// Rebuilding each record from encodeMessage bytes means the parser reads records as framed
		// bytes, not the prepared objects.
		for (MessageLoadRecord record : prepared.mLoadRecordList) {
			parser.addLoadRecordMessage(new MessageLoadRecord(record.encodeMessage()));
		}
		return parser;
	}

	@Test
	public void decoderRecordsReadBack() {
		Decoder file = (Decoder) stair.mDecoderList.get(0);
		ParserLoadDecoder prepared = new ParserLoadDecoder();
		prepared.prepareDataPackets(file);
		ParserLoadDecoder parser = received(prepared, new ParserLoadDecoder());
		assertTrue(parser.parseDataPackets());
		Decoder device = parser.mDecoder;
		// "030" is the decoder code from SiteFile, and 60 and 30 are the site's T1 and T2 carried
		// in the decoder records.
		assertEquals("030 60 30", new String(device.mCode) + " " + device.mTimerT1 + " " + device.mTimerT2);
		assertEquals(Gateway.MASK_SECOND_AUD_CHANNEL, parser.m2ndAudioChannel);
		assertEquals(2, device.mAptSubDescriptor.mAptArrayList.size());
		Apartment rossi = device.getApartment(0), bianchi = device.getApartment(1);
		// SiteFile gives Rossi flags 2 and Bianchi flags 1, which read back as master and alarm
		// respectively.
		assertTrue(rossi.mIsMaster && !rossi.mIsAlarm && !bianchi.mIsMaster && bianchi.mIsAlarm);
		// Rossi's button 1 calls "0102": floor code "01" followed by apartment code "02".
		assertEquals("0102", rossi.getButtonFloorCode(1) + rossi.getButtonAptCode(1));
		assertEquals(Apartment.COMP_SWB, rossi.mCallType[1]);
		Apartment fileRossi = file.getApartment(0);
		// isMatchingWithDevice compares the file apartment with mFromDevice; the call types are
		// copied over first so that only the other fields decide the match.
		fileRossi.mFromDevice = rossi;
		System.arraycopy(fileRossi.mCallType, 0, rossi.mCallType, 0, 7);
		assertTrue(fileRossi.isMatchingWithDevice());
	}

	@Test
	public void liftRecordReadsBack() {
		ParserLoadLift prepared = new ParserLoadLift();
		prepared.prepareDataPackets(stair.mLiftList.get(0));
		ParserLoadLift parser = received(prepared, new ParserLoadLift());
		assertTrue(parser.parseDataPackets());
		assertEquals("L1", new String(parser.mLift.mCode));
	}

	@Test
	public void villaRecordsReadBack() {
		ParserLoadVilla prepared = new ParserLoadVilla();
		prepared.prepareDataPackets(stair.mVillaList.get(0));
		ParserLoadVilla parser = received(prepared, new ParserLoadVilla());
		assertTrue(parser.parseDataPackets());
		// 7 is the villa's id written by SiteFile, and 60 and 30 come back as the wait-unhook and
		// assured-communication times.
		assertEquals(7, parser.mDecoder.mId);
		assertEquals(60, parser.mWaitUnhookTime);
		assertEquals(30, parser.mAssuredCommTime);
		assertEquals(0x10, parser.m2ndAudioChannel);
		Apartment verdi = (Apartment) parser.mVilla.mAptSubDescriptor.mAptArrayList.get(0);
		assertArrayEquals("0001".getBytes(), verdi.mCode);
		assertEquals("0101", verdi.getButtonFloorCode(1) + verdi.getButtonAptCode(1));
	}

	@Test
	public void shortOrMissingRecordsFailTheParse() {
		ParserLoadLift lift = new ParserLoadLift();
		// A lift record holding only "L" is shorter than the two-character code "L1", so the parse
		// fails.
		lift.addLoadRecordMessage(new MessageLoadRecord(2, 0, "L".getBytes()));
		assertFalse(lift.parseDataPackets());

		// A message with no body is refused when it is added.
		assertFalse(lift.addLoadRecordMessage(new MessageLoadRecord(new MessageIpervoice(MessageIpervoice.DB_LOAD_RECORD, null))));

		ParserLoadDecoder prepared = new ParserLoadDecoder();
		prepared.prepareDataPackets(stair.mDecoderList.get(0));
		ParserLoadDecoder fourOnly = new ParserLoadDecoder();
		// Only the first four decoder records are kept, which is too few for the parse to succeed.
		fourOnly.mLoadRecordList.addAll(prepared.mLoadRecordList.subList(0, 4));
		assertFalse(fourOnly.parseDataPackets());

		// Record 1 is replaced by one whose body is "0102" padded with zero bytes to eight. The
		// parse still succeeds, but apartment 1 is dropped while apartment 0 stays.
		prepared.mLoadRecordList.set(1, new MessageLoadRecord(1, 3, Arrays.copyOf("0102".getBytes(), 8)));
		ParserLoadDecoder shortApartment = received(prepared, new ParserLoadDecoder());
		assertTrue(shortApartment.parseDataPackets());
		assertEquals(null, shortApartment.mDecoder.getApartment(1));
		assertNotNull(shortApartment.mDecoder.getApartment(0));
	}
}
