/*
 * Parses tagged text values by moving one shared cursor, pos, through text. readValue reads the
 * tag character, consumes one value and returns it, and calls itself for the key and value pairs
 * inside O objects and a maps. readInt reads digits up to the next colon. Tags are N, O, a, d, i,
 * s and b; any other tag throws IllegalStateException.
 */
package com.mideto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ByteStreamDecoder {

	public static final ResultListener NULL = new ResultListener(5);

	public static class TypedObject {
		public String type;
		public final HashMap entries = new HashMap();

		@Override
		public final String toString() {
			return "\"" + this.type + "\" : " + this.entries.toString();
		}
	}

	public final String text;
	public int pos;
	public final boolean useUtf8;

	public ByteStreamDecoder(String str) {
		this.useUtf8 = true;
		this.text = str;
	}

	public final Object readValue() {
		int index;
		char charAt = this.text.charAt(this.pos);
		switch (charAt) {
		case 'N':
			this.pos += 2;
			return NULL;
		case 'O':
			this.pos += 2;
			TypedObject typedObject = new TypedObject();
			// readInt has also skipped the colon and opening quote, so the name starts at pos; the
			// +2 below passes the closing quote and colon.
			int typeLength = readInt();
			typedObject.type = this.text.substring(this.pos, this.pos + typeLength);
			this.pos += typeLength + 2;
			int entryCount = readInt();
			for (index = 0; index < entryCount; index++) {
				typedObject.entries.put(readValue(), readValue());
			}
			this.pos++;
			return typedObject;
		case 'a':
			this.pos += 2;
			int arrayCount = readInt();
			Map map = new LinkedHashMap();
			for (index = 0; index < arrayCount; index++) {
				map.put(readValue(), readValue());
			}
			this.pos++;
			return map;
		case 'd':
			int doubleEnd = this.text.indexOf(';', this.pos + 2);
			String doubleText = this.text.substring(this.pos + 2, doubleEnd);
			this.pos = doubleEnd + 1;
			return Double.valueOf(doubleText);
		case 'i':
			int intEnd = this.text.indexOf(';', this.pos + 2);
			String intText = this.text.substring(this.pos + 2, intEnd);
			this.pos = intEnd + 1;
			Number number = null;
			try {
				number = Integer.valueOf(intText);
			} catch (Exception e) {
				// Text too large for an int, such as i:3000000000;, rewinds the cursor to the
				// digits so it is read again below as a Double.
				this.pos -= intText.length() + 1;
			}
			if (number == null) {
				intEnd = this.text.indexOf(';', this.pos);
				String fallbackText = this.text.substring(this.pos, intEnd);
				this.pos = intEnd + 1;
				number = Double.valueOf(fallbackText);
			}
			return number;
		case 's':
			this.pos += 2;
			int byteLength = readInt();
			int byteCount = 0;
			int charCount = 0;
			// the declared length counts bytes, so walk chars until that many bytes are covered
			while (byteCount != byteLength) {
				char ch = this.text.charAt(this.pos + charCount);
				// Chars 1..127 count one byte, chars above 2047 count three, and the rest (char 0
				// included) count two, so "é!" covers 3 bytes in 2 chars; without useUtf8 every
				// char counts one.
				if (!this.useUtf8 || (ch >= 1 && ch <= 127)) {
					byteCount++;
				} else if (ch > 2047) {
					byteCount += 3;
				} else {
					byteCount += 2;
				}
				charCount++;
			}
			String stringValue = this.text.substring(this.pos, this.pos + charCount);
			this.pos += charCount + 2;
			return stringValue;
		case 'b':
			int boolEnd = this.text.indexOf(';', this.pos + 2);
			String boolText = this.text.substring(this.pos + 2, boolEnd);
			// Only 1 and 0 are mapped; any other text goes to Boolean.valueOf, which gives true
			// only for "true" in any letter case.
			if (boolText.equals("1")) {
				boolText = "true";
			} else if (boolText.equals("0")) {
				boolText = "false";
			}
			this.pos = boolEnd + 1;
			return Boolean.valueOf(boolText);
		default:
			throw new IllegalStateException("Encountered unknown type [" + charAt + "]");
		}
	}

	public final int readInt() {
		int end = this.text.indexOf(':', this.pos);
		int value = Integer.valueOf(this.text.substring(this.pos, end));
		this.pos = end + 2;
		return value;
	}

	public ByteStreamDecoder(String str, boolean useUtf8) {
		this.text = str;
		this.useUtf8 = useUtf8;
	}
}
