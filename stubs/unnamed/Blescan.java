// Stands in for the protobuf-generated messages of the app's "blescan" .proto (not in the repository):
// only the BleDevice / BleDeviceScan builders BleManager fills (nothing reads the messages yet).
package unnamed;

public final class Blescan {
    public static final class BleDevice {
        private final String displayName, macAddress, manufacturerName;
        private final BleDeviceScan bleDeviceScan;

        private BleDevice(Builder b) {
            displayName = b.displayName; macAddress = b.macAddress;
            manufacturerName = b.manufacturerName; bleDeviceScan = b.bleDeviceScan;
        }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String displayName = "", macAddress = "", manufacturerName = "";
            private BleDeviceScan bleDeviceScan;

            /**
             * These setters accept null, whereas protobuf-generated setters throw
             * NullPointerException for a null string or message.
             */
            public Builder setDisplayName(String v) { displayName = v; return this; }
            public Builder setMacAddress(String v) { macAddress = v; return this; }
            public Builder setManufacturerName(String v) { manufacturerName = v; return this; }
            public Builder setBleDeviceScan(BleDeviceScan v) { bleDeviceScan = v; return this; }
            public BleDevice build() { return new BleDevice(this); }
        }
    }

    public static final class BleDeviceScan {
        private final int signalStrength, measuredPower;

        private BleDeviceScan(Builder b) { signalStrength = b.signalStrength; measuredPower = b.measuredPower; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private int signalStrength, measuredPower;

            public int getSignalStrength() { return signalStrength; }
            public Builder setSignalStrength(int v) { signalStrength = v; return this; }
            public int getMeasuredPower() { return measuredPower; }
            public Builder setMeasuredPower(int v) { measuredPower = v; return this; }
            public BleDeviceScan build() { return new BleDeviceScan(this); }
        }
    }
}
