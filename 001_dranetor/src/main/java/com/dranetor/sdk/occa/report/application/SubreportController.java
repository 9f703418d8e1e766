package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The subreports of a main document: their documents and the subreport objects that show them.
 */
public class SubreportController extends BaseController
{
    private ReportClientDocument parentDocument;

    void setParentDocument(ReportClientDocument parentDocument)
    {
        this.parentDocument = parentDocument;
    }

    ReportClientDocument getClientDocument()
    {
        return parentDocument;
    }

    public ISubreportClientDocument getSubreport(String name)
        throws ReportSDKException
    {
        return parentDocument.getSubreportDocument(name);
    }

    /**
     * The subreport object showing the named subreport (ignoring case), or null.
     */
    SubreportObject getSubreportObject(String name)
        throws ReportSDKException
    {
        ReportObjects objects = parentDocument.getReportDefController().getReportObjectController().getReportObjectsByKind(ReportObjectKind.subreport);
        for(int i = 0; i < objects.size(); i++)
        {
            ISubreportObject object = (ISubreportObject)objects.getReportObject(i);
            if(object.getSubreportName().equalsIgnoreCase(name))
                return (SubreportObject)object;
        }
        return null;
    }

    SubreportLinks getSubreportLinks(String name)
        throws ReportSDKException
    {
        return getSubreportObject(name).getSubreportLinks();
    }

    /**
     * The bag names the subreport ("Name") and carries its document ("Document").
     */
    void addSubreport(PropertyBag bag)
        throws ReportSDKException
    {
        parentDocument.addSubreport(bag.getStringValue("Name"), (IReportDocument)bag.get("Document"));
    }

    void removeSubreport(PropertyBag bag)
        throws ReportSDKException
    {
        parentDocument.removeSubreport(bag.getStringValue("Name"));
    }
}
