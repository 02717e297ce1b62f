/*
 * Tracks one task's state and its running thread, and cancels the task through its queue. A
 * waiting task is removed and a running one terminated, and in both cases the task object is told
 * of the cancel.
 */
package com.talletia.rbt.service.threadPool;

public class TaskHandleImpl implements TaskHandle {
	private TaskQueue taskQueue = null;
	
	private TaskObject taskObject = null;
	
	private TaskThread taskThread = null;
	
	private int state = TASK_STATE_INITIALIZE;
	
	protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject) {
		this.taskQueue = taskQueue;
		this.taskObject = taskObject;
	}
	
	@Override
	public synchronized boolean cancel() {
		boolean ret = false;
		
		if (this.taskQueue == null) {
			return ret;
		}
		
		if (this.taskObject != null) {
		    this.taskObject.stopTimeoutTimer();
		}

		switch (state) {
		case TASK_STATE_WAITING: {
			ret = this.taskQueue.removeTask(this);
			taskObject.onCancelTask();
		}
			break;
			
		case TASK_STATE_RUNNING: {
			this.taskQueue.terminateTaskRunning(taskThread, this);
			taskObject.onCancelTask();
			ret = true;
		}
			break;

		// An already cancelled task counts as success; the initialize, finished and cancel-running
		// states return false.
		case TASK_STATE_CANCEL: {
			ret = true;
		}
			break;

		default:
			break;
		}
		
		// Cleared whatever the state, so getTaskObject returns null after any cancel.
		taskObject = null;
		
		return ret;
	}
	
	@Override
	public TaskObject getTaskObject() {
		return taskObject;
	}
	
	protected TaskThread getTaskThread() {
		return taskThread;
	}
	
	protected void setTaskThread(TaskThread taskThread) {
		this.taskThread = taskThread;
	}
	
	protected void setState(int state) {
		this.state = state;
	}
	
	@Override
	public int getState() {
		return state;
	}

}
