/*
 * Runs as a periodic WorkManager job that, on each run, replaces any pending TED model fetch with
 * a new one-time fetch. That fetch waits for an unmetered network and charging, and is retried
 * with backoff. ensurePeriodicFetch must be called first to schedule the periodic job. It enqueues
 * that job only when none exists under its tag or the first one found was cancelled, so repeated
 * calls do not stack copies. Control flows from ensurePeriodicFetch to FetchModelWorker.doWork and
 * then to FetchTedModelWorker.
 */
package com.oplus.sceneservice.business.core.model

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.oplus.sceneservice.business.core.model.ted.FetchTedModelWorker
import base.core.foundation.app.AppContextHolder
import com.oplus.textintent.common.utils.LogUtil
import java.util.concurrent.TimeUnit

class FetchModelWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        LogUtil.debug(TAG, "doWork start")
        val workManager = WorkManager.getInstance(AppContextHolder.getAppContext())
        // Cancelling by tag first drops any still-waiting earlier request, so this path leaves at
        // most one pending TED fetch.
        workManager.cancelAllWorkByTag(SEA_FETCH_TED_MODEL_TAG)

        val constraint = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.UNMETERED)
            .setRequiresCharging(true)
            .build()

        // Backoff only applies when FetchTedModelWorker asks for a retry, and its delay grows
        // exponentially from 10 minutes. The first attempt is held back 10 seconds even when the
        // constraints are already met.
        val work = OneTimeWorkRequest.Builder(FetchTedModelWorker::class.java)
            .addTag(SEA_FETCH_TED_MODEL_TAG)
            .setConstraints(constraint)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10,
                TimeUnit.MINUTES
            )
            .setInitialDelay(10, TimeUnit.SECONDS)
            .build()

        WorkManager.getInstance(AppContextHolder.getAppContext()).enqueue(work)

        LogUtil.debug(TAG, "doWork enqueue")

        // Success is reported as soon as the request is queued, so the TED fetch's outcome never
        // affects this periodic job.
        return Result.success()
    }

    companion object {
        private val TAG = "FetchModelWorker"
        private val FETCH_MODEL_WORK_TAG = "fetch_model_work"
        private val SEA_FETCH_TED_MODEL_TAG = "fetch_ted_model"

        fun ensurePeriodicFetch(context: Context) {
            var needEnqueue = false
            val future = WorkManager.getInstance(context).getWorkInfosByTag(FETCH_MODEL_WORK_TAG)
            // get() blocks the calling thread until WorkManager returns the matching work list.
            val workInfos = future.get()
            if (workInfos.isNullOrEmpty()) {
                needEnqueue = true
            } else {
                val workInfo = workInfos[0]
                LogUtil.debug(TAG, "exist fetch model work $workInfo")
                // Only the first matching entry is checked, and only CANCELLED triggers
                // re-enqueueing. Every other state, including FAILED, leaves the existing work
                // untouched.
                needEnqueue = workInfo.state === WorkInfo.State.CANCELLED
            }

            if (needEnqueue) {
                // Clearing the tag first removes the cancelled entry, so the next call sees only
                // the new request.
                WorkManager.getInstance(context).cancelAllWorkByTag(FETCH_MODEL_WORK_TAG)

                // The period is 15 minutes in dev mode, which is WorkManager's minimum period, and
                // 1500 minutes (25 hours) otherwise.
                val period: Long = if (LogUtil.isDevMode()) 15 else 1500
                val workRequest = PeriodicWorkRequest.Builder(FetchModelWorker::class.java, period, TimeUnit.MINUTES)
                    .addTag(FETCH_MODEL_WORK_TAG)
                    .build()
                WorkManager.getInstance(context).enqueue(workRequest)
                LogUtil.debug(TAG, "enqueue $FETCH_MODEL_WORK_TAG success")
            }
        }
    }
}
