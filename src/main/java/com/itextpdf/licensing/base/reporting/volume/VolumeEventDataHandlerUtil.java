package com.itextpdf.licensing.base.reporting.volume;

import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;
import com.itextpdf.licensing.base.util.InterruptibleThread;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

/**
 * Runs the sending of a {@link VolumeEventDataHandler}: timed on a background thread, and once
 * more at shutdown for the data that is left.
 */
public final class VolumeEventDataHandlerUtil {

    private static final Map<VolumeEventDataHandler, Thread> SHUTDOWN_HOOKS = new ConcurrentHashMap<>();
    private static final Map<VolumeEventDataHandler, InterruptibleThread> TIMED_PROCESSING = new ConcurrentHashMap<>();

    private VolumeEventDataHandlerUtil() {
    }

    /**
     * Sends the data that is left when the JVM shuts down.
     */
    public static void registerProcessAllShutdownHook(VolumeEventDataHandler handler) {
        Thread hook = new Thread(handler::tryProcessRest);
        if (SHUTDOWN_HOOKS.putIfAbsent(handler, hook) != null) {
            return;
        }
        try {
            Runtime.getRuntime().addShutdownHook(hook);
        } catch (SecurityException e) {
            SHUTDOWN_HOOKS.remove(handler);
            LoggerFactory.getLogger(VolumeEventDataHandlerUtil.class)
                    .error(LicenseKeyLogMessageConstant.UNABLE_TO_REGISTER_EVENT_DATA_HANDLER_SHUTDOWN_HOOK);
        }
    }

    public static void disableShutdownHooks(VolumeEventDataHandler handler) {
        Thread hook = SHUTDOWN_HOOKS.remove(handler);
        if (hook == null) {
            return;
        }
        try {
            Runtime.getRuntime().removeShutdownHook(hook);
        } catch (SecurityException e) {
            LoggerFactory.getLogger(VolumeEventDataHandlerUtil.class)
                    .error(LicenseKeyLogMessageConstant.UNABLE_TO_UNREGISTER_EVENT_DATA_HANDLER_SHUTDOWN_HOOK);
        } catch (IllegalStateException ignored) {
            // the JVM is already shutting down, so the hook runs anyway
        }
    }

    /**
     * Sends the data on a background thread, after each wait of the handler.
     */
    public static void registerTimedProcessing(VolumeEventDataHandler handler) {
        InterruptibleThread thread = new InterruptibleThread(
                new InterruptibleThread.InterruptibleTask(handler::tryProcessRest, handler::getCurrentWaitTime));
        thread.setDaemon(true);
        if (TIMED_PROCESSING.putIfAbsent(handler, thread) == null) {
            thread.start();
        }
    }

    /**
     * Stops the timed sending; the thread ends after its current wait.
     */
    public static void disableTimedProcessing(VolumeEventDataHandler handler) {
        InterruptibleThread thread = TIMED_PROCESSING.remove(handler);
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Orders volume data by count, the biggest first.
     */
    public static class BiggerCountComparator implements Comparator<VolumeData> {

        @Override
        public int compare(VolumeData first, VolumeData second) {
            return Long.compare(second.getCount(), first.getCount());
        }
    }
}
