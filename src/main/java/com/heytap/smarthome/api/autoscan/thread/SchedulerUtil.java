package com.heytap.smarthome.api.autoscan.thread;

import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionManager;

/**
 * Runs the autoscan transactions on the SDK's IO scheduler. TAG prefixes their log tags; the host
 * SDK sets it at init.
 */
public class SchedulerUtil {
    /**
     * Public and mutable, so whatever the host sets at init is what the transactions read.
     */
    public static String TAG = "autoscan.";

    public static void startIOTransaction(BaseTransaction transaction) {
        // Returns at once; the transaction runs later on the IO scheduler.
        TransactionManager.getInstance().startTransaction(transaction, TransactionManager.getScheduler().io());
    }
}
