/*
 * Declares four accessors returning the e.j.c.c workers that transactions run on.
 */
package com.heytap.smarthome.api.scheduler;

public interface ISchedulers {

    e.j.c.c computation();

    e.j.c.c io();

    e.j.c.c mainThread();

    e.j.c.c newThread();
}
