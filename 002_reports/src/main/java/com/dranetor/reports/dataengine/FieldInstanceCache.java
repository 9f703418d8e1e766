/*
 * Caches data engine section instances for each data section, so that report objects whose
 * evaluation binds to an equivalent state reuse one instance. getInstance first builds a
 * ReportObjectState from the detail context: running-total indexes and group strings, a cross-tab
 * offset, or grid group names. resolveInstance then searches the lists stored under the state's
 * data section and under that section's root, and creates and tracks a new section when nothing
 * equivalent is found. The map from data section to instance list is the only shared state, and
 * register, rekeyInstances, purgeStale and removeForReport keep it in step as sections are added,
 * moved or dropped. saveInstances writes the persistent instances to a separate stream in the
 * document storage, and loadInstances reads back exactly that layout.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.encryption.EncryptionSettings;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.UnlinkedObject;
import com.dranetor.reports.reportdefinition.ValueGridSpec;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupNameField2;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.ChartOwner;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ChartDefinitionBase;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.totaller.CrossTabRange;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the data engine section instances of report objects, keyed by the
 * data section they were bound to, so that report objects evaluated with an
 * equivalent binding share a single instance.
 */
class FieldInstanceCache
{
    /**
     * Maps each DataSection key to an ArrayList of DataEngineSection instances. One instance can
     * sit in several lists, because register copies a parent's list and rekeyInstances appends to
     * another key. Lists emptied by removeForReport stay in the map, while purgeStale and
     * rekeyInstances drop the keys they empty.
     */
    private final Map instanceMap = new HashMap();
    /**
     * Used by formatValue for value type codes 6 and 7. The pattern always gives two decimals, so
     * 3.14159 becomes "3.14" and 2 becomes "2.00".
     */
    DecimalFormat numberFormat = new DecimalFormat("0.00");
    
    /**
     * Returns the shared instance for the given report object in the given
     * context, creating one if no equivalent instance is cached.
     */
    public DataEngineSection getInstance(DetailSection context,  ReportObject reportObject)
        throws DataEngineException
    {
        // A fresh state is built on every call, so a match depends on
        // ReportObjectState.isEquivalentTo rather than on identity. When no match exists, this
        // same state becomes the record of the new section.
        ReportObjectState instance = buildBinding(context, reportObject);
        return resolveInstance(instance);
    }

    /** The instance of the report object in the context (see getInstance). */
    DataEngineSection getSection(DetailSection context, ReportObject reportObject)
        throws DataEngineException
    {
        // Runs the same lookup as getInstance, so it may create and track a new section as a side
        // effect.
        return getInstance(context, reportObject);
    }

    /**
     * Searches up to two lists: the list under the state's data section and the list under that
     * section's root. The root list is searched first, and only when some key sharing the same
     * root object has criteria; the section's own list follows if there is still no match.
     * Example: a state bound to S with root R, and a map holding only R with no criteria keys,
     * gives isHit true, yet neither list is searched, so a new instance is created.
     */
    DataEngineSection resolveInstance(ReportObjectState stateInstance)
    {
        DataEngineSection section = null;
        DataSection dataSection = (DataSection)stateInstance.getDataSource();
        // States built by buildBinding carry the context's engine as their data source, and that
        // engine is the key used here.
        ArrayList array = (ArrayList)instanceMap.get(dataSection);
        // Instance could have been accessed under the root
        ArrayList rootArray = (ArrayList)instanceMap.get(dataSection.getRoot());
        boolean isHit = ((array != null) || (rootArray != null));
        // see if any node in the map shares the root of the current node
        // and has criteria.
        boolean isFormulaInUse = false;
        // Scans every key and stops at the first one whose root is the same object as this
        // section's root (compared with ==) and which has criteria. The cost of the scan grows
        // with the number of keys.
        Iterator iter = instanceMap.keySet().iterator();
        for (; iter.hasNext() && !isFormulaInUse; ) {
            DataSection node = (DataSection)iter.next();
            if ((node.getRoot() == dataSection.getRoot()) && node.hasCriteria())
                isFormulaInUse = true;
        }
        // If the map has no values associated with this ROS, then lookup is guaranteed
        // to fail.
        if (isHit || isFormulaInUse) {
            if (isFormulaInUse && (rootArray != null)) {
                // First check for instances tied to the root node.
                section = findMatching(stateInstance, rootArray);
            }
            // Falls back to the list under the exact data section when the root list held no
            // equivalent state or was not searched.
            if ((section == null) && isHit && (array != null)) {
                section = findMatching(stateInstance, array);
            }
        }
        if (section == null) {
            // New state requires a new section to track it.
            section = createInstance(stateInstance);
        }
        // Runs on hits and on newly created sections alike, so every caller receives a section
        // whose count has just been refreshed.
        section.refreshCount();
        return section;
    }

