/*
 * Runs a job repeatedly on its own thread, waiting a freshly read interval before every run, and
 * stops it through a shared volatile flag instead of a real thread interrupt, because the thread
 * keeps the same task object it hands to Thread.
 */
package com.itextpdf.licensing.base.util;

import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;

import java.util.function.Supplier;

import org.slf4j.LoggerFactory;

public class InterruptibleThread extends Thread {

    private final InterruptibleTask task;

    public InterruptibleThread(InterruptibleTask task) {
        super(task);
        this.task = task;
    }

    // Only marks the task as stopped; it exits after its current sleep.
    @Override
    public void interrupt() {
        task.isRunning = false;
    }

    public static class InterruptibleTask implements Runnable {

        private final Runnable task;
        private final Supplier<Long> interval;
        /**
         * Volatile so that a write from interrupt() on another thread is seen by the loop.
         */
        private volatile boolean isRunning = true;

        public InterruptibleTask(Runnable task, Supplier<Long> interval) {
            this.task = task;
            this.interval = interval;
        }

        @Override
        public void run() {
            try {
                do {
                    // The interval is read on every cycle, so the delay can change between runs;
                    // any exception, such as from a negative interval, ends the loop through the
                    // catch.
                    Thread.sleep(interval.get());
                    if (isRunning)
                        task.run();
                    else
                        return;
                } while (true);
            } catch (Exception any) {
                LoggerFactory.getLogger(task.getClass()).error(LicenseKeyLogMessageConstant.UNEXPECTED_EVENT_HANDLER_SERVICE_THREAD_EXCEPTION, any);
            }
        }
    }
}
