package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.reportsource.DestinationPageInfo;
import com.dranetor.sdk.occa.report.reportsource.IAdvancedReportSource;
import com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IDrillReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindGroupRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindTextRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationResult;
import com.dranetor.sdk.occa.report.reportsource.IReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IRequestContextBase;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ReportInfo;
import com.dranetor.sdk.prompting.IPromptEngine;
import com.dranetor.sdk.prompting.IPromptingFeedback;
import com.dranetor.sdk.prompting.IPromptingInfoProvider;
import com.dranetor.sdk.prompting.IPromptingOption;
import com.dranetor.sdk.prompting.IPromptingResult;
import com.dranetor.sdk.prompting.IPromptingUnits;
import com.dranetor.sdk.prompting.PromptingException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Exposes the advanced interface of the report source of a client document.
 */
public class AdvancedReportSource implements
                                  IReportSource,
                                  IAdvancedReportSource,
                                  Externalizable,
                                  IXMLSerializable, IPromptEngine
{
    private ReportClientDocument clientDocument= null;
    /**
     * Not serialized. Rebuilt from clientDocument in readExternal, or in endElement after XML
     * loading.
     */
    private transient IReportSource reportSource = null;

    private final static String ELEMENT_NAME = "CrystalReports.AdvancedReportSource";
    private static final String CLIENT_DOCUMENT_ELEMENT = "ClientDocument";

    /**
     * Constructor for an empty advanced report source object.
     */
    public AdvancedReportSource () {
        super();
    }

    /**
     * Constructor for advanced report source object.
     *
     * @param clientDocument the client document that owns the advanced report source.
     */
    AdvancedReportSource(ReportClientDocument clientDocument)
    {
        super();
        if(clientDocument != null)
        {
            this.clientDocument = clientDocument;
            // Both counters on the owning document go up once per construction path. dispose()
            // lowers the suspend count and closes the document.
            try
            {
                // A failure is passed on to the caller, since the delegating methods below need
                // reportSource to be non-null.
                this.reportSource = this.clientDocument.getSourceObject();
                this.clientDocument.adjustActiveCount(true);
                this.clientDocument.adjustSuspendCount(true);
            }
            catch (Exception exp)
            {
                reportSource = null;
                String msg = SDKResourceManager.getString("Error_CannotRecoverReportSource", Locale.getDefault());
                throw new IllegalStateException(msg, exp);
            }
        }
    }

    /**
     * Builds an advanced report source from an <code>ObjectInput</code>
     *
     * @param objectInput The object input to be read from
     * @exception IOException Thrown if there are issues reading from the objectInput
     * @exception ClassNotFoundException
     */
    public void readExternal(ObjectInput objectInput)
                              throws IOException, ClassNotFoundException
    {
        clientDocument = new ReportClientDocument();
        if (clientDocument == null)
        {
            String msg = SDKResourceManager.getString("Error_CannotRecoverReportSource", Locale.getDefault());
            throw new IOException(msg);
        }
        // The document state must be read before the source object can be taken from it.
        clientDocument.readExternal(objectInput);

        try
        {
            this.reportSource = clientDocument.getSourceObject();
            clientDocument.adjustActiveCount(true);
            clientDocument.adjustSuspendCount(true);
        }
        catch (ReportSDKException reportSDKException)
        {
            String msg = SDKResourceManager.getString("Error_CannotRecoverReportSource", Locale.getDefault());
            // Converted because readExternal may only throw IOException or ClassNotFoundException.
            throw new IOException(msg);
        }
    }

    /**
     * Save the state of the client document.
     *
     * @param objectOutput the object output to be written to
     * @exception IOException Thrown if there are issues writing to objectOutput
     */
    public void writeExternal(ObjectOutput objectOutput) throws IOException
    {
        if(clientDocument != null)
        {
            // Only the document is written; reportSource is derived from it again on read.
            clientDocument.writeExternal(objectOutput);
        }
    }

    /**
     * This is called when dispose is invoked on the AdvancedReportSource
     */
    public void dispose()
    {
        if(clientDocument != null)
        {
            // The suspend count is lowered before close, the reverse of the order in which it was
            // raised.
            clientDocument.adjustSuspendCount(false);
            try
            {
                clientDocument.close();
            }
            catch (ReportSDKException reportSDKException)
            {
                reportSDKException.printStackTrace();
            }
            // Cleared so that a second dispose, e.g. from finalize after an explicit call, does
            // nothing.
            clientDocument = null;
        }

    }

    /**
     * Used to Drill down a graph to the next level.
     *
     * @param requestContext  Request context object.
     * @return the next graph Totaller ID.
     */
    public ITotallerNodeID drillGraph(IDrillDownRequestContext requestContext)
                                        throws ReportSDKExceptionBase
    {
        // Like the other delegating methods, this requires reportSource to be non-null.
        return reportSource.drillGraph(requestContext);
    }

    /**
     * Drill report part used to request the response of a user click.
     *
     * @param drillReportPartRequestContext Report part request context object specifying the
     *                                      object the user clicked on.
     * @return the new report part ID that represents the drilled-down version of the report part.
     */
    public ITotallerNodeID drillReportPart(
        IDrillReportPartRequestContext drillReportPartRequestContext)
        throws ReportSDKExceptionBase
    {
    return reportSource.drillReportPart(drillReportPartRequestContext);
    }

    /**
     * Exports the report to the format specified in the export options passed.
     *
     * @param exportOptions the export options defining the export format.
     * @param requestContext The request context identifying the
     *                        relevant job to export.
     *
     * @return the stream being exported.
     */
    public InputStream export(
        IExportOptions exportOptions,
        IRequestContext requestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.export(exportOptions, requestContext);
    }

    /**
     * Finds a group within a report.
     *
     * @param findGroupRequestContext The find group request context.
     * @return the result of the search.
     */
    public int findGroup(IFindGroupRequestContext findGroupRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.findGroup(findGroupRequestContext);
    }

    /**
     * Find text within a report.
     *
     * @param findTextRequestContext The find text request context.
     *
     * @return the result of the search.
     */
    public int findText(IFindTextRequestContext findTextRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.findText(findTextRequestContext);
    }

    /**
     * Gets the class factory for the report source.
     *
     * @return the class factory for the report source.
     */
    public String getClassFactoryName()
    {
        // Names the factory class used to recreate this source.
        return "com.dranetor.sdk.occa.report.application.ReportSourceFactory";
    }

    /**
     * Gets the client document associated with the report source.
     *
     * @return the client document associated with the report source.
     */
    public java.lang.Object getDocument()
    {
        return clientDocument;
    }

    /**
     * Get the initial report part IDs.
     *
     * @return the initial report part IDs.
     */
    public ReportPartIDs getInitialReportPart()
        throws ReportSDKExceptionBase
    {
        return reportSource.getInitialReportPart();
    }

    /**
     * Get the initial report part IDs.
     *
     * @param reportPartIDsRequestContext the optional request context.
     *
     * @return the initial report part IDs.
     */
    public ReportPartIDs getInitialReportPartEx(
        IRequestContextBase reportPartIDsRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.getInitialReportPartEx(reportPartIDsRequestContext);
    }

    /**
     * Gets the last page of the supplied request.
     *
     * @param iRequestContext The request context of the job.
     * @return the last page number.
     */
    public int getLastPageNumber(IRequestContext iRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.getLastPageNumber(iRequestContext);
    }

    /**
     * Gets a page of the report.
     *
     * @param pageRequestContext Page request context.
     * @return  the stream representing the page.
     */
    public InputStream getPage(final IPageRequestContext pageRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.getPage(pageRequestContext);
    }

    /**
     * Get the database login information required for the prompts needed for
     * this request context.
     *
     * @param iPromptingRequestInfo the prompting request context.
     * @return the database login information required for the prompts.
     */
    public ConnectionInfos getPromptDatabaseLogOnInfos(
        IPromptingRequestInfo iPromptingRequestInfo)
        throws ReportSDKExceptionBase
    {
        return reportSource.getPromptDatabaseLogOnInfos(iPromptingRequestInfo);
    }

    /**
     * Gets the fields defined in the report needed for the prompts for this
     * request context.
     *
     * @param iPromptingRequestInfo the prompting request context.
     * @return a collection of ParameterFields objects in the report.
     */
    public Fields getPromptParameterFields(
        IPromptingRequestInfo iPromptingRequestInfo)
        throws ReportSDKExceptionBase
    {
        return reportSource.getPromptParameterFields(iPromptingRequestInfo);
    }

    /**
     * Gets the report information as requested.
     *
     * @param reportInfoRequestContext Request context for getting the report information.
     *
     * @return the report information.
     */
    public ReportInfo getReportInfo(IRequestContextBase reportInfoRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.getReportInfo(reportInfoRequestContext);
    }

    /**
     * Gets the report parts for the request.
     *
     * @param reportPartRequestContext The request context identifying the relevant
     *                                 job's report.
     *
     * @return the stream of the report part.
     */
    public InputStream getReportParts(IReportPartRequestContext reportPartRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.getReportParts(reportPartRequestContext);
    }

    /**
     * Gets the totaller for a specific graph.
     *
     * @param totallerRequestContext The totaller request context
     * @return a stream that represents the requested totaller.
     */
    public InputStream getTotaller(ITotallerRequestContext totallerRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.getTotaller(totallerRequestContext);
    }

    /**
     * Gets the triggered alerts collection for the supplied request.
     *
     * @param requestContext The request context of the job.
     *
     * @return the triggered alerts collection for the request.
     */
    public Alerts getTriggeredAlerts(IRequestContext requestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.getTriggeredAlerts(requestContext);
    }

    /**
     * Navigates to a specific report part.
     *
     * @param reportPartsReportPartNavigationRequestContext identifies the job and the report part to navigate to.
     * @return the result of the navigation.
     */
    public IReportPartNavigationResult navigateToReportPart(
        IReportPartNavigationRequestContext reportPartsReportPartNavigationRequestContext)
        throws ReportSDKExceptionBase
    {
        return reportSource.navigateToReportPart(reportPartsReportPartNavigationRequestContext);
    }

    /**
     * Refresh a report and update the data.
     *
     */
    public void refresh() throws ReportSDKExceptionBase
    {
        reportSource.refresh();
    }

    /**
     * Loads a saved state of the report source.
     *
     * @param stateToLoad The state to load.
     */
    public void loadState(String stateToLoad)
    {
        ((IAdvancedReportSource)reportSource).loadState(stateToLoad);
    }

    /**
     * Saves the state of the report source.
     *
     * @return the saved state.
     */
    public String saveState()
    {
        return ((IAdvancedReportSource)reportSource).saveState();
    }

    /**
     * Maps a data record to a page number.
     *
     * @param iGroupPathGroupNames Group path to query for selection of the report's records.
     * @param iGroupPathGroupValues Associated group value.
     * @param iGroupPathGroupNamesPage Group path used on the page.
     * @param pageNumberRequestID Page number request ID.
     * @return a Document Page Info pointing to the destination page.
     *
     * @throws ReportSDKException the method could not find the page.
     */
    public DestinationPageInfo mapRecordToPage(IGroupPath iGroupPathGroupNames,
                                               int iGroupPathGroupValues,
                                               IGroupPath iGroupPathGroupNamesPage,
                                               String pageNumberRequestID)
                                               throws ReportSDKException
    {
        return ((IAdvancedReportSource)reportSource).mapRecordToPage(
                                iGroupPathGroupNames, iGroupPathGroupValues ,
                                iGroupPathGroupNamesPage ,pageNumberRequestID);
    }

    /**
     * Gets a new report source for the supplied report.
     *
     * @param session The report to open.
     * @param locale The locale to use.
     *
     * @return New report source.
     */
    public java.lang.Object newReportSource(java.lang.Object session, Locale locale)
                                              throws ReportSDKExceptionBase
    {
        if(clientDocument == null)
            return null;
        ReportClientDocument rptClientDoc = new ReportClientDocument();
        // In the same process the new document shares the server object; otherwise it shares the
        // remote session.
        if(clientDocument.getRemoteAgent().getChannel().getAdapter().isInSameProcess())
            rptClientDoc.setReportAppServer(clientDocument.getReportAppSession().getReportAppServer());
        else
            rptClientDoc.setReportAppSession(clientDocument.getReportAppSession());
        rptClientDoc.open(session, 65536);
        IReportSource reportSource = rptClientDoc.getReportSource();
        // The source is taken before the temporary document is closed, and the source is what gets
        // returned.
        rptClientDoc.close();
        return reportSource;
    }

    /**
     * Sets the report source factory.
     *
     * @param reportSourceFactory The report source factory to be set.
     */
    public void setReportSourceFactory(java.lang.Object reportSourceFactory)
    {
    }

    /**
     * Disposes the report source when the object is finalized.
     */
    protected void finalize()
    {
        // Safe to repeat after an explicit dispose, because dispose clears clientDocument.
        dispose();
    }

    /**
     * This is used to enquire what capabilities the backend processing engine can support.
     * A Report SDK exception is thrown if the request fails.
     *
     * @return A PropertyBag filled with specific capability Ids.
     */
    public PropertyBag getServerCapabilities() throws ReportSDKExceptionBase
    {
        return this.reportSource.getServerCapabilities();
    }


    public Object createMember(String name, Attributes attrs,
                                XMLSerializationContext ctx, Map mt,
                                boolean[] useExternalRef)
    {
        Object member = ClassFactory.createObject(attrs, ctx, useExternalRef);
        // Only the ClientDocument member is kept; any other member object is created and returned
        // but not stored.
        if(name.equals(CLIENT_DOCUMENT_ELEMENT))
        {
            this.clientDocument = (ReportClientDocument)member;
        }
        return member;
    }

    public void endElement(String name, Map mt)
    {
        // A null or empty element name marks the end of this object. The source is then rebuilt
        // and the counters raised, as in the constructor.
        if((name == null || name.length() == 0) && this.clientDocument != null)
        {
            try
            {
                // A failure is passed on as an unchecked exception, since endElement declares none.
                this.reportSource = clientDocument.getSourceObject();
                clientDocument.adjustActiveCount(true);
                clientDocument.adjustSuspendCount(true);
            }
            catch (ReportSDKException reportSDKException)
            {
                String msg = SDKResourceManager.getString("Error_CannotRecoverReportSource", Locale.getDefault());
                throw new IllegalStateException(msg, reportSDKException);
            }
        }
    }

    public void readElement(String name, String content, Attributes attrs, Map mt)
    {
        // Nothing to read locally;
    }

    public void save(XMLWriter xmlWriter,
                     XMLSerializationContext xmlSerializationContext)
                      throws IOException
    {
        String[] xmlAttrs = XMLConverter.getXMLFromClassName(this.getClass().getName());
        xmlWriter.writeStartElement(ELEMENT_NAME, XMLSerializationHelper.getHeaderAttributes(xmlAttrs));

        this.saveContents(xmlWriter, xmlSerializationContext);

        xmlWriter.writeEndElement(ELEMENT_NAME);
    }

    public void save(XMLWriter xmlWriter, String name,
                     XMLSerializationContext xmlSerializationContext)
                      throws IOException
    {
        // The version written is always "2".
        xmlWriter.writeStartObjectElement(name, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(name);

    }

    public void saveContents(XMLWriter xmlWriter,
                             XMLSerializationContext xmlSerializationContext)
                              throws IOException
    {
        // Only the document is saved; endElement derives reportSource from it on load.
        xmlWriter.writeObjectElement(clientDocument, CLIENT_DOCUMENT_ELEMENT,  xmlSerializationContext);
    }

    public void startElement(String name, Map mt, Attributes attrs)
    {

    }

    /**
     * Get the generic prompting information of the report.
     * A ReportSDKException is thrown if the request fails.
     * @param request the prompting request context.
     * @return prompting information.
     * @throws ReportSDKException
     */
    public PropertyBag getParamPromptingInfo(IPromptingRequestInfo request)
    throws ReportSDKException
    {
        return this.reportSource
        .getParamPromptingInfo(request);
    }

   /**
     * Resolve a prompting result.
     * A ReportSDKException is thrown if the request fails.
     * @param request the prompting request context.
     * @param promptResult the prompting result object.
     * @return the result status.
     * @throws ReportSDKException
     */
    public PropertyBag resolveParamPromptingResult(
    IPromptingRequestInfo request, Object promptResult) throws ReportSDKException
    {
        return this.reportSource
        .resolveParamPromptingResult(request, promptResult);

    }

    public IPromptingResult startPrompting(IPromptingUnits units,
    IPromptingInfoProvider infoProvider,
    IPromptingOption iPromptingOption) throws PromptingException
    {
        // Requires reportSource to be a ReportSource; any other implementation throws
        // ClassCastException.
        return ((ReportSource)this.reportSource).startPrompting(units,
            infoProvider, iPromptingOption);
    }
    
    public IPromptingResult processPrompting(IPromptingFeedback feedback)
    throws PromptingException {
        return ((ReportSource)this.reportSource).processPrompting(feedback);
    }

}
