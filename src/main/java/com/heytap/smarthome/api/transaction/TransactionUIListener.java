package com.heytap.smarthome.api.transaction;

import android.os.Handler;
import android.os.Looper;

/**
 * Reposts each TransactionListener callback to a Handler on the main Looper, so subclasses
 * override the UI methods, which do nothing by default, and run on the main thread whichever
 * thread the transaction notified from.
 */
public abstract class TransactionUIListener<T> implements TransactionListener<T> {
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void onTransactionFailedUI(int type, int id, final int failedReason, final Object ext){
	}
	public void onTransactionSuccessUI(int type, int id, final int successReason, final T result){
	}

	@Override
	public void onTransactionFailed(final int type, final int id, final int failedReason, final Object failedExt) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onTransactionFailedUI(type, id, failedReason, failedExt);
			}
		});

	}

	@Override
	public void onTransactionSucess(final int type, final int id, final int failedReason, final T result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onTransactionSuccessUI(type, id, failedReason, result);
			}
		});
	}
}
