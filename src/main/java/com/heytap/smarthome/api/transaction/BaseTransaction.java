/*
 * Unit of work driven by TransactionManager: run() calls onStart, then the subclass's onTask
 * unless already cancelled, then onEnd, which tells the manager the task is over and cancels the
 * task's worker. Results reach a weakly held listener through notifySuccess and notifyFailed,
 * which do nothing once the task is cancelled or the listener has been garbage collected. Each
 * instance takes an id from a shared counter when constructed, and compareTo orders higher
 * priorities first.
 */
package com.heytap.smarthome.api.transaction;

import android.content.Context;

import e.j.c.b;
import e.j.c.c;

import java.lang.ref.WeakReference;

public abstract class BaseTransaction<T> implements Runnable, Comparable<Object>, ITagable {

	public static final int FAILED_CODE = 0;

	public static final int SUCCESS_CODE = 1;

	/**
	 * compareTo works on ordinal(), so the declaration order of these constants defines priority;
	 * reordering them changes scheduling order.
	 */
	public enum Priority {
		LOW,
		NORMAL,
		HIGH,
		IMMEDIATE
	}

	/**
	 * Shared across all instances; only touched inside the synchronized requestNextId.
	 */
	private static int NextId = 0;

	private c.a mWorker;

	private b mResult;

	private int mType;

	private boolean mIsCancel;

	private int mId;

	private WeakReference<TransactionListener<T>> mListener;

	private WeakReference<Context> mContextRef;

	private String mTag;

	private Priority mPriority;

	private TransactionManager mTaskManager;

	public Context getContext(){
		if (mContextRef == null) {
			return null;
		} else {
			return mContextRef.get();
		}
	}
	private Priority getPriority(){
		return mPriority;
	}

	public int getId() {
		return mId;
	}

	public String getTag() {
		return mTag;
	}

	public TransactionManager getTransactionManager(){
		return mTaskManager;
	}

	public int getType() {
		return mType;
	}

	public boolean isCancel() {
		return mIsCancel;
	}

	/**
	 * Ids run 1..32766 and then wrap to 1 (after 32766 the increment reaches 0x7fff = 32767 and
	 * resets), so an id is never 0, which startTransaction returns on a null task, but ids can
	 * repeat after 32766 transactions.
	 */
	public static synchronized int requestNextId() {
		NextId++;
		if (NextId >= 0x7fff) {
			NextId = 1;
		}
		return NextId;
	}

	public BaseTransaction() {
		this(0, Priority.NORMAL);
	}

	public BaseTransaction(Context context) {
		this(context, 0, Priority.NORMAL);
	}

	public BaseTransaction(int type, Priority priority) {
		this(null, type, priority);
	}

	public BaseTransaction(Context context, int type, Priority priority) {
		mId = BaseTransaction.requestNextId();
		mType = type;
		mPriority = priority;
		setContext(context);
	}

	@Override
	public int compareTo(Object other) {
		Priority p1 = getPriority();
		// Throws ClassCastException if other is not a BaseTransaction.
		Priority p2 = ((BaseTransaction<?>) other).getPriority();
		if (p1 == p2) {
			return 0;
		}
		// Negative when this has the higher priority: this HIGH (2) against LOW (0) gives 0 - 2 =
		// -2, so an ascending sort puts this first.
		return p2.ordinal() - p1.ordinal();
	}

	public void notifyFailed(int category, int cmdId, int failedReason) {
		// category and cmdId are dropped; the listener receives failedReason and a null ext.
		notifyFailed(failedReason, null);
	}

	public void notifyFailed(int failedReason, Object ext) {
		if (isCancel()) {
			return;
		}
		WeakReference<TransactionListener<T>> weakCallback = mListener;
		if (weakCallback != null) {
			TransactionListener<T> callback = weakCallback.get();
			if (callback != null) {
				callback.onTransactionFailed(getType(), getId(), failedReason, ext);
			}
		}
	}

	/**
	 * category and cmdId are ignored.
	 */
	public void notifySuccess(T result, int category, int cmdId, int successReason) {
		notifySuccess(result, successReason);
	}

	public void notifySuccess(T result, int successReason) {
		if (isCancel()) {
			return;
		}
		WeakReference<TransactionListener<T>> weakCallback = mListener;
		if (weakCallback != null) {
			TransactionListener<T> callback = weakCallback.get();
			if (callback != null) {
				callback.onTransactionSucess(getType(), getId(), successReason, result);
			}
		}
	}

	public void onStart(){
		if (getTransactionManager() != null) {
			getTransactionManager().startTask(this);
		}
	}
	public void onEnd(){
		if (getTransactionManager() != null) {
			getTransactionManager().endTask(this);
		}
		// Cancelling the worker once the task ends releases it, since each startTransaction
		// creates a fresh worker per task.
		if (mWorker != null && !mWorker.isCanceled()) {
			mWorker.cancel();
		}
	}

	@Override
	public void run() {
		onStart();
		// A task cancelled before it runs skips onTask, but onStart and onEnd still run so the
		// manager drops its entry.
		if (!isCancel()) {
			// The value onTask returns is discarded; subclasses must deliver results through
			// notifySuccess.
			onTask();
		}
		onEnd();
	}

	public abstract T onTask();

	public void setCanceled() {
		// The flag is set first so any notify call racing with cancellation is dropped.
		mIsCancel = true;
		if (mResult != null && !mResult.isCanceled()) {
			mResult.cancel();
		}
		if (mWorker != null && !mWorker.isCanceled()) {
			mWorker.cancel();
		}
	}
	/**
	 * A null context keeps any earlier reference; a context that is ITagable lends its tag, which
	 * lets TransactionManager.cancel(context) find this task.
	 */
	public void setContext(Context context){
		if (context != null) {
			mContextRef = new WeakReference<Context>(context);
			if (context instanceof ITagable) {
				setTag(((ITagable) context).getTag());
			}
		}
	}

	public void setListener(TransactionListener<T> listener) {
		// Held weakly, so the caller must keep its own strong reference or callbacks are silently
		// lost.
		mListener = new WeakReference<TransactionListener<T>>(listener);
	}

	public void setResult(b result) {
		mResult = result;
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public void setTransactionManager(TransactionManager taskManager) {
		mTaskManager = taskManager;
	}

	public void setWorker(c.a worker) {
		mWorker = worker;
	}

}