    /**
     * Appends the section to the list under its record's data source, creating that list on first
     * use. There is no duplicate check, so tracking one section twice lists it twice. A null data
     * source leaves the section untracked, although createInstance still returns it.
     */
    void trackInstance(DataEngineSection section)
    {
        DataSection dataSection = (DataSection)section.getRecord().getDataSource();
        if (dataSection == null) {
            // Can't do anything w/o a reference
            return;
        }
        ArrayList array = (ArrayList)instanceMap.get(dataSection);
        if (array != null) {
            array.add(section);
        }
        else {
            array = new ArrayList();
            array.add(section);
            instanceMap.put(dataSection, array);
        }
    }

    /**
     * Removes from every list each instance whose record refers to exactly this object, compared
     * with ==. Lists that end up empty remain in the map as keys.
     */
    public void removeForReport(ReportObject reportObject, boolean isLocalID)
    {
        // we need to examine all cached instances, since we don't map
        // the object back to any root node
        Iterator iter = instanceMap.values().iterator();
        while (iter.hasNext()) {
            ArrayList arr = (ArrayList)iter.next();
            // sanity check
            if (arr == null) {
                // A null list should never be stored. The assertion flags one, and the loop moves
                // on to the next list.
                Assert.check(false);
                continue;
            }
            // Walks from the end so that removing index i does not shift the entries still waiting
            // to be visited.
            for (int i = arr.size() - 1; i >= 0; i--) {
                DataEngineSection section = (DataEngineSection)arr.get(i);
                ReportObjectState stateInst = section.getRecord();
                if (stateInst.getReportObject() == reportObject)
                    arr.remove(i);
            }
        }
    }
    
    public void resetForReport(ReportObject reportObject, boolean isLocalID)
    {
    }

    /**
     * remove the given key from this map
     * @param key the key to remove
     */
    void removeKey(DataSection key)
    {
        // Only the key is dropped; the sections in its list stay tracked under any other keys that
        // also list them.
        if (instanceMap.containsKey(key))
            instanceMap.remove(key);
    }

    /** Starts tracking the section: its instances are those of its parent section so far. */
    void register(DataSection section, DataSection parent)
    {
        // Copies the parent's list into a new ArrayList. Later adds and removals under either key
        // leave the other list alone, but the section objects themselves are shared. Nothing
        // happens if the section is already tracked or the parent is not.
        if (!instanceMap.containsKey(section) && instanceMap.containsKey(parent))
            instanceMap.put(section, new ArrayList((ArrayList)instanceMap.get(parent)));
    }

    /** Starts tracking the section; when it is reattached, its instances are told processing starts. */
    void register(DataSection section, boolean reattach)
    {
        // On reattach, only refreshKey runs: it notifies existing instances but adds no key, so a
        // section not yet tracked stays untracked. Otherwise an empty list is created unless one
        // exists, so registering again keeps the existing instances.
        if (reattach)
            refreshKey(section);
        else if (!instanceMap.containsKey(section))
            instanceMap.put(section, new ArrayList());
    }

    /** The object changed: its instances are reset (keepCache) or removed. */
    void refresh(ReportObject object, boolean keepCache)
    {
        // The keepCache flag is passed on unchanged as resetForReport's isLocalID argument.
        resetForReport(object, keepCache);
    }

    void clear(ReportObject object, boolean keepCache)
    {
        // Drops every cached instance of this object from all lists; keepCache reaches
        // removeForReport as its isLocalID argument.
        removeForReport(object, keepCache);
    }

