/*
 * Runs command and response checks over ScopeController5's transport. The constructor resets the
 * transport's mode and endpoint index to 0 and allocates a 64-byte read buffer. checkResponse
 * connects and succeeds when readEndpoint returns the full length of the expected bytes. The
 * verify methods store that result, then zero the buffer and bulk-read into it. verifyAll runs a
 * list of hex strings and leaves result true only if every one passed.
 */
package com.mideto;

import java.util.ArrayList;
import java.util.Arrays;

public class ResponseChecker {
    public final ScopeController5 transport;
    public boolean result;
    public volatile byte[] buffer;
    public int index;

    public ResponseChecker(ScopeController5 transport) {
        this.transport = transport;
        buffer = new byte[64];
        transport.transport.mode = 0;
        transport.transport.endpointIndex = 0;
    }


    public final boolean checkResponse(byte[] expected) {
        try {
            // Status 2 is the only value treated as connected; any other status goes to
            // handleStatus and the check fails.
            int connection = this.transport.transport.connect();
            if (connection != 2) {
                this.transport.handleStatus(connection);
                return false;
            }
            // Succeeds only on an exact count, so a 4-byte array with 3 returned fails.
            return this.transport.transport.
                    readEndpoint(expected, 1) == expected.length;
        }
        catch(NullPointerException e)
        {
            // A null transport or a null array makes the check fail instead of throwing.
            return false;
        }
    }

    public final void verifyAndClear(byte[] expected) {
        try {
            result = checkResponse(expected);
            // Zeroing first means any bytes readBulk does not overwrite read as 0, not as
            // leftovers from the last response.
            Arrays.fill(buffer, (byte) 0);
            transport.transport.readBulk(buffer);
        }
        catch(NullPointerException e)
        {
        }
    }

    public final boolean verifyString(String hexString) {
        try {
            byte[] expected = HexCodec.fromHex(hexString);
            result = checkResponse(expected);
            Arrays.fill(buffer, (byte) 0);
            transport.transport.readBulk(buffer);
            return result;
        }
        catch(NullPointerException e)
        {
            return false;
        }
    }

    public final void verifyAll(ArrayList commands) {
        boolean allPassed = true;
        // index is a field, so after the loop it equals commands.size(). Every command runs even
        // after a failure, and an empty list gives true.
        for (index = 0; index < commands.size(); ++index) {
            if (!this.verifyString((String)commands.get(index))) {
                allPassed = false;
            }
        }
        // Replaces the per-command result that verifyString stored last.
        result = allPassed;

    }
}
