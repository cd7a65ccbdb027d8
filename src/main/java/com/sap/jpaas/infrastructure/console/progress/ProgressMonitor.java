package com.sap.jpaas.infrastructure.console.progress;

import com.sap.jpaas.infrastructure.console.exception.CommandException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Polls a ProgressListener on one scheduler thread, so the check, the timeout and the notification
 * tasks never run at the same time.
 */
public class ProgressMonitor implements Runnable {
	private ProgressListener progressListener;
	
	private ScheduledFuture handler;
	
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	
	private long startTime;
	private long lastInvocationTime;
	
	private boolean timedOut;
	
	public ProgressMonitor() {
		this.startTime = System.currentTimeMillis();
		this.lastInvocationTime = System.currentTimeMillis();
		this.timedOut = false;
	}
	
	/**
	 * 
	 * @param listener contains the processor to be checked for state
	 * @param initialDelay time after the test will be executed firstly
	 * @param delay time between subsequent executions of the test method
	 * @param timeout whole processing timeout
	 * @param progressNotificationTimeout time for new progress notifications comming from the operation
	 * @param unit timeunit
	 * @return the progress execution handler
	 */
	public ScheduledFuture startProgress(final ProgressListener listener, long initialDelay, long delay, long timeout, long progressNotificationTimeout, TimeUnit unit) {
		this.progressListener = listener;
		
		// schedule to cancel the execution of the task and report to the caller that
		// processing did not manage to finish within the schedule
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				progressListener.timeoutExpired();
				timedOut = true;
				shutdown();
			}
		}, timeout, unit);
		
		// schedule progress notification timeout
		scheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				progressListener.progressNotification();
			}
		}, progressNotificationTimeout, progressNotificationTimeout, unit);
		
		// scheduled last, since a check that ends at once shuts the scheduler down
		this.handler = scheduler.scheduleWithFixedDelay(this, initialDelay, delay, unit);
		return this.handler;
	}
	
	public void waitFor(ScheduledFuture progressHandler) throws CommandException {
		try {
			progressHandler.get();
			this.progressListener.finished();
		} catch (CommandException cmdE) {
		  this.progressListener.failed();
    } catch (CancellationException ce) {
        this.progressListener.finished();
		} catch (InterruptedException ie) {
			if (ie.getCause() instanceof CommandException) {
				throw (CommandException)ie.getCause();
			} else {
				throw new CommandException(ie.getMessage());
			}
		} catch (ExecutionException ee) {
			if (ee.getCause() instanceof CommandException) {
				throw (CommandException)ee.getCause();
			} else {
				throw new CommandException(ee);
			}
		}
	}

	@Override
	public void run() {
		boolean statusCheck;
		try {
			statusCheck = progressListener.progressCheck(handler);
		} catch (CommandException e) {
			progressListener.failed();
			// Throwing stops all later runs of this scheduled task, and waitFor then receives the
			// exception; the timeout and notification tasks are dropped with the scheduler.
			scheduler.shutdownNow();
			throw e;
		}

		// update the last time we invoked the progress listener
		this.lastInvocationTime = System.currentTimeMillis();
		
		if (statusCheck) {
			shutdown();
		}
	}

	public void shutdown() {
		// Also stops the timeout and notification tasks, since they share this scheduler.
		scheduler.shutdownNow();

		if (this.handler != null) {
			this.handler.cancel(true);
		}
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getLastInvocationTime() {
		return this.lastInvocationTime;
	}

	public long getElapsedTime() {
		return System.currentTimeMillis() - this.startTime;
	}

	public boolean isTimedOut() {
		return this.timedOut;
	}
	
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return scheduler.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
