/*
 * Swaps the scanner's default screen for the activity_small_capture layout and returns its
 * zxing_barcode_scanner view for CaptureActivity to drive.
 */
package com.lorneno.remotecamera.qrcode;

import com.lorneno.remotecamera.R;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class SmallCaptureActivity extends CaptureActivity {
    @Override
    public final DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_small_capture);
        return findViewById(R.id.zxing_barcode_scanner);
    }
}
