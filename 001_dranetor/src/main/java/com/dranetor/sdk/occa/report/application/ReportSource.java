package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.FetchReportPartRequest;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.proxy.remoteagent.PageNumberFormat;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.SearchReportRecordRequest;
import com.dranetor.proxy.remoteagent.SearchReportRecordResult;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Filter;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.ReportPartID;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.IPageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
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
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IRequestContextBase;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportPartNavigationResult;
import com.dranetor.sdk.occa.report.reportsource.ReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.SearchMode;
import com.dranetor.sdk.occa.report.reportsource.TotallerNodeID;
import com.dranetor.sdk.prompting.IPrompt;
import com.dranetor.sdk.prompting.IPromptEngine;
import com.dranetor.sdk.prompting.IPromptGroup;
import com.dranetor.sdk.prompting.IPromptPickList;
import com.dranetor.sdk.prompting.IPromptingFeedback;
import com.dranetor.sdk.prompting.IPromptingInfoProvider;
import com.dranetor.sdk.prompting.IPromptingOption;
import com.dranetor.sdk.prompting.IPromptingResolveUnit;
import com.dranetor.sdk.prompting.IPromptingResolveUnits;
import com.dranetor.sdk.prompting.IPromptingResult;
import com.dranetor.sdk.prompting.IPromptingUnit;
import com.dranetor.sdk.prompting.IPromptingUnitConstraint;
import com.dranetor.sdk.prompting.IPromptingUnitPromptConstraint;
import com.dranetor.sdk.prompting.IPromptingUnitPromptConstraints;
import com.dranetor.sdk.prompting.IPromptingUnits;
import com.dranetor.sdk.prompting.IPrompts;
import com.dranetor.sdk.prompting.IValues;
import com.dranetor.sdk.prompting.PromptingException;
import com.dranetor.sdk.prompting.PromptingUnit;
import com.dranetor.sdk.prompting.PromptingUnitConstraint;
import com.dranetor.sdk.prompting.PromptingUnitPromptConstraint;
import com.dranetor.sdk.prompting.PromptingUnitPromptConstraints;
import com.dranetor.sdk.prompting.PromptingUnits;
import com.dranetor.sdk.prompting.report.PromptingInfoProvider;
import com.dranetor.sdk.prompting.report.PromptingInfoProviderFactory;
import com.dranetor.undomanager.UndoManager;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * The SDK representation of a report source.
 * {@link ReportSource} provides the ability to set the database and
 * parameter field information for the report, export the report and manipulate the report.
 */

public class ReportSource extends BaseController implements IReportSource, IAdvancedReportSource, IPromptEngine {

    private static final String ERROR_PROCESS_PROMPTING_FAIL = "Error_ProcessPromptingFail";
    private static final String ERROR_START_PROMPTING_FAIL = "Error_StartPromptingFail";

    private DatabaseController databaseController = null;
    private DataDefController dataDefController = null;
    private RowsetController rowsetController = null;
    /**
     * When this is null, getInitialReportPart returns null.
     */
    private IReportOptions reportOptions;
    private XMLObjectSerializer xmlSerializer = null;
    /**
     * These prompt values were kept from the last resolved prompting result. They are merged into
     * the units returned by the next buildParamPromptingInfo call.
     */
    private IPromptingUnits promptingUnits = null;

    ReportSource() {
    }

    /**
     * Method to convert an {@link IByteArray} buffer of characters representing an integer to a java int.
     * <p>
     * For example, if the bytes represent "1256" we return the int 1256. Bytes other than digits and '-' are ignored.
     * @param bytesFromRAS the bytes returned by the RAS method. Each byte stands for one digit.
     * @return the converted int value
     */
    private int parseIntBytes(final IByteArray bytesFromRAS)
    {
        // copy all the digits to a buffer for easier processing
        StringBuffer digitsBuffer = new StringBuffer();

        // collect all the digits and minus signs
        byte[] rasBytes = bytesFromRAS.getBytes();
        // Every byte that is not a digit or '-' is skipped, so the bytes "1,256" give the string
        // "1256" and then the int 1256. The string must parse as an int. No digits at all, a '-'
        // anywhere but first (for example "1-2"), or a value above Integer.MAX_VALUE makes
        // Integer.parseInt throw NumberFormatException.
        for (int counter = 0; counter < rasBytes.length; counter++)
        {
            if (rasBytes[counter] == '-')
            {
                digitsBuffer.append('-');
            }
            else if ( (rasBytes[counter] >= '0') && (rasBytes[counter] <= '9') )
            {
                // Appends the digit's numeric value. StringBuffer.append(int) writes it in
                // decimal, so byte '7' adds the character "7".
                digitsBuffer.append(rasBytes[counter] - '0');
            }
        }

        // convert to an int (Integer.parseInt handles a negative sign)
        return Integer.parseInt( digitsBuffer.toString() );
    }


    /**
     * Dispose of the {@link ReportSource}. Does nothing here.
     */
    public void dispose() {

    }

    /**
     * Takes a {@link IDrillDownRequestContext} which identifies the drill down grid into which to drill and returns an
     * {@link ITotallerNodeID} which identifies the node that matches the context.
     * @param context A {@link IDrillDownRequestContext} that identifies the drill down grid into which to drill.
     * @return An {@link ITotallerNodeID} object.
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occurred during
     *         execution on the server.
     */
    public ITotallerNodeID drillGraph(final com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();

        // Reuses the shared drill path and differs only in the request ID sent to the server.
        return this.drillDown(context, 208);
    }

    /**
     * Takes a {@link IDrillDownRequestContext}, sends the drill request with the given ID to the remote agent and returns an
     * {@link ITotallerNodeID} which identifies the node that matches the context, or <code>null</code> if the server returned nothing.
     * @param drillContext The drill down context
     * @param drillRequestID The ID of the request to send
     * @return An object that implements {@link ITotallerNodeID}.
     * @throws ReportSDKException
     */

    private ITotallerNodeID drillDown(final com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext drillContext,
                                      final int drillRequestID)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (drillContext == null)
        {
            throw new NullPointerException();
        }

        // Apply any state info sent by the client.
        applyReportState(drillContext.getReportStateInfo());

        FetchReportViewingRequest request = new FetchReportViewingRequest();

        ITotallerNodeID node = drillContext.getTotallerNodeID();

        IGroupPath nodeGroupPath = null;

        if (node != null)
        {
            nodeGroupPath = node.getGroupPath();
        }

        // A missing node or group path is sent as an empty GroupPath, so the request always
        // carries a path. The other viewing requests below follow the same rule.
        if (nodeGroupPath == null)
        {
            nodeGroupPath = new GroupPath();
        }

        request.setGroupPath(nodeGroupPath);

        // This is null when there is no data definition controller or data definition, and the
        // request then carries no parameter fields.
        Fields params = getParameterFields();

        request.setParameterFields(params);

        request.setPageN(drillContext.getPageNumber());
        request.setXOffset(drillContext.getXPosition());
        request.setYOffset(drillContext.getYPosition());

        applySubreportContext(drillContext, request);

