/*
 * Carries the four encoded rule strings of the server's network configuration and defines the
 * types they decode into. Each rule type defines equals and hashCode over all of its fields, so
 * identical rules from different entries compare equal and can serve as the same map key. Only
 * QuickAppInfo is Serializable.
 */
package com.heytap.iot.smarthome.server.service.bo;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * The network configuration: each rule field is Base64 of gzip of a JSON object that maps a rule
 * (itself JSON, one of the rule classes below) to the quick app that configures such devices.
 */
public class NetworkConfigurationResponse extends AbstractResponse {

    private String qrCodeRule;
    private String networkRule;
    private String bluetoothRule;
    private String localAreaNetworkRule;

    public String getQrCodeRule() {
        return qrCodeRule;
    }

    public String getNetworkRule() {
        return networkRule;
    }

    public String getBluetoothRule() {
        return bluetoothRule;
    }

    public String getLocalAreaNetworkRule() {
        return localAreaNetworkRule;
    }

    /**
     * The target of a rule: the maker code, the quick app package and the URL used for network
     * setup.
     */
    public static class QuickAppInfo implements Serializable {
        private String manufactureCode;
        private String quickAppPackageName;
        private String configNetworkUrl;

        public String getManufactureCode() {
            return manufactureCode;
        }

        public String getQuickAppPackageName() {
            return quickAppPackageName;
        }

        public String getConfigNetworkUrl() {
            return configNetworkUrl;
        }
    }

    /** A Wi-Fi AP rule: the SSID starts with, contains, or matches. */
    public static class NetworkRule {
        private String startWith;
        private String contains;
        private String regularExpression;
        /**
         * Counted in equality, so two rules with the same matchers but different values here are
         * distinct keys.
         */
        private boolean jumpWifiPage;

        public String getStartWith() {
            return startWith;
        }

        public String getContains() {
            return contains;
        }

        public String getRegularExpression() {
            return regularExpression;
        }

        public boolean isJumpWifiPage() {
            return jumpWifiPage;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so equals(null) returns false.
            if (!(o instanceof NetworkRule)) {
                return false;
            }
            NetworkRule rule = (NetworkRule) o;
            // Objects.equals treats two nulls as equal, so rules that both leave out the same
            // matcher still compare equal on it.
            return jumpWifiPage == rule.jumpWifiPage && Objects.equals(startWith, rule.startWith)
                    && Objects.equals(contains, rule.contains)
                    && Objects.equals(regularExpression, rule.regularExpression);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, so equal rules always give equal
            // hashes.
            return Objects.hash(startWith, contains, regularExpression, jumpWifiPage);
        }
    }

    /** A Bluetooth name rule: the name contains one of, or matches. */
    public static class BlueToothRule {
        /**
         * Compared with List.equals, so order counts: the same names in another order make a
         * different rule.
         */
        private List<String> contains;
        private String regularExpression;
        private boolean jumpWifiPage;

        public List<String> getContains() {
            return contains;
        }

        public String getRegularExpression() {
            return regularExpression;
        }

        public boolean isJumpWifiPage() {
            return jumpWifiPage;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof BlueToothRule)) {
                return false;
            }
            BlueToothRule rule = (BlueToothRule) o;
            return jumpWifiPage == rule.jumpWifiPage && Objects.equals(contains, rule.contains)
                    && Objects.equals(regularExpression, rule.regularExpression);
        }

        @Override
        public int hashCode() {
            return Objects.hash(contains, regularExpression, jumpWifiPage);
        }
    }

    /** A QR code content rule: the content contains one of, or matches. */
    public static class QRCodeRule {
        /**
         * Equality here works as in BlueToothRule: list order matters, and a null list matches
         * only another null list.
         */
        private List<String> contains;
        private String regularExpression;
        private boolean jumpWifiPage;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof QRCodeRule)) {
                return false;
            }
            QRCodeRule rule = (QRCodeRule) o;
            return jumpWifiPage == rule.jumpWifiPage && Objects.equals(contains, rule.contains)
                    && Objects.equals(regularExpression, rule.regularExpression);
        }

        @Override
        public int hashCode() {
            return Objects.hash(contains, regularExpression, jumpWifiPage);
        }
    }

    /** A LAN device rule: the device's maker as the LAN discovery reports it. */
    public static class LocalAreaNetworkRule {
        private String customManufactureCode;

        public String getCustomManufactureCode() {
            return customManufactureCode;
        }

        /**
         * Equality rests on the maker code alone, and two rules whose codes are both null are
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof LocalAreaNetworkRule
                    && Objects.equals(customManufactureCode, ((LocalAreaNetworkRule) o).customManufactureCode);
        }

        @Override
        public int hashCode() {
            // Objects.hashCode returns 0 for a null code, which agrees with null codes being
            // equal.
            return Objects.hashCode(customManufactureCode);
        }
    }
}
