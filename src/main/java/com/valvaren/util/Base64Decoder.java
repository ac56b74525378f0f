package com.valvaren.util;

public class Base64Decoder {

	/**
	 * Decodes a BASE64 encoded string and returns the corresponding original
	 * string, or null if the input length is not a multiple of 4.
	 */

	public static String decode(String s) {

		if (s.length() % 4 != 0) { // Invalid string length
			new RuntimeException("valid Base64 codes have a multiple of 4 characters").printStackTrace();
			return null;
		}

		// Characters not found in the alphabet string map to 0 through Math.max, so they decode as
		// zero bits instead of failing.
		byte dA[] = new byte[4]; // In buffer for decoding algorithm

		int flag = 0; // Number of '=' at end of input

		if (s.endsWith("=="))
			flag = 2;
		else if (s.endsWith("="))
			flag = 1;

		// Each 4-character group yields 3 bytes; for example, 8 characters give 6 bytes. One
		// padding byte per trailing '=' is trimmed at the end.
		int length = s.length() / 4;
		byte bA[] = new byte[3 * length];

		for (int k = 0; k < length; k++) {
			for (int l = 0; l < 4; l++)
				dA[l] = (byte) Math.max(0, ("ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz0123456789+/").indexOf(s.charAt(k * 4 + l)));

			decodeBlock(dA, bA, k * 3);
		}

		// Assemble out String
		return new String(bA, 0, bA.length - flag);
	}

	/**
	 * Packs four 6-bit values into three bytes, splitting the bits 6+2, 4+4 and 2+6.
	 */
	private static void decodeBlock(byte dA[], byte rA[], int offset) {
		rA[offset] = (byte) (dA[0] << 2 | dA[1] >>> 4);
		rA[offset + 1] = (byte) ((dA[1] & 0x0f) << 4 | dA[2] >>> 2);
		rA[offset + 2] = (byte) ((dA[2] & 0x03) << 6 | dA[3]);
	}

}
