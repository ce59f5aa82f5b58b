package com.mideto;

import java.io.UnsupportedEncodingException;
import java.util.Stack;

/**
 * Wraps a byte array starting with a position marker as a means to tie in
 * low-level read/write of bytes, shorts, and labels with index management.
 */
public class DnsWireBuffer
{
	// following properties are all public so that they can be trivially accessed by any other class

	public final int start;
	public final int end;
	public int position;

	public final byte[] data;
	public final Stack pointers = new Stack();

	public DnsWireBuffer(int size)
	{
		data = new byte[size];
		start = 0;
		end = size;
		position = 0;
	}

	/**
	 * Reads a label, recursively reads pointers.
	 * @return	label broken into DNS components (typically words)
	 */
	public final String readLabel() {
		while (true) {
			if (position < start || position >= end) throw new AppException("label position out of bounds");
			byte length = data[position++];
			// The top two bits of the length byte select a plain label (0) or a pointer (3);
			// values 1 and 2 fall through to the exception.
			byte compression = (byte) (length >>> 6 & 3);

			switch (compression) {
				case 0:
					// A zero terminator reached through a pointer restores position to the bottom
					// of the pointer stack, which is just past the first pointer in the original
					// stream.
					if (length == 0 && !pointers.isEmpty()) {
						while (!pointers.isEmpty())
							position = (Integer) pointers.pop();
						return null;
					} else {			// retrieve label
						if (length > 63) throw new AppException("label length > 63");

						// A zero length read with no pending pointers is the name's own
						// terminator.
						if (length == 0) return null;

						if (length > end - position) throw new AppException("label exceeds buffer");

						try {
							String label = new String(data, position, length, "UTF-8");
							position += length;
							return label;
						} catch (UnsupportedEncodingException ex) {
							throw new AppException(ex);	// shouldn't happen
						}
					}

				case 3:			// retrieve and handle pointer to previous label
					if (position >= end) throw new AppException("pointer exceeds buffer");
					position++;
					// A 14-bit offset made from the low 6 bits of the length byte and the next
					// byte, e.g. 0xC0 0x0C gives offset 12.
					short offset = (short) (data[position - 1] & 0xFF | (length & 63) << 8);
					// Rejects reusing a return position already on the stack, which stops pointer
					// cycles from looping forever.
					if (pointers.contains(position)) throw new AppException("compression pointer loop");
					if (offset < 0 || offset >= end - start) throw new AppException("pointer out of bounds");
					pointers.push(position);
					// The offset is relative to start, not to the array.
					position = start + offset;
					continue;	// continue with new pos
			}
			throw new AppException("unknown label compression format");
		}
	}
	
	/**
	 * Reads a name so that qname, owner and rdatas can be retrieved.
	 * @return	name for a given pack as dot joined string of labels
	 */
	public final String readName() {
		StringBuilder name = new StringBuilder();
		// Despite its name, "first" becomes true once a label has been written, so dots go only
		// between labels; an empty name gives "".
		boolean first = false;
		while (true) {
			String label = readLabel();
			if (label == null) break;
			if (first)
				name.append('.');
			else
				first = true;
			name.append(label);
		}
		return name.toString();
	}

	/**
	 * Reads a short and increments position.
	 * @return	short at current position
	 */
	public final short readShort() {
		// Big-endian read with no bounds check against end.
		byte b1 = data[position++];
		byte b2 = data[position++];
		return (short) ((b1 & 0xFF) << 8 | b2 & 0xFF);
	}

	/**
	 * Writes a short at the current position and increments position.
	 * @param s		short to write
	 */
	public final void writeShort(short s) {
		data[position++] = (byte) (s >>> 8 & 0xFF);
		data[position++]  = (byte) (s & 0xFF);
	}

	/**
	 * Wraps the passed byte array.
	 * @param theData	bytes to wrap
	 */
	public DnsWireBuffer(byte[] theData) {
		data = theData;
		start = 0;
		end = data.length;
		position = 0;
	}

	/**
	 * Wraps the passed byte array and sets start to s and end to e.
	 * @param theData	bytes to wrap
	 * @param s			start offset, also the initial position
	 * @param e			end offset
	 */ 
	public DnsWireBuffer(byte[] theData, int s, int e) {
		data = theData;
		start = s;
		end = e;
		position = start;
	}

}
