/*
 * Callbacks a queued task supplies: its work, notices of cancel and response, and control of its
 * timeout timer.
 */
package com.talletia.rbt.service.threadPool;

import java.util.TimerTask;

public interface TaskObject {
	final int RESPONSE_SUCCESS = 0;
	/**
	 * ONRUN is reported when the timer fires while the task still waits, RUNNING when it fires
	 * during the run.
	 */
	final int RESPONSE_TIMEOUT_ONRUN = 1;
	final int RESPONSE_TIMEOUT_RUNNING = 2;



	
	void runTask() throws InterruptedException;
	

	void onCancelTask();
	
	void onTaskResponse(int response);
	
	void startTimeoutTimer();
	
	void stopTimeoutTimer();
	
	void setTimeoutTask(TimerTask timeoutTask);
}
