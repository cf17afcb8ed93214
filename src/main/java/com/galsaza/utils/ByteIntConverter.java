package com.galsaza.utils;

import java.io.UnsupportedEncodingException;

/**
 * Hex text and the int fields of the MCU frames. The ints are little-endian, the byte order of
 * the speaker's native frame header.
 */
public class ByteIntConverter {

	/**
	 * Upper-case hex of the bytes, e.g. {0x1f, 0x41} gives "1F41". Null or empty gives "".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return "";
		}
		for (byte b : src) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Decodes hex text of GBK bytes, e.g. "414243" gives "ABC". Text that is not hex is returned
	 * as given.
	 */
	public static String convertHex2GBK(String hex) {
		if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
			return hex;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		try {
			return new String(bytes, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	public static int convertByteArray2Int(byte[] array, int offset) {
		return (array[offset] & 0xff)
				| ((array[offset + 1] & 0xff) << 8)
				| ((array[offset + 2] & 0xff) << 16)
				| ((array[offset + 3] & 0xff) << 24);
	}

	public static void convertInt2ByteArray(byte[] array, int offset, int value) {
		array[offset] = (byte) (value & 0xff);
		array[offset + 1] = (byte) ((value >> 8) & 0xff);
		array[offset + 2] = (byte) ((value >> 16) & 0xff);
		array[offset + 3] = (byte) ((value >> 24) & 0xff);
	}
}