    /**
     * clear the container
     */
    void clear()
    {
        // Drops every key and list at once; the instances receive no onStart or refreshCount call.
        instanceMap.clear();
    }

    /**
     * Notify all instances mapped to the given key that processing starts.
     * @param key the key whose mapped instances are notified
     */
    void refreshKey(DataSection key)
    {
        ArrayList arr = (ArrayList)instanceMap.get(key);
        if (arr != null) {
            // Instances are notified in the order they were tracked. A key with no list is
            // ignored.
            int numVals = arr.size();
            for (int i = 0; i < numVals; i++) {
                DataEngineSection obj = (DataEngineSection)arr.get(i);
                obj.onStart();
            }
        }
    }
    
    /**
     * Removes the instances mapped to the given node: all of them, or with
     * staleOnly only those whose cached count is behind their count.
     * The node is dropped from the map once no instances are left.
     */
    void purgeStale(DataSection node, boolean staleOnly)
    {
        ArrayList list = (ArrayList)instanceMap.get(node);
        if (list == null)
            return;
        // Walks backwards so removals keep the pending indexes valid. Example with staleOnly:
        // cached counts 3 and 5 against counts 4 and 5 remove only the first section. Without
        // staleOnly every section is removed, and the key is then dropped.
        for (int i = list.size()-1; i >= 0; i--) {
            DataEngineSection section = (DataEngineSection)list.get(i);
            // remove object if conditions are right
            if (!staleOnly || (section.getCachedCount() < section.getCount())) {
                list.remove(i);
            }
        }
        // No more instances tracked to this combination.
        if (list.size() == 0)
            instanceMap.remove(node);
    }

    /**
     * Moves all instances mapped to the old key over to the new key.
     */
    void rekeyInstances(DataSection oldKey, DataSection newKey)
    {
        // Asserts two preconditions: the old key has criteria, and every record in its list points
        // at oldKey. Each moved instance keeps its record object, whose data source is rewritten
        // before trackInstance, so the instance is appended under newKey. Because the walk runs
        // backwards, an old list [a, b, c] adds c, b, a to newKey's list.
        Assert.check(oldKey.hasCriteria());
        Assert.check(newKey != null);
        ArrayList arr = (ArrayList)instanceMap.get(oldKey);
        if (arr == null)
            return;
        for (int i = arr.size() - 1; i >= 0; i--) {
            DataEngineSection obj = (DataEngineSection)arr.get(i);
            ReportObjectState stateInst = obj.getRecord();
            Assert.check(stateInst.getDataSource() == oldKey);
            stateInst.setDataSource(newKey);
            trackInstance(obj);
            obj.refreshCount();
            // Now take it out of the old mapping.
            arr.remove(i);
        }
        // Deletion of all instances -> DataSection isn't tracked now
        if (arr.size() == 0)
            instanceMap.remove(oldKey);
    }
    
    /**
     * Refresh the counts of all instances mapped to the given key.
     * @param rootKeyParam the key whose mapped instances are refreshed
     */
    void resetKey(DataSection rootKeyParam)
    {
        ArrayList arr = (ArrayList)instanceMap.get(rootKeyParam);
        if (arr != null) {
            // Unlike refreshKey, this calls refreshCount rather than onStart, and walks the list
            // from the end. A key with no list does nothing.
            for (int i = arr.size()-1; i >= 0; i--) {
                DataEngineSection obj = (DataEngineSection)arr.get(i);
                obj.refreshCount();
            }
        }
    }

    /**
     * Linear scan in tracking order that returns the first section whose record is equivalent to
     * the state, or null. When several sections match, the one tracked earliest wins.
     */
    private DataEngineSection findMatching(ReportObjectState stateInstance, ArrayList array)
    {
        // find an existing object ...
        for (int i = 0; i < array.size(); i++) {
            DataEngineSection section = (DataEngineSection)array.get(i);
            if (stateInstance.isEquivalentTo(section.getRecord()))
                return section;
        }
        return null;
    }

