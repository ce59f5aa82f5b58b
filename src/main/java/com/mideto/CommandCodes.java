/*
 * Shared command byte sequences, each built once at class load from the hex text beside it through
 * HexCodec.fromHex.
 */
package com.mideto;

public class CommandCodes {
   public static final byte[] f3Code = HexCodec.fromHex("F3");
   public static final byte[] a55aCode = HexCodec.fromHex("A55A");
   public static final byte[] c602Code = HexCodec.fromHex("C602");
   public static final byte[] a602Code = HexCodec.fromHex("A602");
   public static final byte[] c603Code = HexCodec.fromHex("C603");
   public static final byte[] a603Code = HexCodec.fromHex("A603");
   public static final byte[] c9Code = HexCodec.fromHex("C9");
   public static final byte[] caCode = HexCodec.fromHex("CA");
}
