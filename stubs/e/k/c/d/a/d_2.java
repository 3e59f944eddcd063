package e.k.c.d.a;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import java.util.List;

/**
 * Stand-in for the OEM compat SDK's WifiManager wrapper. Stock Android gives these calls to system
 * apps only: each throws UnSupportedApiVersionException.
 */
public final class d_2 {
    private d_2() {
    }

    /** Result of a connect call. */
    public interface b {
    }

    /** connect */
    public static void a(WifiManager manager, WifiConfiguration config, b listener) throws UnSupportedApiVersionException {
        throw new UnSupportedApiVersionException("connect");
    }

    /** getConfiguredNetworks */
    public static List<WifiConfiguration> c() throws UnSupportedApiVersionException {
        throw new UnSupportedApiVersionException("getConfiguredNetworks");
    }

    /** getPrivilegedConfiguredNetworks */
    public static List<WifiConfiguration> d() throws UnSupportedApiVersionException {
        throw new UnSupportedApiVersionException("getPrivilegedConfiguredNetworks");
    }
}
