/*
 * Stores a smart-home result bean in a recognition bundle as a Serializable under smart_home_bean,
 * so readers fetch it with that same key.
 */
package scene.shared.engine.proto;

import android.os.Bundle;

import com.coloros.sceneengine.recognition.service.iot.SmartHomeBean;

/**
 * Puts result beans into recognition bundles.
 */
public class ProtoBundleHelper {
    public static final String KEY_SMART_HOME_BEAN = "smart_home_bean";

    public static void putSmartHomeBean(Bundle bundle, SmartHomeBean bean) {
        bundle.putSerializable(KEY_SMART_HOME_BEAN, bean);
    }
}
