package com.mideto;

public class CommandCodes {
   /**
    * Byte arrays built from hex text once at class load; each name mirrors its hex. The arrays are
    * shared, so writing into one changes it for every user.
    */
   public static final byte[] f3Code = HexCodec.hexStringToByteArray("F3");
   public static final byte[] a55aCode = HexCodec.hexStringToByteArray("A55A");
   public static final byte[] c602Code = HexCodec.hexStringToByteArray("C602");
   public static final byte[] a602Code = HexCodec.hexStringToByteArray("A602");
   public static final byte[] c603Code = HexCodec.hexStringToByteArray("C603");
   public static final byte[] a603Code = HexCodec.hexStringToByteArray("A603");
   public static final byte[] c9Code = HexCodec.hexStringToByteArray("C9");
   public static final byte[] caCode = HexCodec.hexStringToByteArray("CA");
}
