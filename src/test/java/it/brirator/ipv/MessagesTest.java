/*
 * Exercises MessageIpervoice framing and the Conversions helpers directly, with no activity. An
 * encoded record read back through readHeader and then readBody must give the same bytes, even
 * after leading stray bytes or when the stream yields one byte per read. A frame the parser
 * rejects reads as INVALID_MESSAGE, and a cut frame throws EOFException. A MessageDbTransferStart
 * built from a message of another type also encodes as invalid. The conversion test ends by
 * parsing ParserLoadDecoder's debug data into its decoder.
 */
package it.brirator.ipv;

import it.brirator.ipv.conversions.Conversions;
import it.brirator.ipv.messages.MessageDbTransferStart;
import it.brirator.ipv.messages.MessageIpervoice;
import it.brirator.ipv.messages.MessageLoadRecord;
import it.brirator.ipv.messages.ParserLoadDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The message framing and the conversions the records use. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * readHeader must run first on the same stream; readBody takes the header it returned and
	 * continues from where that read stopped.
	 */
	private static MessageIpervoice read(byte[] bytes) throws Exception {
		InputStream in = new ByteArrayInputStream(bytes);
		return MessageIpervoice.readBody(in, MessageIpervoice.readHeader(in));
	}

	@Test
	public void framesReadBackWhatWasEncoded() throws Exception {
		byte[] frame = new MessageLoadRecord(1, 4, new byte[]{'0', '1'}).encodeMessage();
		assertArrayEquals(new byte[]{(byte) 0xF2, 0x57, 17, 1, 4, '0', '1', ';', '0', (byte) 0xF3}, frame);
		// Two stray bytes go before the frame; the read must skip them and still return the same
		// frame.
		byte[] noisy = new byte[frame.length + 2];
		noisy[0] = 7;
		noisy[1] = (byte) 0xF3;
		System.arraycopy(frame, 0, noisy, 2, frame.length);
		assertArrayEquals(frame, read(noisy).encodeMessage());
		// Returning at most one byte per call makes sure readBody keeps reading until the body is
		// complete, rather than relying on a single read.
		InputStream trickle = new ByteArrayInputStream(frame) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertArrayEquals(frame, MessageIpervoice.readBody(trickle, MessageIpervoice.readHeader(trickle)).encodeMessage());

		assertEquals(MessageIpervoice.INVALID_MESSAGE, read(new byte[]{(byte) 0xF2, 0x50, 17, '0', '0', (byte) 0xF3}).encodeMessage()[2] & 0xFF);
		try {
			// These bytes stop before the frame is complete, so the read runs out of input.
			read(new byte[]{(byte) 0xF2, 0x57, 17, 1, 4});
			fail("a cut frame must not read");
		} catch (EOFException expected) {
		}
		MessageDbTransferStart start = new MessageDbTransferStart(new MessageIpervoice(new MessageIpervoice(16, new byte[]{1}).encodeMessage()));
		assertEquals(MessageIpervoice.INVALID_MESSAGE, start.encodeMessage()[2] & 0xFF);
	}

	@Test
	public void conversionsAsTheRecordsUseThem() {
		byte[] timers = new byte[8];
		// 60 is 0x3C, so offset 0 gets "003C", and 0xABCD fills offset 4, giving "003CABCD" as
		// eight ASCII hex digits.
		Conversions.IntToStr(timers, 0, 60);
		Conversions.IntToStr(timers, 4, 0xABCD);
		assertEquals("003CABCD", new String(timers));
		assertEquals(0x3C, Conversions.Asc2Hex((byte) 'C'));
		assertEquals(0x37, Conversions.Asc2Hex((byte) '7'));
		assertEquals('E', Conversions.Hex2Asc(14));
		// The four ASCII hex digits "001E" read as 0x1E, which is 30.
		assertEquals(30, Conversions.toUInt32("001E".getBytes(), 0, 4));
		assertTrue(Conversions.containsOnly(new byte[]{' ', ' '}, (byte) ' '));
		assertArrayEquals("1E".getBytes(), Conversions.subByte("001E".getBytes(), 2, 2));

		ParserLoadDecoder sample = new ParserLoadDecoder();
		// loadDebugData fills the parser's records, and parseDataPackets must succeed before
		// mDecoder holds the parsed values.
		sample.loadDebugData();
		assertTrue(sample.parseDataPackets());
		assertEquals(60, sample.mDecoder.mTimerT1);
		assertEquals(30, sample.mDecoder.mTimerT2);
		assertEquals("001", new String(sample.mDecoder.mCode));
	}
}
