// Stand-in for the Kontakt.io Android SDK (not served by Maven Central).
package com.kontakt.sdk.android.ble.connection;

public interface WriteListener {
    void onWriteSuccess(WriteResponse writeResponse);

    void onWriteFailure(ErrorCause errorCause);

    class WriteResponse {
        private final long unixTimestamp;
        private final String extra;

        public WriteResponse(long unixTimestamp, String extra) {
            this.unixTimestamp = unixTimestamp;
            this.extra = extra;
        }

        public long getUnixTimestamp() {
            return unixTimestamp;
        }

        public String getExtra() {
            return extra;
        }
    }
}
