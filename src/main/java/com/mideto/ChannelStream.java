/*
 * Wraps a file channel for byte-level IO. The input constructor prepares a one-byte read buffer
 * and a 1024-byte line buffer; the output constructor prepares only the one-byte buffer. readLine
 * pulls single bytes into the line buffer and decodes them as UTF-8. The write methods send UTF-8
 * text or little-endian numbers. Most IO errors are printed and swallowed; readLine declares them,
 * and writeBuffer rethrows them unchecked.
 */
package com.mideto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ChannelStream {
	public final FileChannel channel;
	
	public final ByteBuffer singleByteBuffer;
	public ByteBuffer lineBuffer;
	
	/**
	 * constructor
	 *
	 * @param fileStream   取法 new FileInputStream(filePath)
	 */
	public ChannelStream(FileInputStream fileStream) {
		channel = fileStream.getChannel();
		singleByteBuffer = ByteBuffer.allocate(1);
		lineBuffer = ByteBuffer.allocate(1024);
	}
	
	/**
	 * constructor
	 *
	 * @param fileStream   取法 new FileOutputStream(filePath)
	 */
	public ChannelStream(FileOutputStream fileStream) {
		channel = fileStream.getChannel();
		singleByteBuffer = ByteBuffer.allocate(1);
	}
	
	/**
	 * 關閉IO
	 */
	public void close() {
		if (channel != null && channel.isOpen()) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 讀取buffer內容
	 */
	public void read(ByteBuffer byteBuffer) {
		try {
			channel.read(byteBuffer);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		((Buffer) byteBuffer).flip();
	}
	
	/**
	 * 讀取一行, 並以String的形式返回
	 *
	 * @return 字串, 或者當文件讀到最後, 返回null
	 */
	public String readLine() throws IOException {
		if (channel == null || !channel.isOpen() || channel.position() == channel.size()) {
			return null;
		}
		((Buffer) singleByteBuffer).clear();
		((Buffer) lineBuffer).clear();
		try {
			// Testing each raw byte for 0x0A works for UTF-8 because no byte of a multi-byte
			// sequence has that value; the newline is consumed but not stored, and a carriage
			// return before it stays in the result.
			while (channel.read(singleByteBuffer) == 1) {
				char ch = (char) singleByteBuffer.get(0);
				if (ch == '\n') {
					break;
				}
				lineBuffer.put(singleByteBuffer.get(0));
				((Buffer) singleByteBuffer).clear();
			}
		} catch (BufferOverflowException e) {
			return "";
		}
		((Buffer) lineBuffer).flip();
		return StandardCharsets.UTF_8.decode(lineBuffer).toString();
	}
	
	public void writeString(String chars) {
		try {
			channel.write(ByteBuffer.wrap(chars.getBytes(Charset.forName("UTF-8"))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 寫byte[]
	 */
	public void writeBuffer(ByteBuffer buffer) {
		try {
			if (channel == null || !channel.isOpen()) {
				return;
			}
			((Buffer) buffer).position(0);
			channel.write(buffer);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * 寫int型的數字
	 *
	 * @param num Int型的值
	 */
	public void writeInt(int num) {
		byte[] bin = new byte[4];
		// Lowest byte first: 0x01020304 goes out as 04 03 02 01, and writeShort follows the same
		// order for two bytes.
		bin[0] = (byte) num;
		bin[1] = (byte) (num >> 8);
		bin[2] = (byte) (num >> 16);
		bin[3] = (byte) (num >> 24);
		try {
			channel.write(ByteBuffer.wrap(bin));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 寫short型的數字
	 *
	 * @param num short型的值
	 */
	public void writeShort(short num) {
		byte[] bin = new byte[2];
		bin[0] = (byte) num;
		bin[1] = (byte) (num >> 8);
		try {
			channel.write(ByteBuffer.wrap(bin));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Java infers T as RuntimeException at the call site, so the checked exception escapes
		// undeclared; the erased cast throws the original exception object unchanged.
		throw (T) thrown;
	}
}
