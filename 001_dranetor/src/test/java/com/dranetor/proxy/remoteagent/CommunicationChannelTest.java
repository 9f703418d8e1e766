/*
 * Records a request sent through RemoteAgent into a temporary log file, then plays the log back on
 * the same channel. The adapter must receive the request again with its request ID, minor number
 * and content kept, but addressed to the document named in the playback.
 */
package com.dranetor.proxy.remoteagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommunicationChannelTest {

	@Test
	public void recordedRequestsPlayBackToTheGivenDocument() throws Exception {
		final List<ServerRequest> received = new ArrayList<ServerRequest>();
		CommunicationChannel channel = new CommunicationChannel(new ICommunicationAdapter() {
			public void connect(String server) {
			}

			public boolean isInSameProcess() {
				return true;
			}

			public ResultInfo request(ServerRequest request) {
				received.add(request);
				return new ResultInfo(0, null, null);
			}
		});
		File log = File.createTempFile("requests", ".log");
		log.deleteOnExit();
		FileRequestRecorder recorder = new FileRequestRecorder();
		recorder.open(log.getPath());
		channel.setRequestRecorder(recorder);
		channel.setRecording(true);
		CheckFormulaNewRequest request = new CheckFormulaNewRequest();
		request.setID(RequestID.checkFormulaRequest);
		request.setContextObjectName("Total");
		// The first request the adapter receives; 301 and 2 come back from the replay as its
		// request ID and minor number.
		new RemoteAgent(channel, null).execute(301, 2, request, RequestMode.standard);
		channel.setRecording(false);

		channel.playBack(log.getPath(), "doc-1", null);

		// Two requests: the one executed while recording and its replay.
		assertEquals(2, received.size());
		ServerRequest replayed = received.get(1);
		assertEquals(301, replayed.getRequestID());
		assertEquals(2, replayed.getMinor());
		// The replay carries the document ID passed to playBack.
		assertEquals("doc-1", replayed.getDocumentID());
		assertTrue(request.hasContent(replayed.getRequestObj()));
	}
}
