/*
 * Wraps BluetoothAdapter.startLeScan in a transaction that returns 1 and notifies success with
 * code 200 when the adapter accepts the callback, or returns 0 after notifyFailed(0, null)
 * otherwise.
 */
package com.heytap.smarthome.api.autoscan.thread;

import android.bluetooth.BluetoothAdapter;

import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

/**
 * Starts a BLE scan on the IO scheduler and then reports success, or a failure when the scan
 * does not start.
 */
public class StartLeTransaction extends BaseTransaction {
	private BluetoothAdapter mBlueAdapter;
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	public static final String TAG = SchedulerUtil.TAG + "StartLeTransaction";

	public StartLeTransaction(BluetoothAdapter blueAdapter, BluetoothAdapter.LeScanCallback leScanCallback) {
		super();
		mBlueAdapter = blueAdapter;
		mLeScanCallback = leScanCallback;
	}

	/**
	 * Builds the transaction, attaches the listener and hands it to SchedulerUtil's IO path in one
	 * call.
	 */
	public static void startLeScan(BluetoothAdapter blueAdapter, BluetoothAdapter.LeScanCallback leScanCallback, TransactionListener listener) {
		BaseTransaction transaction = new StartLeTransaction(blueAdapter, leScanCallback);
		transaction.setListener(listener);
		SchedulerUtil.startIOTransaction(transaction);
	}

	@Override
	public Integer onTask() {
		// The same callback instance must later go to stopLeScan to end this scan.
		if (!mBlueAdapter.startLeScan(mLeScanCallback)) {
			notifyFailed(0, null);
			return 0;
		}
		Integer res = 1;
		notifySuccess(res, 200);
		return res;
	}

}
