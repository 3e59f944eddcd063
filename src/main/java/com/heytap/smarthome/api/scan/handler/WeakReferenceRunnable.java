/*
 * Wraps a Runnable so that whatever holds the wrapper, such as a Handler queue, references the
 * real task only weakly; run() forwards to the task while it is still reachable and otherwise does
 * nothing.
 */
package com.heytap.smarthome.api.scan.handler;

import java.lang.ref.WeakReference;

public class WeakReferenceRunnable {

    private UpdateViewRunnable mHandler;

    public WeakReferenceRunnable(Runnable runnable) {
        mHandler = new UpdateViewRunnable(runnable);
    }

    public UpdateViewRunnable getRunnable() {
        return mHandler;
    }

    /**
     * 避免Handler内存泄漏
     */
    public static class UpdateViewRunnable implements Runnable {

        /**
         * Null when built from a null runnable, in which case run() does nothing.
         */
        private WeakReference<Runnable> mHandleMessage = null;

        public UpdateViewRunnable(Runnable runnable) {
            if (runnable != null) {
                mHandleMessage = new WeakReference(runnable);
            }
        }

        public Runnable getWeakReference() {
            return mHandleMessage.get();
        }


        @Override
        public void run() {
            if (mHandleMessage != null) {
                Runnable runnable = mHandleMessage.get();
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }
}
