package com.heytap.smarthome.api.scan.util;

public class ChannelUtil {
    public static final int UNSPECIFIED = -1;
    /**
     * Minimum operating frequency in MHz on 2.4GHz band.
     */
    public static final int BAND_24_GHZ_START_FREQ_MHZ = 2412;

    /**
     * Value of the first operating channel number on 2.4GHz band.
     *
     * @see #BAND_24_GHZ_START_FREQ_MHZ
     * @see #BAND_24_GHZ_LAST_CH_NUM
     */
    public static final int BAND_24_GHZ_FIRST_CH_NUM = 1;

    /**
     * Maximum operating frequency in MHz on 2.4GHz band.
     */
    public static final int BAND_24_GHZ_END_FREQ_MHZ = 2484;

    /**
     * Value of the last operating channel number on 2.4GHz band.
     *
     * @see #BAND_24_GHZ_END_FREQ_MHZ
     */
    public static final int BAND_24_GHZ_LAST_CH_NUM = 14;

    /**
     * Minimum operating frequency in MHz on 5GHz band.
     */
    public static final int BAND_5_GHZ_START_FREQ_MHZ = 5160;

    /**
     * Value of the first operating channel number on 5GHz band.
     *
     * @see #BAND_5_GHZ_START_FREQ_MHZ
     * @see #BAND_5_GHZ_LAST_CH_NUM
     */
    public static final int BAND_5_GHZ_FIRST_CH_NUM = 32;

    /**
     * Maximum operating frequency in MHz on 5GHz band.
     */
    public static final int BAND_5_GHZ_END_FREQ_MHZ = 5865;

    /**
     * Value of the last operating channel number on 5GHz band.
     *
     * @see #BAND_5_GHZ_END_FREQ_MHZ
     */
    public static final int BAND_5_GHZ_LAST_CH_NUM = 173;

    /**
     * Minimum operating frequency in MHz on 6GHz band.
     */
    public static final int BAND_6_GHZ_START_FREQ_MHZ = 5945;

    /**
     * Value of the first operating channel number on 6GHz band.
     *
     * @see #BAND_6_GHZ_START_FREQ_MHZ
     * @see #BAND_6_GHZ_LAST_CH_NUM
     */
    public static final int BAND_6_GHZ_FIRST_CH_NUM = 1;

    /**
     * Maximum operating frequency in MHz on 6GHz band.
     */
    public static final int BAND_6_GHZ_END_FREQ_MHZ = 7105;

    /**
     * Value of the last operating channel number on 6GHz band.
     *
     * @see #BAND_6_GHZ_END_FREQ_MHZ
     */
    public static final int BAND_6_GHZ_LAST_CH_NUM = 233;

    /**
     * Converts the provided channel frequency in MHz to the corresponding WLAN channel
     * number.  If the channel frequency can not be mapped to a valid WLAN channel number,
     * then {@link #UNSPECIFIED} is returned.
     * @param freqMhz WLAN channel center frequency in MHz
     * @return WLAN channel number or {@link #UNSPECIFIED}
     */
    public static int convertFrequencyMhzToChannel(int freqMhz) {
        // Checked first because the band formula would give (2484 - 2412) / 5 + 1 = 15 for this
        // frequency.
        if (freqMhz == BAND_24_GHZ_END_FREQ_MHZ) {
            return BAND_24_GHZ_LAST_CH_NUM;
        }
        if (is24GHz(freqMhz)) {
            // Channels are 5 MHz apart. For example, 2437 gives (2437 - 2412) / 5 + 1 = 6.
            return ((freqMhz - BAND_24_GHZ_START_FREQ_MHZ) / 5) + BAND_24_GHZ_FIRST_CH_NUM;
        }
        if (is5GHz(freqMhz)) {
            // For example, 5180 gives (5180 - 5160) / 5 + 32 = 36.
            return ((freqMhz - BAND_5_GHZ_START_FREQ_MHZ) / 5) + BAND_5_GHZ_FIRST_CH_NUM;
        }
        if (is6GHz(freqMhz)) {
            // For example, 5955 gives (5955 - 5945) / 5 + 1 = 3.
            return ((freqMhz - BAND_6_GHZ_START_FREQ_MHZ) / 5) + BAND_6_GHZ_FIRST_CH_NUM;
        }
        // Frequencies outside all three bands, including gaps between them, give -1.
        return UNSPECIFIED;
    }

    /**
     *  是否是2.4g
     */
    public static boolean is24GHz(int freqMhz) {
        return freqMhz >= BAND_24_GHZ_START_FREQ_MHZ && freqMhz <= BAND_24_GHZ_END_FREQ_MHZ;
    }

    public static boolean is5GHz(int freqMhz) {
        return freqMhz >= BAND_5_GHZ_START_FREQ_MHZ && freqMhz <= BAND_5_GHZ_END_FREQ_MHZ;
    }

    public static boolean is6GHz(int freqMhz) {
        return freqMhz >= BAND_6_GHZ_START_FREQ_MHZ && freqMhz <= BAND_6_GHZ_END_FREQ_MHZ;
    }

    /**
     * 将频率换算成规范频率
     */
    public static int convertFrequencyToChannelFrequency(int frequency) {
        // Only 2.4 GHz channels are mapped; a 6 GHz channel number would otherwise match a case.
        int channel = is24GHz(frequency) ? convertFrequencyMhzToChannel(frequency) : UNSPECIFIED;
        // Default when no case matches.
        int channelFrequency = 1;
        switch (channel) {
            case 1:
                channelFrequency = 2412;
                break;
            case 2:
                channelFrequency = 2417;
                break;
            case 3:
                channelFrequency = 2422;
                break;
            case 4:
                channelFrequency = 2427;
                break;

            case 5:
                channelFrequency = 2432;
                break;

            case 6:
                channelFrequency = 2437;
                break;

            case 7:
                channelFrequency = 2442;
                break;

            case 8:
                channelFrequency = 2447;
                break;

            case 9:
                channelFrequency = 2452;
                break;

            case 10:
                channelFrequency = 2457;
                break;

            case 11:
                channelFrequency = 2462;
                break;

            case 12:
                channelFrequency = 2467;
                break;
            case 13:
                channelFrequency = 2472;
                break;
            case 14:
                channelFrequency = 2484;
                break;
        }
        return channelFrequency;
    }
}
