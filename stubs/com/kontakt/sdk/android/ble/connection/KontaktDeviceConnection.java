// Stand-in for the Kontakt.io Android SDK (not served by Maven Central): a connection that cannot be made here.
package com.kontakt.sdk.android.ble.connection;

public class KontaktDeviceConnection {
    /** Error code reported when no connection can be made. */
    public static final int ERROR_UNSUPPORTED = -1;

    private final ConnectionListener listener;

    KontaktDeviceConnection(ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        listener.onErrorOccured(ERROR_UNSUPPORTED);
    }

    public void applySecureConfig(String secureRequest, WriteListener writeListener) {
        writeListener.onWriteFailure(ErrorCause.FAILURE);
    }

    public void close() {
    }

    public interface ConnectionListener {
        void onConnectionOpened();

        void onConnected();

        void onDisconnected();

        void onErrorOccured(int error);
    }
}
