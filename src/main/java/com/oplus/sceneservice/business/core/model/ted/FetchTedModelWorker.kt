/*
 * A WorkManager worker that downloads the model through the unencrypted network client into a side
 * file ending in .part. It then renames that file to ted/ted_model.bin in the app's files dir. A
 * thrown error counts as a failed download, and a failed download or a failed rename both ask
 * WorkManager to retry.
 */
package com.oplus.sceneservice.business.core.model.ted

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.domain.data.di.NetworkModule
import java.io.File

/**
 * Downloads the TED text-detection model from the text-intent server into the app's files; retries on failure.
 */
class FetchTedModelWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val file = modelFile(applicationContext)
        val part = File(file.path + ".part")
        val ok = runCatching { NetworkModule.noEncryptInstance.download(MODEL_PATH, part) }.getOrDefault(false)
        LogUtil.d(TAG, "download model: $ok")
        return if (ok && part.renameTo(file)) Result.success() else Result.retry()
    }

    companion object {
        private const val TAG = "FetchTedModelWorker"
        private const val MODEL_PATH = "model/ted"

        fun modelFile(context: Context) = File(context.filesDir, "ted/ted_model.bin")
    }
}
