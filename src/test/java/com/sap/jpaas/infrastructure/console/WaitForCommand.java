/*
 * Test command that takes ProgressMonitor through a whole wait. A spinner task runs on the
 * monitor's scheduler, a listener counts its checks up to --checks, and a final line tells whether
 * the monitor timed out. The listener prints from its timeout, finished and failed callbacks, so
 * standard output shows which ending the monitor chose. The monitor is shut down whether waitFor
 * returns or throws.
 */
package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.exception.ExitCode;
import com.sap.jpaas.infrastructure.console.progress.ProgressListener;
import com.sap.jpaas.infrastructure.console.progress.ProgressMonitor;
import com.sap.jpaas.infrastructure.console.progress.Spinner;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A caller's command that waits, with a spinner, for a check that is done after --checks calls
 * and fails at once for 0; it gives up after half a second.
 */
@Parameters(commandDescription = "Waits for a check")
public class WaitForCommand extends ConsoleCommand<Object> {

    /**
     * This stays 0 when --checks is not given, which makes the first check throw; a negative value
     * never equals the count, so such a wait can only run into its timeout.
     */
    @Parameter(names = { "--checks" }, description = "Calls until the check is done")
    int checks;

    @Override
    public void init() throws CommandException {
    }

    @Override
    public void run() throws CommandException {
        ProgressMonitor monitor = new ProgressMonitor();
        // The spinner runs every 10 milliseconds from now on, on the same monitor that runs the
        // checks.
        monitor.scheduleWithFixedDelay(new Spinner(true), 0, 10, TimeUnit.MILLISECONDS);
        ProgressListener<Object, Object> listener = new ProgressListener<Object, Object>() {
            // Counts the checks of this run; it is raised only by progressCheck, and only when
            // checks is not 0.
            int count;

            @Override
            public boolean progressCheck(ScheduledFuture handler) throws CommandException {
                if (checks == 0) {
                    throw new CommandException("check failed", ExitCode.BACKEND_ERROR);
                }
                // Pre-increment: with --checks 3 the calls return false, false, then true, so
                // finished, when called, prints "finished after 3".
                return ++count == checks;
            }

            @Override
            public void progressNotification() {
            }

            @Override
            public void timeoutExpired() {
                System.out.println("timeout");
            }

            @Override
            public void finished() {
                System.out.println("finished after " + count);
            }

            @Override
            public void failed() {
                System.out.println("failed");
            }
        };
        try {
            // The finally stops the monitor, spinner included, even when waitFor throws the
            // CommandException from a failing check.
            monitor.waitFor(monitor.startProgress(listener, 0, 10, 500, 1000, TimeUnit.MILLISECONDS));
        } finally {
            monitor.shutdown();
        }
        // Reached only when waitFor returns; a thrown CommandException skips this line.
        System.out.println("timed out: " + monitor.isTimedOut());
    }

    @Override
    public void cleanup() throws CommandException {
    }

    @Override
    public String getName() {
        return "wait-for";
    }

    @Override
    public String getGroup() {
        return "test";
    }
}
