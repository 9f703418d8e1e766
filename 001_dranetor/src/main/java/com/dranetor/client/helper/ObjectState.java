package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * The life cycle of a document: closed, then starting (opening), open, stopping (closing), stopped,
 * and reset to closed again. A call on the document enters and leaves the state; it may only run
 * while the document is open. A step out of order throws.
 */
public class ObjectState {
	public static final int OPEN = 0;
	public static final int CLOSED = 1;
	public static final int STARTING = 2;
	public static final int STOPPING = 3;
	public static final int STOPPED = 4;

	private int state = CLOSED;
	private int calls;

	public synchronized int getObjectState() {
		return state;
	}

	/** Starts a call on the document; throws unless it is open. */
	public synchronized void enter() throws ReportSDKException {
		if (state != OPEN) {
			ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347,
					SDKResourceManager.getString("Error_NoDocument", Locale.getDefault()));
		}
		calls++;
	}

	/** Ends a call started by enter. */
	public synchronized void leave() {
		if (calls > 0) {
			calls--;
		}
	}

	public synchronized void starting() throws ReportSDKException {
		step(state == CLOSED || state == STOPPED, STARTING);
	}

	public synchronized void started() throws ReportSDKException {
		step(state == STARTING, OPEN);
	}

	public synchronized void stopping() throws ReportSDKException {
		step(state == OPEN, STOPPING);
	}

	public synchronized void stopped() throws ReportSDKException {
		step(state == STOPPING, STOPPED);
	}

	/** Back to closed, from any state. */
	public synchronized void reset() {
		state = CLOSED;
		calls = 0;
	}

	private void step(boolean allowed, int next) throws ReportSDKException {
		if (!allowed) {
			ReportSDKClientDocException.throwReportSDKClientDocException(-2147215357,
					SDKResourceManager.getString(state == OPEN ? "Error_DocumentAlreadyOpen" : "Error_NoDocument",
							Locale.getDefault()));
		}
		state = next;
	}
}
