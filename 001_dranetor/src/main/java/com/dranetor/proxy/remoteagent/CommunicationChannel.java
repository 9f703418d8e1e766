/*
 * Sits between the remote agents and one communication adapter: send may write the request to a
 * recorder, passes it to the adapter, then calls onRequestCompleted on each registered
 * ControllerContext. The recorded form is a header line with the request ID and minor number, the
 * request object serialized as XML, and a closing tag. playBack parses that same form back into
 * ServerRequest objects and pushes them through send, so the header pattern and closing tag must
 * stay in step with record.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.sdk.occa.report.application.ControllerContext;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands requests to a communication adapter, records them when asked, and tells its listeners of
 * each completed request.
 */
public class CommunicationChannel
{
    /**
     * Must match the header record writes, as a whole line; group 1 is the request ID and group 2
     * the minor number, each an optionally negative decimal.
     */
    private static final Pattern requestStart = Pattern.compile("<Request ID=\"(-?\\d+)\" Minor=\"(-?\\d+)\">");
    private static final String requestEnd = "</Request>";

    private final ICommunicationAdapter adapter;
    private final List listeners = new ArrayList();
    private RequestRecorder recorder;
    private boolean recording;

    public CommunicationChannel(ICommunicationAdapter adapter)
    {
        this.adapter = adapter;
    }

    public ICommunicationAdapter getAdapter()
    {
        return adapter;
    }

    public void setRequestRecorder(RequestRecorder recorder)
    {
        this.recorder = recorder;
    }

    public void setRecording(boolean recording)
    {
        this.recording = recording;
    }

    public void addListener(ControllerContext listener)
    {
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ControllerContext listener)
    {
        listeners.remove(listener);
    }

    /**
     * A recorded request is written before it is sent. Listeners hear of a request only after the
     * adapter has answered it.
     */
    ResultInfo send(ServerRequest request)
        throws ReportSDKException
    {
        // Recording comes before the adapter call, so a request whose call throws is still in the
        // record.
        if(recording && recorder != null)
            record(request);
        ResultInfo resultInfo = adapter.request(request);
        // A snapshot of the list, so a listener that adds or removes listeners while being called
        // does not break the loop; if the adapter throws, no listener is called.
        Object[] current = listeners.toArray();
        for(int i = 0; i < current.length; i++)
            ((ControllerContext)current[i]).onRequestCompleted(request);
        return resultInfo;
    }

    /**
     * Recording is a diagnostic aid: a request that cannot be written is still sent.
     */
    private void record(ServerRequest request)
    {
        try
        {
            recorder.write("<Request ID=\"" + request.getRequestID() + "\" Minor=\"" + request.getMinor() + "\">");
            // A null request object writes no body, so playBack sees an empty body and sends null
            // again.
            if(request.getRequestObj() != null)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                new XMLObjectSerializer().save(request.getRequestObj(), out);
                recorder.write(out.toString("UTF-8"));
            }
            recorder.write(requestEnd);
        }
        catch(IOException ignored)
        {
        }
    }

    /**
     * Sends the requests recorded in a file again, in their order, to the given document. Other
     * entries of the file are skipped.
     */
    public void playBack(String fileName, String documentID, ISecurityContext securityContext)
        throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
        try
        {
            String line;
            while((line = in.readLine()) != null)
            {
                Matcher matcher = requestStart.matcher(line);
                // Any line that is not a header, such as a blank line from a null entry, is
                // skipped.
                if(!matcher.matches())
                    continue;
                StringBuffer body = new StringBuffer();
                // Collects lines up to the closing tag, joined again with newlines; if the file
                // ends first, the request is still sent with what was read.
                while((line = in.readLine()) != null && !line.equals(requestEnd))
                    body.append(line).append('\n');
                IXMLSerializable requestObject = null;
                if(body.length() > 0)
                    requestObject = (IXMLSerializable)new XMLObjectSerializer().load(new ByteArrayInputStream(body.toString().getBytes("UTF-8")));
                // The replayed request goes to the given document, with no document name and
                // standard mode; a header number too large for int makes parseInt throw and ends
                // the playback.
                send(new ServerRequest(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), requestObject, documentID, null, RequestMode.standard, securityContext));
            }
        }
        finally
        {
            in.close();
        }
    }
}
