/*
 * Robolectric tests of two WorkManager workers. The first test waits for the app's start to
 * schedule work tagged fetch_model_work and calls ensurePeriodicFetch again. It checks that
 * exactly one unfinished job carries the tag, then runs FetchModelWorker directly and expects one
 * job tagged fetch_ted_model. The second test runs FetchTedModelWorker first with no server,
 * expecting a retry, then against TextIntentServer, expecting success and a saved model file.
 * params() builds the worker parameters both tests pass in.
 */
package com.oplus.sceneservice.business.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.oplus.sceneservice.business.core.model.ted.FetchTedModelWorker;
import com.oplus.textintent.network.domain.data.di.NetworkModule;
import com.oplus.textintent.server.TextIntentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FetchModelWorkerTest {
    @Test
    public void startSchedulesOnePeriodicFetchWhoseRunEnqueuesTheModelDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkManager workManager = WorkManager.getInstance(context);
        // Polls up to 100 times 50 ms, about 5 s, and goes on even if nothing appears, so the
        // assertion below reports the failure.
        for (int i = 0; i < 100 && workManager.getWorkInfosByTag("fetch_model_work").get().isEmpty(); i++) {
            Thread.sleep(50); // the app's start schedules it in the background
        }
        FetchModelWorker.Companion.ensurePeriodicFetch(context);
        List<WorkInfo> periodic = workManager.getWorkInfosByTag("fetch_model_work").get();
        // Only unfinished jobs are counted, so the count proves the extra ensurePeriodicFetch call
        // added no second live periodic job on top of the app's own.
        assertEquals(1, periodic.stream().filter(w -> !w.getState().isFinished()).count());
        assertEquals(ListenableWorker.Result.success(), new FetchModelWorker(context, params()).doWork());
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosByTag("fetch_ted_model").get().size());
    }

    private static WorkerParameters params() {
        // Random id, empty input data, no tags, run attempt 0 and an executor that runs each task
        // on the calling thread; the remaining arguments are null.
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(), 0,
                Runnable::run, null, null, null, null);
    }

    @Test
    public void tedWorkerDownloadsTheModelFileAndRetriesWithoutServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkerParameters params = params();
        // Nothing is expected to listen on loopback port 9, so the fetch fails and the worker must
        // answer retry rather than failure.
        NetworkModule.setBaseUrl("http://127.0.0.1:9/");
        assertEquals(ListenableWorker.Result.retry(), new FetchTedModelWorker(context, params).doWork());
        NetworkModule.setBaseUrl(TextIntentServer.start());
        // The same parameters are reused; the worker's result depends only on whether the server
        // answers.
        assertEquals(ListenableWorker.Result.success(), new FetchTedModelWorker(context, params).doWork());
        // The file location comes from the worker's own modelFile, so the test checks exactly
        // where the worker wrote.
        assertTrue(new String(Files.readAllBytes(FetchTedModelWorker.Companion.modelFile(context).toPath())).startsWith("TED model"));
    }
}
