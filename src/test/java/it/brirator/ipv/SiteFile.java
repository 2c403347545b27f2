package it.brirator.ipv;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the sample installation as a configuration file, in the layout that ConfigurationFile,
 * Section, Address, Site, Block, Stair, Decoder, Villa, Lift, Gateway, Apartment and the
 * sub-descriptors read. One section holds it all.
 *
 * Site "Residence Aurora" (T1 60, T2 30)
 *   Block A (01) / Stair 1 (01): gateway "Gateway 1" (second audio), decoder "Decoder 1" (030)
 *     with apartments Rossi (port 0, master, door phone Entrance, intercom 1 with 4 door phones)
 *     and Bianchi (port 1, alarm, intercom 2 with 2 door phones), villa "Villa Verdi" (041, id 7)
 *     with apartment Verdi, lift "Lift 1" (L1)
 *   Block B (02) / Stair 2 (02): nothing
 */
class SiteFile {
	private final ByteBuffer b = ByteBuffer.allocate(8192);
	/** Where each element starts, by name, and each apartment's port byte as "port name". */
	final Map<String, Integer> at = new HashMap<String, Integer>();
	/** A fifth door phone on intercom 1, and a third intercom that no apartment owns. */
	boolean fifthDoorPhone, spareIntercom;

	static byte[] sample() {
		return new SiteFile().write(true);
	}

	static byte[] withoutBlocks() {
		return new SiteFile().write(false);
	}

	byte[] write(boolean withBlocks) {
		b.put((byte) 0xF4).putInt(0).put(new byte[11]);
		at.put("site", b.position());
		b.put((byte) 0xF2).put((byte) 0x01);
		int desc = slot();
		b.put((byte) 0);
		b.putShort((short) (withBlocks ? 2 : 0));
		int blocks = slot();
		here(desc);
		b.put((byte) 0xF3).putShort((short) 0).put((byte) 0).putShort((short) 1);
		for (String s : new String[]{"Residence Aurora", "RA01", "Via Roma", "12", "20100", "Milano", "MI"}) str(s);
		b.putShort((short) 60).putShort((short) 30);
		if (withBlocks) {
			here(blocks);
			int[] blockA = blockHeader(), blockB = blockHeader();
			int[] stairs = block(blockA, "Block A", "01");
			stair(stairs, "Stair 1", "01", true);
			stairs = block(blockB, "Block B", "02");
			stair(stairs, "Stair 2", "02", false);
		}
		b.putInt(1, b.position());
		return Arrays.copyOf(b.array(), b.position());
	}

	private int slot() {
		int pos = b.position();
		b.putShort((short) 0).putShort((short) 0);
		return pos;
	}

	private void here(int slot) {
		b.putShort(slot + 2, (short) b.position());
	}

	private void str(String s) {
		b.putShort((short) s.length()).put(s.getBytes());
	}

	private void length(int start, int lengthAt) {
		b.putShort(lengthAt, (short) (b.position() - start));
	}

	/** Block header: 16 bytes, returns its description and stair slots. */
	private int[] blockHeader() {
		int start = b.position();
		b.put((byte) 0xF2).put((byte) 0x02);
		int desc = slot();
		b.put((byte) 0).putShort((short) 1);
		int stairs = slot();
		b.position(start + 16);
		return new int[]{desc, stairs};
	}

	/** Writes the block's description and its one stair header; returns the stair's slots. */
	private int[] block(int[] slots, String name, String code) {
		here(slots[0]);
		b.put((byte) 0xF3).putShort((short) 0).put((byte) 0).putShort((short) 1);
		str(name);
		b.put(code.getBytes());
		here(slots[1]);
		at.put("stair " + name, b.position());
		int start = b.position();
		b.put((byte) 0xF2).put((byte) 0x03);
		int[] stair = new int[5];
		stair[0] = slot();
		b.put((byte) 0);
		for (int i = 1; i < 5; i++) {
			b.putShort((short) 1);
			stair[i] = slot();
		}
		b.position(start + 32);
		return stair;
	}

