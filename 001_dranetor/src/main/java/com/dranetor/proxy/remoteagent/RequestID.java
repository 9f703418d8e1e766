/*
 * Wraps the numbers the server uses for request kinds: each named constant is one shared instance,
 * from_int maps a number back to that instance when one exists, and equals and hashCode go by the
 * number, so IDs made for unnamed numbers still compare correctly. RequestBase stores only the int
 * and rebuilds the RequestID through from_int.
 */
package com.dranetor.proxy.remoteagent;

/**
 * The number by which the server knows a kind of request.
 */
public final class RequestID
{
    /**
     * The constants are not in numeric order and the numbers have gaps, but all are distinct, so
     * the first match from_int finds is the only one.
     */
    public static final RequestID fetchDataDocumentRequest = new RequestID(145);
    public static final RequestID fetchDataDefinition = new RequestID(159);
    public static final RequestID saveAsDataDocumentRequest = new RequestID(146);
    public static final RequestID modifyReportDocumentOptions = new RequestID(156);
    public static final RequestID searchReportRecordRequest = new RequestID(161);
    public static final RequestID deleteReportObjectRequest = new RequestID(193);
    public static final RequestID saveAttachedDocumentRequest = new RequestID(174);
    public static final RequestID fetchReportContents = new RequestID(261);
    public static final RequestID checkFormulaRequest = new RequestID(301);
    public static final RequestID autoFormatReport = new RequestID(324);
    public static final RequestID importSubreport = new RequestID(326);
    public static final RequestID modifyDesignerProperties = new RequestID(330);
    public static final RequestID addReportObjectRequest = new RequestID(190);
    public static final RequestID modifyReportObjectRequest = new RequestID(194);
    public static final RequestID moveReportObjectRequest = new RequestID(195);
    public static final RequestID reorderReportObjectRequest = new RequestID(196);
    public static final RequestID importPictureRequest = new RequestID(197);
    public static final RequestID addFieldObjectRequest = new RequestID(198);
    public static final RequestID removeFieldObjectRequest = new RequestID(199);
    public static final RequestID addGroupRequest = new RequestID(212);
    public static final RequestID removeGroupRequest = new RequestID(213);
    public static final RequestID moveGroupRequest = new RequestID(214);
    public static final RequestID moveResultFieldRequest = new RequestID(215);
    public static final RequestID addChartRequest = new RequestID(216);
    public static final RequestID modifyChartRequest = new RequestID(217);
    public static final RequestID removeChartRequest = new RequestID(218);
    public static final RequestID addParameterFieldRequest = new RequestID(219);
    public static final RequestID modifyParameterFieldRequest = new RequestID(220);
    public static final RequestID modifyParameterFieldNoDataRequest = new RequestID(221);
    public static final RequestID removeParameterFieldRequest = new RequestID(222);
    public static final RequestID updateParameterFieldRequest = new RequestID(223);
    public static final RequestID modifyGenericRequest = new RequestID(224);
    public static final RequestID modifySummaryInfo = new RequestID(192);
    public static final RequestID modifyFilterRequest = new RequestID(226);
    public static final RequestID getConnectionInfosRequest = new RequestID(227);
    public static final RequestID setConnectionInfosRequest = new RequestID(228);
    public static final RequestID addSectionRequest = new RequestID(229);
    public static final RequestID modifySectionRequest = new RequestID(230);

    /**
     * Static fields are initialized in text order, so this array must stay below the constants;
     * placed above them it would hold nulls and from_int would throw NullPointerException. A new
     * constant must be added here too, or from_int of its number returns a fresh object that is
     * equal to it but not identical.
     */
    private static final RequestID[] known = {
        fetchDataDocumentRequest, fetchDataDefinition, saveAsDataDocumentRequest, modifyReportDocumentOptions, searchReportRecordRequest,
        deleteReportObjectRequest, saveAttachedDocumentRequest, fetchReportContents, checkFormulaRequest,
        autoFormatReport, importSubreport, modifyDesignerProperties,
        addReportObjectRequest, modifyReportObjectRequest, moveReportObjectRequest, reorderReportObjectRequest, importPictureRequest, addFieldObjectRequest, removeFieldObjectRequest, addGroupRequest,
        removeGroupRequest, moveGroupRequest, moveResultFieldRequest, addChartRequest, modifyChartRequest, removeChartRequest, addParameterFieldRequest, modifyParameterFieldRequest,
        modifyParameterFieldNoDataRequest, removeParameterFieldRequest, updateParameterFieldRequest, modifyGenericRequest, modifySummaryInfo,
        modifyFilterRequest, getConnectionInfosRequest, setConnectionInfosRequest, addSectionRequest, modifySectionRequest
    };

    private final int value;

    private RequestID(int value)
    {
        this.value = value;
    }

    /**
     * A number with a named constant gives that constant; any other number gives a new ID.
     */
    public static RequestID from_int(int value)
    {
        // Linear scan of the 38 named IDs; for example from_int(194) returns
        // modifyReportObjectRequest itself, while from_int(225) finds nothing and returns a new
        // RequestID(225).
        for(int i = 0; i < known.length; i++)
            if(known[i].value == value)
                return known[i];
        // Each call for an unnamed number makes a new object, so callers must compare with equals,
        // not ==.
        return new RequestID(value);
    }

    public int value()
    {
        return value;
    }

    public boolean equals(Object obj)
    {
        // Equality by number alone: two separate from_int(225) results are equal, and a named
        // constant equals any RequestID with its number.
        return obj instanceof RequestID && ((RequestID)obj).value == value;
    }

    public int hashCode()
    {
        // The number itself as hash, consistent with equals.
        return value;
    }

    public String toString()
    {
        // Prints the bare decimal number, e.g. "145" for fetchDataDocumentRequest.
        return String.valueOf(value);
    }
}
