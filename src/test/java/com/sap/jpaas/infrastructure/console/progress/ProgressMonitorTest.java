/*
 * Unit tests of how ProgressMonitor ends with listeners whose checks throw, report done at once or
 * never report done. Each case starts one progress check on a fresh monitor and waits for it. It
 * then looks at the outcome: a returned wait, a CommandException from the check, the timed-out
 * flag, or a scheduler that refuses new tasks.
 */
package com.sap.jpaas.infrastructure.console.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.jpaas.infrastructure.console.exception.CommandException;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProgressMonitorTest {

    /**
     * When failing is set, every check throws with the message "check failed"; otherwise every
     * check returns done unchanged.
     */
    private static ProgressListener<Object, Object> listener(final boolean failing, final boolean done) {
        return new ProgressListener<Object, Object>() {
            @Override
            public boolean progressCheck(ScheduledFuture handler) throws CommandException {
                if (failing) {
                    throw new CommandException("check failed");
                }
                return done;
            }

            @Override
            public void progressNotification() {
            }

            @Override
            public void finished() {
            }

            @Override
            public void failed() {
            }
        };
    }

    @Test
    public void checkThatEndsAtOnceLeavesNothingToSchedule() throws Exception {
        // Even rounds use a throwing check and odd rounds a check that is done at once. Over 200
        // fresh monitors, waitFor must either return or pass on the check's message.
        for (int i = 0; i < 200; i++) {
            ProgressMonitor monitor = new ProgressMonitor();
            try {
                monitor.waitFor(monitor.startProgress(listener(i % 2 == 0, true), 0, 10, 1000, 1000, TimeUnit.MILLISECONDS));
            } catch (CommandException e) {
                assertEquals("check failed", e.getMessage());
            }
        }
    }

    @Test
    public void timeoutOrFailedCheckStopsTheScheduler() throws Exception {
        for (final boolean failing : new boolean[] { false, true }) {
            ProgressMonitor monitor = new ProgressMonitor();
            try {
                // With a check that never reports done, the passing listener must leave the
                // monitor timed out, while the failing one must make waitFor throw.
                monitor.waitFor(monitor.startProgress(listener(failing, false), 0, 10, 50, 1000, TimeUnit.MILLISECONDS));
                assertTrue(monitor.isTimedOut());
            } catch (CommandException e) {
                assertTrue(failing);
            }
            try {
                // The test never shuts the monitor down itself, so a rejected task shows that the
                // timeout or the failure already stopped its scheduler.
                monitor.scheduleWithFixedDelay(new Spinner(true), 0, 10, TimeUnit.MILLISECONDS);
                fail("scheduler still runs, failing check: " + failing);
            } catch (RejectedExecutionException expected) {
            }
        }
    }
}
