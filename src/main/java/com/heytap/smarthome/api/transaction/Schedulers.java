/*
 * Hands out four e.j.c.c workers, creating each kind on its first request and returning that same
 * instance afterwards. The main-thread one is built around Android's main Looper, and the
 * new-thread one comes from the static factory d_2.b() rather than a constructor.
 */
package com.heytap.smarthome.api.transaction;

import android.os.Looper;

import com.heytap.smarthome.api.scheduler.ISchedulers;

import e.j.c.f.b;
import e.j.c.f.d_2;

public class Schedulers implements ISchedulers {

    private e.j.c.c newThreadScheduler;
    private e.j.c.c ioScheduler;
    private e.j.c.c computationScheduler;
    private e.j.c.c mainThreadScheduler;

    @Override
    public e.j.c.c computation() {
        if (computationScheduler == null) {
            computationScheduler = new b();
        }
        return computationScheduler;
    }

    @Override
    public e.j.c.c io() {
        if (ioScheduler == null) {
            ioScheduler = new e.j.c.f.a();
        }
        return ioScheduler;
    }

    @Override
    public e.j.c.c mainThread() {
        if (mainThreadScheduler == null) {
            mainThreadScheduler = new e.j.c.f.c(Looper.getMainLooper());
        }
        return mainThreadScheduler;
    }

    @Override
    public e.j.c.c newThread() {
        if (newThreadScheduler == null) {
            newThreadScheduler = d_2.b();
        }
        return newThreadScheduler;
    }
}
