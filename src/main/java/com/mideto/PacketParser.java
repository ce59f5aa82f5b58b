/*
 * Callback that reads register values out of device replies and stores them in a DeviceModel. Each
 * onSend call checks the request payload kept at construction, then searches the received bytes
 * for the first frame of the expected shape. From that frame it decodes four signed 16-bit
 * little-endian values. It writes each under the hex form of consecutive register numbers,
 * starting at the register held in payload bytes 3 and 4. mode chooses the frame shape, and
 * nothing is stored when no matching frame is found.
 */
package com.mideto;

import com.wit.witsdk.modular.sensor.device.DeviceModel;
import com.wit.witsdk.modular.sensor.device.interfaces.IDeviceSendCallback;
import com.wit.witsdk.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

final public class PacketParser implements IDeviceSendCallback {
    public final DeviceModel model;
    public final byte[] payload;
    /**
     * 0 selects the 20-byte frame with header 0x55 0x71 and a register echo; every other value
     * selects the 11-byte frame with header 0x55 0x5F and a checksum.
     */
    public final int mode;

    public PacketParser(final byte[] payload, DeviceModel model, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.model = model;
    }

    @Override
    public final void onSend(Byte[] bytes) {
        switch (mode) {
            default:
                // Needs at least 5 payload bytes, since bytes 3 and 4 hold the register, with byte
                // 2 equal to 39, and at least 11 reply bytes.
                if (payload.length >= 5 && payload[2] == 39 && bytes != null && bytes.length >= 11) {
                    final List<Byte> byteList = Arrays.asList(bytes);

                    Byte[] modBytes = null;
                    // Slides an 11-byte window one byte at a time and keeps the first window with
                    // the right header and a matching checksum, so bytes before a frame are
                    // skipped. The size check stops subList from running past the end.
                    for (int i = 0; i < byteList.size(); i++) {
                        if (byteList.size() - i < 11) {
                            break;
                        }
                        final List<Byte> subList = byteList.subList(i, i + 11);
                        Byte[] tempBytes=subList.toArray(new Byte[subList.size()]);

                        if (tempBytes != null && tempBytes.length == 11 && tempBytes[0] == 0x55 && tempBytes[1] == 0x5F) {
                            // Sums the first ten bytes as signed values into an int and compares
                            // only its low 8 bits with the last byte; adding signed values leaves
                            // those bits unchanged. Example: a sum of 300 needs a last byte of
                            // (byte) 300 = 44.
                            int rcheck = 0;
                            for (int j = 0; j < tempBytes.length - 1; j++) {
                                rcheck += tempBytes[j];
                            }
                            if (tempBytes[tempBytes.length - 1] == (byte) rcheck) {
                                modBytes = tempBytes;
                                break;
                            }
                        }
                    }

                    if (modBytes != null && modBytes.length == 11) {
                        // Little-endian register number; both bytes are masked to stay unsigned.
                        final int reg = (payload[4] & 0xFF) << 8 | (payload[3] & 0xFF);
                        final short[] value = new short[9];
                        // The high byte is sign-extended and the low byte masked, giving a signed
                        // value: byte 3 = 0x34 and byte 4 = 0xFF give 0xFF34 = -204.
                        value[0] = (short) ( ((short) modBytes[4] << 8) | (modBytes[3]  & 0xFF));
                        value[1] = (short) ( ((short) modBytes[6] << 8) | (modBytes[5]  & 0xFF));
                        value[2] = (short) ( ((short) modBytes[8] << 8) | (modBytes[7]  & 0xFF));
                        value[3] = (short) ( ((short) modBytes[10] << 8) | (modBytes[9]  & 0xFF));

                            // Keys are the uppercase hex of reg through reg + 3, without padding,
                            // and each holds the decimal text of its value: reg 0x3A gives keys
                            // 3A, 3B, 3C and 3D.
                            model.setDeviceData(Integer.toHexString(reg).toUpperCase(), ""+value[0]);
                            model.setDeviceData(Integer.toHexString(reg+1).toUpperCase(), ""+value[1]);
                            model.setDeviceData(Integer.toHexString(reg+2).toUpperCase(), ""+value[2]);
                            model.setDeviceData(Integer.toHexString(reg+3).toUpperCase(), ""+value[3]);
                    }
                }
                break;
            case 0:
                // Same request checks, but a reply of at least 20 bytes is needed and no checksum
                // is tested; the first window with header 0x55 0x71 is taken.
                if (payload.length >= 5 && payload[2] == 39 && bytes != null && bytes.length >= 20) {
                    final List<Byte> byteList = Arrays.asList(bytes);

                    Byte[] modBytes = null;
                    for (int i = 0; i < byteList.size(); i++) {
                        if (byteList.size() - i < 20) {
                            break;
                        }
                        final List<Byte> subList = byteList.subList(i, i + 20);
                        if (subList.size() == 20 && subList.get(0) == 0x55 && subList.get(1)==0x71) {
                            modBytes=subList.toArray(new Byte[subList.size()]);
                            break;
                        }
                    }

                    if (modBytes != null && modBytes.length == 20) {
                        final int reg = (payload[4] & 0xFF) << 8 | (payload[3] & 0xFF);
                        // Bytes 2 and 3 of the frame carry a register number in the same
                        // little-endian order as the request; a frame for a different register is
                        // dropped without storing anything.
                        final int regCheck = (modBytes[3] & 0xFF) << 8 | (modBytes[2] & 0xFF);
                        if (reg!=regCheck) return;
                        final short[] value = new short[9];
                        for (int i = 0; i < 4; i++) {
                            // Value i is built from frame bytes 5 + 2i (high) and 4 + 2i (low), so
                            // the four values come from bytes 4 through 11.
                            byte[] bx={modBytes[5+i*2], modBytes[5+i*2-1]};
                            short calcShort = (short)0;
                            // Each step shifts left 8 and ORs in the masked byte, so the high byte
                            // then the low byte form the 16-bit value. The mask keeps a negative
                            // low byte from filling the high bits. Bytes 0x01 then 0x02 give
                            // 0x0102 = 258.
                            for (byte b : bx) {
                                calcShort = (short) (calcShort << 8);
                                calcShort = (short)((short) calcShort |  b & 0xFF);
                            }
                            value[i] = calcShort;
                            // regCheck equals reg here, so the keys again start at the requested
                            // register, each passed through StringUtils.padLeft(2, ...).
                            model.setDeviceData(StringUtils.padLeft(2, Integer.toHexString(regCheck+i).toUpperCase()), ""+value[i]);
                        }
                    }
                }
                break;
        }
    }
}
