/*
 * Uploads a firmware image from the app's fw/ asset folder to the USB device in 512-byte control
 * writes. Progress goes out through the controller's setState: 3 before connecting, the connect
 * status if it is not 2, and 4 when done.
 */
package com.mideto;

import android.content.Context;

import com.mideto.hscope.App;

import java.io.IOException;
import java.io.InputStream;

public class FirmwareUploader {
    public final ScopeController5 transport;
    public final UsbScopeDevice deviceLink;
    public final Context context;

    public FirmwareUploader(ScopeController5 transport) {
        this.transport = transport;
        this.deviceLink = transport.transport;
        this.context = App.appContext;
    }

    public final boolean uploadFirmware(String assetPath) {
        this.transport.setState(3);
        // Any status other than 2 counts as a failed connect and is passed straight to setState.
        int status = this.deviceLink.connect();
        if (status != 2) {
            this.transport.setState(status);
            return false;
        }
        try {
            InputStream inputStream = this.context.getAssets().open("fw/".concat(assetPath));
            byte[] buffer = new byte[512];
            // The single-byte writes of 1 and then 0 with value 58880 bracket the image data.
            this.deviceLink.controlWriteData(64, new byte[]{1}, 160, 58880);
            int totalBytesWritten = 0;
            while (true) {
                int bytesRead = inputStream.read(buffer, 0, buffer.length);
                // Stops at end of stream or on the first failed write. totalBytesWritten is the
                // offset for the next block, giving offsets 0, 512, 1024 and so on.
                if (bytesRead <= -1 || !this.deviceLink.controlWriteData(64, buffer, 160, totalBytesWritten)) {
                    break;
                }
                totalBytesWritten += bytesRead;
            }
            this.deviceLink.controlWriteData(64, new byte[]{0}, 160, 58880);
            inputStream.close();
        } catch (IOException e) {
           e.printStackTrace();
        }
        this.deviceLink.closeConnection();
        this.transport.setState(4);
        return true;
    }
}
