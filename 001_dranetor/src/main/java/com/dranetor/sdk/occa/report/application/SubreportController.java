package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.definition.ISection;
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
     * Inserts a subreport of that name made from the report file (undoable); the object showing it
     * goes at the end of the section, at the given place and size.
     */
    public ISubreportObject importSubreport(String name, String reportURI, ISection section, int left, int top, int width, int height)
        throws ReportSDKException
    {
        PropertyBag bag = new PropertyBag();
        bag.put("Name", name);
        bag.put("ReportURI", reportURI);
        bag.put("InsDelGeneric_HostName", section.getName());
        bag.put("InsDelGeneric_Index", Integer.valueOf(-1));
        bag.put("Left", Integer.valueOf(left));
        bag.put("Top", Integer.valueOf(top));
        bag.put("Width", Integer.valueOf(width));
        bag.put("Height", Integer.valueOf(height));
        ImportSubreportAction action = new ImportSubreportAction();
        action.setController(this);
        action.prepare(bag);
        action.execute();
        return getSubreportObject(name);
    }

    /**
     * Inserts a new blank subreport of that name, as importSubreport does.
     */
    public ISubreportObject add(String name, ISection section, int left, int top, int width, int height)
        throws ReportSDKException
    {
        return importSubreport(name, "", section, left, top, width, height);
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
