/*
 * Bundles a command number with optional Wi-Fi and LAN settings, all fixed at construction and
 * read through getters only. The constructor does not check either configuration against the
 * command, so either one may be null.
 */
package com.Renrivo.android.chayns.calls.data;

/** A command the app sends to a Bluetooth LE peripheral (Wi-Fi or LAN setup). */
public class BleCommand {
    /**
     * A bare number with no checked range; whoever reads getCommand gives it meaning.
     */
    private int command;
    private WifiConfiguration wifiConfiguration;
    private LanConfiguration lanConfiguration;

    public BleCommand(int command, WifiConfiguration wifiConfiguration, LanConfiguration lanConfiguration) {
        this.command = command;
        this.wifiConfiguration = wifiConfiguration;
        this.lanConfiguration = lanConfiguration;
    }

    public int getCommand() { return command; }

    public WifiConfiguration getWifiConfiguration() { return wifiConfiguration; }

    public LanConfiguration getLanConfiguration() { return lanConfiguration; }

    /**
     * Holds immutable Wi-Fi settings: a numeric security kind, the SSID, a key, a user name and a
     * password. Each value is stored exactly as given, with no validation and no null checks.
     */
    public static class WifiConfiguration {
        private int security;
        private String ssid;
        private String key;
        private String username;
        private String password;

        public WifiConfiguration(int security, String ssid, String key, String username, String password) {
            this.security = security;
            this.ssid = ssid;
            this.key = key;
            this.username = username;
            this.password = password;
        }

        public int getSecurity() { return security; }

        public String getSsid() { return ssid; }

        public String getKey() { return key; }

        public String getUsername() { return username; }

        public String getPassword() { return password; }
    }

    /**
     * Holds immutable LAN settings: the DHCP flag plus the address, gateway, DNS server and subnet
     * mask as plain strings. None of them is parsed or validated.
     */
    public static class LanConfiguration {
        /**
         * Stored independently of the address fields, which keep whatever values they were given
         * even when this flag is true.
         */
        private boolean activeDhcp;
        private String ipAddress;
        private String defaultGateway;
        private String dnsServer;
        private String subnetMask;

        public LanConfiguration(boolean activeDhcp, String ipAddress, String defaultGateway, String dnsServer, String subnetMask) {
            this.activeDhcp = activeDhcp;
            this.ipAddress = ipAddress;
            this.defaultGateway = defaultGateway;
            this.dnsServer = dnsServer;
            this.subnetMask = subnetMask;
        }

        public boolean isActiveDhcp() { return activeDhcp; }

        public String getIpAddress() { return ipAddress; }

        public String getDefaultGateway() { return defaultGateway; }

        public String getDnsServer() { return dnsServer; }

        public String getSubnetMask() { return subnetMask; }
    }
}
