/*
 * Fires when a task's time runs out. If the task is still waiting, it is taken out of the queue;
 * if it is running, its thread is terminated. The task object is then sent the matching timeout
 * response, and in every other state nothing happens.
 */
package com.talletia.rbt.service.threadPool;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {	
	private TaskQueue taskQueue = null;
	
	private TaskHandleImpl taskHandle = null;
	
	protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl taskHandle) {
		this.taskQueue = taskQueue;
		this.taskHandle = taskHandle;
	}
	
	public void run() {
		// With no handle or queue there is nothing to time out.
		if (this.taskHandle == null || this.taskQueue == null) {
			return;
		}
		
		// Holds the handle's lock, as cancel() does, so a cancel cannot clear the task midway.
		synchronized (this.taskHandle) {
			switch (this.taskHandle.getState()) {
			case TaskHandle.TASK_STATE_WAITING:
				this.taskQueue.removeTask(taskHandle);
				taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_ONRUN);
				break;

			case TaskHandle.TASK_STATE_RUNNING:
				this.taskQueue.terminateTaskRunning(this.taskHandle.getTaskThread(), this.taskHandle);
				taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_RUNNING);
				break;
			
			default:
				break;
			}
		}
	}
}
