package it.brirator.ipv.conversions;

/**
 * Byte helpers for the device records, whose numbers travel as ASCII hex digits ("003C" is 60).
 */
public class Conversions {

	public static byte[] subByte(byte[] src, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(src, offset, result, 0, length);
		return result;
	}

	public static boolean containsOnly(byte[] data, byte value) {
		for (byte b : data) {
			if (b != value) return false;
		}
		return true;
	}

	/**
	 * An ASCII hex digit becomes 0x30 plus its value ('7' stays 0x37, 'C' gives 0x3C), so the
	 * callers take the nibble as the result minus 0x30. Any other byte is returned unsigned.
	 */
	public static int Asc2Hex(byte c) {
		if (c >= 'A' && c <= 'F') return 0x30 + c - 'A' + 10;
		if (c >= 'a' && c <= 'f') return 0x30 + c - 'a' + 10;
		return c & 0xFF;
	}

	/** The uppercase ASCII hex digit of the low nibble of the value. */
	public static int Hex2Asc(int nibble) {
		return Character.toUpperCase(Character.forDigit(nibble & 0x0F, 16));
	}

	public static void CopyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	/** Writes the value as four uppercase ASCII hex digits, 60 giving "003C". */
	public static void IntToStr(byte[] dst, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			dst[offset + i] = (byte) Hex2Asc(value >> ((3 - i) * 4));
		}
	}

	public static String toHexDump(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X ", b & 0xFF));
		}
		return sb.toString().trim();
	}

	/** Reads length ASCII hex digits as an unsigned number, the inverse of IntToStr. */
	public static int toUInt32(byte[] src, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 4) | Character.digit(src[offset + i], 16);
		}
		return value;
	}
}