        // create the request and send it to the RAS
        Object result = sendRequest(drillRequestID, request);
        // A null server result returns null. Any non-null result must be a PropertyBag describing
        // the node.
        if (result != null)
        {
            if (result instanceof PropertyBag)
            {
                return toTotallerNodeID((PropertyBag)result);
            }
            else
            {
                ReportSDKException.throwReportSDKException(-2147215357,
                                                           "");
            }
        }
        return null;
    }

    /**
     * Takes a {@link IDrillReportPartRequestContext} which identifies the drill down grid into which to drill and returns an
     * {@link ITotallerNodeID} which identifies the node that matches the context.
     * @param context A {@link IDrillReportPartRequestContext} that identifies the drill down grid into which to drill.
     * @return An {@link ITotallerNodeID} object.
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occurred during
     *         execution on the server.
     */
    public ITotallerNodeID drillReportPart(final com.dranetor.sdk.occa.report.reportsource.IDrillReportPartRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();
        if (context == null)
        {
            throw new NullPointerException();
        }

        // Apply any state info sent by the client
        applyReportState(context.getReportStateInfo());

        // create the request and send it to the RAS
        Object result = sendRequest(263, drillReportPartRequest(context));

        if (result != null)
        {
            if (result instanceof PropertyBag)
            {
                return toTotallerNodeID((PropertyBag)result);
            }
            else
            {
                ReportSDKException.throwReportSDKException(-2147215357,
                                                           "");
            }
        }
        return null;
    }

    /**
     * Builds a node from the response keys. A missing key leaves that property at its default.
     * "GroupPath" is used only when it is an IGroupPath, and is otherwise silently dropped.
     */
    private ITotallerNodeID toTotallerNodeID(final PropertyBag response)
    {
        TotallerNodeID drillContext = new TotallerNodeID();
        Object value = response.get("GroupName");
        if (value != null)
        {
            drillContext.setGroupName(value.toString());
        }
        value = response.get("GroupNamePath");
        if (value != null)
        {
            drillContext.setGroupNamePath(value.toString());
        }

        value = response.get("GroupPath");
        if (value != null)
        {
            if (value instanceof IGroupPath)
            {
                drillContext.setGroupPath((IGroupPath)value);
            }
        }
        return drillContext;
    }

    /**
     * Exports the report to an InputStream. {@link ExportOptions} are marked to use the default export options first.
     */
    public InputStream export(final com.dranetor.sdk.occa.report.exportoptions.IExportOptions exportOptions,
                              final com.dranetor.sdk.occa.report.reportsource.IRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (exportOptions == null)
        {
            throw new NullPointerException();
        }

        // Forcing the default flag here means export always asks for the default export options.
        // Direct callers of exportToStream keep whatever flag their ExportOptions already carry.
        if (exportOptions instanceof ExportOptions)
        {
            ((ExportOptions)exportOptions).setUseDefault(true);
        }

        return exportToStream(exportOptions, context);
    }

    /**
     * Exports the report to an InputStream. Used by export, which sets up the useDefaultExportOptions flag
     * that is passed in the request.
     * @param exportOptions
     * @param context
     * @return the exported report
     * @throws ReportSDKException
     */
    InputStream exportToStream(final IExportOptions exportOptions, final IRequestContext context)
        throws ReportSDKException
    {

        // prepareExport runs before the null check on the context, so it still runs when the
        // context is null.
        prepareExport();

        if (context == null)
        {
            throw new NullPointerException();
        }

        // Apply any report state sent by the client
        applyReportState(context.getReportStateInfo());

        FetchReportViewingRequest request = new FetchReportViewingRequest();
        request.setExportFormat(exportOptions.getExportFormatType().value());

        ITotallerNodeID node = context.getTotallerNodeID();

        IGroupPath nodeGroupPath = null;

        if (node != null)
        {
            nodeGroupPath = node.getGroupPath();
        }

        if (nodeGroupPath == null)
        {
            nodeGroupPath = new GroupPath();
        }

        request.setGroupPath(nodeGroupPath);


        Fields params = getParameterFields();

        request.setParameterFields(params);

        applySubreportContext(context, request);

        Object formatOptions = exportOptions.getFormatOptions();

        if (formatOptions instanceof IPageBasedExportFormatOptions)
        {
            IPageBasedExportFormatOptions pagebased = (IPageBasedExportFormatOptions)formatOptions;


            // Check that page numbers are valid

            if (pagebased.getEndPageNumber() < 0 || pagebased.getStartPageNumber() < 0
                    || pagebased.getEndPageNumber() < pagebased.getStartPageNumber())
            {
                ReportSDKException.throwReportSDKException(
                    -2147213264,
                    SDKResourceManager.getString("Error_InvalidPageRange", getLocale()));
            }

        }

        request.setExportFormatOptions(formatOptions);

        // The default-options flag is only sent for ExportOptions. Other IExportOptions
        // implementations leave the request's flag untouched.
        if (exportOptions instanceof ExportOptions)
        {
            request.setUseDefaultExportOptions(((ExportOptions)exportOptions).getUseDefault());
        }

        // create the request and send it to the RAS
        Object result = sendRequest(134, request);

        if (result instanceof IByteArray)
        {
            return new ByteArrayInputStream(((IByteArray)result).getBytes());
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
            return null;
        }
    }

    /**
     * Takes a {@link IDrillReportPartRequestContext} which identifies the drill down grid into which to drill and
     * builds the necessary {@link com.dranetor.proxy.remoteagent.FetchReportPartRequest} object to send to the RAS.
     * @param context An {@link IDrillReportPartRequestContext} object that identifies the drill down grid into which to drill.
     * @return An {@link FetchReportPartRequest} object which is the filled in request to send to the RAS
     */
    private FetchReportPartRequest drillReportPartRequest(final com.dranetor.sdk.occa.report.reportsource.IDrillReportPartRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (context == null)
        {
            throw new NullPointerException();
        }

        FetchReportPartRequest request = buildReportPartRequest(context);
        // The request is still passed on when the build returns null, so a null request would fail
        // at the setXOffset call below.
        if (request == null)
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
        }

        // Apply the X and Y offsets.
        request.setXOffset(context.getXOffset());
        request.setYOffset(context.getYOffset());

        return request;
    }

    /**
     * Takes a {@link IReportPartRequestContext} and builds the necessary {@link FetchReportPartRequest} object to send to the RAS.
     * @param context An {@link IReportPartRequestContext} object.
     * @return An {@link FetchReportPartRequest} object which is the filled in request to send to the RAS
     */
    FetchReportPartRequest buildReportPartRequest(final IReportPartRequestContext context)
    {
        // The context must be non-null. The bookmark, search direction, page number and page size
        // are copied as given.
        if (context == null)
        {
            throw new NullPointerException();
        }
        FetchReportPartRequest request = new FetchReportPartRequest();
        request.setBookmarkDataContext(context.getBookmark());
        request.setIsSearchForward(context.getIsSearchForward());
        request.setPageNumber(context.getPageNumber());
        request.setPageSize(context.getPageSize());

        ReportPartIDs reportPartIDs = context.getReportPartIDs();
        if (reportPartIDs != null)
        {
            int numIDs = reportPartIDs.size();
            if (numIDs > 0)
            {
                String completeString = ";";
                IReportPartID tempID = reportPartIDs.getReportPartID(0);

                // Only the first part's data context is sent. Data contexts of the other parts are
                // ignored.
                request.setDataContext(tempID.getDataContext());

                String name = tempID.getName();

                // join the non-empty names with ';'
                for (int i = 1; i < numIDs; i++)
                {
                    String partName = reportPartIDs.getReportPartID(i).getName();
                    if (partName.length() > 0)
                    {
                        completeString = name + ";";
                        name = completeString + partName;
                    }
                }
                request.setObjectNames(name);
            }
        }
        return request;
    }

    /**
     * Handles the subreport context. If the context has a subreport context then the containing page number,
     * group path, group name, subreport name and offsets are added to the request.
     * @param context
     * @param request
     */
    private void applySubreportContext(final IRequestContext context, final FetchReportViewingRequest request)
    {
        ISubreportRequestContext sr_context = context.getSubreportRequestContext();

        // Nothing is added when there is no subreport context. When there is one, a missing node
        // gives an empty containing group path and an empty containing group name.
        if (sr_context != null)
        {
            request.setContainingPageN(sr_context.getPageNumber());

            IGroupPath containingPath = null;

            ITotallerNodeID totallerNodeID = sr_context.getTotallerNodeID();

            if (totallerNodeID != null)
            {
                containingPath = totallerNodeID.getGroupPath();
            }

            if (containingPath == null)
            {
                containingPath = new GroupPath();
            }

            request.setContainingGroupPath(containingPath);

            String groupName = "";

            if (totallerNodeID != null)
            {
                // The group name is taken as the node returns it, so it may still be null here.
                groupName = totallerNodeID.getGroupName();
            }

            request.setContainingGroupName(groupName);

            request.setSubreportName(sr_context.getSubreportName());
            request.setContainingXOffset(sr_context.getXOffset());
            request.setContainingYOffset(sr_context.getYOffset());
        }
    }

    /**
     * Takes a {@link IFindGroupRequestContext} object which gives the group to search for, finds the page to
     * drill to and returns this page number.
     * @param context An {@link IFindGroupRequestContext} which gives the group path to search for.
     * @return int The page to which to drill down.
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occurred during
     *         execution on the server.
     */
    public int findGroup(final IFindGroupRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();
        if (context == null)
        {
            throw new NullPointerException();
        }
        // Apply any state info sent by the client.
        applyReportState(context.getReportStateInfo());

        FetchReportViewingRequest request = new FetchReportViewingRequest();

        ITotallerNodeID node = context.getTotallerNodeID();

        IGroupPath nodeGroupPath = null;

        if (node != null)
        {
            nodeGroupPath = node.getGroupPath();
        }

        if (nodeGroupPath == null)
        {
            nodeGroupPath = new GroupPath();
        }

        request.setGroupPath(nodeGroupPath);

        Fields params = getParameterFields();

        request.setParameterFields(params);

        request.setSearchPath(context.getGroupPath());
        // Text format makes the server return the page number as character bytes, which
        // parseIntBytes converts to an int.
        request.setFetchPageNumberFormat(PageNumberFormat.text);

        applySubreportContext(context, request);

        // create the request and send it to the RAS
        Object result = sendRequest(130, request);

        // Parse a sequence of bytes to determine the page number.

        if (result instanceof IByteArray)
        {
            return parseIntBytes((IByteArray)result);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
            return 0;
        }
    }

    /**
     * Finds text and returns the page number of the match.
     * @param context An {@link IFindTextRequestContext} which defines the criteria.
     * @return The page number of the match.
     * @throws ReportSDKException
     */

    public int findText(final IFindTextRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();

        if (context == null)
        {
            throw new NullPointerException();
        }

        // Apply any state info sent by the client.
        applyReportState(context.getReportStateInfo());

        FetchReportViewingRequest request = new FetchReportViewingRequest();

        ITotallerNodeID node = context.getTotallerNodeID();

        IGroupPath nodeGroupPath = null;

        if (node != null)
        {
            nodeGroupPath = node.getGroupPath();
        }

        if (nodeGroupPath == null)
        {
            nodeGroupPath = new GroupPath();
        }

        request.setGroupPath(nodeGroupPath);

        Fields params = getParameterFields();

        request.setParameterFields(params);
        request.setPageN(context.getPageNumber());
        request.setSearchString(context.getText());
        request.setFetchPageNumberFormat(PageNumberFormat.text);
        // The search runs forward only for SearchMode.forward. Every other mode searches backward.
        request.setSearchForward(context.getSearchDirection() == SearchMode.forward);

        applySubreportContext(context, request);

        // create the request and send it to the RAS
        Object result = sendRequest(132, request);

        // Parse a sequence of bytes to determine the page number.

        if (result instanceof IByteArray)
        {
            return parseIntBytes((IByteArray)result);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
            return 0;
        }

    }

    /**
     * Event handler for {@link ReportSource}; does nothing.
     */
    void handleEvent(final EventReason reason, final EventObject param) throws ReportSDKException
    {

    }

    /**
     * Gets the name of the factory class used to create new {@link ReportSource} instances.
     */
    public String getClassFactoryName()
    {
        return "com.dranetor.sdk.occa.report.application.RASReportSourceFactory";
    }

    /**
     * Returns the initial report part as a {@link ReportPartIDs} collection. If there is no initial report part,
     * <code>null</code> is returned.
     * @return A {@link ReportPartIDs} ID collection that contains the initial report part.
     * @throws ReportSDKException
     */
    public ReportPartIDs getInitialReportPart()
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();

        // Returns null when no report options were set, or when the initial part name is null or
        // empty.
        if (reportOptions != null)
        {
            String initialPartName = reportOptions.getInitialReportPartName();
            if (initialPartName != null && initialPartName.length() > 0)
            {
                ReportPartIDs ids = new ReportPartIDs();
                // StringTokenizer drops empty tokens, so "a;;b" yields two IDs, "a" and "b". Every
                // ID gets the same initial data context.
                StringTokenizer strTokens = new StringTokenizer(initialPartName, ";");

                while (strTokens.hasMoreTokens())
                {
                    ReportPartID id = new ReportPartID();

                    id.setName(strTokens.nextToken());
                    id.setDataContext((reportOptions.getInitialDataContext()));
                    ids.add(id);
                }
                return ids;
            }
        }
        return null;
    }

    /**
     * Returns the initial report part(s) as a {@link ReportPartIDs} collection, the same as {@link #getInitialReportPart()}.
     * 
     * @return A {@link ReportPartIDs} containing the ID(s) of the report part(s).
     *         Returns <code>null</code> if no initial report part.
     * @see #getInitialReportPart
     */
    public ReportPartIDs getInitialReportPartEx(IRequestContextBase context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase
    {
        return getInitialReportPart();
    }

    /**
     * Gets the number of pages the report has been calculated to contain.
     * @param context An {@link IRequestContext} which includes the parameters and logon information to use with the method.
     * @return The last page number of the report.
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occurred during
     *         execution on the server.
     */
    public int getLastPageNumber(final com.dranetor.sdk.occa.report.reportsource.IRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();
        if (context == null)
        {
            throw new NullPointerException();
        }

        // Apply any state info sent by the client
        applyReportState(context.getReportStateInfo());

        FetchReportViewingRequest request = new FetchReportViewingRequest();
        ITotallerNodeID node = context.getTotallerNodeID();

        IGroupPath nodeGroupPath = null;

        if (node != null)
        {
            nodeGroupPath = node.getGroupPath();
        }

        if (nodeGroupPath == null)
        {
            nodeGroupPath = new GroupPath();
        }

        request.setGroupPath(nodeGroupPath);

        Fields params = getParameterFields();

        request.setParameterFields(params);

        // The last page number comes back as text bytes and is parsed by parseIntBytes.
        request.setFetchPageNumberFormat(PageNumberFormat.text);

        applySubreportContext(context, request);

        // create the request and send it to the RAS
        Object result = sendRequest(131, request);

        // Parse a sequence of bytes to determine the last page number.

        if (result instanceof IByteArray)
        {
            return parseIntBytes((IByteArray)result);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
            return 0;
        }
    }

    /**
     * Takes an {@link IPageRequestContext} that contains a page number and returns an {@link InputStream} to the
     * page identified in the context.
     * @param context An {@link IPageRequestContext} which includes the parameters, logon, page number and subreport
     *        information to use with the method.
     * @return A InputStream object.
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occured during
     *         execution on the server.
     */
    public InputStream getPage(final com.dranetor.sdk.occa.report.reportsource.IPageRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();

        if (context == null)
        {
            throw new NullPointerException();
        }

        // Apply any state info sent by the client.
        applyReportState(context.getReportStateInfo());

        FetchReportViewingRequest request = new FetchReportViewingRequest();

        ITotallerNodeID node = context.getTotallerNodeID();

        IGroupPath nodeGroupPath = null;

        if (node != null)
        {
            nodeGroupPath = node.getGroupPath();
        }

        if (nodeGroupPath == null)
        {
            nodeGroupPath = new GroupPath();
        }

        request.setGroupPath(nodeGroupPath);

        Fields params = getParameterFields();

        request.setParameterFields(params);

        request.setPageN(context.getPageNumber());

        applySubreportContext(context, request);

        // Client capability is sent only for page and report part requests.
        request.setClientCapability(context.getClientCapability());

        // create the request and send it to the RAS
        Object result = sendRequest(128, request);

        if (result instanceof IByteArray)
        {
            return new ByteArrayInputStream(((IByteArray)result).getBytes());
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
            return null;
        }
    }

    /**
     * @return the parameter fields of the data definition, or <code>null</code> if there are none
     */
    private Fields getParameterFields()
    {
        Fields params = null;

        if (dataDefController != null)
        {
            IDataDefinition datadef = dataDefController.getDataDefinition();

            if (datadef != null)
            {
                params = datadef.getParameterFields();
            }
        }
        return params;
    }

    /**
     * Returns a copy of the {@link ConnectionInfos} of the report, after applying the report state of the request (if given).
     * @param promptingRequestInfo The prompting context as an {@link IPromptingRequestInfo}.
     * @return A {@link ConnectionInfos} collection that mirrors the one in the {@link IReportSource}
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occured during
     *         execution on the server.
     */
    public ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo promptingRequestInfo)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Apply any report state sent by the client (if it is given)
        if (promptingRequestInfo != null)
        {
            applyReportState(promptingRequestInfo.getReportStateInfo());
        }

        PropertyBag props = this.buildPromptBag(promptingRequestInfo);

        // get the results from the system
        ConnectionInfos connectionInfos = databaseController.getConnectionInfos(props);

        // The caller receives clone(true) of the controller's collection rather than the
        // collection itself.
        return (ConnectionInfos)connectionInfos.clone(true);
    }

    /**
     * Returns a copy of the parameter {@link Fields} of the report, after applying the report state of the request (if given).
     * Parameter field errors while applying the state are ignored.
     * @param promptingRequestInfo The prompting context as an {@link IPromptingRequestInfo}.
     * @return A {@link Fields} collection that mirrors the one in this {@link IReportSource}
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occured during
     *         execution on the server.
     */
    public Fields getPromptParameterFields(IPromptingRequestInfo promptingRequestInfo)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Apply any report state sent by the client (if it is given)
        try
        {
            if (promptingRequestInfo != null)
            {
                applyReportState(promptingRequestInfo.getReportStateInfo());
            }
        }
        // try to apply as best as possible
        catch (ReportSDKParameterFieldException e)
        {
        }
        PropertyBag props = this.buildPromptBag(promptingRequestInfo);

        Fields params = dataDefController.getParameterFieldController().getParameterFields2(props);

        return (Fields)params.clone(true);
    }

    /**
     * Builds the property bag with the "All", "IncludeOndemandSubreport" and "ReportName" values of the request.
     * @param promptingRequestInfo the request, may be <code>null</code>
     * @return the filled property bag
     */
    PropertyBag buildPromptBag(IPromptingRequestInfo promptingRequestInfo)
    {
        PropertyBag props = new PropertyBag();

        // These are the defaults used when no request info is given: all is false, on-demand
        // subreports are included, and the report name is "".
        boolean all = false;
        boolean includeOndemandSubreport = true;
        String reportName = null;

        // Get the values needed; the defaults are used when no request info is given.

        if (promptingRequestInfo != null)
        {
            all = promptingRequestInfo.getAll();
            includeOndemandSubreport = promptingRequestInfo.getIncludeOndemandSubreport();
            reportName = promptingRequestInfo.getReportName();
        }

        // safety checks
        if (reportName == null)
            reportName = "";

        props.put("All", all == true ? Boolean.TRUE : Boolean.FALSE);
        props.put("IncludeOndemandSubreport", includeOndemandSubreport == true ? Boolean.TRUE : Boolean.FALSE);
        props.put("ReportName", reportName);

        return props;
    }

    /**
     * Returns a {@link ReportInfo} containing the parameter fields, database logon infos, selection
     * formula and page size of the report.
     * @param context An {@link IRequestContextBase}.
     * @return A {@link ReportInfo} describing the report.
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occured during
     *         execution on the server.
     * @see #getPromptDatabaseLogOnInfos
     * @see #getPromptParameterFields
     */
    public ReportInfo getReportInfo(final com.dranetor.sdk.occa.report.reportsource.IRequestContextBase context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ReportStateInfo stateInfo = new ReportStateInfo();
        ReportInfo reportInfo = new ReportInfo();

        // Store the prompting results and connectionInfos
        IPromptingRequestInfo promptingRequestInfo = new PromptingRequestInfo();
        // Asks for all log-on infos and parameters, including on-demand subreports, across the
        // whole report.
        promptingRequestInfo.setAll(true);
        promptingRequestInfo.setIncludeOndemandSubreport(true);
        promptingRequestInfo.setReportName("");

        ConnectionInfos connectionInfos = getPromptDatabaseLogOnInfos(promptingRequestInfo);
        Fields params = getPromptParameterFields(promptingRequestInfo);
        stateInfo.setDatabaseLogOnInfos(connectionInfos);
        stateInfo.setParameterFields(params);
        stateInfo.setSelectionFormula(dataDefController.getDataDefinition().getRecordFilter().computeText());

        reportInfo.setReportStateInfo(stateInfo);

        // Store the page Height/width
        Object result = sendRequest(267, null);
        if (result instanceof PropertyBag)
        {
            PropertyBag getPageInfoResponse = (PropertyBag)result;
            // The server response must carry Integer values under "PageWidth" and "PageHeight". A
            // missing or differently typed entry fails here.
            int pageWidth = ((Integer)getPageInfoResponse.get("PageWidth")).intValue();
            int pageHeight = ((Integer)getPageInfoResponse.get("PageHeight")).intValue();
            reportInfo.setPageWidth(pageWidth);
            reportInfo.setPageHeight(pageHeight);
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
        }

        return reportInfo;
    }

    /**
     * Takes a {@link IReportPartRequestContext} and returns an {@link InputStream} to the
     * report parts identified in the context.
     * @param context An {@link IReportPartRequestContext} which includes the parameters, logon, page number information
     *        to use with the method.
     * @return A InputStream object.
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occured during
     *         execution on the server.
     */
    public InputStream getReportParts(final IReportPartRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();
        if (context == null)
        {
            throw new NullPointerException();
        }

        // Apply any state info sent by the client
        applyReportState(context.getReportStateInfo());

        FetchReportPartRequest request = buildReportPartRequest(context);

        // The request is built without drill offsets. Only drillReportPart adds X and Y offsets.
        request.setClientCapability(context.getClientCapability());
        // create the request and send it to the RAS
        Object result = sendRequest(262, request);

        if (result instanceof IByteArray)
        {
            return new ByteArrayInputStream(((IByteArray)result).getBytes());
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
            return null;
        }
    }

    /**
     * Takes a {@link ITotallerRequestContext} which identifies the totaller grid to retrieve and returns an {@link InputStream} containing
     * the totaller grid.
     * @param context An {@link ITotallerRequestContext} that identifies the drill down grid to retrieve.
     * @return A InputStream containing the totaller grid.
     * @throws ReportSDKException Throws a {@link ReportSDKException} to indicate that an error occured during
     *         execution on the server.
     */
    public InputStream getTotaller(final com.dranetor.sdk.occa.report.reportsource.ITotallerRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();

        if (context == null)
        {
            throw new NullPointerException();
        }

        // Apply any state info sent by the client
        applyReportState(context.getReportStateInfo());

        FetchReportViewingRequest request = new FetchReportViewingRequest();

        ITotallerNodeID node = context.getTotallerNodeID();
        IGroupPath nodeGroupPath = null;
        if (node != null)
        {
            nodeGroupPath = node.getGroupPath();
        }
        if (nodeGroupPath == null)
        {
            nodeGroupPath = new GroupPath();
        }
        request.setGroupPath(nodeGroupPath);

        Fields params = getParameterFields();
        request.setParameterFields(params);

        request.setTotallerBranch(context.getRootGroupPath());

        ArrayList totallerNodesArray = context.getMaxNodeCounts();

        GroupPath groupPathMaxNodes = null;

        // The max node counts are copied in order into a GroupPath. For example, [10, 5] becomes a
        // path of 10 then 5. Every element must be a Number. The limit is only sent when the list
        // is non-empty.
        if (totallerNodesArray != null && totallerNodesArray.size() > 0)
        {
            groupPathMaxNodes = new GroupPath();

            int count = totallerNodesArray.size();

            for (int i = 0; i < count; i++)
            {
                groupPathMaxNodes.add((Number)totallerNodesArray.get(i));
            }

            request.setMaxNodes(groupPathMaxNodes);
        }

        request.setNumberOfLevelPastRoot(context.getNumberLevelsPastRoot());

        request.setStartChildNumber(context.getStartingChildNumber());

        applySubreportContext(context, request);

        // create the request and send it to the RAS
        Object result = sendRequest(129, request);
        if (result instanceof IByteArray)
        {
            return new ByteArrayInputStream(((IByteArray)result).getBytes());
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
            return null;
        }
    }

    /**
     * Returns the triggered alerts.
     * @return A list of triggered <CODE>Alerts</CODE>.
     * @throws ReportSDKException
     */
    public Alerts getTriggeredAlerts(IRequestContext context)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();

        // The context is optional here. The report state is applied only when a context is given.
        if (context != null)
        {
            applyReportState(context.getReportStateInfo());
        }

        Object result = sendRequest(273, null);
        if (result == null)
        {
            return null;
        }
        else
        {
            // A non-null server result must be an Alerts collection, or this cast throws
            // ClassCastException.
            return (Alerts)result;
        }

    }

    /**
     * Does nothing in this report source.
     * @param view_source_state a saved state
     */
    public void loadState(final String view_source_state)
    {
        // No-Op

    }

    /**
     * Takes a {@link ConnectionInfos} collection sent by the client and applies it through the database controller.
     * @param databaseLogOnInfos
     * @throws ReportSDKException
     */
    private void applyConnectionInfos(final ConnectionInfos databaseLogOnInfos)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Applied only when the client sent at least one log-on info.
        databaseController.setConnectionInfos(databaseLogOnInfos);
    }

    /**
     * Identifies the section on the destination page that contains the record and group values identified in the search context and group
     * path.
     * @param scgpContext An {@link IGroupPath} that can be used by the server to find additional context to aid in the search. This value
     *        may be <code>null</code>.
     * @param destinationRecordKey An <code>int</code> that specifies the record key of the destination record.
     * @param scgpDestination An {@link IGroupPath} for the destination record.
     * @param optionalRecordSelectionFormula A <code>string</code> that is the record selection formula.
     * @return A {@link DestinationPageInfo} that identifies the destination page, or one with page and section -1 if nothing was found.
     * @throws ReportSDKException
     */
    public DestinationPageInfo mapRecordToPage(final IGroupPath scgpContext,
                                               final int destinationRecordKey,
                                               final IGroupPath scgpDestination,
                                               final String optionalRecordSelectionFormula)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        ensureInitialized();

        // The remote agent is checked before the request is built, so no request is created
        // without one.
        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(
                -2147217387,
                SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }

        SearchReportRecordRequest request = new SearchReportRecordRequest();
        request.setID(com.dranetor.proxy.remoteagent.RequestID.searchReportRecordRequest);
        // A null search context is sent as an empty GroupPath rather than as null.
        if (scgpContext == null)
        {
            // Set searchContextGroupPath to an empty GroupPath.
            request.setSearchContextGroupPath(new GroupPath());
        }
        else
        {
            request.setSearchContextGroupPath(scgpContext);
        }
        request.setGroupPath(scgpDestination);
        request.setRecordKey(destinationRecordKey);
        request.setSearchFormula(optionalRecordSelectionFormula);

        SearchReportRecordResult response = null;
        response = (SearchReportRecordResult)sendRequest(161,
                                                         request);

        if (response != null)
        {
            return new DestinationPageInfo(response.getPageNumber(),
                                           response.getSectionNumber(),
                                           response.getGroupPath(),
                                           response.getFullMatch());
        }
        else
        {
            // When the server returns nothing, page and section are both -1, the group path is
            // null, and full match is false.
            return new DestinationPageInfo(-1, -1, null, false);
        }
    }

    /**
     * Method to navigate to a report part in the report.
     * @param context the report part to navigate to
     * @return the page, section and drill down context of the report part, or <code>null</code> if the server returned nothing
     */
    public IReportPartNavigationResult navigateToReportPart(final IReportPartNavigationRequestContext context)
        throws ReportSDKException
    {
        ensureInitialized();

        // The context is not checked for null here. A null context, or a context without a report
        // part, fails with a NullPointerException.
        applyReportState(context.getReportStateInfo());

        PropertyBag requestParams = new PropertyBag();

        requestParams.put("ObjectName", context.getReportPart().getName());

        requestParams.put("DataContext", context.getReportPart().getDataContext());

        Object result = sendRequest(271, requestParams);
        if (result != null)
        {
            if (result instanceof PropertyBag)
            {
                PropertyBag response = (PropertyBag)result;

                IReportPartNavigationResult navigationResult = new ReportPartNavigationResult();

                // Page and section numbers are copied as Integer objects and are not unboxed, so
                // they are null when the response lacks them.
                navigationResult.setPageNumber((Integer)response.get("PageNumber"));
                navigationResult.setSectionNumber((Integer)response.get("SectionNumber"));
                navigationResult.setDrillDownContext(toTotallerNodeID(response));

                return navigationResult;
            }
            else
            {
                ReportSDKException.throwReportSDKException(-2147215357,
                                                           "");
            }
        }
        return null;
    }

    /**
     * Refreshes the report through the rowset controller.
     * @throws ReportSDKException
     */
    public void refresh()
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // prepareRefresh runs before the rowset controller refreshes the report.
        prepareRefresh();

        rowsetController.refresh();
    }

    /**
     * Not supported by this report source.
     * @return <code>null</code>
     */
    public String saveState()
    {
        return null;
    }

    /**
     * Convenience method used to send a XML request to the RAS server.
     * @return an object which the caller should cast to the type expected for the XML request
     */
    private Object sendRequest(final int requestId, final IXMLSerializable requestContext)
        throws ReportSDKException
    {
        // The request is sent with 0 as its second argument, and only the result object is kept.
        // Callers check its type themselves.
        return sendRequest(requestId, 0, requestContext).getResultObj();
    }

    /**
     * @param databaseController The databaseController to set.
     */
    void setDatabaseController(final DatabaseController databaseController)
    {
        this.databaseController = databaseController;
    }

    void setDataDefController(final DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    /**
     * Applies the current values of the {@link Fields} object sent by the client.
     * <p>
     * All fields are tried; the first exception found is thrown after all fields have been processed.
     * </p>
     * @param clientParams
     * @throws ReportSDKException
     */
    private void applyParameterFields(final Fields clientParams)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // The first exception found. If this is not null when all the parameters have been processed,
        // it is thrown.
        ReportSDKException firstException = null;

        ParameterFieldController parControl = dataDefController.getParameterFieldController();
        IParameterField clientParam;

        int count = clientParams.size();

        // All fields are attempted even after a failure. Only the first exception is kept and
        // thrown at the end, so later failures are not reported.
        for (int i = 0; i < count; i++)
        {
            // Get the current values
            clientParam = (IParameterField)clientParams.getField(i);
            // The field's current values are passed as a single element of a one-element array.
            Object[] currentValues = new Object[1];
            currentValues[0] = clientParam.getCurrentValues();

            String subreportName = clientParam.getReportName();
            try
            {
                // Set the current values
                parControl.setCurrentValues(subreportName, clientParam.getName(), currentValues);
            }
            catch (ReportSDKException e)
            {
                if (firstException == null)
                {
                    firstException = e;
                }
            }
            // Any other failure is reported as an incompatible current value.
            catch (Exception e)
            {
                // Any non-SDK failure is reported as a ReportSDKParameterFieldException. Callers
                // that ignore parameter field errors therefore ignore it as well.
                ReportSDKException exception = new ReportSDKParameterFieldException(-2147213303,
                                                                                    SDKResourceManager.getString("Error_CurrentValueNotCompatible", getLocale()));

                if (firstException == null)
                {
                    firstException = exception;
                }
            }
        }
        if (firstException != null)
        {
            throw firstException;
        }
    }

    /**
     * Sets the report options, which give the initial report part.
     * 
     * @param rptOptions the report options
     */
    public void setReportOptions(IReportOptions rptOptions)
    {
        // The options are read on each getInitialReportPart call, so a later call to this method
        // changes the initial part returned.
        reportOptions = rptOptions;
    }

    /**
     * Applies the report state sent by the client: logon infos, selection formulas and parameter fields.
     * Undo actions are not recorded meanwhile.
     * @param reportState
     * @throws ReportSDKException
     */
    private void applyReportState(final IReportStateInfo reportState)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (reportState == null)
        {
            return;
        }

        // Undo recording is stopped while the client's state is applied, so these changes are not
        // recorded as undo actions. It is restarted at the end of this method.
        if (dataDefController != null && dataDefController.getUndoManager() != null)
        {
            ((UndoManager)dataDefController.getUndoManager()).StopAcceptingUndoActions();
        }

        // Set the database log ons if any were sent

        ConnectionInfos clientLogOnInfo = reportState.getDatabaseLogOnInfos();

        // Log-on infos are applied first, before the formulas and parameters, and only when the
        // collection is non-empty.
        if (clientLogOnInfo != null && clientLogOnInfo.size() > 0)
        {
            applyConnectionInfos(clientLogOnInfo);
        }

        String clientSelectionFormula;

        // Set the selection formula, only when it differs from the server's formula.

        clientSelectionFormula = reportState.getSelectionFormula();
        // The data definition controller is used here without a null check, so it must be set
        // before any report state is applied.
        IDataDefinition datadef = dataDefController.getDataDefinition();
        IFilter selectionFormula = datadef.getRecordFilter();
        String serverSelectionFormula = selectionFormula.computeText();
        boolean applyFormula = false;

        // A null client formula leaves the server formula unchanged. The comparison ignores case,
        // so a client formula that differs only in letter case is not applied.
        if (clientSelectionFormula != null)
        {

            if (serverSelectionFormula == null)
            {
                applyFormula = true;

            }
            else if (!clientSelectionFormula.equalsIgnoreCase(serverSelectionFormula))
            {
                applyFormula = true;
            }
        }

        if (applyFormula)
        {
            FilterController selectionController = dataDefController.getRecordFilterController();
            // The new filter is built from the server's existing record filter, and only its text
            // is replaced before the modify call.
            IFilter selectionFilter = new Filter(selectionFormula);

            selectionFilter.setText(clientSelectionFormula);

            // Setting the selectionFilter applies the formula.
            selectionController.modify(selectionFilter);
        }

        // Set the group selection formula, only when it differs from the server's formula.

        clientSelectionFormula = reportState.getGroupSelectionFormula();

        IFilter groupSelectionFilter = datadef.getGroupFilter();
        serverSelectionFormula = groupSelectionFilter.computeText();

        applyFormula = false;

        if (clientSelectionFormula != null)
        {

            if (serverSelectionFormula == null)
            {
                applyFormula = true;

            }
            else if (!clientSelectionFormula.equalsIgnoreCase(serverSelectionFormula))
            {
                applyFormula = true;
            }
        }

        if (applyFormula)
        {
            FilterController GroupSelectionController = dataDefController.getGroupFilterController();
            IFilter filter = new Filter(groupSelectionFilter);

            filter.setText(clientSelectionFormula);

            GroupSelectionController.modify(filter);
        }

        // view time formula
        clientSelectionFormula = reportState.getViewTimeSelectionFormula();
        // Unlike the record and group formulas, a non-null view-time formula is always applied
        // without comparing it to the server's. The filter is built fresh from FilterType.viewTime
        // instead of from an existing filter.
        if (clientSelectionFormula != null)
        {
            FilterController viewtimeController = dataDefController.getFilterController(FilterType.viewTime);
            IFilter filter = new Filter(FilterType.viewTime);

            filter.setText(clientSelectionFormula);

            viewtimeController.modify(filter);
        }

        Fields clientParams = reportState.getParameterFields();

        // Parameters are applied last, after the formulas. An exception from applyParameterFields
        // propagates after the undo restart below has run.
        try
        {
            if (clientParams != null && clientParams.size() > 0)
            {
                applyParameterFields(clientParams);
            }
        }
        finally
        {
            if (dataDefController != null && dataDefController.getUndoManager() != null)
            {
                ((UndoManager)dataDefController.getUndoManager()).StartAcceptingUndoActions();
            }
        }
    }

    /**
     * @param rowsetController The rowsetController to set.
     */
    void setRowsetController(final RowsetController rowsetController)
    {
        this.rowsetController = rowsetController;
    }

    public Object getDocument()
    {
        return null;
    }

    public void setReportSourceFactory(Object factory)
    {
        // Intentionally empty
    }

    public Object newReportSource(Object reportOptions, Locale locale)
        throws ReportSDKExceptionBase
    {
        return null;
    }

    public com.dranetor.sdk.occa.report.lib.PropertyBag getServerCapabilities()
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        PropertyBag request = new PropertyBag();

        // Only ask the server when it runs in the same process; otherwise return an empty bag.
        if (!getRemoteAgent().getChannel().getAdapter().isInSameProcess())
        {
            return request;
        }

        Object result = sendRequest(309, request);
        // Any response that is not a PropertyBag is reported as a ReportSDKException.
        if (!(result instanceof PropertyBag))
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
        }
        return (PropertyBag)result;
    }

    private XMLObjectSerializer getXmlSerializer()
    {
        // One serializer is created lazily and reused by every call. Its save options are set
        // again on each call, and loads call reset() first.
        if (xmlSerializer == null)
        {
            xmlSerializer = new XMLObjectSerializer();
        }
        xmlSerializer.getSaveOption().setExcludeNullObjects(true);
        xmlSerializer.getSaveOption().setSkipWritingIdenticalObject(true);
        return xmlSerializer;
    }

    public PropertyBag getParamPromptingInfo(IPromptingRequestInfo promptingRequestInfo)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        return buildParamPromptingInfo(promptingRequestInfo, null);
    }

    private PropertyBag buildParamPromptingInfo(IPromptingRequestInfo promptingRequestInfo, PropertyBag save)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        IReportStateInfo reportState = null;
        if (promptingRequestInfo != null)
        {
            reportState = promptingRequestInfo.getReportStateInfo();
        }
        if (reportState != null)
        {
            // Parameter field errors in the client's state are ignored so prompting can still
            // proceed. Any other ReportSDKException from applying the state propagates.
            try
            {
                applyReportState(reportState);
            }
            catch (ReportSDKParameterFieldException exparfld)
            {
            }
        }

        boolean isCompositePPE = true;

        PropertyBag response = null;
        Object result = sendRequest(287, new PropertyBag());

        if (result instanceof PropertyBag)
        {
            response = (PropertyBag)result;
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
        }

        try
        {
            if (isCompositePPE)
            {
                Object loadedUnits = null;
                // "Units" and "InfoProvider" arrive as serialized XML bytes. The shared serializer
                // is reset before each load, so state from an earlier load or save cannot carry
                // over.
                ByteArray byteArray = (ByteArray)response.get("Units");
                if (byteArray != null)
                {
                    XMLObjectSerializer serializer = this.getXmlSerializer();
                    serializer.reset();
                    loadedUnits = serializer.load(new ByteArrayInputStream(byteArray.getBytes()));
                }
                Object infoProvider = null;
                byteArray = (ByteArray)response.get("InfoProvider");
                if (byteArray != null)
                {
                    XMLObjectSerializer serializer = this.getXmlSerializer();
                    serializer.reset();
                    infoProvider = serializer.load(new ByteArrayInputStream(byteArray.getBytes()));

                    // The loaded info provider is given the remote agent's session token before it
                    // is handed back to the caller.
                    PromptingInfoProviderFactory.setEnterpriseToken(
                        (PromptingInfoProvider)infoProvider,
                        getRemoteAgent().getSecurityContext().getToken());
                }
                // Returns null only when the server sent neither units nor an info provider. If
                // either is present, a bag holding just the keys that were present is returned.
                if (loadedUnits == null && infoProvider == null)
                {
                    return null;
                }

                PropertyBag propertyBag = new PropertyBag();

                if (loadedUnits != null)
                {
                    propertyBag.put("Units", loadedUnits);
                }

                if (infoProvider != null)
                {
                    propertyBag.put("InfoProvider", infoProvider);
                }

                // Copy the current values kept from the last resolved prompting result into the new units.
                if (this.promptingUnits != null && loadedUnits != null)
                {
                    IPromptingUnits promptingUnits = (IPromptingUnits)loadedUnits;
                    // Merges the prompt values remembered by the last resolveParamPromptingResult
                    // call into the units just loaded from the server. Units are matched by name.
                    // A missing constraint or prompt constraint on the loaded unit is created. A
                    // remembered value is copied only where the loaded constraint has no current
                    // values or an empty set, so values the server already supplies always win.
                    for (int promptingUnitsCount = this.promptingUnits.size(), promptingUnitsIndex = 0; promptingUnitsIndex < promptingUnitsCount; promptingUnitsIndex++)
                    {
                        IPromptingUnit promptingUnit = this.promptingUnits.get(promptingUnitsIndex);
                        if (promptingUnit != null)
                        {
                            IPromptingUnit promptingUnitResult = promptingUnits.find(promptingUnit.getName(), null);
                            if (promptingUnitResult != null)
                            {
                                IPromptingUnitConstraint promptingUnitConstraint = promptingUnit.getConstraint();
                                if (promptingUnitConstraint != null)
                                {
                                    IPromptingUnitPromptConstraints promptingUnitPromptConstraints = promptingUnitConstraint.getPromptConstraints();
                                    if (promptingUnitPromptConstraints != null)
                                    {
                                        IPromptingUnitConstraint promptingUnitResultConstraint = promptingUnitResult.getConstraint();
                                        if (promptingUnitResultConstraint == null)
                                        {
                                            promptingUnitResultConstraint = new PromptingUnitConstraint();
                                            promptingUnitResult.setConstraint(promptingUnitResultConstraint);
                                        }
                                        IPromptingUnitPromptConstraints promptingUnitResultPromptConstraints = promptingUnitResultConstraint.getPromptConstraints();
                                        if (promptingUnitResultPromptConstraints == null)
                                        {
                                            promptingUnitResultPromptConstraints = new PromptingUnitPromptConstraints();
                                            promptingUnitResultConstraint.setPromptConstraints(promptingUnitResultPromptConstraints);
                                        }
                                        for (int promptingUnitPromptConstraintsCount = promptingUnitPromptConstraints.size(), promptingUnitPromptConstraintsIndex = 0; promptingUnitPromptConstraintsIndex < promptingUnitPromptConstraintsCount; promptingUnitPromptConstraintsIndex++)
                                        {
                                            IPromptingUnitPromptConstraint promptingUnitPromptConstraint = promptingUnitPromptConstraints.get(promptingUnitPromptConstraintsIndex);
                                            if (promptingUnitPromptConstraint != null)
                                            {
                                                String name = promptingUnitPromptConstraint.getPromptName();
                                                IPromptingUnitPromptConstraint promptingUnitResultPromptConstraint = promptingUnitResultPromptConstraints.find(name);
                                                if (promptingUnitResultPromptConstraint == null)
                                                {
                                                    promptingUnitResultPromptConstraint = new PromptingUnitPromptConstraint();
                                                    promptingUnitResultPromptConstraint.setPromptName(name);
                                                    promptingUnitResultPromptConstraints.add(promptingUnitResultPromptConstraint);
                                                }
                                                IValues promptingUnitResultPromptConstraintValues = promptingUnitResultPromptConstraint.getCurrentValues();
                                                // Only null or empty current values are filled in.
                                                // For example, a remembered value "2020" for prompt
                                                // "Year" is copied when the loaded "Year" constraint
                                                // has no values, and is ignored when it already
                                                // holds "2019".
                                                if (promptingUnitResultPromptConstraintValues == null || promptingUnitResultPromptConstraintValues.size() == 0)
                                                {
                                                    promptingUnitResultPromptConstraint.setCurrentValues(promptingUnitPromptConstraint.getCurrentValues());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return propertyBag;
                }
                else
                {
                    return propertyBag;
                }
            }
            else
            {
                Object parametersFields = null;

                if (response.containsKey("ParamFields"))
                {
                    parametersFields = response.get("ParamFields");
                }

                if (parametersFields == null)
                {
                    return null;
                }

                PropertyBag propertyBag = new PropertyBag();
                propertyBag.put("ParamFields", parametersFields);
                
                return propertyBag;
            }
        }
        catch (Exception exception)
        {
            // Any failure while deserializing or merging is wrapped as a ReportSDKException, with
            // the cause kept.
            throw new ReportSDKException(-2147467259,
                                         "", exception);
        }
    }

    public PropertyBag resolveParamPromptingResult(IPromptingRequestInfo context, Object result)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // A null result returns before the report state is applied, so in that case the client's
        // state is not applied at all. The context must be non-null otherwise, because it is
        // dereferenced on the next line.
        if (result == null)
        {
            return null;
        }

        IReportStateInfo state = context.getReportStateInfo();

        if (state != null)
        {
            try
            {
                applyReportState(state);
            }
            catch (ReportSDKParameterFieldException exparfld)
            {
            }
        }

        // Keep the prompt values of the result so they can be reused by the next prompting info request.
        if (result instanceof IPromptingResolveUnits)
        {
            IPromptingResolveUnits resolveUnits = (IPromptingResolveUnits)result;
            int resolveUnitsCount = resolveUnits.size();
            // The remembered units are replaced only when the result is an IPromptingResolveUnits.
            // Any other result type leaves the previous units in place for the next prompting info
            // request.
            promptingUnits = new PromptingUnits();
            for (int resolveUnitsIndex = 0; resolveUnitsIndex < resolveUnitsCount; resolveUnitsIndex++)
            {
                IPromptingResolveUnit resolveUnit = resolveUnits.get(resolveUnitsIndex);
                if (resolveUnit != null)
                {
                    IPromptingUnit promptingUnit = new PromptingUnit();
                    promptingUnit.setName(resolveUnit.getName());
                    IPromptingUnitConstraint promptingUnitConstraint = new PromptingUnitConstraint();
                    promptingUnit.setConstraint(promptingUnitConstraint);
                    IPromptingUnitPromptConstraints promptingUnitPromptConstraints = new PromptingUnitPromptConstraints();
                    promptingUnitConstraint.setPromptConstraints(promptingUnitPromptConstraints);

                    IPromptGroup promptGroup = resolveUnit.getPromptGroup();
                    if (promptGroup != null)
                    {
                        IPrompts prompts = promptGroup.getPrompts();
                        for (int promptsCount = prompts.size(), promptsIndex = 0; promptsIndex < promptsCount; promptsIndex++)
                        {
                            IPrompt prompt = prompts.get(promptsIndex);
                            if (prompt != null)
                            {
                                IPromptPickList promptPickList = prompt.getPickList();
                                if (promptPickList != null)
                                {
                                    // This clears the pick list on the caller's result object
                                    // itself, not on a copy. The units serialized further down are
                                    // therefore sent to the server without pick-list rows.
                                    promptPickList.removeAllRows();
                                }
                                IPromptingUnitPromptConstraint promptingUnitPromptConstraint = new PromptingUnitPromptConstraint();
                                promptingUnitPromptConstraint.setPromptName(prompt.getName());
                                promptingUnitPromptConstraint.setCurrentValues(prompt.getValues());
                                promptingUnitPromptConstraints.add(promptingUnitPromptConstraint);
                            }
                        }
                        // A resolve unit without a prompt group is never remembered, even though a
                        // unit object was built for it.
                        promptingUnits.add(promptingUnit);
                    }
                }
            }
        }
        PropertyBag request = new PropertyBag();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (outputStream == null)
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
        }
        XMLObjectSerializer serializer = getXmlSerializer();
        try
        {
            // The result must implement IXMLSerializable, or this cast throws ClassCastException.
            // The serialized bytes are sent under the same "Units" key that
            // buildParamPromptingInfo reads back.
            serializer.save((IXMLSerializable)result, outputStream);
            outputStream.close();
        }
        catch (IOException exception)
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
        }
        request.put("Units", new ByteArray(outputStream.toByteArray()));

        Object reply = sendRequest(288, request);
        PropertyBag response = null;
        if (reply instanceof PropertyBag)
        {
            response = (PropertyBag)reply;
        }
        else
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                                                       "");
        }

        return response;
    }

    /**
     * Starts prompting on the server.
     */
    public IPromptingResult startPrompting(IPromptingUnits promptingUnits, IPromptingInfoProvider promptingInfoProvider, IPromptingOption options)
        throws PromptingException
    {
        PropertyBag request = new PropertyBag();

        request.put("Units", promptingUnits);
        request.put("InfoProvider", promptingInfoProvider);
        request.put("Option", options);

        try
        {
            Object reply = sendRequest(285, request);
            PropertyBag response = null;
            if (reply instanceof PropertyBag)
            {
                response = (PropertyBag)reply;
            }
            else
            {
                // Server failures and unexpected responses are all reported as PromptingException
                // with code 15001. The server's message is kept when it is non-empty.
                PromptingException.throwPromptingException(15001,
                                                           SDKResourceManager.getString("Error_StartPromptingFail", getLocale()));
            }
            Object result = response.get("Result");
            if (result instanceof IPromptingResult)
            {
                return (IPromptingResult)result;
            }
            PromptingException.throwPromptingException(15001,
                                                       SDKResourceManager.getString("Error_StartPromptingFail", getLocale()));
        }
        catch (ReportSDKException ex)
        {
            String message = ex.getLocalizedMessage();
            if (message == null || message.length() == 0)
            {
                message = SDKResourceManager.getString("Error_StartPromptingFail", getLocale());
            }
            PromptingException.throwPromptingException(15001,
                                                       message, ex);
        }
        return null;
    }

    /**
     * Processes prompting feedback on the server.
     */
    public IPromptingResult processPrompting(IPromptingFeedback promptingFeedback)
        throws PromptingException
    {
        PropertyBag request = new PropertyBag();

        request.put("Feedback", promptingFeedback);

        try
        {
            Object reply = sendRequest(286, request);
            PropertyBag response = null;
            if (reply instanceof PropertyBag)
            {
                response = (PropertyBag)reply;
            }
            else
            {
                // Failures here use code 15002 and the process-prompting message instead of the
                // start-prompting ones.
                PromptingException.throwPromptingException(15002,
                                                           SDKResourceManager.getString("Error_ProcessPromptingFail", getLocale()));
            }
            Object result = response.get("Result");
            if (result instanceof IPromptingResult)
            {
                return (IPromptingResult)result;
            }
            PromptingException.throwPromptingException(15002,
                                                       SDKResourceManager.getString("Error_ProcessPromptingFail", getLocale()));
        }
        catch (ReportSDKException ex)
        {
            String message = ex.getLocalizedMessage();
            if (message == null || message.length() == 0)
            {
                message = SDKResourceManager.getString("Error_ProcessPromptingFail", getLocale());
            }
            PromptingException.throwPromptingException(15002,
                                                       message, ex);
        }
        return null;
    }
}
