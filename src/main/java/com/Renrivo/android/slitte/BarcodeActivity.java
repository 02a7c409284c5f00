package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.colors.ColorManager;

/**
 * This view shows a QRCode with passed data
 *
 */
public class BarcodeActivity extends Activity {

    // This intent extra is needed to know what content the activity should show in the QR Code
    public static String INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA";

    private ImageView m_ivBarcode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        // Set layout background color
        findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        m_ivBarcode = (ImageView) findViewById(R.id.ivBarcode);
        if(this.getIntent() != null && this.getIntent().hasExtra(INTENT_QR_CODE_DATA)) {
            handleIntent(this.getIntent());
        }
        // There's no intent data present, just finish the activity
        else {
            finish();
        }

    }

    /**
     * Take the intent and create a QR Code with the passed data. The code will be drawn to an ImageView
     * @param intent The intent the activity was called with
     */
    private void handleIntent(Intent intent) {
        String qrCodeData = intent.getExtras().getString(INTENT_QR_CODE_DATA);
        // Create QR Code with given data
        m_ivBarcode.setImageBitmap(BarcodeUtils.createQRCode(qrCodeData, 512, 512));
    }
}
