/*
 * Worker loop of the pool: it takes task handles from the shared TaskQueue, runs each handle's
 * task object when there is one, and hands every taken handle back through finishTask, until
 * terminate() ends the loop.
 */
package com.talletia.rbt.service.threadPool;

/**
 * Runs the queue's tasks one after another until it is terminated.
 */
public class TaskThread extends Thread {
	private final TaskQueue taskQueue;

	private volatile boolean terminated = false;

	protected TaskThread(TaskQueue taskQueue) {
		this.taskQueue = taskQueue;
		// A daemon thread does not keep the JVM alive once the other threads have ended.
		setDaemon(true);
	}

	protected boolean isTerminated() {
		return terminated;
	}

	protected void terminate() {
		terminated = true;
		// The interrupt wakes a thread that is blocked in takeTask or inside a task, and either
		// InterruptedException branch then returns.
		interrupt();
	}

	@Override
	public void run() {
		while (!terminated) {
			TaskHandleImpl taskHandle;
			try {
				taskHandle = taskQueue.takeTask(this);
			} catch (InterruptedException e) {
				return;
			}
			TaskObject taskObject = taskHandle.getTaskObject();
			try {
				if (taskObject != null) {
					taskObject.runTask();
				}
			} catch (InterruptedException e) {
				return;
			} finally {
				// This sits in finally, so the queue gets the handle back even when runTask
				// throws.
				taskQueue.finishTask(taskHandle);
			}
		}
	}
}
