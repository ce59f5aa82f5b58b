/*
 * Frame listener bound to a ScopeConnection. For either type value, a frame whose type byte is 0
 * calls touch() on the connection's current listener. All other frames are ignored.
 */
package com.mideto;

public final class ConnectionListener
        implements ByteFrameListener
{
    public final int type;
    public final ScopeConnection owner;

    public ConnectionListener(ScopeConnection connection, int i) {
        this.type = i;
        this.owner = connection;
    }

    @Override
    public final void onFrame(byte frameType, byte[] data, int length) {
        int type = this.type;
        ScopeConnection connection = this.owner;
        switch (type) {
            case 0:
                if (frameType == 0){
                    // The listener field is read into a local before the null check, so the check
                    // and the call use the same reference even if the field changes between them.
                    ApiCallback2 callback = connection.listener;
                    if (callback != null) {
                        callback.touch();
                    }
                }
                break;
            default:
                if (frameType == 0){
                    ApiCallback2 callback = connection.listener;
                    if (callback != null) {
                        callback.touch();
                    }
                }
                break;
        }

    }
}
