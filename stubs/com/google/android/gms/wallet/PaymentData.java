// Stand-in for Google Pay's PaymentData (play-services-wallet, served only from Google's Maven repository):
// the payment data a Google Pay sheet returns in its result intent, as its JSON.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    public static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) { this.json = json; }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() { return json; }
}