    /**
     * Add an object to the map and return the new instance
     */
    private DataEngineSection createInstance(ReportObjectState state)
    {
        // Chooses the section kind by report object type. An UnlinkedObject gets a ChartSection
        // over its area. CrossTabReportObject and OlapGridObject are checked only when the object
        // is not a ReportObjectBase; they get a RunningTotalInstance and a GroupNameInstance
        // respectively. Any other case yields no section, trips the assertion and returns null.
        ReportObject reportObject = state.getReportObject();
        DataEngineSection section = null;
        if (reportObject instanceof ReportObjectBase) {
            ReportObjectBase reportObjectBase2 = (ReportObjectBase)reportObject;
            ChartDefinitionBase chartDefinitionBase = reportObjectBase2.getArea();
            if (reportObjectBase2 instanceof UnlinkedObject)
                section = new ChartSection(chartDefinitionBase);
        }
        else
            if (reportObject instanceof CrossTabReportObject)
                section = new RunningTotalInstance();
            else
                if (reportObject instanceof OlapGridObject)
                    section = new GroupNameInstance();
        if (section != null) {
            ReportObjectState recordCopy = (ReportObjectState) state.clone();
            // The given state itself becomes the record. Later changes to that state, such as
            // rekeyInstances rewriting its data source, therefore act on the cached instance.
            section.setRecord(state);
            // Register the new instance in the cache
            trackInstance (section);
            return section;
        }
        Assert.check(false);
        return null;
    }

    /**
     * Writes a header record holding whether any persistent instance exists, then the instances in
     * a separate stream only when one does, then a closing record. The count covers persistent
     * sections across every list, so a section listed under two keys counts twice. writeInstances
     * walks the same lists the same way, which keeps the stored count equal to the number of
     * sections saved.
     */
    public void saveInstances(ObjectWriter writer, ReportDocument document, EncryptionSettings key)
        throws ReportException
    {
        writer.writeRecordHeader(67, 1793, 1);
        int count = 0;
        for (ArrayList list : (Collection<ArrayList>) instanceMap.values()) {
            for (int i = 0; i < list.size(); i++) {
                if (((DataEngineSection)list.get(i)).isPersistent())
                    count++;
            }
        }
        boolean hasInstances = count > 0;
        writer.writeBoolean(hasInstances);
        writer.endRecord();
        if (hasInstances)
            writeInstanceStream(document, count, key);
        writer.writeRecordHeader(68, 1793, 0);
        writer.endRecord();
    }

    /**
     * Mirrors saveInstances record by record, and opens the instance stream only when the stored
     * flag is true. Loaded sections are appended to the current map, so loading into a populated
     * cache adds to its existing lists.
     */
    public void loadInstances(RecordReader reader, ReportDocument document, EncryptionSettings key)
        throws ReportException
    {
        reader.readRecordHeader(67, 1793, 2);
        boolean hasInstances = reader.readBoolean();
        reader.endRecord();
        if (hasInstances)
            readInstanceStream(document, key);
        reader.readRecordHeader(68, 1793, 2);
        reader.endRecord();
    }

    private void writeInstanceStream(ReportDocument document, int count, EncryptionSettings key)
        throws ReportException
    {
        ObjectWriter writer;
        try {
            // The stream name, tag and key here must be the same as those readInstanceStream
            // passes to reopen the stream.
            writer = StorageStreams.createWriter(document.getStorage(), "ObjectInstancesStream 1l", 1792, key);
        }
        catch (IOException e) {
            throw new ReportException(DataEngineResources.getFactory(),
                "Failed to create object instances stream", e);
        }
        try {
            writeInstances(writer, count, document);
        }
        finally {
            // Closes the writer even when writeInstances throws.
            writer.close();
        }
    }

    private void writeInstances(ObjectWriter writer, int count, ReportDocument document)
        throws ReportException
    {
        writer.writeRecordHeader(78, 1793, 1);
        // readInstances loads exactly this many sections, so the count must equal the number of
        // save calls made below.
        writer.writeInt(count);
        writer.endRecord();
        for (ArrayList list : (Collection<ArrayList>) instanceMap.values()) {
            for (int i = 0; i < list.size(); i++) {
                DataEngineSection section = (DataEngineSection)list.get(i);
                if (section.isPersistent())
                    section.save(writer, document);
            }
        }
        writer.writeRecordHeader(79, 1793, 0);
        writer.endRecord();
    }

