/*
 * Abstract set of callbacks for a monitored long-running operation: each progressCheck decides
 * whether the work is done, and subclasses react to notifications, timeout, finish and failure. It
 * carries a processor and a status-check object of caller-chosen types.
 */
package com.sap.jpaas.infrastructure.console.progress;

import com.sap.jpaas.infrastructure.console.exception.CommandException;

import java.util.concurrent.ScheduledFuture;

public abstract class ProgressListener<P, S> {
	private P processor;
	
	private S statusCheck;

	/**
	 * Leaves processor and statusCheck null until the setters are called.
	 */
	protected ProgressListener() {
	}

	protected ProgressListener(P processor, S status) {
		this.processor = processor;
		this.statusCheck = status;
	}

	/**
	 * ProgressMonitor passes the future of its repeating check. Returning true makes the monitor
	 * shut down, and throwing CommandException makes it call failed.
	 */
	public abstract boolean progressCheck(ScheduledFuture handler) throws CommandException;

	public abstract void progressNotification();

	/**
	 * Does nothing unless overridden, unlike the other callbacks, which are abstract.
	 */
	public void timeoutExpired() {
	}

	public abstract void finished();

	public abstract void failed();
	
	public P getProcessor() {
		return this.processor;
	}

	public void setProcessor(P processor) {
		this.processor = processor;
	}

	public S getStatusCheck() {
		return statusCheck;
	}

	public void setStatusCheck(S status) {
		statusCheck = status;
	}
}
