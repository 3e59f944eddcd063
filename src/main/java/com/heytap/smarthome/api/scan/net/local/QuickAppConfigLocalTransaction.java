/*
 * Turns the stored network-configuration JSON into lookup maps from rule objects to quick-app
 * info. onTask reads the config through ConfigUtil, falls back to the embedded DEFAULT_CONFIG when
 * it is empty, parses it into a NetworkConfigurationResponse and, for code 0, calls
 * getDataFromDto. That method Base64-decodes and un-gzips each of the four rule fields. It parses
 * each into a map keyed by JSON strings, then parses every key into its typed rule class. The
 * finished wrapper goes to notifySuccess; otherwise notifyFailed gets the response code and
 * message.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.iot.smarthome.server.service.bo.AbstractResponse;
import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.api.autoscan.entity.QuickAppConfigWrapper;
import com.heytap.smarthome.api.scan.db.util.ConfigUtil;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.scan.util.MessageGZIP;
import com.heytap.smarthome.api.transaction.BaseTransaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QuickAppConfigLocalTransaction extends BaseTransaction {
    /**
     * Prefixed with NetHelper.TAG so these log lines group with the other net logs.
     */
    static private String TAG = NetHelper.TAG + "QuickAppConfigLocal";

    //default config
    private static String DEFAULT_CONFIG
            = "{\"code\":0,\"msg\":\"成功\",\"ts\":\"1614668889756\","
            + "\"data\":\"H4sIAAAAAAAAANWU22-bMBTG_5WJ55YcMPgSaZro5aHSVkVLN2l9QcY4icXFlEuYWvV_n0mkbVnBJY97wRI63-efPx-fFwdhiO4ur3PJy6860e2ls3xxCl52Gy7arpbXOpXO0gmBIMrAIxQFzoXz1CmRRVW14iLjW3nPi6FI6MLlVZUrwVulS1cMrrI29UKXG7W9l22v6-xbnZviHa-Wi4UpX0zIFkdRXB5Vn-Kb9Sr-6DmvF0609gA8fxyVEkxRCAEDgq2ohUzNlu6hwOw_B_MfiQXx8_pDwst0Ik3CMA0BhxiDFTFXG9nIspFnUb5VWUB3bTto-753C5VK7hqHceogAExN8ACIhtSzZ3uwUrr9-2ZnJTwmtODfPCwfVuO82AuQ7wOhPrGnrArdDZmdFfIb0YyMeSt2rs6UsoXssSFi07zmY39rP1vhNgWv24PxHOhThYX49vH73WM8OQsC8IFi0w5WPvm8V89nhXqqeD_Rci-GVjGLyHWXTsfKPNO9COBLFN7-uGI-jazkvw0H93MOMCq0nCNBV33SxzopBHgT6Mz0MINhXNjbWFeVdptK8kzWzRzYE8H7YT_VwhD9l1NiW0s5jktIyCgB6qOAWFkHC7fKu60aJyy7PD8dp7req0RbehKAheYR-cRH9os9Gu20-TPnWv-UT0by-gvsNzJv-gcAAA\","
            + "\"networkRule\":\"H4sIAAAAAAAAAKWT227iMBCG38VXsCLBOdpBqqqorXa5WIRA20o0beQGE1ySOOs43RVR3n0d6EWXQ0TaS8_845lvDhWoAlBIIuQDk-sAjALwg6f0J5E09KcBGAQg4pkkLCuUMyuTRFleyzR_YCs2JTFVVilKWoNRBVKSlSsSyVLQG76kYAQ8CD3Hha6JTAsMwO-SRRs_z6ck2qjYCUkbUcRTnYs39sL1tcqtdCrlisUTKv9wsfklEiVak3w0HJI8Hx7Ih3txmO3V1-HtfBpeGaAeHKPdLe7Hi_DLVA5ENjQhVmC4lYpu39hW3_lV5ZeA_R_Rhc2fGxAa5iFcAPa8B3QrkhTn8DByseVA24PIbcVL6ZJFpBPfQUgXwJQtKTka3hm-lunZthqb6hWEFnaw0U7Y5NQZl7oqNlGVS8azizhPBXahPebcWQSNy4SIu7-5oEWh_ty5nnvfZ1q_90i0ra8tnr6F_V7vEWre-7tf2QO3VsbG1njfhc2rsuuu-4GQ42EEsWnZqLV7saBUz5MyZqd71hzeKXbLhf5Yu0koyWb8hUutQzM-c8wW9qCBsGW30nwYpB41tVFxySacCDu7B_U_Yq5OLY8FAAA\","
            + "\"qrCodeRule\":\"H4sIAAAAAAAAAOVTXW_aMBT9K8iPUxacQL6QpolRHvawCol2U0tYZIxDPJI4dRzoyvjvvSGoYgOigPo2P_hK9j3X9xyfu0EbH1GRKsLT3Ee9tIhjzUeSLYqYyOFzJlmec5HClY9-TtjLir9ov3NHGz5-__qoPYyd6cSHlZfbePphMhhrNJ9-PDzcGNrWR1D1V5FkP3jIR2TBoKCSBdui3gYlJC1CQlUh2UDMGeohCztdbGLXxraLNPRUcLrsZ9mI0CVgb0lSJlGR6LuG9N09yTJIBS4hX9wytRZyeS9jyItI1mu34bp9jGhX-UFaAT4HN-NR8MlAW-0fYSY-ipQqC6UryoXSIdBYFHMdivpoeka0vZ7NmXtGt4s7GH_rW8OHL57p9mv5v3VRtnSJDCeBjdWotcnNXe9u5PypwqCKVhXMC31gG92OaWLHNR1cqwNPRBHzkF2kwRHoCjes12tdyFWfifc2AsaeBf43HbNTS33_eiTgpAHpg_Qr6D5JCu3pCZ8z8s6Ewfe2a2BYHddyjVrO1fuldYFWzClR8GgT9ieB13w7UTTSxZLza1QISZyfl8HwShGwY8PWrZXhWVE9T4hUu3aa8P8b0Zh4C5iLLBPBLC6YEkJFQZ4xsmQyELOEYqNUoHVaAjiGqW8didDaqdA6Z38Pxt7DFrat-skv29L3zeSNBuAQcOXE_yf-374Czrj_JR8IAAA\","
            + "\"bluetoothRule\":\"H4sIAAAAAAAAAJVSa0_CMBT9K6TxkyHQbW4wEmNATTQRJBIl0QrpRgeV9eHKnMr477YjEOQVvR-a-zgn7T2nczBHIBR8hilXCDRKLwgETisLsqEIWAgtBF7LJQQSMk5jnFx_yoQoRQU3WAQQMMO3lMk-jWgXj4npRzhWpLQAjTlgmKcRDmdpQi7FiIAG8H0b1nzoQs-FoAzeUxpOm1J2cTjV9A5mBhQKVhFSioqSBE9JojRSvzKi4w6ZZSKZPiaxhk2wbFSrWMrqDqG6hA_5En8xvOp1h-cWWJT1xryk4_fePI3j8mpwYNt2s926z59vn5r5XQ_pUAHmoyJxdjpuXsCL3M6_6QcuUhmnKmdfRc4wC0TeNmdR9_EsnORsXd88bBT26obW-oaebtmWo01YPXyvE4gfsMKt-V7dGOF5x62IaUQU4YpUCowW_C9-7LKOmrJph_6FzZ4FoWWb_7ffEAQGNnRbRorR3Fmc5IMlxTSyUyPKthyFGge0qNe8uuPCMx_WvKNaMDKiIf6XEFuUgyosfgAIqxu2jgMAAA\","
            + "\"localAreaNetworkRule\":\"H4sIAAAAAAAAAJ2SXWuDMBSG_0uui0ZjohHGGNvtSmHsTiiHLFVn81GNjFL871NLod1QxOvznJfnhfeCLhkSbeOMegfdHkC4tpav5ktmKM2Qa8-QoQ6lF6QezyhFScwpjTANIhahDTq1paherN2BqCCXW1ADJIzyhhRvPIO1PSmMPpT5VrofU1ef9bHHCrCp7_dn_9-Df8X3-so_798-dvunAHWbefemOve8Kyb9Qx4kEcOUcI5n_UvjvFvaEv17fq29KEDnhdH5pD5nCacJZjjh4ay-sdZ4oihPtVTGySUN_rysLXEsdQ56sgELCAkizElM-GyDa47XKKjdEv17fq37t8rNpHnMQhxxTEgYJrPmQ8q4hxFZ4v74sda-kGcHdno7PMQxxxQzOj_9cQiNlVDJulm8nNvDpH33C46LASV4BAAA\","
            + "\"ok\":true}";

    private Context mContext;

    public QuickAppConfigLocalTransaction(Context context) {
        mContext = context;
    }

    /**
     * Returns a wrapper whose four maps are all non-null but possibly empty. It returns null if
     * anything outside the per-key loops throws, such as a Base64 or gzip error or unparsable JSON
     * in a rule body.
     */
    private QuickAppConfigWrapper getDataFromDto(
            NetworkConfigurationResponse dto,
            Gson gson) {
        try {
            // A rule string stays null when its field is absent. Gson's fromJson returns null for
            // null input, so the matching map below stays empty.
            String qrCodeRule = null;
            String apRule = null;
            String blueRule = null;
            String localRule = null;
            if (dto.getQrCodeRule() != null) {
                // Each rule field is URL-safe Base64 without padding or line breaks, holding gzip
                // data. It is decoded to bytes first, then MessageGZIP inflates the bytes to JSON
                // text.
                qrCodeRule = MessageGZIP
                        .uncompressToString(Base64.decode(
                                dto.getQrCodeRule(),
                                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            }
            if (dto.getNetworkRule() != null) {
                apRule = MessageGZIP
                        .uncompressToString(Base64.decode(
                                dto.getNetworkRule(),
                                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            }
            if (dto.getBluetoothRule() != null) {
                blueRule = MessageGZIP
                        .uncompressToString(Base64.decode(
                                dto.getBluetoothRule(),
                                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            }
            if (dto.getLocalAreaNetworkRule() != null) {
                localRule = MessageGZIP
                        .uncompressToString(Base64.decode(
                                dto.getLocalAreaNetworkRule(),
                                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            }
            // Each rule JSON is an object whose keys are themselves JSON text of a rule and whose
            // values are QuickAppInfo. The keys get a second parse in the loops below.
            HashMap<String, NetworkConfigurationResponse.QuickAppInfo> qrCodeRuleMap
                    = gson.fromJson(qrCodeRule,
                    new TypeToken<
                            HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>() {}
                            .getType());
            HashMap<String, NetworkConfigurationResponse.QuickAppInfo> apRuleNap
                    = gson.fromJson(apRule,
                    new TypeToken<
                            HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>() {}
                            .getType());
            HashMap<String, NetworkConfigurationResponse.QuickAppInfo> blueRuleMap
                    = gson.fromJson(blueRule,
                    new TypeToken<
                            HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>() {}
                            .getType());
            HashMap<String, NetworkConfigurationResponse.QuickAppInfo> localRuleMap
                    = gson.fromJson(localRule,
                    new TypeToken<
                            HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>() {}
                            .getType());
            // Typed keys rely on the rule classes' equals and hashCode. If two string keys parse
            // to equal rules, they collapse into one entry, and the value iterated last wins.
            HashMap<NetworkConfigurationResponse.QRCodeRule,
                    NetworkConfigurationResponse.QuickAppInfo> qrCodeRuleHashMap
                    = new HashMap<>();
            if (qrCodeRuleMap != null) {
                for (Map.Entry<String,
                        NetworkConfigurationResponse.QuickAppInfo> map : qrCodeRuleMap.entrySet()) {
                    String ruleKey = map.getKey();
                    // The try covers one entry only: a key that fails to parse is printed and
                    // skipped, and the remaining entries still load.
                    try {
                        qrCodeRuleHashMap.put(gson.fromJson(ruleKey,
                                NetworkConfigurationResponse.QRCodeRule.class), map.getValue());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            HashMap<NetworkConfigurationResponse.NetworkRule,
                    NetworkConfigurationResponse.QuickAppInfo> apRuleMap = new HashMap<>();
            if (apRuleNap != null) {
                for (Map.Entry<String,
                        NetworkConfigurationResponse.QuickAppInfo> map : apRuleNap.entrySet()) {
                    String ruleKey = map.getKey();
                    try {
                        apRuleMap.put(gson.fromJson(ruleKey,
                                NetworkConfigurationResponse.NetworkRule.class), map.getValue());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            HashMap<NetworkConfigurationResponse.BlueToothRule,
                    NetworkConfigurationResponse.QuickAppInfo> blueRuleHashMap
                    = new HashMap<>();
            if (blueRuleMap != null) {
                for (Map.Entry<String,
                        NetworkConfigurationResponse.QuickAppInfo> map : blueRuleMap.entrySet()) {
                    String ruleKey = map.getKey();
                    try {
                        blueRuleHashMap.put(gson.fromJson(ruleKey,
                                NetworkConfigurationResponse.BlueToothRule.class), map.getValue());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            HashMap<NetworkConfigurationResponse.LocalAreaNetworkRule,
                    NetworkConfigurationResponse.QuickAppInfo> localRuleHashMap
                    = new HashMap<>();
            if (localRuleMap != null) {
                for (Map.Entry<String,
                        NetworkConfigurationResponse.QuickAppInfo> map : localRuleMap.entrySet()) {
                    String ruleKey = map.getKey();
                    try {
                        localRuleHashMap.put(gson.fromJson(ruleKey,
                                NetworkConfigurationResponse.LocalAreaNetworkRule.class),
                                map.getValue());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // All four maps are set even when empty, so consumers of the wrapper never get a null
            // rule map from here.
            QuickAppConfigWrapper quickAppConfigWrapper = new QuickAppConfigWrapper();
            quickAppConfigWrapper.setQrCodeRuleMap(qrCodeRuleHashMap);
            quickAppConfigWrapper.setApRuleMap(apRuleMap);
            quickAppConfigWrapper.setBlueRuleMap(blueRuleHashMap);
            quickAppConfigWrapper.setLocalRuleMap(localRuleHashMap);
            // Logs the fully decoded rule texts at debug level, only after every map is built.
            printSuccess("qrCodeRule=" + qrCodeRule + ",\n"
                    + "apRule=" + apRule + ",\n"
                    + "blueRule=" + blueRule + ",\n"
                    + "localRule=" + localRule);
            return quickAppConfigWrapper;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Logs the code and message of a rejected response, or a fixed line when no response object
     * exists.
     */
    private void printFail(AbstractResponse response) {
        if (response != null) {
            LogUtil.e(TAG, "code : " + response.getCode() + ", "
                    + "message=" + response.getMsg());
        } else {
            LogUtil.e(TAG, "response null");
        }
    }

    private void printSuccess(String response) {
        LogUtil.d(TAG, "QuickAppConfigLocalTransaction "
                + "success:" + response);
    }

    @Override
    public QuickAppConfigWrapper onTask() {
        // Stays null on every failure path, so callers can use the return value alone to tell
        // success from failure.
        QuickAppConfigWrapper rs = null;
        try {
            LogUtil.d(TAG, "QuickAppConfigLocal come");
            String cfg = ConfigUtil.getConfig(mContext);
            // A null or empty stored config is replaced by the embedded default, so an empty store
            // still yields rules.
            if (TextUtils.isEmpty(cfg)) {
                cfg = DEFAULT_CONFIG;
                LogUtil.d(TAG, "config use default");
            }
            if (!TextUtils.isEmpty(cfg)) {
                Gson gson = new Gson();
                NetworkConfigurationResponse dto
                        = gson.fromJson(cfg, NetworkConfigurationResponse.class);
                if (dto != null) {
                    // Only code 0 counts as success. For example, a config of {"code":1,"msg":"x"}
                    // ends in notifyFailed(1, "x") and a null return.
                    if (dto.getCode() == 0) {
                        rs = getDataFromDto(dto, gson);
                        if (rs != null) {
                            notifySuccess(rs, 200);
                        } else {
                            notifyFailed(dto.getCode(), dto.getMsg());
                            printFail(dto);
                        }
                    } else {
                        notifyFailed(dto.getCode(), dto.getMsg());
                        printFail(dto);
                    }
                } else {
                    // Gson yields null for input such as the JSON literal null. That case is
                    // reported as failure with 0 for both code and message.
                    notifyFailed(0, 0);
                    printFail(dto);
                }
            } else {
                notifyFailed(0, 0);
                printFail(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, "exception : " + e.getMessage());
            notifyFailed(0, e);
        }

        return rs;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