    private void readInstanceStream(ReportDocument document, EncryptionSettings key)
        throws ReportException
    {
        RecordReader reader;
        try {
            reader = StorageStreams.openReader(document.getStorage(), "ObjectInstancesStream 1l", 1792, key);
        }
        catch (IOException e) {
            throw new ReportException(DataEngineResources.getFactory(),
                "FailedToGetObjectInstancesStream", e);
        }
        try {
            readInstances(reader, document);
        }
        finally {
            // A SerializationException from close is discarded, so an exception thrown by
            // readInstances is the one that reaches the caller.
            try {
                reader.close();
            }
            catch (SerializationException e) {
            }
        }
    }

    private void readInstances(RecordReader reader, ReportDocument document)
        throws ReportException
    {
        reader.readRecordHeader(78, 1793, 2);
        int count = reader.readInt();
        reader.endRecord();
        // Each loaded section is tracked under the data source named by its loaded record. A
        // section whose record has no data source is read but not tracked.
        for (int i = 0; i < count; i++) {
            trackInstance(DataEngineSection.load(reader, document));
        }
        reader.readRecordHeader(79, 1793, 2);
        reader.endRecord();
    }
    
    /**
     * Builds the record state that identifies the given report object in the
     * given context.
     */
    ReportObjectState buildBinding(DetailSection context, ReportObject reportObject) 
        throws DataEngineException
    {
        // Chooses one of three collectors. OlapGridObjects, and ReportObjectBases whose area
        // option is groupNames, fill only the string list with grid group names. Other
        // ReportObjectBases get running-total indexes, group strings and auxiliary ranges.
        // CrossTabReportObjects get a single total offset, and any other type asserts and throws.
        ReportObjectState stateInstance = new ReportObjectState();
        ArrayList regIndArray = new ArrayList();         // running total values
        ArrayList dynStringArray = new ArrayList();      // runtime group info (stored as a String list)
        ArrayList auxStringArray = new ArrayList();      // extra ranges
        // Because && binds tighter than ||, the area-option test applies only to ReportObjectBase,
        // and an OlapGridObject always takes this branch.
        if (reportObject instanceof OlapGridObject ||
            reportObject instanceof ReportObjectBase &&
            (((ReportObjectBase)reportObject).getAreaOptions() == ValueGridSpec.groupNames)) {
            try {
                collectGroupNames(context, reportObject, dynStringArray);
            }
            catch (FieldException e) {
                // A FieldException from the collector is wrapped, so callers only see
                // DataEngineException.
                throw new DataEngineException(e);
            }
        }
        else if (reportObject instanceof ReportObjectBase) {
            try {
                addRunningTotal(context, reportObject, regIndArray, dynStringArray, auxStringArray);
            }
            catch (FieldException e) {
                throw new DataEngineException(e);
            }
        }
        else if (reportObject instanceof CrossTabReportObject) {
            addCrossTabTotal(context, reportObject, regIndArray);
        }
        else {
            Assert.check(false);
            throw new DataEngineException(DataEngineResources.getFactory(),
                "UnexpectedDataEngineError");
        }
        // Keys the state by the context's engine, which resolveInstance then uses as the map key.
        DataSection engine = context.getEngine();
        stateInstance.setReportObject(reportObject);
        stateInstance.setIndexes(regIndArray);
        stateInstance.setStringValues(dynStringArray);
        stateInstance.setAuxiliaryList(auxStringArray);
        stateInstance.setDataSource(engine);
        return stateInstance;
    }
    
