package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.collections.KeyedElement;
import com.dranetor.reports.common.collections.KeyedList;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ObjectKind2;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObjectList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

class DataSourceParameters
implements KeyedElement,
           RecordSetSource
{
    private static final Logger log = Logger.getLogger("com.dranetor.reports.dataengine");
    private ReportDocument definition = null;
    private KeyedList parameterValues = new KeyedList();
    private GroupSpec rangeInfo = null;
    private IndexPath indexes = IndexPath.EMPTY;

    private SharedVariables.Snapshot sharedVarSnapshot = null;

    private boolean ignoreSharedVarSnapshot = false;
    private List namedParameters = new ArrayList();
    private boolean namesDirty = false;

    /**
     * Construct an empty DataSourceParameters instance for the given document.
     *
     * @param   definition - The report document used to seed the parameters.
     *          This parameter is required (not null).
     *
     * @throw   NullPointerException
     *          Thrown if definition is null
     *
     */
    private DataSourceParameters(ReportDocument definition) {
        if (definition == null) {
            throw new NullPointerException();
        }
        this.definition = definition;
    }

    /**
     * Construct a DataSourceParameters instance for the given definition and
     * describing the given range.
     *
     * @param   definition - The report document used to seed the parameters.
     *          This parameter is required (not null).
     *
     * @param   rangeInfo - The range information for the data.  This parameter
     *          is optional (can be null).
     *
     * @throw   NullPointerException
     *          Thrown if definition is null
     *
     */
    public DataSourceParameters(ReportDocument definition, GroupSpec rangeInfo) {
        this(definition);
        this.rangeInfo = rangeInfo;
        if (rangeInfo != null) {
            indexes = rangeInfo.getSortKeys();
        }
    }

    /**
     * Construct a new DataSourceParameters instance as a copy of
     * the given instance.
     *
     * @param   other - The DataSourceParameters object to be copied.
     *          This parameter is required (cannot be null).
     *
     * @throw   NullPointerException
     *          Thrown if other is null
     *
     */
    public DataSourceParameters(com.dranetor.reports.dataengine.DataSourceParameters other) {
        // The indexes and the snapshot are shared with other, not copied, while the range
        // information and each row are copied.
        this(other.definition);
        if (other.rangeInfo != null) {
            rangeInfo = new GroupSpec(other.rangeInfo);
        }
        for (int row = 0, nRows = other.getRowCount(); row < nRows; ++row) {
            ParameterValue parmValue = other.getRow(row);
            addValue(new ParameterValue(parmValue));
        }
        indexes = other.indexes;
        sharedVarSnapshot = other.sharedVarSnapshot;
        ignoreSharedVarSnapshot = other.ignoreSharedVarSnapshot;
        for (int i = 0, n = other.getNamedParameterCount(); i < n; ++i) {
            addNamedParameter(other.getNamedParameter(i));
        }
        // Must come after the loop, because addNamedParameter sets namesDirty to true for every
        // name it adds. Assigning it earlier would leave the copy dirty whenever the source had
        // names.
        namesDirty = other.namesDirty;
    }

    /**
     * Assign the value of another DataSourceParameters into this one.
     */
    void copyFrom(DataSourceParameters other) {
        // Range information is replaced only when other has some. Rows and named parameters are
        // added through addValue and addNamedParameter without clearing what is already here, and
        // names already present are skipped.
        definition = other.definition;
        if (other.rangeInfo != null) {
            rangeInfo = new GroupSpec(other.rangeInfo);
        }
        for (int row = 0, nRows = other.getRowCount(); row < nRows; ++row) {
            ParameterValue parmValue = other.getRow(row);
            addValue(new ParameterValue(parmValue));
        }
        indexes = other.indexes;
        sharedVarSnapshot = other.sharedVarSnapshot;
        ignoreSharedVarSnapshot = other.ignoreSharedVarSnapshot;
        for (int i = 0, n = other.getNamedParameterCount(); i < n; ++i) {
            addNamedParameter(other.getNamedParameter(i));
        }
        namesDirty = other.namesDirty;
    }

    /**
     * Override of java.lang.Object
     *
     * Compare this DataSourceParameters with the given object or primitive.
     *
     * @param   o The object or primitive being compared to this
     *              DataSourceParameters.
     *
     * @return  boolean Indicating whether the given item is equal to this
     *          DataSourceParameters.
     */
    public boolean equals(Object o) {
        // If the given item is null, this DataSourceParameters
        //  is not equal to it.
        if (o == null) {
          return false;
        }

        // If the given item is not an object of the same class as this
        //  DataSourceParameters, then it cannot be equal to it.
        if (!(o instanceof com.dranetor.reports.dataengine.DataSourceParameters)) {
          return false;
        }

        /*** Returns a boolean: TRUE = "considered to be equal", otherwise FALSE
        ***/
      return isEquivalent((com.dranetor.reports.dataengine.DataSourceParameters)o,false,false);
    }

    public int hashCode() {
    int ret = 17;
    ret = 37 * ret + definition.hashCode();
    ret = 37 * ret + parameterValues.hashCode();
    if (rangeInfo!= null)
          ret = 37 * ret + rangeInfo.hashCode();
    ret = 37 * ret + indexes.hashCode();
        // The snapshot and its ignore flag are left out: isEquivalent skips the snapshots when
        // either side ignores them, and equal parameters must hash alike.
        ret = 37 * ret + namedParameters.hashCode();
        // Booleans contribute 0 for true and 1 for false. This only has to be consistent, not
        // meaningful.
        ret = 37 * ret + ((namesDirty) ? 0: 1);
        return ret;

    }

    public String toString() {
        String returnString = new String();
        if (definition != null) {
            returnString += definition.toString();
        }
        int numParmValues = getRowCount();
        returnString = returnString + " NParameterValues: " + numParmValues;
        for (int i = 0; i < numParmValues; i++) {
            ParameterValue parmValue = this.getRow(i);
            if (parmValue != null) {
                ParameterFieldDefinition parmFieldDef = parmValue.getFieldDefinition();
                if (parmFieldDef != null) {
                    returnString      =     returnString + " FieldDefinition: ";
                    returnString      =     returnString + parmFieldDef.toString();
                    int nValueCurrent =    parmValue.getCurrentValueCount();
                    returnString      =     returnString + " NumCurrentValues: " + nValueCurrent;
                    returnString = returnString + " ";
                    for (int j = 0; j < nValueCurrent; j++) {
                        FieldValue value = parmValue.getCurrentValue(j);
                        returnString = returnString + value.toString();
                        returnString = returnString + " ";
                    }
                }
            }
        }
        returnString = returnString + " ignoreSharedVarSnapshot: " +  ignoreSharedVarSnapshot;
        if (sharedVarSnapshot != null) {
            returnString = returnString + " sharedVarSnapShot: "+ sharedVarSnapshot.toString();
        }
      return returnString;
    }

   /**
   * Compares this DataSourceParameters object and another DataSourceParameters
   * object and indicates whether the data objects should be considered the same for data caching.
   *
   * @param   other The other DataSourceParameters object to be compared.
   * @param   caseless If TRUE, the other object must have no range information and the
   *          indexes and range information are not compared; if FALSE, they are compared.
   * @param   applyParentContext If TRUE, the other object must have no named parameters;
   *          if FALSE, the named parameters and their dirty flags are compared.
   *
   * @return  boolean Indicating whether the DataSourceParameters objects should be considered the same for data caching or not.
   */
   public boolean isEquivalent(final com.dranetor.reports.dataengine.DataSourceParameters other,
                         boolean caseless,
                         boolean applyParentContext)
   {
    if(other == null) {
           return false;
    }

    // The documents are compared by identity, not by equals.
    if (definition != other.getDefinition()) {
           return false;
    }

    int nValues = getRowCount();
    if (nValues != other.getRowCount()) {
           return false;
    }

    // In caseless mode only the other object's range information is checked. This object's range
    // information and indexes are not compared.
    if (caseless) {
        if (other.rangeInfo != null) {
            return false;
        }
    }
    else {
        if (!indexes.equals(other.indexes)) {
                return false;
        }
        if ((rangeInfo == null) != (other.rangeInfo == null)) {
                return false;
        }
           if(rangeInfo != null) {
                if(!rangeInfo.equals(other.rangeInfo)) {
                    return false;
                }
                // The key comparison is made only when there is no explicit index path, because
                // the index paths were already compared above.
                if (getIndexes().getLength() == 0) {
                    if (!rangeInfo.isSameKey(other.rangeInfo)) {
                        return false;
                    }
                }
         }
    }

    for (int v = 0; v < nValues; ++v) {
           ParameterValue value = this.getRow(v);
        ParameterFieldDefinition fd = value.getFieldDefinition();
        if (fd == null) {
            return false;
        }
        // Rows are matched by field id, not by position, so the same values in a different order
        // still compare equal.
        ParameterValue otherValue = other.findValueById(fd.getFieldId());
        if (otherValue == null) {
                    return false;
        }

        if (!value.equals(otherValue))
          return false;
        }

        // Snapshots are compared only when neither side ignores them. The same instance, including
        // both null, passes. If exactly one side is null they differ, and otherwise equals
        // decides.
        if (!ignoreSharedVarSnapshot && !other.ignoreSharedVarSnapshot) {
      if (sharedVarSnapshot != other.sharedVarSnapshot) {
        if (sharedVarSnapshot != null && other.sharedVarSnapshot != null) {
           if (!((sharedVarSnapshot).equals(other.sharedVarSnapshot))) {
                      return false;
                }
                }
           else {
                  return false;
                }
      }
        }

    if (!applyParentContext) {
        if (namesDirty != other.namesDirty) {
            return false;
        }
        int nNames = getNamedParameterCount();
        if (nNames != other.getNamedParameterCount()) {
            return false;
        }

        // Named parameters are matched by name, ignoring case, after the counts were found equal.
        for (int n = 0; n < nNames; ++n) {
            if (findNamedParameter(
                    other.getNamedParameter(n).getName()) == null)
            {
                return false;
            }
        }
    }
    else {
        // When the parent context applies, the other object must carry no named parameters,
        // whatever this one has.
        if (other.getNamedParameterCount() != 0) {
            return false;
        }
    }

    return true;
   }

    public boolean matchesKey(final Object document)
    {
        if (document == null) {
            return false;
        }
        if (!(document instanceof ReportDocument)) {
            return false;
        }
        // Identity comparison. Any object that is not a ReportDocument never matches.
        return definition == ((ReportDocument)document);
    }

    /**
     * POST:  The report definition associated with these parameters
     */
    public ReportDefinitionView getReportDefinition() {
        return definition.getReportDefinition();
    }

    /**
     * POST:  The data request composed from these parameters
     */
    public DataRequest getRequest() {
        DataRequest request = new DataRequest(indexes);
        // Only the first named parameter goes into the request. Any others stay here but are not
        // passed on.
        if (this.getNamedParameterCount() > 0) {
            request.addNamedParameter(this.getNamedParameter(0));
        }

        return request;
    }

    /**
     * POST: The number of rows.
     */
    public int getRowCount() {
        return parameterValues.size();
    }

    /**
     * PRE : 0 <= row < getRowCount()
     * POST: The row at the rth index
     */
    public ParameterValue getRow(int r) {
        return (ParameterValue) parameterValues.get(r);
    }

    boolean addValue(ParameterValue value) {
        // firstTimeCreated is whatever the keyed list's add returns. The value provider is touched
        // only when that is true, so re-adding a derived value leaves the provider alone.
        boolean firstTimeCreated = parameterValues.add(value);

        // A newly added derived value is removed from the document's value provider.
        if (value.isDerived() && firstTimeCreated) {
            ((ParameterValueProvider) definition.getDocumentProvider()
                                    .getValueProvider())
                                    .removeValue(value.getFieldDefinition());
        }
        return firstTimeCreated;
    }

    void removeValue(int index) {
        parameterValues.remove(index);
    }

    void clearValues() {
        parameterValues.clear();
    }

    ParameterValue getValueByField(ParameterFieldDefinition field) {
        return findValueById(field.getFieldId());
    }

    ParameterValue findValueById(int fieldId) {
        return (ParameterValue) parameterValues.findByKey(new Integer(fieldId));
    }

    /**
     * Tests whether these parameters are valid: there must be exactly one valid
     * value for each parameter of the report definition that is not supplied
     * by the parent, and the range information, if any, must be valid.
     *
     * @param includeParentDefs Indicates whether parameters supplied by the parent
     *   are excluded from the count of required values.
     * @return true if the parameters are valid
     */
    boolean isValid(boolean includeParentDefs) {
        ReadContext formattingEvaluationContext = definition.getReportDefinition().getFormatProperties();
        ReportObjectList parentParameters = null;
        if (includeParentDefs && !definition.isMainDocument()) {
            parentParameters = definition.getParentDocument().getReportDefinition().getSubreportLinks(definition);
        }

        int parmCount = formattingEvaluationContext.getParameterCount();
        int nValues = getRowCount();
        int parentParmCount = 0;
        if (parentParameters != null) {
            parentParmCount = parentParameters.size();
        }
        // More parent parameters than report parameters can never be valid, and this also keeps
        // the difference below from going negative.
        if (parentParmCount > parmCount) {
            return false;
        }

        // Exactly one row per parameter not supplied by the parent. For example, 5 parameters with
        // 2 from the parent require exactly 3 rows.
        if (parmCount - parentParmCount != nValues) {
            return false;
        }
        for (int i = 0; i < nValues; i++) {
                if (!getRow(i).isValid()) {
                    return false;
                }
            }

        if (rangeInfo != null){
            return rangeInfo.isValid();
        }
        return true;
    }

    /**
     * Merges these parameter values with the report's parameter field definitions.
     * Invalid values and values supplied by the parent are removed, values are added
     * for parameter fields that have none, and existing values may be refreshed from
     * the cross-tab state.
     *
     * @param  retainInstanceValues If true, parameters supplied by the parent report
     *  are excluded from this data source.
     * @param initializedParmFields Receives the parameter field definitions whose values still
     *  need to be obtained; may be null.
     * @param crossTabState Used to obtain previous values; may be null.
     */
    /** Brings the values in line with the parameter fields of the view state (see mergeWithDefinition). */
    void resetViewState(boolean retainInstanceValues, ArrayList initializedParmFields, CrossTabDataState crossTabState) {
        mergeWithDefinition(retainInstanceValues, initializedParmFields, crossTabState);
    }

    void mergeWithDefinition(boolean retainInstanceValues, ArrayList initializedParmFields, CrossTabDataState crossTabState) {
        ReadContext formattingEvaluationContext = definition.getReportDefinition().getFormatProperties();
        ReportObjectList parentParameters = null;
        if (retainInstanceValues && !definition.isMainDocument()) {
            parentParameters = definition.getParentDocument().getReportDefinition().getSubreportLinks(definition);
        }

        int nValues = getRowCount();
        // Walk backwards as we may be removing values...
        for (int i = nValues-1; i >= 0; i--) {
            ParameterValue value = this.getRow(i);
            if (!value.isValid()) {
                this.removeValue(i);
            }
            // Remove values that are supplied by the parent.
            else if (parentParameters != null && parentParameters.getAt(value.getFieldDefinition().getFieldId()) != null) {
                this.removeValue(i);
            }
        }

        /*** Collect the groups of grouped parameter fields that have no valid value. ***/
        int nParmFieldDefs = formattingEvaluationContext.getParameterFieldCount();
        Set initDPFieldDefGroups = new HashSet();
        for (int i = 0; i < nParmFieldDefs; i++) {
            ParameterFieldDefinition parmFieldDef = formattingEvaluationContext.getParameterField(i);
            if (parmFieldDef.getValueType()  ==  ValueType.GROUPED  &&
                    parmFieldDef.isGrouped()) {
                ParameterValue existingValue = findValueById(parmFieldDef.getFieldId());
                if (existingValue == null || !existingValue.isValid()) {
                    Integer groupIdObject = new Integer(parmFieldDef.getGroupId());
                    if (!initDPFieldDefGroups.contains(groupIdObject)) {
                        initDPFieldDefGroups.add(groupIdObject);
                    }
                }
            }
        }
        for (int i = 0; i < nParmFieldDefs; i++) {
            ParameterFieldDefinition parmFieldDef = formattingEvaluationContext.getParameterField(i);
            int fieldId = parmFieldDef.getFieldId();
            ParameterValue existingValue = findValueById(fieldId);

            /*** If a new parameter field is added to the report, add it
                to the parameters... ***/
            if (existingValue == null) {

                /*** Parameters supplied by the parent are not added. ***/
                if (parentParameters == null || parentParameters.getAt(fieldId) == null) {
                    // The previous value for the same field id in the cross-tab state is copied
                    // when available. Otherwise the value is created from the field definition,
                    // and either way it is reported in initializedParmFields.
                    ParameterValue newValue = null;
                    if (crossTabState != null) {
                        DataSourceParameters oldParms = crossTabState.findNode(this.definition);
                        if (oldParms != null) {
                            ParameterValue oldValue = oldParms.findValueById(fieldId);
                            if (oldValue != null) {
                                newValue = new ParameterValue(oldValue);
                            }
                        }
                    }
                    if (newValue == null) {
                        newValue = new ParameterValue(parmFieldDef);
                    }

                    addValue(newValue);
                    if (initializedParmFields != null) {
                        initializedParmFields.add(newValue.getFieldDefinition());
                    }
                }
            }
            else {
                /*** A grouped value is reinitialized if any value of its group
                     is missing or invalid. ***/
                if (parmFieldDef.getValueType() == ValueType.GROUPED &&
                        parmFieldDef.isGrouped()) {
                    // A derived value is kept even when invalid. Any other invalid grouped value
                    // is reported as needing initialization.
                    if (existingValue.isValid() || existingValue.isDerived()) {
                        boolean shouldInitializeValue = false;
                        Integer groupIdObject = new Integer(parmFieldDef.getGroupId());
                        shouldInitializeValue = initDPFieldDefGroups.contains(groupIdObject);

                        if (shouldInitializeValue && crossTabState != null) {
                            // Take the first value from the previous parameters if it exists.
                            DataSourceParameters oldParms = crossTabState.findNode(this.definition);
                            if (oldParms != null) {
                                ParameterValue oldValue = oldParms.findValueById(fieldId);
                                if (oldValue != null) {
                                    // Only the first previous value is carried over. The current
                                    // values are cleared first, so the existing value ends with
                                    // exactly that one value.
                                    FieldValue oldFirstValue = oldValue.getCurrentValue(0);
                                    existingValue.clearCurrentValues();
                                    existingValue.addCurrentValue(oldFirstValue);
                                }
                            }
                        }
                        if (shouldInitializeValue && initializedParmFields != null) {
                            initializedParmFields.add(existingValue.getFieldDefinition());
                        }
                    }
                    else {
                        if (initializedParmFields != null) {
                            initializedParmFields.add(existingValue.getFieldDefinition());
                        }
                    }
                }
                else {
                    if (existingValue.isValid() || existingValue.isDerived()) {
                        if (crossTabState != null) {
                            DataSourceParameters oldParms = crossTabState.findNode(this.definition);
                            if (oldParms != null) {
                                ParameterValue oldValue = oldParms.findValueById(fieldId);
                                if (oldValue != null) {
                                    // A non-grouped valid or derived value takes all its values
                                    // from the matching value of the previous parameters for this
                                    // document, when there is one.
                                    existingValue.copyValuesFrom(oldValue);
                                }
                            }
                        }
                    }
                    else {
                        if (initializedParmFields != null) {
                            initializedParmFields.add(existingValue.getFieldDefinition());
                        }
                    }
                }
            }
        }

        // Runs after all values are merged, so the range restarts for the merged set.
        if (rangeInfo != null){
            rangeInfo.resetRange();
        }
    }


    public ReportDocument getDefinition() {
        return definition;
    }

    /**
     * POST:     the rangeInfo field
     */
    public GroupSpec getRangeInfo() {
      double maxLong =  Long.MAX_VALUE;

        return rangeInfo;
    }

    /**
     * PRE:     rangeInfo may be null
     * POST: the new rangeInfo
     */
    void setRangeInfo(GroupSpec rangeInfo) {
        this.rangeInfo = rangeInfo;

        // indexes always follow the sort keys of the new range, or become EMPTY when the range is
        // null. setIndexes can change them independently afterwards.
        if (this.rangeInfo != null) {
            indexes = this.rangeInfo.getSortKeys();
        }
        else {
            indexes = IndexPath.EMPTY;
        }

    }

    void resetValues() {
        int nParmValues = parameterValues.size();
        for (int p = 0; p < nParmValues; ++p) {
            ParameterValue newValue = (ParameterValue) parameterValues.get(p);
            // Each row ends with exactly one current value, the first default value of its field
            // definition.
            FieldValue virginValue = newValue.getFieldDefinition().getDefaultValue(0);
            newValue.clearCurrentValues();
            newValue.addCurrentValue(virginValue);
        }
    }

    public IndexPath getIndexes() {
        return indexes;
    }

    void setIndexes(IndexPath indexes) {
        this.indexes = indexes;
    }

    public int getRangeCount() {
        // A non-empty index path takes precedence over the range count of the range information.
        // With neither, the result is 0.
        if (indexes.getLength() > 0) {
            return indexes.getLength();
        }
        return ((rangeInfo == null)? 0: rangeInfo.getRangeCount());
    }

    void setSharedVarSnapshot(SharedVariables.Snapshot snapshot) {
        sharedVarSnapshot = snapshot;
    }

    SharedVariables.Snapshot getSharedVarSnapshot() {
        return sharedVarSnapshot;
    }

    /**
     * True while any names are held, and also when names were cleared but the dirty flag was set
     * explicitly.
     */
    boolean needsNamedParameters() {
        if (getNamedParameterCount() > 0) {
            return true;
        }

        return namesDirty;
    }

    void setNamesDirty(boolean dirty) {
        this.namesDirty = dirty;
    }

    public int getNamedParameterCount() {
        return namedParameters.size();
    }

    FormulaFieldDefinition getNamedParameter(int i) {
      return (FormulaFieldDefinition)namedParameters.get(i);
    }

    void addNamedParameter(FormulaFieldDefinition formula) {
        // A name already present, ignoring case, is ignored and does not set namesDirty.
        if (findNamedParameter(formula.getName()) != null) {
            return;
        }
        namedParameters.add(formula);
        namesDirty = true;
    }

    void clearNamedParameters() {
        this.namedParameters.clear();
        namesDirty = false;
    }

    FormulaFieldDefinition findNamedParameter(String paramName) {
        for (Iterator i = namedParameters.iterator(); i.hasNext();) {
            FormulaFieldDefinition f = (FormulaFieldDefinition)i.next();
            // The comparison ignores case, so names differing only in case count as duplicates. A
            // null paramName throws here.
            if (paramName.equalsIgnoreCase(f.getName())) {
                return f;
            }
        }
        return null;
    }

    public void setIgnoreSharedVarSnapshot(boolean ignoreSharedVarSnapshot) {
        this.ignoreSharedVarSnapshot = ignoreSharedVarSnapshot;
    }

    /**
     * Serialize this dataSourceParameters.
     */
    void write(ObjectWriter rw, ReportDefinitionView reportDefinition) throws ReportException, SerializationException {
      boolean haveRangeInfo = getRangeInfo() != null;
      boolean haveSnapshot = sharedVarSnapshot != null;

      /*** Serialization of data source parameters ***/
      rw.startRecord(0x30, ObjectKind2.DATA_SOURCE.getValue(), 4);

      boolean writeDefinitionHere = false;
      ReportDocument documentFromWhichToSerialize = reportDefinition.getDocument();
      if(definition == documentFromWhichToSerialize)
        writeDefinitionHere = true;
      rw.writeBoolean(writeDefinitionHere);

      // The document is written inline only when it is the one being serialized. Otherwise only
      // its subdocument index is stored, which read resolves through getSubDocumentByIndex, so it
      // must not be the main document.
      if (!writeDefinitionHere) {
          CommonUtil.Assert.check(!definition.isMainDocument() );
          rw.writeInt(definition.getChildKey());
      }


      /*** Write out the header record ***/
      int nParmValues = 0;
      // Rows with no field definition are neither counted nor written below. This count must match
      // the number of value records that follow, or read will consume the wrong records.
      for (int i=0;i< getRowCount(); i++) {
          if (getRow(i).getFieldDefinition() != null) {
              nParmValues += 1;
          }
      }
      rw.writeCount(nParmValues);
      rw.writeBoolean(haveRangeInfo);
      rw.writeCount(indexes.getLength());
      // Writes getLength()+1 ints after the count. read consumes one int before the count-many
      // that form the path, so this loop bound and that skip must change together.
      for (int i = 0; i <= indexes.getLength(); i++) {
        rw.writeInt(indexes.get(i));
      }
      rw.writeBoolean(haveSnapshot);
      rw.writeBoolean(ignoreSharedVarSnapshot);


      /*** Write out the parameter values ***/
      rw.endRecord();
      for (int i=0;i< getRowCount(); i++) {
        ParameterValue value = getRow(i);
        if (value.getFieldDefinition() != null) {
              value.write(rw);
        }
      }

      /*** Write out the range information ***/
      if (haveRangeInfo) {
          rangeInfo.writeTo(rw, reportDefinition);
      }

      /*** Write out the shared variable snapshot ***/
      if (haveSnapshot) {
        sharedVarSnapshot.write(rw, documentFromWhichToSerialize);
      }


      /*** Write out the named parameters */
      writeNamedParameters(rw);

      /*** Done writing out this data source ***/
      rw.startRecord(0x33, ObjectKind2.DATA_SOURCE.getValue(), 0);
      rw.endRecord();
    }

    /**
     * Reads a data source from the given RecordReader at the current location.
     *
     * RETURN: Returns the loaded data source
     */
    public static DataSourceParameters load(RecordReader rr, ReportDefinitionView reportDefinition)
      throws ReportException, SerializationException {

      // Starts from the document being loaded. read may then replace it with one of that
      // document's subdocuments.
      DataSourceParameters dataSourceParameters = new DataSourceParameters(reportDefinition.getDocument());
      dataSourceParameters.read(rr, reportDefinition);
      log.info("Loading DataSourceParameters: " + dataSourceParameters.toString());
      return dataSourceParameters;
    }

    private void read(RecordReader rr, ReportDefinitionView reportDefinition) throws ReportException, SerializationException {

      /*** Deserialization of data source parameters***/
      boolean haveSnapshot = false;
      rr.startRecord(0x30, ObjectKind2.DATA_SOURCE.getValue(), 2);
      boolean readStandardDefinitionFromHere = rr.readBoolean();
      ReportDocument definitionFromWhichToDeserialize = reportDefinition.getDocument();
      if (readStandardDefinitionFromHere) {
          definition = definitionFromWhichToDeserialize;
      }
      else {
          definition = definitionFromWhichToDeserialize.getSubDocumentByIndex(rr.readInt());
      }

      /*** Read the header contents ***/
      int nParmValues = rr.readCount();
      boolean haveRangeInfo = rr.readBoolean();
      int nRangeInfo = rr.readCount();
          // One stored value is skipped.
          rr.readInt();

          if (nRangeInfo != 0) {
              int[] suffix = new int[nRangeInfo];
              for (int i = 0; i < nRangeInfo; i++) {
                  suffix[i] = rr.readInt();
          }
              indexes = new IndexPath(suffix);
      }
      else {
        indexes = IndexPath.EMPTY;
          }
          // When the record ends before these fields, there is no snapshot and the snapshot is
          // ignored in equivalence checks. Each field is read only if bytes remain.
          ignoreSharedVarSnapshot = true;
          if (rr.getRemainingLength() > 0) {
          haveSnapshot = rr.readBoolean();
          if (rr.getRemainingLength() > 0) {
            ignoreSharedVarSnapshot = rr.readBoolean();
          }
          }
          rr.endRecord();

      /*** Read the parameter values ***/
      for (int pv = 0; pv < nParmValues; pv++) {
          // Values are added straight to the list, not through addValue, so loading never removes
          // derived values from the value provider.
          ParameterValue value = ParameterValue.read(rr, definition.getReportDefinition());
          parameterValues.add(value);
      }
      /*** Read the range information ***/
      if (haveRangeInfo) {
          rangeInfo = GroupSpec.read(rr, definition.getReportDefinition());
      }

      /*** Read the shared variable snapshot ***/
      if (haveSnapshot) {
          // The snapshot is read against the container document when there is one, otherwise
          // against the document being loaded. write passes the serializing document instead.
          ReportDocument baseDefinition = reportDefinition.getDocument();
          ReportDocument containerDocument = baseDefinition.getContainer();
          if (containerDocument != null) {
              baseDefinition = containerDocument;
          }

        sharedVarSnapshot = SharedVariables.Snapshot.read(rr, baseDefinition);
      }

      /*** Read the named parameters ***/
      readNamedParameters(rr, reportDefinition);

      /*** Complete deserialization of data source ***/
      rr.startRecord(0x33, ObjectKind2.DATA_SOURCE.getValue(), 2);
      rr.endRecord();
    }


    /**
     * Writes the named parameters out to the given objectWriter at the current location.
     *
     * @param   rw - The ObjectWriter to which the named parameters will be saved.
     *          (Must not be null).
     */
    void writeNamedParameters(ObjectWriter rw) throws ReportException, SerializationException {
        rw.startRecord(0x77, ObjectKind2.DATA_SOURCE.getValue(), 4);
        int nParmValues = getNamedParameterCount();
        rw.writeCount(nParmValues);
        for (int i = 0; i < nParmValues; i++) {
          rw.writeString(getNamedParameter(i).getName());
        }
        rw.writeBoolean(namesDirty);
        rw.endRecord();
    }

    /**
     * Reads in the named parameters from the given RecordReader at the current
     * location.
     *
     * @param   rr - The RecordReader from which the named parameters will
     *          be read. This parameter is required and must not be null.
     */
    private void readNamedParameters(RecordReader rr, ReportDefinitionView reportDefinition)
      throws ReportException, SerializationException {

        rr.startRecord(0x77, ObjectKind2.DATA_SOURCE.getValue(), 0x33);

        // Expects a fresh instance. Names are added through addNamedParameter, so duplicates
        // ignoring case collapse to one.
        CommonUtil.Assert.check(namedParameters.isEmpty());
        int nParmValues = rr.readCount();
        for (int pv = 0; pv < nParmValues; pv++) {
        FormulaFieldDefinition formula =
          reportDefinition.getFormulaFieldDef(rr.readString());
            // A name with no matching formula fails the check. If checking does not stop
            // execution, that name is skipped.
            CommonUtil.Assert.check(formula != null);
        if (formula != null) {
          addNamedParameter(formula);
        }
        }
        if (rr.getRemainingLength() > 0) {
          // addNamedParameter has already set namesDirty to true for each name found. The stored
          // flag overrides that only when the record carries it, so a record without it leaves
          // namesDirty true if any name was added.
          namesDirty = rr.readBoolean();
        }
        rr.endRecord();
    }

    int getRecordCount() {
        return getRowCount();
    }

    boolean hasRecords() {
        return getRowCount() > 0;
    }

    ParameterValue getValue(ParameterFieldDefinition field) {
        return getValueByField(field);
    }

    ParameterValue getParameterValue(ParameterFieldDefinition field) {
        return getValueByField(field);
    }

    void addParameterValue(ParameterValue value) {
        addValue(value);
    }

    GroupSpec getGroupSpec() {
        return getRangeInfo();
    }

    void setGroupSpec(GroupSpec groupSpec) {
        setRangeInfo(groupSpec);
    }

    IndexPath getGroupPath() {
        return getIndexes();
    }
}
