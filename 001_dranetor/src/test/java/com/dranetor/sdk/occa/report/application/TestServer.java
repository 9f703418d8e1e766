package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ICommunicationAdapter;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.ServerRequest;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.List;

/** An in-test server: answers a document fetch (145) with the given document, anything else with success and no object. */
class TestServer implements ICommunicationAdapter {
	final List<ServerRequest> requests = new ArrayList<ServerRequest>();
	private final IReportDocument document;

	TestServer(IReportDocument document) {
		this.document = document;
	}

	public void connect(String server) {
	}

	public boolean isInSameProcess() {
		return true;
	}

	public ResultInfo request(ServerRequest request) {
		requests.add(request);
		return new ResultInfo(0, request.getRequestID() == 145 ? (IXMLSerializable)document : null, null);
	}

	/** A document opened on this server from the remote path "sales.rpt". */
	ReportClientDocument open() throws Exception {
		ReportClientDocument doc = new ReportClientDocument();
		doc.getReportAppSession().setCommunicationAdapter(this);
		PropertyBag uid = new PropertyBag();
		uid.putStringValue("path", "sales.rpt");
		uid.putBooleanValue("isremotedoc", true);
		doc.open(uid, 0);
		return doc;
	}
}