    void addCrossTabTotal(DetailSection context, ReportObject reportObject, ArrayList regIndArray)
        throws DataEngineException
    {
        // Looks up the total range for the object's nesting depth at the context's working end,
        // and records its data offset as the only index. A missing range asserts and throws.
        int nestingDepth = ((CrossTabReportObject)reportObject).getNestingDepth();
        int section = context.getWorkingEnd();
        CrossTabRange range = context.getEngine().getTotal(nestingDepth, section);
        if (range == null)
        {
            Assert.check(false);
            throw new DataEngineException(DataEngineResources.getFactory(),
                "UnexpectedDataEngineError");
        }
        int totalDataOffset = range.getDataOffset(false);
        regIndArray.add(new Integer(totalDataOffset));
    }

    
    void addRunningTotal(DetailSection context, ReportObject reportObject,
                         ArrayList regIndArray, ArrayList groupNames, ArrayList auxRanges)
        throws FieldException
    {
        // Makes one pass per document group, with the number of passes taken from
        // areaDef.getChartType(). Each pass adds exactly one entry to groupNames and one to
        // auxRanges. regIndArray gets an entry only when an index value is available, so it can be
        // shorter than the other two lists.
        ReportObjectBase reportObjectBase = (ReportObjectBase)reportObject;
        ChartDefinitionBase areaDef = reportObjectBase.getArea();
        int numGroups = areaDef.getChartType();
        ReportDefinitionView doc = reportObject.getDocument();
        for (int i = 0; i < numGroups; i++) {
            // Pick data off of the group information associated with this node
            ReportGroupDefinitions groupInfo = doc.getGroup(i).getGroupHolder();
            ReportFormula topField = groupInfo.getIndexField();
            FieldDefinition2 chartGroupField = groupInfo.getGroupField();
            // Uses the int of the index field's working value only when that field exists and is
            // marked as used; otherwise 200 is added. A used index field whose value is null adds
            // nothing for this group.
            if (topField != null && groupInfo.isIndexFieldUsed()) {
                NumericValue fieldVal = (NumericValue) context.getWorkingFieldValue(topField);
                if (fieldVal != null)
                    regIndArray.add(new Integer(fieldVal.getInt()));
            }
            else
                regIndArray.add(new Integer(200));
            // The group field's value goes through formatValue, or StringValue.empty is added when
            // the context has no value.
            FieldValue fieldValue = context.getWorkingFieldValue(chartGroupField);
            if (fieldValue != null)
                groupNames.add(formatValue(fieldValue));
            else
                groupNames.add(StringValue.empty);
            GroupNameField2 pchartGroupName = groupInfo.getGroupNameField();
            ReportFormula sortField = groupInfo.getSortField();
            FieldValue vchartOption = null;
            // Takes the sort field's value when a sort field exists, the context is not paged and
            // sorting is not ignored; otherwise it takes the group name field's value. For
            // example, a paged context always takes the group name field.
            if (sortField != null && !context.isWorkingPaged() && !groupInfo.isSortIgnored()) 
                vchartOption = context.getWorkingFieldValue(sortField);
            else {
                vchartOption = context.getWorkingFieldValue(pchartGroupName);
            }
            if (vchartOption != null)
                auxRanges.add(formatValue(vchartOption));
            else
                auxRanges.add(StringValue.empty);
        }
    }

    /**
     * Converts a field value to the string form stored in the record state.
     */
    StringValue formatValue(FieldValue vchartGroupName)
    {
        // Dispatches on the value type code. Codes 0 to 5 are read with NumericValue.getLong, so
        // 42 becomes "42". Codes 6 and 7 use getDouble through numberFormat, and 8 becomes "TRUE"
        // or "FALSE". Codes 9 and 10 go through formatDate and formatTime, and 11 and 13 are
        // returned as they are. Any other code becomes "unknown type". A value whose class does
        // not fit the cast for its code throws ClassCastException.
        StringValue sgroupName = StringValue.empty;
        switch (vchartGroupName.getValueType().getCode()) {
	        case 0: 
	        case 1: 
	        case 2: 
	        case 3: 
	        case 4: 
	        case 5: {
	            long lval = ((NumericValue)vchartGroupName).getLong();
	            sgroupName = StringValue.fromString(String.valueOf(lval));
                break;
            }
            case 6:
	        case 7:
	        {
	            double dval = ((NumericValue)vchartGroupName).getDouble();
                sgroupName = StringValue.fromString(numberFormat.format(dval));
	            break;
	        }
	        case 8:
            {
	            boolean bval = ((BooleanValue)vchartGroupName).getBoolean();
	            if (bval)
	                sgroupName = StringValue.fromString("TRUE");
	            else
	                sgroupName = StringValue.fromString("FALSE");
	            break;
	        }
	        case 9:
	            DateValue dval = (DateValue)vchartGroupName;
	            sgroupName = StringValue.fromString(formatDate(dval));
	            break;
	        case 10:
	            TimeValue tval = (TimeValue)vchartGroupName;
	            sgroupName = StringValue.fromString(formatTime(tval));
	            break;
	        case 11: // fall thru
            case 13:
	            // no special processing needed for this one
	            sgroupName = (StringValue)vchartGroupName;
	            break;
            case 15:
            {
	            DateTimeValue dtval = (DateTimeValue)vchartGroupName;
	            DateValue date = dtval.getDateValue();
	            TimeValue time = dtval.getTimeValue();
	            // No separator is inserted, so the result reads like "y = Y m = M d = Dh = H m =
	            // M".
	            String s = formatDate(date) + formatTime(time);
	            sgroupName = StringValue.fromString(s);
	            break;
	        }
	        default:
	            sgroupName = StringValue.fromString("unknown type");
	    }
        return sgroupName;
    }
    
