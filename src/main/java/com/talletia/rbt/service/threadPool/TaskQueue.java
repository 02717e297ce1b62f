package com.talletia.rbt.service.threadPool;

import java.util.LinkedList;

/**
 * Tasks wait here in order and run on a fixed number of TaskThreads. Every added task gets a
 * TimeoutTask, started at once, so a task that waits or runs too long is removed or terminated.
 */
public class TaskQueue {
	private final LinkedList<TaskHandleImpl> waiting = new LinkedList<TaskHandleImpl>();

	public TaskQueue(int threadCount) {
		for (int i = 0; i < threadCount; i++) {
			new TaskThread(this).start();
		}
	}

	public synchronized TaskHandle addTask(TaskObject taskObject) {
		TaskHandleImpl taskHandle = new TaskHandleImpl(this, taskObject);
		taskHandle.setState(TaskHandle.TASK_STATE_WAITING);
		waiting.add(taskHandle);
		taskObject.setTimeoutTask(new TimeoutTask(this, taskHandle));
		taskObject.startTimeoutTimer();
		notify();
		return taskHandle;
	}

	public synchronized boolean removeTask(TaskHandleImpl taskHandle) {
		boolean ret = waiting.remove(taskHandle);
		if (ret) {
			taskHandle.setState(TaskHandle.TASK_STATE_CANCEL);
		}
		return ret;
	}

	/**
	 * The thread is left to finish its blocked call on its own, its task no longer counts, and a
	 * new thread takes its place in the queue.
	 */
	public synchronized void terminateTaskRunning(TaskThread taskThread, TaskHandleImpl taskHandle) {
		taskHandle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
		if (taskThread != null && !taskThread.isTerminated()) {
			taskThread.terminate();
			new TaskThread(this).start();
		}
	}

	protected synchronized TaskHandleImpl takeTask(TaskThread taskThread) throws InterruptedException {
		while (waiting.isEmpty()) {
			wait();
		}
		TaskHandleImpl taskHandle = waiting.removeFirst();
		taskHandle.setTaskThread(taskThread);
		taskHandle.setState(TaskHandle.TASK_STATE_RUNNING);
		return taskHandle;
	}

	protected synchronized void finishTask(TaskHandleImpl taskHandle) {
		if (taskHandle.getState() == TaskHandle.TASK_STATE_RUNNING) {
			taskHandle.setState(TaskHandle.TASK_STATE_FINISHED);
		}
	}
}
