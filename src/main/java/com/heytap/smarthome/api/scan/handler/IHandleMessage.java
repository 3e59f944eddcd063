/*
 * Callback contract for Android Messages delivered through a weakly held handler.
 */
package com.heytap.smarthome.api.scan.handler;

import android.os.Message;

public interface IHandleMessage {
    void handleMessage(Message message);
}