    private String formatDate(DateValue dval)
    {
        // Builds text of the form "y = <year> m = <month> d = <day>", appending the numbers as
        // DateValue returns them, without padding.
        StringBuffer buf = new StringBuffer();
        buf.append("y = ");
        buf.append(dval.getYear());
        buf.append(" m = ");
        buf.append(dval.getMonth());
        buf.append(" d = ");
        buf.append(dval.getDay());
        return buf.toString();
    }
    
    private String formatTime(TimeValue tval)
    {
        // Writes only hours and minutes, so any two values that agree on those two parts give the
        // same text.
        StringBuffer buf = new StringBuffer();
        buf.append("h = ");
        buf.append(tval.getHours());
        buf.append(" m = ");
        buf.append(tval.getMinutes());
        return buf.toString();
    }

    
    void collectGroupNames(DetailSection context, ReportObject reportObject,
                           ArrayList groupNames)
        throws FieldException
    {
        // Takes the grid from the object itself when isOlapObject is true; otherwise it takes it
        // from the ChartOwner that is the format target of a ReportObjectBase. Both casts are
        // asserted first.
        OlapGridObject gridObj = null;
        if (reportObject.isOlapObject())
            gridObj = (OlapGridObject)reportObject;
        else {
            Assert.check(reportObject instanceof ReportObjectBase);
            ReportObjectBase reportObjectBase = (ReportObjectBase) reportObject;
            ChartNode target = reportObjectBase.getFormatTarget();
            Assert.check(target instanceof ChartOwner);
            gridObj = ((ChartOwner)target).getGridObject();
        }
        Assert.check(gridObj != null);
        int rowCount = gridObj.getRowCount2();
        // Each row adds at most one entry. A group cell adds the first non-null value among its
        // group fields, a cell that names a parameter field adds that parameter's value when
        // present, and any other cell adds its text. Rows that add nothing shift later entries
        // forward, so list positions need not match row numbers.
        for (int i = 0; i < rowCount; i++) {
            GridCell cell = gridObj.getCell(i);
            if (cell.isGroupCell()) {
                // Take the value of the first group field that has one.
                int numGroups = cell.getGroupFieldCount();
                for (int j = 0; j < numGroups; j++) {
                    FieldDefinition2 field = cell.getGroupField(j);
                    Assert.check(field != null);
                    FieldValue fieldVal = context.getWorkingFieldValue(field);
                    if (fieldVal != null) {
                        Assert.check(field.getValueType() == ValueType.stringType);
                        groupNames.add (((StringValue)fieldVal).getString());
                        break;
                    }
                }
            }
            else {
                String gnaj = cell.getFieldName();
                if (gnaj != null && gnaj.length() > 0) {
                    DataSection section = context.getEngine();
                    // Finds the parameter by name in the format properties of the engine's report
                    // definition. The assertion checks that its value type is string before the
                    // cast below.
                    ParameterFieldDefinition pfield =
                        section.getReportDefinition().getFormatProperties().findParameterField(gnaj);
                    FieldValue fieldVal = context.getWorkingFieldValue(pfield);
                    if (fieldVal != null) {
                        Assert.check(pfield.getValueType() == ValueType.stringType);
                        groupNames.add (((StringValue)fieldVal).getString());
                    }
                }
                else {
                    groupNames.add(cell.getText());
                }
            }
        }
    }
}
