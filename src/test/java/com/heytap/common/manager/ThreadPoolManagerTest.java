/*
 * Checks NamedRunnable's thread naming on two paths. Run through ThreadPoolManager's executor, a
 * task sees its thread named from the format string and its arguments. Run directly on the test
 * thread, a task that throws still leaves the thread's name as it was.
 */
package com.heytap.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolManagerTest {
    @Test
    public void pooledTaskRunsUnderItsFormattedName() throws Exception {
        // A bounded queue carries the name from the pool thread to the test thread; poll waits up
        // to 5 s and returns null on timeout, which fails the equality.
        BlockingQueue<String> names = new ArrayBlockingQueue<>(2);
        // "task-%d-%s" with 7 and "x" formats to task-7-x, the name the task reads from inside.
        ThreadPoolManager.INSTANCE.execute(new NamedRunnable("task-%d-%s", 7, "x") {
            @Override
            public void execute() {
                names.add(Thread.currentThread().getName());
            }
        });
        assertEquals("task-7-x", names.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void threadGetsItsNameBackEvenWhenTheTaskFails() {
        String before = Thread.currentThread().getName();
        try {
            // run() executes on the current thread, so the renaming and restoring happen here; the
            // exception has to propagate for the catch to run, and fail() covers the case where it
            // is swallowed.
            new NamedRunnable("failing") {
                @Override
                public void execute() {
                    throw new IllegalStateException("fails");
                }
            }.run();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(before, Thread.currentThread().getName());
        }
    }
}
