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
    ReportObjectState(ReportObject reportobject, ArrayList indexList, ArrayList stringList, DataSection datasection)
    {
        indexes = new ArrayList();
        this.reportObject = reportobject;
        indexes = indexList;
        stringValues = stringList;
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
        DataSourceParameters otherParameters = reportobjectstate.dataSource.getParameters();
        if(datasourceparameters.getNamedParameterCount() != otherParameters.getNamedParameterCount())
            return false;
        for(int i = 0; i < datasourceparameters.getNamedParameterCount(); i++)
            if(datasourceparameters.getNamedParameter(i) != otherParameters.getNamedParameter(i))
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
        int reportIndex = bookmarkreference.getReportIndex();
        int sectionIndex = bookmarkreference.getSectionIndex();
        int rowIndex = bookmarkreference.getRowIndex();
        int columnIndex = bookmarkreference.getColumnIndex();
        int objectIndex = bookmarkreference.getObjectIndex();
        int instanceIndex = bookmarkreference.getInstanceIndex();
        objectwriter.startRecord(69, 1793, 4);
        objectwriter.writeInt(reportIndex);
        objectwriter.writeInt(sectionIndex);
        int indexCount = indexes.size();
        objectwriter.writeInt(indexCount);
        for(int i = 0; i < indexCount; i++)
            objectwriter.writeUInt16(((Integer)indexes.get(i)).intValue());

        int stringCount = stringValues.size();
        objectwriter.writeInt(stringCount);
        for(int j = 0; j < stringCount; j++)
        {
            StringValue stringvalue = (StringValue)stringValues.get(j);
            objectwriter.writeString(stringvalue.getString());
        }

        // The data source is stored as its position in the manager. If it is not found there,
        // position 0 is written.
        DataSourceManager datasourcemanager = (DataSourceManager)reportdocument.getDocumentProvider();
        int position = 0;
        for(int k = 0; k < datasourcemanager.getDataSourceCount(); k++)
        {
            DataSection datasection = (DataSection)datasourcemanager.getDataSourceAt(k);
            if(datasection == dataSource)
            {
                position = k;
                break;
            }
        }

        objectwriter.writeInt(position);
        objectwriter.writeInt(columnIndex);
        objectwriter.writeInt(rowIndex);
        objectwriter.writeInt(objectIndex);
        objectwriter.writeInt(instanceIndex);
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
        int rowIndex = -1;
        int instanceIndex = -1;
        int columnIndex = -1;
        int objectIndex = -1;
        int reportIndex = recordreader.readInt();
        int sectionIndex = recordreader.readInt();
        ArrayList indexList = new ArrayList();
        int indexCount = recordreader.readInt();
        for(int j = 0; j < indexCount; j++)
        {
            int index = recordreader.readUInt16();
            indexList.add(new Integer(index));
        }

        ArrayList stringList = new ArrayList();
        int stringCount = recordreader.readInt();
        for(int k = 0; k < stringCount; k++)
        {
            String s = recordreader.readString();
            stringList.add(StringValue.fromString(s));
        }

        int position = recordreader.readInt();
        DataSourceManager datasourcemanager = (DataSourceManager)reportdocument.getDocumentProvider();
        // A position past the end is clamped to the last data source present.
        if(position >= datasourcemanager.getDataSourceCount())
            position = datasourcemanager.getDataSourceCount() - 1;
        dataSource = (DataSection)datasourcemanager.getDataSourceAt(position);
        if(recordreader.getRemainingBytes() > 0)
        {
            columnIndex = recordreader.readInt();
            rowIndex = recordreader.readInt();
            objectIndex = recordreader.readInt();
            instanceIndex = recordreader.readInt();
        }
        BookmarkReference bookmarkreference = new BookmarkReference(reportIndex, sectionIndex, columnIndex, rowIndex, objectIndex, instanceIndex);
        recordreader.endRecord();
        ReportDefinitionView reportdefinitionview = (ReportDefinitionView)reportdocument.getReportDefinition();
        ReportObject reportobject = reportdefinitionview.findReportObject(bookmarkreference);
        // If the bookmark resolves to no object, the load fails. Indexes, strings and the object
        // are assigned only after this check, but dataSource is already set.
        if(reportobject == null)
            throw new ReportException(DataEngineResources.getFactory(), "NoReportObjectForInstanceKey");
        setIndexes(indexList);
        setStringValues(stringList);
        setDataSource(dataSource);
        setReportObject(reportobject);
    }

    private ReportObject reportObject;
    private DataSection dataSource;
    private ArrayList indexes;
    private ArrayList stringValues;
    private ArrayList auxiliaryList;
}
