/*
 * Records which report object an instance belongs to, as the data section it was drawn from plus
 * lists of Integer indexes and StringValue strings, so the instance can be compared with others
 * and saved to and restored from an archive. On write the object is located by a bookmark from the
 * report definition and the data section by its position among the document's data sources;
 * readFrom reverses both lookups and reads fields in the same order. The auxiliary list is neither
 * compared nor stored.
 */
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

class ReportObjectState
    implements ObjectState
{

    public ReportObjectState()
    {
        indexes = new ArrayList();
    }

    /**
     * The lists are kept as given rather than copied, so later changes by the caller show through.
     */
    ReportObjectState(ReportObject object, ArrayList indexList, ArrayList stringList, DataSection section)
    {
        indexes = new ArrayList();
        this.reportObject = object;
        indexes = indexList;
        stringValues = stringList;
        dataSource = section;
    }

    protected Object clone()
    {
        // ArrayList.clone copies the lists but shares their elements, and the report object and
        // data section are shared too.
        ReportObjectState copy = new ReportObjectState();
        copy.reportObject = reportObject;
        copy.dataSource = dataSource;
        copy.indexes = (ArrayList)indexes.clone();
        copy.stringValues = (ArrayList)stringValues.clone();
        return copy;
    }

    /**
     * States match when they name the same report object, their sections' named parameters are the
     * same objects in the same order, and their index and string lists are equal element by
     * element. Different sections are accepted only when they share a root, and never for a
     * cross-tab object that is not ready.
     */
    boolean isEquivalentTo(ReportObjectState other)
    {
        if(reportObject != other.reportObject)
            return false;
        if(dataSource != other.dataSource)
        {
            if(dataSource.getRoot() != other.dataSource.getRoot())
                return false;
            if((reportObject instanceof CrossTabReportObject) && !((CrossTabReportObject)reportObject).isReady())
                return false;
        }
        DataSourceParameters parameters = dataSource.getParameters();
        DataSourceParameters otherParameters = other.dataSource.getParameters();
        if(parameters.getNamedParameterCount() != otherParameters.getNamedParameterCount())
            return false;
        for(int i = 0; i < parameters.getNamedParameterCount(); i++)
            if(parameters.getNamedParameter(i) != otherParameters.getNamedParameter(i))
                return false;

        if(indexes.size() != other.indexes.size())
            return false;
        for(int j = 0; j < indexes.size(); j++)
            if(!indexes.get(j).equals(other.indexes.get(j)))
                return false;

        if(stringValues.size() != other.stringValues.size())
            return false;
        for(int k = 0; k < stringValues.size(); k++)
            if(!stringValues.get(k).equals(other.stringValues.get(k)))
                return false;

        return true;
    }

    public ReportObject getReportObject()
    {
        return reportObject;
    }

    public void setReportObject(ReportObject object)
    {
        reportObject = object;
    }

    public DisplayNameSource getDataSource()
    {
        return dataSource;
    }

    void setDataSource(DisplayNameSource source)
    {
        // The cast requires a DataSection; any other DisplayNameSource throws ClassCastException.
        dataSource = (DataSection)source;
    }

    public ArrayList getIndexes()
    {
        return indexes;
    }

    void setIndexes(ArrayList indexList)
    {
        indexes = indexList;
    }

    public ArrayList getStringValues()
    {
        return stringValues;
    }

    public void setStringValues(ArrayList stringList)
    {
        stringValues = stringList;
    }

    public ArrayList getAuxiliaryList()
    {
        return auxiliaryList;
    }

    public void setAuxiliaryList(ArrayList list)
    {
        auxiliaryList = list;
    }

    /**
     * Field order must match readFrom: report and section indexes, the index list, the string
     * list, the data section's position, then column, row, object and instance indexes.
     */
    protected void write(ObjectWriter writer, ReportDocument document)
        throws ReportException
    {
        ReportDefinitionView view = (ReportDefinitionView)document.getReportDefinition();
        BookmarkReference bookmark = view.getBookmark(reportObject);
        int reportIndex = bookmark.getReportIndex();
        int sectionIndex = bookmark.getSectionIndex();
        int rowIndex = bookmark.getRowIndex();
        int columnIndex = bookmark.getColumnIndex();
        int objectIndex = bookmark.getObjectIndex();
        int instanceIndex = bookmark.getInstanceIndex();
        writer.startRecord(69, 1793, 4);
        writer.writeInt(reportIndex);
        writer.writeInt(sectionIndex);
        int indexCount = indexes.size();
        writer.writeInt(indexCount);
        // Indexes are written as unsigned 16-bit values, so each must lie between 0 and 65535 to
        // read back unchanged.
        for(int i = 0; i < indexCount; i++)
            writer.writeUInt16(((Integer)indexes.get(i)).intValue());

        int stringCount = stringValues.size();
        writer.writeInt(stringCount);
        for(int j = 0; j < stringCount; j++)
        {
            StringValue value = (StringValue)stringValues.get(j);
            writer.writeString(value.getString());
        }

        // Finds the data section's position among the manager's sources by identity; a section not
        // in the list is stored as position 0.
        DataSourceManager manager = (DataSourceManager)document.getDocumentProvider();
        int position = 0;
        for(int k = 0; k < manager.getDataSourceCount(); k++)
        {
            DataSection section = (DataSection)manager.getDataSourceAt(k);
            if(section == dataSource)
            {
                position = k;
                break;
            }
        }

        writer.writeInt(position);
        writer.writeInt(columnIndex);
        writer.writeInt(rowIndex);
        writer.writeInt(objectIndex);
        writer.writeInt(instanceIndex);
        writer.endRecord();
    }

    static ReportObjectState read(RecordReader reader, ReportDocument document)
        throws ReportException
    {
        ReportObjectState state = new ReportObjectState();
        state.readFrom(reader, document);
        return state;
    }

    private void readFrom(RecordReader reader, ReportDocument document)
        throws ReportException
    {
        reader.startRecord(69, 1793, 69);
        // The four location indexes stay -1 when the record ends after the data section position.
        int rowIndex = -1;
        int instanceIndex = -1;
        int columnIndex = -1;
        int objectIndex = -1;
        int reportIndex = reader.readInt();
        int sectionIndex = reader.readInt();
        ArrayList indexList = new ArrayList();
        int indexCount = reader.readInt();
        for(int j = 0; j < indexCount; j++)
        {
            int index = reader.readUInt16();
            indexList.add(new Integer(index));
        }

        ArrayList stringList = new ArrayList();
        int stringCount = reader.readInt();
        for(int k = 0; k < stringCount; k++)
        {
            String text = reader.readString();
            stringList.add(StringValue.fromString(text));
        }

        int position = reader.readInt();
        DataSourceManager manager = (DataSourceManager)document.getDocumentProvider();
        // A position past the end is clamped to the last source, e.g. position 5 with three
        // sources loads source 2.
        if(position >= manager.getDataSourceCount())
            position = manager.getDataSourceCount() - 1;
        dataSource = (DataSection)manager.getDataSourceAt(position);
        if(reader.getRemainingBytes() > 0)
        {
            columnIndex = reader.readInt();
            rowIndex = reader.readInt();
            objectIndex = reader.readInt();
            instanceIndex = reader.readInt();
        }
        // The object is looked up only after the record is closed, and an unmatched bookmark fails
        // the whole load.
        BookmarkReference bookmark = new BookmarkReference(reportIndex, sectionIndex, columnIndex, rowIndex, objectIndex, instanceIndex);
        reader.endRecord();
        ReportDefinitionView view = (ReportDefinitionView)document.getReportDefinition();
        ReportObject object = view.findReportObject(bookmark);
        if(object == null)
            throw new ReportException(DataEngineResources.getFactory(), "NoReportObjectForInstanceKey");
        // Indexes, strings and object are assigned only once the object was found.
        setIndexes(indexList);
        setStringValues(stringList);
        setDataSource(dataSource);
        setReportObject(object);
    }

    private ReportObject reportObject;
    private DataSection dataSource;
    private ArrayList indexes;
    private ArrayList stringValues;
    private ArrayList auxiliaryList;
}
