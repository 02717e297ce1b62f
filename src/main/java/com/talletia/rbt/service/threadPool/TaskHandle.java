/*
 * Defines the states a queued task passes through and the handle used to cancel it and read its
 * state.
 */
package com.talletia.rbt.service.threadPool;

public interface TaskHandle {
	int TASK_STATE_INITIALIZE = 0;
	
	int TASK_STATE_WAITING = 1;
	
	int TASK_STATE_RUNNING = 2;
	
	int TASK_STATE_FINISHED = 3;
	
	int TASK_STATE_CANCEL  =4;
	
	int TASK_STATE_CANCELRUNNING = 5;
	
	boolean cancel();
	
	int getState();
	
	TaskObject getTaskObject();
}
