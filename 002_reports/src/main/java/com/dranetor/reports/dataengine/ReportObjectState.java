package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.BookmarkReference;
import com.dranetor.reports.reportdefinition.DisplayNameSource;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.ObjectState;

import java.util.ArrayList;

/**
 * Identifies a report object instance by its object, its data section, a list of Integer indexes
 * and a list of StringValues.
 */
class ReportObjectState
    implements ObjectState
{

    public ReportObjectState()
    {
        indexes = new ArrayList();
    }

    /**
     * The lists are kept by reference, not copied.
     */
    ReportObjectState(ReportObject reportobject, ArrayList arraylist, ArrayList arraylist1, DataSection datasection)
    {
        indexes = new ArrayList();
        this.reportObject = reportobject;
        indexes = arraylist;
        stringValues = arraylist1;
        dataSource = datasection;
    }

    /**
     * Both lists are cloned shallowly. The report object and data section are shared.
     */
    protected Object clone()
    {
        ReportObjectState reportobjectstate = new ReportObjectState();
        reportobjectstate.reportObject = reportObject;
        reportobjectstate.dataSource = dataSource;
        reportobjectstate.indexes = (ArrayList)indexes.clone();
        reportobjectstate.stringValues = (ArrayList)stringValues.clone();
        return reportobjectstate;
    }

    /**
     * Different data sections still match if they share a root, except for a cross-tab object that
     * is not ready. Named parameters are compared by identity in order, and indexes and strings
     * with equals in order.
     */
    boolean isEquivalentTo(ReportObjectState reportobjectstate)
    {
        if(reportObject != reportobjectstate.reportObject)
            return false;
        if(dataSource != reportobjectstate.dataSource)
        {
            if(dataSource.getRoot() != reportobjectstate.dataSource.getRoot())
                return false;
            if((reportObject instanceof CrossTabReportObject) && !((CrossTabReportObject)reportObject).isReady())
                return false;
        }
        DataSourceParameters datasourceparameters = dataSource.getParameters();
        DataSourceParameters datasourceparameters1 = reportobjectstate.dataSource.getParameters();
        if(datasourceparameters.getNamedParameterCount() != datasourceparameters1.getNamedParameterCount())
            return false;
        for(int i = 0; i < datasourceparameters.getNamedParameterCount(); i++)
            if(datasourceparameters.getNamedParameter(i) != datasourceparameters1.getNamedParameter(i))
                return false;

        if(indexes.size() != reportobjectstate.indexes.size())
            return false;
        for(int j = 0; j < indexes.size(); j++)
            if(!indexes.get(j).equals(reportobjectstate.indexes.get(j)))
                return false;

        if(stringValues.size() != reportobjectstate.stringValues.size())
            return false;
        for(int k = 0; k < stringValues.size(); k++)
            if(!stringValues.get(k).equals(reportobjectstate.stringValues.get(k)))
                return false;

        return true;
    }

    public ReportObject getReportObject()
    {
        return reportObject;
    }

    public void setReportObject(ReportObject reportobject)
    {
        reportObject = reportobject;
    }

    public DisplayNameSource getDataSource()
    {
        return dataSource;
    }

    void setDataSource(DisplayNameSource reportdatasource)
    {
        dataSource = (DataSection)reportdatasource;
    }

    public ArrayList getIndexes()
    {
        return indexes;
    }

    void setIndexes(ArrayList arraylist)
    {
        indexes = arraylist;
    }

    public ArrayList getStringValues()
    {
        return stringValues;
    }

    public void setStringValues(ArrayList arraylist)
    {
        stringValues = arraylist;
    }

    public ArrayList getAuxiliaryList()
    {
        return auxiliaryList;
    }

    public void setAuxiliaryList(ArrayList arraylist)
    {
        auxiliaryList = arraylist;
    }

    /**
     * Layout: report index, section index, the counted indexes, the counted strings, data source
     * position, then column, row, object and instance index. readFrom reads the trailing four in
     * that same order.
     */
    protected void write(ObjectWriter objectwriter, ReportDocument reportdocument)
        throws ReportException
    {
        ReportDefinitionView reportdefinitionview = (ReportDefinitionView)reportdocument.getReportDefinition();
        BookmarkReference bookmarkreference = reportdefinitionview.getBookmark(reportObject);
        int i = bookmarkreference.getReportIndex();
        int j = bookmarkreference.getSectionIndex();
        int k = bookmarkreference.getRowIndex();
        int l = bookmarkreference.getColumnIndex();
        int i1 = bookmarkreference.getObjectIndex();
        int j1 = bookmarkreference.getInstanceIndex();
        objectwriter.startRecord(69, 1793, 4);
        objectwriter.writeInt(i);
        objectwriter.writeInt(j);
        int k1 = indexes.size();
        objectwriter.writeInt(k1);
        for(int l1 = 0; l1 < k1; l1++)
            objectwriter.writeUInt16(((Integer)indexes.get(l1)).intValue());

        int i2 = stringValues.size();
        objectwriter.writeInt(i2);
        for(int j2 = 0; j2 < i2; j2++)
        {
            StringValue stringvalue = (StringValue)stringValues.get(j2);
            objectwriter.writeString(stringvalue.getString());
        }

        // The data source is stored as its position in the manager. If it is not found there,
        // position 0 is written.
        DataSourceManager datasourcemanager = (DataSourceManager)reportdocument.getDocumentProvider();
        int k2 = 0;
        for(int l2 = 0; l2 < datasourcemanager.getDataSourceCount(); l2++)
        {
            DataSection datasection = (DataSection)datasourcemanager.getDataSourceAt(l2);
            if(datasection == dataSource)
            {
                k2 = l2;
                break;
            }
        }

        objectwriter.writeInt(k2);
        objectwriter.writeInt(l);
        objectwriter.writeInt(k);
        objectwriter.writeInt(i1);
        objectwriter.writeInt(j1);
        objectwriter.endRecord();
    }

    static ReportObjectState read(RecordReader recordreader, ReportDocument reportdocument)
        throws ReportException
    {
        ReportObjectState reportobjectstate = new ReportObjectState();
        reportobjectstate.readFrom(recordreader, reportdocument);
        return reportobjectstate;
    }

    /**
     * The trailing four bookmark values are optional. When absent, each stays -1.
     */
    private void readFrom(RecordReader recordreader, ReportDocument reportdocument)
        throws ReportException
    {
        recordreader.startRecord(69, 1793, 69);
        int i = -1;
        int j = -1;
        int k = -1;
        int l = -1;
        int i1 = -1;
        int j1 = -1;
        int k1 = recordreader.readInt();
        int l1 = recordreader.readInt();
        ArrayList arraylist = new ArrayList();
        int i2 = recordreader.readInt();
        for(int j2 = 0; j2 < i2; j2++)
        {
            int l2 = recordreader.readUInt16();
            arraylist.add(new Integer(l2));
        }

        ArrayList arraylist1 = new ArrayList();
        int k2 = recordreader.readInt();
        for(int i3 = 0; i3 < k2; i3++)
        {
            String s = recordreader.readString();
            arraylist1.add(StringValue.fromString(s));
        }

        int l3 = recordreader.readInt();
        DataSourceManager datasourcemanager = (DataSourceManager)reportdocument.getDocumentProvider();
        // A position past the end is clamped to the last data source present.
        if(l3 >= datasourcemanager.getDataSourceCount())
            l3 = datasourcemanager.getDataSourceCount() - 1;
        dataSource = (DataSection)datasourcemanager.getDataSourceAt(l3);
        if(recordreader.getRemainingBytes() > 0)
        {
            i1 = recordreader.readInt();
            j = recordreader.readInt();
            j1 = recordreader.readInt();
            k = recordreader.readInt();
        }
        BookmarkReference bookmarkreference = new BookmarkReference(k1, l1, i1, j, j1, k);
        recordreader.endRecord();
        ReportDefinitionView reportdefinitionview = (ReportDefinitionView)reportdocument.getReportDefinition();
        ReportObject reportobject = reportdefinitionview.findReportObject(bookmarkreference);
        // If the bookmark resolves to no object, the load fails. Indexes, strings and the object
        // are assigned only after this check, but dataSource is already set.
        if(reportobject == null)
            throw new ReportException(DataEngineResources.getFactory(), "NoReportObjectForInstanceKey");
        setIndexes(arraylist);
        setStringValues(arraylist1);
        setDataSource(dataSource);
        setReportObject(reportobject);
    }

    private ReportObject reportObject;
    private DataSection dataSource;
    private ArrayList indexes;
    private ArrayList stringValues;
    private ArrayList auxiliaryList;
}
