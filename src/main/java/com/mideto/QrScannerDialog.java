/*
 * Shows a full-window, dimmed dialog holding a journeyapps barcode scanner view limited to QR
 * codes. The constructor inflates the layout and wires the back area to a DialogClickListener with
 * code 13. It then sets a QR-only decoder on the inner BarcodeView, initializes the scanner from
 * MainActivity's intent and prepares a BeepManager. dismiss pauses scanning before closing.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoderFactory;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.util.Arrays;
import java.util.List;

public class QrScannerDialog extends ImmersiveDialog {
    public static final int DEFAULT_MODE;

    public final DecoratedBarcodeView scannerView;
    public final BeepManager beepManager;

    static {
        DEFAULT_MODE = 0;
    }

    public QrScannerDialog(@NonNull Activity context) {
        super(context);

        setContentView(R.layout.dialog_qr_scanner);

        // A transparent background and a match-parent layout let the layout fill the window over a
        // half-dimmed activity.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setDimAmount(0.5f);

        View backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new DialogClickListener(this, 13));

        scannerView = findViewById(R.id.zxing_barcode_scanner);
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        BarcodeView barcodeView = scannerView.findViewById(R.id.zxing_barcode_surface);
        DecoderFactory decoderFactory = new DefaultDecoderFactory(formats);
        barcodeView.setDecoderFactory(decoderFactory);
        // The status text is blanked only when the layout supplies a status view.
        if (scannerView.getStatusView() != null) {
            scannerView.getStatusView().setText("");
        }
        scannerView.initializeFromIntent(MainActivity.getInstance().getIntent());

        beepManager = new BeepManager(MainActivity.getInstance());
    }

    @Override
    public final void dismiss() {
        // Pausing first stops the camera scanning, so it does not keep running after the dialog
        // closes.
        scannerView.getBarcodeView().pause();
        super.dismiss();
    }
}