	/** Stair slots: description, decoders, villas, lifts, gateways (one each when full). */
	private void stair(int[] slots, String name, String code, boolean full) {
		here(slots[0]);
		b.put((byte) 0xF3).putShort((short) 0).put((byte) 0).putShort((short) 2);
		str(name);
		b.put(code.getBytes());
		if (!full) {
			for (int i = 1; i < 5; i++) b.putShort(slots[i] - 2, (short) 0);
			return;
		}
		here(slots[1]);
		decoder(0x14, "decoder", 5, "Decoder 1", "030");
		apartment("Rossi", "0101", new int[]{3, 0, -1, -1, -1, -1, -1}, "0102", 0, 2, 1);
		apartment("Bianchi", "0102", new int[]{3, -1, -1, -1, -1, -1, -1}, "0101", 1, 1, 0);
		doorPhones("Entrance");
		doorPhones();
		intercoms("Intercom 1", 1, fifthDoorPhone ? new String[]{"Gate", "Garage", "Cellar", "Roof", "Shed"} : new String[]{"Gate", "Garage", "Cellar", "Roof"});
		intercoms("Intercom 2", 2, "Back gate", "Bikes");
		if (spareIntercom) intercoms("Intercom 3", 3, "Side");
		length(at.get("decoder"), at.get("decoder") + 1);
		here(slots[2]);
		decoder(0x24, "villa", 7, "Villa Verdi", "041");
		apartment("Verdi", "0001", new int[]{3, -1, -1, -1, -1, -1, -1}, "0101", 0, 0, 0);
		doorPhones();
		length(at.get("villa"), at.get("villa") + 1);
		here(slots[3]);
		int start = b.position();
		at.put("lift", start);
		b.put((byte) 0xF3).putShort((short) 0).put((byte) 0x34).putShort((short) 3);
		str("Lift 1");
		b.put("L1".getBytes());
		length(start, start + 1);
		here(slots[4]);
		start = b.position();
		at.put("gateway", start);
		b.put((byte) 0xF3).putShort((short) 0).put((byte) 0x44).putShort((short) 4);
		str("Gateway 1");
		b.put((byte) 0x20);
		length(start, start + 1);
	}

	/** Decoder or villa descriptor, then the head of its apartment sub-descriptor (2 or 1). */
	private void decoder(int type, String mark, int id, String name, String code) {
		int start = b.position();
		at.put(mark, start);
		b.put((byte) 0xF3).putShort((short) 0).put((byte) type).putShort((short) id).putShort((short) 0);
		str(name);
		b.put(code.getBytes());
		length(start, start + 6);
		b.put((byte) 5).putShort((short) (0x14 == type ? 2 : 1)).putShort((short) 0);
	}

	private void apartment(String name, String code, int[] callTypes, String button1Calls, int port, int flags, int doorPhoneId) {
		str(name);
		b.put(code.getBytes());
		for (int callType : callTypes) b.put((byte) callType);
		byte[] calls = button1Calls.getBytes();
		for (int column = 0; column < 4; column++) {
			b.put(calls[column]);
			b.put(new byte[6]);
		}
		at.put("port " + name, b.position());
		b.put((byte) port).put((byte) flags).put((byte) doorPhoneId).put(new byte[3]);
	}

	private void doorPhones(String... names) {
		b.put((byte) 6).putShort((short) names.length).putShort((short) 0);
		for (int i = 0; i < names.length; i++) {
			str(names[i]);
			b.put((byte) (i + 1));
		}
	}

	/** One intercom with its door phones: button 1 calls apartment 12, button 2 intercom 3. */
	private void intercoms(String name, int id, String... doorPhones) {
		b.put((byte) 0x16).putShort((short) 1).putShort((short) 0);
		str(name);
		b.put((byte) id);
		b.put((byte) 7).putShort((short) doorPhones.length).putShort((short) 0);
		for (int i = 0; i < doorPhones.length; i++) {
			str(doorPhones[i]);
			b.put(new byte[]{3, 4, -1, -1, -1, -1, -1});
			b.put(new byte[]{12, 3, 0, 0, 0, 0, 0});
			b.put((byte) (i + 1));
		}
		for (int i = 0; i < 3; i++) b.put((byte) 7).putShort((short) 0).putShort((short) 0);
	}
}
