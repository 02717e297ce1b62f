/*
 * Every Request shares one static queue. For each call, a SoapTask can end in one of three ways:
 * runTask finishes the call, the queue's timeout reports through onTaskResponse, or the task is
 * cancelled. answer lets only the first of these through to the handler, and the handler is read
 * at the moment answer runs.
 */
package com.talletia.rbt.service.http;

import android.os.Handler;

import com.talletia.rbt.fusion.FusionCode;
import com.talletia.rbt.fusion.RBTApp;
import com.talletia.rbt.logic.entry.EntryP;
import com.talletia.rbt.logic.entry.EntryQrySceneTone;
import com.talletia.rbt.logic.entry.EntryQrySceneToneSet;
import com.talletia.rbt.logic.entry.EntryQryUserSceneTone;
import com.talletia.rbt.logic.entry.EntrySceneUserValidate;
import com.talletia.rbt.logic.entry.EntrySetSceneTone;
import com.talletia.rbt.service.threadPool.TaskObject;
import com.talletia.rbt.service.threadPool.TaskQueue;
import com.talletia.rbt.util.UtilLog;

import java.io.IOException;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Base of the logic actions. sendRequest calls interfaceUrl on the task queue's threads and posts
 * the reply to the handler: what NETWORK_SUCESSED for returnCode 000000, NETWORK_OTHER_SUC for any
 * other code, NETWORK_ERROR, NETWORK_TIMEOUT or PARSER_ERROR otherwise; arg1 the request code, obj
 * the entry.
 */
public class Request {
	/**
	 * Shared by all Request instances, so at most three SOAP calls run at once.
	 */
	private static final TaskQueue taskQueue = new TaskQueue(3);

	private Handler handler;

	protected String interfaceUrl;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	protected void sendRequest(SoapObject rpc, int connectType, int requestCode, String soapAction) {
		// interfaceUrl is copied when the request is queued, so later changes to it do not affect
		// this task.
		taskQueue.addTask(new SoapTask(rpc, interfaceUrl, requestCode, soapAction));
	}

	/**
	 * Picks the entry type that reads this request's fields. Unknown codes get a base EntryP,
	 * which reads only returnCode and description.
	 */
	private static EntryP newEntry(int requestCode) {
		switch (requestCode) {
		case FusionCode.REQUEST_QRYUSERSCENETONE:
			return new EntryQryUserSceneTone();
		case FusionCode.REQUEST_QRYSCENETONE:
			return new EntryQrySceneTone();
		case FusionCode.REQUEST_SCENEUSERVALIDATE:
			return new EntrySceneUserValidate();
		case FusionCode.REQUEST_SETSCENETONE:
			return new EntrySetSceneTone();
		case FusionCode.REQUEST_QRYSCENETONESET:
			return new EntryQrySceneToneSet();
		default:
			return new EntryP();
		}
	}

	/**
	 * Failure entries keep result "", so no code can be mistaken for 000000.
	 */
	private static EntryP failure(String description) {
		EntryP entry = new EntryP();
		entry.description = description;
		return entry;
	}

	private class SoapTask implements TaskObject {
		private final SoapObject rpc;
		private final String url;
		private final int requestCode;
		private final String soapAction;
		private TimerTask timeoutTask;
		/**
		 * Read and set under this task's lock, because the worker thread, the timer and a cancel
		 * can each reach answer.
		 */
		private boolean answered = false;

		SoapTask(SoapObject rpc, String url, int requestCode, String soapAction) {
			this.rpc = rpc;
			this.url = url;
			this.requestCode = requestCode;
			this.soapAction = soapAction;
		}

		@Override
		public void runTask() {
			int what;
			EntryP entry;
			try {
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(rpc);
				new HttpTransportSE(url).call(soapAction, envelope);
				Object response = envelope.getResponse();
				// A null or plain-value reply falls to the generic catch and is reported as
				// PARSER_ERROR.
				if (!(response instanceof SoapObject)) {
					throw new IllegalStateException("empty reply");
				}
				entry = newEntry(requestCode).getEntryP((SoapObject) response);
				what = "000000".equals(entry.getResult()) ? FusionCode.NETWORK_SUCESSED
						: FusionCode.NETWORK_OTHER_SUC;
			} catch (IOException e) {
				UtilLog.e("Request", requestCode + " " + e);
				what = FusionCode.NETWORK_ERROR;
				entry = failure("网络异常，请检查网络连接");
			} catch (Exception e) {
				UtilLog.e("Request", requestCode + " " + e);
				what = FusionCode.PARSER_ERROR;
				entry = failure("数据解析失败");
			}
			// Stops the timer once the call returns. If the timeout has already answered, the
			// answer below is dropped.
			stopTimeoutTimer();
			answer(what, entry);
		}

		@Override
		public void onCancelTask() {
			// Marks the task answered while posting nothing, because the entry is null, so a later
			// result from runTask is dropped too.
			answer(-1, null);
		}

		@Override
		public void onTaskResponse(int response) {
			// Any response other than RESPONSE_SUCCESS is reported as a timeout.
			if (response != RESPONSE_SUCCESS) {
				answer(FusionCode.NETWORK_TIMEOUT, failure("网络连接超时，请稍后再试"));
			}
		}

		@Override
		public void startTimeoutTimer() {
			RBTApp app = RBTApp.getInstance();
			// Needs setTimeoutTask to have been called first; TaskQueue.addTask does this before
			// it starts the timer.
			app.timer.schedule(timeoutTask, app.MAX_CONNECTION_TIMEOUT);
		}

		@Override
		public void stopTimeoutTimer() {
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
		}

		@Override
		public void setTimeoutTask(TimerTask timeoutTask) {
			this.timeoutTask = timeoutTask;
		}

		/** Only the first outcome of a task counts; a cancelled task posts nothing. */
		private void answer(int what, EntryP entry) {
			synchronized (this) {
				if (answered) {
					return;
				}
				answered = true;
			}
			// The handler is read once, so a handler set after queueing still gets the reply.
			Handler h = handler;
			if (h != null && entry != null) {
				// arg1 is the request code, arg2 is unused (0), and obj is the entry.
				h.sendMessage(h.obtainMessage(what, requestCode, 0, entry));
			}
		}
	}
}
