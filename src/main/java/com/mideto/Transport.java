/*
 * Sends commands to a USB scope device and reads its replies. sendChecked checks the connection
 * state and writes the bytes. sendWithRetry and sendHexCommand then wait 10 ms and read a reply:
 * they accept it when its first byte is 'S', 'V', 'E' or 'D', and otherwise drain a data read and
 * resend, up to three attempts in all. sendAll issues a list of hex commands in order and stops at
 * the first -1. The reply buffers and the retry counter are fields, so calls on one instance share
 * them.
 */
package com.mideto;

import java.util.ArrayList;

public class Transport {
    public volatile UsbScopeDevice port;
    public volatile ScopeBoard device;
    public volatile byte[] replyBuffer;
    public volatile byte[] dataBuffer;
    public volatile int retries = 0;
    public int index; // loop index for sendAll

    public Transport(UsbScopeDevice port, ScopeBoard device)
    {
        this.port = port;
        this.device  = device;
        // replyBuffer receives each reply; dataBuffer receives the drained data read after a reply
        // is rejected.
        replyBuffer = new byte[64];
        dataBuffer = new byte[5211];
    }

    public final boolean sendChecked (byte[] bytes) {
        try {
            int status = port.connect();
            // Any connect status other than 2 reports code 23 to the device listener and fails
            // without writing.
            if (status != 2) {
                device.listener.setSize(23);
                return false;
            }
            // Only a transfer of the whole array counts as success.
            if (port.readEndpoint(bytes, 1) == bytes.length) {
                return true;
            }
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }




    public final int sendWithRetry(byte[] bytes) {
        try {
            if (sendChecked(bytes)) {
                // The 10 ms pause gives the device time to answer before the reply is read.
                try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}
                int rawLen = port.readBulk(replyBuffer);
                // A read of zero bytes or fewer skips the check, and that length is returned as
                // is.
                if ((rawLen > 0) && (replyBuffer[0] != 'S') && (replyBuffer[0] != 'V')
                        && (replyBuffer[0] != 'E') && (replyBuffer[0] != 'D')) {
                    port.readBulk(dataBuffer);
                    retries++;
                    // ha az elso karakter nem S v V E D, csak akkor retry

                    if (retries < 3) {
                        // retries persists across the recursive calls, so the limit covers the
                        // whole chain: the first two rejections resend, the third gives up with
                        // -1. It is reset on success and when giving up.
                        return sendWithRetry(bytes);
                    } else {
                        retries = 0;
                    }
                } else {
                    retries = 0;
                    return rawLen;
                }
            }
            return -1;
        } catch (NullPointerException e) {
            retries = 0;
            return -1;
        }
    }



    /**
     * Same exchange as sendWithRetry, but the command is given as hex text and is converted by
     * HexCodec again on every attempt.
     */
    public final int sendHexCommand(String hexString)
    {
        try {
            if (sendChecked(HexCodec.fromHex(hexString))) {
                try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}
                int rawLen = port.readBulk(replyBuffer);
                if ((rawLen > 0) && (replyBuffer[0] != 'S') && (replyBuffer[0] != 'V')
                        && (replyBuffer[0] != 'E') && (replyBuffer[0] != 'D')) {
                    port.readBulk(dataBuffer);
                    retries++;
                    // ha az elso karakter nem S v V E D, csak akkor retry

                    if (retries < 3) {
                        return sendHexCommand(hexString);
                    } else {
                        retries = 0;
                    }
                } else {
                    retries = 0;
                    return rawLen;
                }
            }
            return -1;
        } catch (NullPointerException e) {
            retries = 0;
            return -1;
        }
    }




    /**
     * index is a field, so after a break it holds the number of commands that succeeded before the
     * one that failed.
     */
    public final void sendAll(ArrayList list)
    {
        index = 0;
        while (index < list.size()) {
            if (sendHexCommand((String) list.get(index)) == -1)
                break;
            index++;
        }
    }


}
