/*
 * Wraps a Handler whose callback target is held only through a weak reference, so queued messages
 * do not keep that target reachable. The outer object just builds and exposes the inner handler:
 * callers post to getHandler(), and messages reach IHandleMessage on the handler's looper.
 */
package com.heytap.smarthome.api.scan.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler {

    private UpdateViewHandler mHandler;

    /**
     * Binds the handler to the main looper, so callbacks run on the main thread.
     */
    public WeakReferenceHandler(IHandleMessage handleMessage) {
        mHandler = new UpdateViewHandler(handleMessage);
    }

    public WeakReferenceHandler(IHandleMessage handleMessage, Looper looper) {
        mHandler = new UpdateViewHandler(handleMessage, looper);
    }

    public UpdateViewHandler getHandler() {
        return mHandler;
    }

    /**
     * 避免Handler内存泄漏
     */
    public static class UpdateViewHandler extends Handler {

        /**
         * Stays null when built with a null callback; every message is then ignored.
         */
        private WeakReference<IHandleMessage> mHandleMessage = null;

        public UpdateViewHandler(IHandleMessage handleMessage) {
            super(Looper.getMainLooper());
            if (handleMessage != null) {
                mHandleMessage = new WeakReference(handleMessage);
            }
        }

        public UpdateViewHandler(IHandleMessage handleMessage, Looper looper) {
            super(looper);
            if (handleMessage != null) {
                mHandleMessage = new WeakReference(handleMessage);
            }
        }

        public IHandleMessage getWeakReference() {
            return mHandleMessage.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the target has been garbage collected, get() returns null and the message is
            // dropped without error.
            if (mHandleMessage != null) {
                IHandleMessage handleMessage = mHandleMessage.get();
                if (handleMessage != null) {
                    handleMessage.handleMessage(msg);
                }
            }
        }
    }
}
