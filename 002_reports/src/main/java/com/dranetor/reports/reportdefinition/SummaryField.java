/*
 * Models a summary such as a sum, count, median or Nth largest over a left operand field, with an
 * optional right operand, a secondary index, a percentage setting and an order. The summary
 * registers as a listener on its operands. When an operand is deleted, the summary detaches and
 * deletes itself. When an operand's type or size changes, it may fall back to COUNT. The setters
 * for the left operand, the operation and the percentage type call refreshResultType, which
 * recomputes the result type through updateResultType and notifies listeners. writeFields and
 * readFields store the settings in one record whose trailing parts are optional on read.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.util.IntHolder;

public class SummaryField extends FieldDefinition2
        implements ReportElement

{

    protected SummaryField(FieldManagerBase fieldContext)
    {
        super(fieldContext);
    }

    /**
     * Uses the defaults: ascending order, no percentage and percentage index 0.
     */
    SummaryField(FieldManagerBase reportContext, FieldDefinition2 leftOperand, SummaryOperation operation,
                 FieldDefinition2 rightOperand, int secondaryIndex)
    {
        this(reportContext, leftOperand, operation, rightOperand, secondaryIndex, OrderType.ASCENDING,
                PercentageType.NONE, 0);
    }


    SummaryField(FieldManagerBase reportContext, FieldDefinition2 leftOperand, SummaryOperation operation,
                 FieldDefinition2 rightOperand, int secondaryIndex, OrderType orderType,
                 PercentageType percentageType, int percentageIndex)
    {
        super(reportContext);
        this.operation = operation;
        this.secondaryIndex = secondaryIndex;
        this.orderType = orderType;
        this.percentageType = percentageType;
        this.percentageIndex = percentageIndex;
        // When both operands are the same field, the right side is stored with a null listener, so
        // the shared field is registered with this summary only once, through the left side.
        SummaryField listener = (leftOperand == rightOperand ? null : this);
        this.rightOperand = swapFieldReferences(this.rightOperand, rightOperand, listener);
        this.leftOperand = swapFieldReferences(this.leftOperand, leftOperand, this);
        // Sets the initial type directly; no change notification is sent during construction.
        updateResultType();
    }

    /**
     * Clears the right operand first, passing no listener when it is shared with the left, and
     * then clears the left operand, which holds the single registration.
     */
    void detachOperands()
    {
        SummaryField listener = (this.leftOperand == this.rightOperand ? null : this);
        this.rightOperand = swapFieldReferences(this.rightOperand, null, listener);
        this.leftOperand = swapFieldReferences(this.leftOperand, null, this);
    }


    /**
     * The result type depends only on the left operand, the operation code and whether this is a
     * percentage. With no left operand the result is STRING with size 131070. Otherwise it starts
     * from the left operand's type and size, and the case below may switch it to NUMBER with its
     * default size. For example, Sum (code 0) over a CURRENCY field keeps CURRENCY and the
     * operand's size, but the same Sum as a percentage becomes NUMBER.
     */
    private void updateResultType()
    {
        if (this.leftOperand == null)
        {
            setValueType(ValueType.STRING);
            this.sizeInBytes = 131070;
            return;
        }

        ValueType previousValueType = this.getValueType();

        setValueType(this.leftOperand.getValueType());
        this.sizeInBytes = this.leftOperand.getSizeInBytes();
        switch (this.operation.getCode()) {
            case 0:
            case 1:
                if (!isPercentage() && this.getValueType() == ValueType.CURRENCY)
                    break;
                setValueType(ValueType.NUMBER);
                this.sizeInBytes = ValueTypes.getDefaultSize(this.getValueType());
                break;
            case 2:
            // Variance, PopulationVariance, Correlation and Covariance always give NUMBER,
            // whatever the operand type.
            case 7:
            case 10:
            case 11:
                setValueType(ValueType.NUMBER);
                this.sizeInBytes = ValueTypes.getDefaultSize(this.getValueType());
                break;
            case 3:
            case 8:
            case 12:
            case 13:
            case 14:
                if (this.getValueType() != ValueType.CURRENCY) {
                    setValueType(ValueType.NUMBER);
                    this.sizeInBytes = ValueTypes.getDefaultSize(this.getValueType());
                }
                break;
            case 4:
            case 5:
                // Maximum and Minimum keep the operand's type when they are not percentages and
                // the operand is CURRENCY or non-numeric; for example, Maximum of a string stays a
                // string.
                if (!isPercentage() && (this.getValueType() == ValueType.CURRENCY
                        || !this.leftOperand.isNumeric()))
                    break;
                setValueType(ValueType.NUMBER);
                this.sizeInBytes = ValueTypes.getDefaultSize(this.getValueType());
                break;
            case 6:
            case 9:
                if (this.isPercentage()) {
                    setValueType(ValueType.NUMBER);
                    this.sizeInBytes = ValueTypes.getDefaultSize(this.getValueType());
                    break;
                }
                // A non-percentage Count or DistinctCount stays SIGNED_INTEGER if it already was
                // one, and becomes UNSIGNED_INTEGER otherwise. previousValueType was read before
                // setValueType copied the operand's type.
                setValueType(previousValueType == ValueType.SIGNED_INTEGER
                        ? ValueType.SIGNED_INTEGER : ValueType.UNSIGNED_INTEGER);
                this.sizeInBytes = ValueTypes.getDefaultSize(this.getValueType());
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                if (this.getValueType() != ValueType.CURRENCY && this.leftOperand.isNumeric()) {
                    setValueType(ValueType.NUMBER);
                    this.sizeInBytes = ValueTypes.getDefaultSize(this.getValueType());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Records the old base type and size, recomputes them, and sends one notification:
     * VALUE_TYPE_CHANGED carrying the old type, or SIZE_CHANGED carrying the old size in an
     * IntHolder when only the size differs.
     */
    private void refreshResultType() {
        ValueType previousValueType = this.valueType.getBaseType();


        int previousSize = this.sizeInBytes;

        this.updateResultType();

        if (previousValueType != this.getValue()) {


            this.notifyChange(ChangeEvent.VALUE_TYPE_CHANGED, previousValueType);

        } else if (previousSize != this.sizeInBytes) {
            this.notifyChange(ChangeEvent.SIZE_CHANGED, new IntHolder(previousSize));

        }


    }


    public boolean isSummary()
    {
        return true;
    }


    public FieldDefinition2 getLeftOperand()
    {
        return this.leftOperand;
    }

    /**
     * If the old left operand was also the right operand, dropping it from the left removes this
     * summary's only registration on it, so the listener is added back for the right side. A new
     * left operand that equals the current right operand gets no second registration. The result
     * type is refreshed because it follows the left operand.
     */
    void setLeftOperand(FieldDefinition2 leftOperand)
    {
        if (this.leftOperand == leftOperand)
            return;

        boolean sharedLeftAndRight = (this.leftOperand == this.rightOperand && this.rightOperand != null);
        this.leftOperand = swapFieldReferences(this.leftOperand, null, this);
        if (sharedLeftAndRight)
            this.rightOperand.addListener(this);

        SummaryField listener = (leftOperand == this.rightOperand ? null : this);
        this.leftOperand = swapFieldReferences(this.leftOperand, leftOperand, listener);
        refreshResultType();
    }

    public SummaryOperation getOperation()
    {
        return this.operation;
    }

    void setOperation(SummaryOperation operation)
    {
        this.operation = operation;
        refreshResultType();

    }

    public boolean isPercentage()
    {
        return this.percentageType != PercentageType.NONE;
    }

    /**
     * Reacts only to events from its own operands. The shared-operand listener choice is made
     * before any operand is cleared.
     */
    public void onEvent(Object source, ChangeEvent changeEvent, Object moreInfo)
    {
        if (source == this.leftOperand || source == this.rightOperand) {

            FieldDefinition2 sf = (FieldDefinition2) source;
            SummaryField listener = (this.leftOperand == this.rightOperand ? null : this);

            // Deleting either operand detaches both, passes DELETED on to this summary's own
            // listeners, and removes the summary from the data definition's summary list.
            if (changeEvent == ChangeEvent.DELETED) {
                this.leftOperand = swapFieldReferences(this.leftOperand, null, this);
                this.rightOperand = swapFieldReferences(this.rightOperand, null, listener);
                notifyChange(ChangeEvent.DELETED);
                this.dataDefinition.summaryFields.remove(this);
            } else if (changeEvent == ChangeEvent.VALUE_TYPE_CHANGED || changeEvent == ChangeEvent.SIZE_CHANGED) {
                // When an operand now has a null value, the summary becomes a COUNT without a
                // right operand or secondary index. The same fallback applies when an operation
                // that needs numbers sees a non-numeric operand.
                if (sf.isNullValue()) {
                    this.operation = SummaryOperation.COUNT;
                    this.rightOperand = swapFieldReferences(this.rightOperand, null, listener);
                    this.secondaryIndex = 0;
                } else if ((this.operation == SummaryOperation.SUM || this.operation == SummaryOperation.AVERAGE
                        || this.operation == SummaryOperation.VARIANCE || this.operation == SummaryOperation.STD_DEVIATION
                        || this.operation == SummaryOperation.POPULATION_VARIANCE || this.operation == SummaryOperation.POPULATION_STD_DEVIATION
                        || this.operation == SummaryOperation.CORRELATION || this.operation == SummaryOperation.COVARIANCE
                        || this.operation == SummaryOperation.WEIGHTED_AVERAGE || this.operation == SummaryOperation.MEDIAN || this.operation == SummaryOperation.PERCENTILE)
                        && !sf.isNumeric()) {

                    this.operation = SummaryOperation.COUNT;
                    this.rightOperand = swapFieldReferences(this.rightOperand, null, listener);
                    this.secondaryIndex = 0;
                }
                refreshResultType();

            }
        }
    }

    public FieldDefinition2 getRightOperand()
    {
        return this.rightOperand;
    }

    /**
     * Keeps the same rule as setLeftOperand for shared operands. The result type is not refreshed
     * because updateResultType does not read the right operand.
     */
    void setRightOperand(FieldDefinition2 rightOperand)
    {
        if (this.rightOperand == rightOperand)
            return;

        boolean sharedLeftAndRight = (this.leftOperand == this.rightOperand && this.rightOperand != null);
        this.rightOperand = swapFieldReferences(this.rightOperand, null, this);
        if (sharedLeftAndRight)
            this.leftOperand.addListener(this);
        SummaryField listener = (this.leftOperand == rightOperand ? null : this);
        this.rightOperand = swapFieldReferences(this.rightOperand, rightOperand, listener);
    }

    public int getSecondaryIndex()
    {
        return this.secondaryIndex;
    }

    void setSecondaryIndex(int secondaryIndex)
    {
        this.secondaryIndex = secondaryIndex;
    }

    /**
     * The prefix comes from the operation code, and the left operand's formula form follows it
     * directly. PthPercentile, NthLargest, NthSmallest and NthMostFrequent put the secondary index
     * first; for example, NthLargest with secondary index 3 gives "NthLargest (3, " followed by
     * the left form. An unknown code asserts, logs an error and returns an empty string.
     */
    public String getFormulaForm()
    {
        String secondaryIndexString = String.valueOf(this.secondaryIndex);
        String prefix;

        switch (this.operation.getCode()) {
            case 0:
                prefix = "Sum (";
                break;
            case 1:
                prefix = "Average (";
                break;
            case 2:
                prefix = "Variance (";
                break;
            case 3:
                prefix = "StdDev (";
                break;
            case 4:
                prefix = "Maximum (";
                break;
            case 5:
                prefix = "Minimum (";
                break;
            case 6:
                prefix = "Count (";
                break;
            case 7:
                prefix = "PopulationVariance (";
                break;
            case 8:
                prefix = "PopulationStdDev (";
                break;
            case 9:
                prefix = "DistinctCount (";
                break;
            case 10:
                prefix = "Correlation (";
                break;
            case 11:
                prefix = "Covariance (";
                break;
            case 12:
                prefix = "WeightedAverage (";
                break;
            case 13:
                prefix = "Median (";
                break;
            case 14:
                prefix = "PthPercentile (" + secondaryIndexString + ", ";
                break;
            case 15:
                prefix = "NthLargest (" + secondaryIndexString + ", ";
                break;
            case 16:
                prefix = "NthSmallest (" + secondaryIndexString + ", ";
                break;
            case 17:
                prefix = "Mode (";
                break;
            case 18:
                prefix = "NthMostFrequent (" + secondaryIndexString + ", ";
                break;
            default:
                CommonUtil.Assert.check(false);
                Logger.getLogger("com.dranetor.reports.printengine.SummaryFieldBase").error("Unknown summary operation in getFormulaForm");

                return "";
        }
        String leftOperandFormulaString = this.leftOperand.getFormulaForm();


        if (leftOperandFormulaString == "")
            return "";
        String formulaString = prefix + leftOperandFormulaString;
        // Only these three operations add a second argument: ", " followed by the right operand's
        // form, or by an empty string when there is no right operand.
        if (this.operation == SummaryOperation.CORRELATION
                    || this.operation == SummaryOperation.COVARIANCE
                || this.operation == SummaryOperation.WEIGHTED_AVERAGE)
        {
            String rightOperandFormulaString = (this.rightOperand != null ? this.rightOperand.getFormulaForm() : "");
            formulaString = formulaString + ", " + rightOperandFormulaString;
        }

        return formulaString;
    }

    public int getPercentageIndex()
    {
        return this.percentageIndex;
    }

    void setPercentageIndex(int percentageIndex)
    {
        this.percentageIndex = percentageIndex;
    }

    public PercentageType getPercentageType()
    {
        return this.percentageType;
    }

    /**
     * Switching to NONE also resets the percentage index to 0. The result type is refreshed
     * because whether this is a percentage changes the type for several operations, such as Sum
     * over a CURRENCY field.
     */
    void setPercentageType(PercentageType percentageType)
    {
        this.percentageType = percentageType;
        if (this.percentageType == PercentageType.NONE)
            this.percentageIndex = 0;
        refreshResultType();
    }

    public OrderType getOrderType()
    {
        return this.orderType;
    }

    void setOrderType(OrderType orderType)
    {
        this.orderType = orderType;
    }

    /** The area pair the summary is taken over; a plain summary field has none (SummaryField2 keeps it). */
    public SectionLayout getSource()
    {
        return null;
    }

    public int getDefaultLevel()
    {
        return -1;
    }

    /**
     * True only when the left operand's value type is STRING and the operation is one that picks
     * or counts values: Maximum, Minimum, NthLargest, NthSmallest, Mode or NthMostFrequent. The
     * left operand is asserted to be present.
     */
    public boolean isSimpleSummary()
    {

        CommonUtil.Assert.check(this.leftOperand != null);
        if (this.leftOperand != null && this.leftOperand.getValue() == ValueType.STRING
                && (this.operation == SummaryOperation.MAXIMUM || this.operation == SummaryOperation.MINIMUM
                || this.operation == SummaryOperation.NTH_LARGEST || this.operation == SummaryOperation.NTH_SMALLEST
                || this.operation == SummaryOperation.MODE || this.operation == SummaryOperation.NTH_MOST_FREQUENT))
            return true;
        return false;
    }

    /**
     * The first reference becomes the left operand and the second the right; any further ones are
     * ignored. A reference whose index equals FieldDefinition2.maxFieldSize stands for no field
     * and sets that operand to null. Any other index that the field manager cannot find throws
     * ReportException with the key InvalidSummaryFieldDefIndex.
     */
    void bindFieldRefs(List fieldRefList) throws ReportException
    {
        for (int i = 0; i < fieldRefList.size(); i++) {
            FieldReference2 fieldRef = (FieldReference2) fieldRefList.get(i);
            CommonUtil.Assert.check(fieldRef != null);
            CommonUtil.Assert.check(this == fieldRef.parentFieldDef,
                    "Failed Assert: this == fieldRef.parentFieldDef");
            FieldManager reportDef = (FieldManager) getDataDefinition();
            CommonUtil.Assert.check(reportDef != null);
            FieldDefinition2 aField = null;
            if (fieldRef.fieldIndex != FieldDefinition2.maxFieldSize) {
                aField = reportDef.findField(fieldRef.fieldKind, fieldRef.fieldIndex);
                if (aField == null)
                    throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidSummaryFieldDefIndex");
                CommonUtil.Assert.check(aField != null);
            }
            if (i == 0) {
                setLeftOperand(aField);
            } else if (i == 1) {
                setRightOperand(aField);
            }
        }
    }

    /**
     * isUpdating marks this summary as being visited. Reaching it again during the same walk
     * reports a circular reference, and the finally block clears the mark even when an exception
     * is thrown. The operands are added only when the context is recursive.
     */
    public void buildDependencies(Set fieldsSet, TraversalContext context) throws DependencyException
    {

        try {
            if (this.isUpdating)
                reportCircularReference();
            this.isUpdating = true;
            super.buildDependencies(fieldsSet, context);
            if (context.recursive) {

                FieldDefinition2.buildDependencySet(this.leftOperand, fieldsSet, context);
                FieldDefinition2.buildDependencySet(this.rightOperand, fieldsSet, context);
            }
        } finally {
            this.isUpdating = false;
        }
    }

    void writeFields(ObjectWriter fieldWriter) throws ReportException, SerializationException
    {
        fieldWriter.beginRecord(126, 1792, 4);
        // the stored result type may differ from the in-memory one; swap it in while the base fields are written
        ValueType oldValueType = null;
        int oldSize = -1;
        // resultTypeOf differs from the in-memory type only for a row or column percentage Count
        // or DistinctCount, which is written as UNSIGNED_INTEGER with its default size. The
        // original type and size are restored right after the base fields are written.
        ValueType newValueType = resultTypeOf(this);
        if (newValueType != this.valueType) {
            oldValueType = this.valueType;
            oldSize = this.sizeInBytes;
            this.valueType = newValueType;
            this.sizeInBytes = ValueTypes.getDefaultSize(this.valueType);
        }
        super.writeFields(fieldWriter);
        if (oldValueType != null) {
            this.valueType = oldValueType;
            this.sizeInBytes = oldSize;
        }
        fieldWriter.writeShort(this.operation.getCode());
        // This placeholder short is skipped again by readFields.
        fieldWriter.writeShort(0);
        fieldWriter.writeInt(this.secondaryIndex);

        this.dataDefinition.writeFieldReference(this.leftOperand, fieldWriter);
        this.dataDefinition.writeFieldReference(this.rightOperand, fieldWriter);
        // Cross-tab fields and row or column percentages write a false flag here. Their percentage
        // type and index travel in the trailing code below instead.
        if (this.isCrossTabField() || this.getPercentageType().isRowOrColumn()) {
            fieldWriter.writeBoolean(false);
        } else {
            fieldWriter.writeBoolean(this.isPercentage());
            if (this.isPercentage()) {
                fieldWriter.writeIndex(this.percentageIndex);
            }
        }
        fieldWriter.writeShort(this.orderType.getCode());
        // OTHER is written as base code 0, so the trailing index appears only for ROW or COLUMN.
        // For example, OTHER with index 5 writes true, 5, the order code and then 0, while ROW
        // with index 2 writes false, the order code, 1 and then 2.
        fieldWriter.writeShort(this.percentageType.getBaseCode());
        if (this.percentageType.getBaseCode() != 0) {
            fieldWriter.writeIndex(this.percentageIndex);
        }
        fieldWriter.endRecord();

    }

    /**
     * Needs a non-null left operand. The right operand is preceded by a presence flag, and the
     * percentage index is written only in the extended format.
     */
    void writeSummary(ObjectWriter reportWriter) throws ReportException, SerializationException
    {
        super.writeSummary(reportWriter);
        reportWriter.writeShort(this.operation.getCode());

        this.leftOperand.writeSummary(reportWriter);
        boolean hasRightOperand = (this.rightOperand != null);
        reportWriter.writeBoolean(hasRightOperand);
        if (hasRightOperand)
            this.rightOperand.writeSummary(reportWriter);
        reportWriter.writeInt(this.secondaryIndex);
        reportWriter.writeShort(this.orderType.getCode());
        reportWriter.writeBoolean(this.isPercentage());
        if (this.isPercentage() && this.isExtendedFormat())
            reportWriter.writeIndex(this.percentageIndex);
    }


    void readFields(RecordReader recordReader, List fieldRefList, boolean useFieldManager)
            throws ReportException, SerializationException
    {
        recordReader.beginRecord(126, 1792, 101);
        super.readFields(recordReader);
        // The fields are read in the same order writeFields wrote them, starting with the
        // operation code and secondary index after the base fields.
        this.operation = SummaryOperation.fromCode(recordReader.readShort());
        recordReader.readShort(); // skip
        this.secondaryIndex = recordReader.readInt();
        CommonUtil.Assert.check(this.dataDefinition != null);
        // With the field manager, each reference is resolved at once and set through the setters,
        // which also register the listeners. Otherwise the references are handed to
        // readFieldReferences with fieldRefList, and the operands stay null for now.
        if (useFieldManager) {
            CommonUtil.Assert.check(this.leftOperand == null);
            Object tmpFD = null;

            this.setLeftOperand(this.dataDefinition.readFieldReference(recordReader));
        } else {
            CommonUtil.Assert.check(this.leftOperand == null);
            ((FieldManager) this.dataDefinition).readFieldReferences(fieldRefList, recordReader, this);
        }
        if (useFieldManager) {
            CommonUtil.Assert.check(this.rightOperand == null);
            Object tmpFD = null;

            this.setRightOperand(this.dataDefinition.readFieldReference(recordReader));
        } else {
            CommonUtil.Assert.check(this.rightOperand == null);
            ((FieldManager) this.dataDefinition).readFieldReferences(fieldRefList, recordReader, this);
        }
        // Each trailing part is read only if bytes remain, so a shorter record keeps the defaults
        // set so far. A true flag means OTHER with its index. A nonzero trailing code then
        // replaces that with ROW or COLUMN and its index, which undoes the mapping in writeFields.
        if (recordReader.bytesRemaining() > 0) {
            if (recordReader.readBoolean()) {
                this.percentageType = PercentageType.OTHER;
                this.percentageIndex = recordReader.readIndex();
            } else {
                this.percentageType = PercentageType.NONE;
            }
        }
        if (recordReader.bytesRemaining() > 0) {
            this.orderType = OrderType.fromCode(recordReader.readShort());
        }
        if (recordReader.bytesRemaining() > 0) {
            int ptCode = recordReader.readShort();

            if (ptCode != 0) {
                this.percentageType = PercentageType.fromCode(ptCode);
                this.percentageIndex = recordReader.readIndex();
            }
        }
        // Skipped when the operands were deferred, since the type needs a left operand.
        if (this.leftOperand != null)
            refreshResultType();
        recordReader.endRecord();
    }

    /**
     * Operands are compared by identity. The percentage index counts only when this summary is a
     * percentage, so two non-percentage summaries with different stale indexes are equal.
     */
    public boolean equals(Object o)
    {
        if (o != null && this.getClass() == o.getClass()) {
            SummaryField other = (SummaryField) o;
            return (this.leftOperand == other.leftOperand)
                    && (this.operation == other.operation)
                    && (this.rightOperand == other.rightOperand)
                    && (this.secondaryIndex == other.secondaryIndex)
                    && (!this.isPercentage() || this.percentageIndex == other.percentageIndex)
                    && (this.percentageType == PercentageType.NONE || this.percentageIndex == other.percentageIndex)
                    && (this.orderType == other.orderType)
                    && (this.percentageType == other.percentageType);
        } else {
            return false;
        }
    }

    /**
     * Matches equals by mixing in the percentage index only for percentages. 1231 and 1237 are the
     * values Boolean.hashCode uses for true and false.
     */
    public int hashCode()
    {
        int hash = 87;
        if (this.leftOperand != null)
            hash = 19 * hash + this.leftOperand.hashCode();
        if (this.operation != null)
            hash = 19 * hash + this.operation.hashCode();
        if (this.rightOperand != null)
            hash = 19 * hash + this.rightOperand.hashCode();
        hash = 19 * hash + this.secondaryIndex;
        hash = 19 * hash + (this.isPercentage() ? 1231 : 1237);
        if (this.isPercentage()) {
            hash = 19 * hash + this.percentageIndex;
        }
        if (this.orderType != null)
            hash = 19 * hash + this.orderType.hashCode();
        if (this.percentageType != null)
            hash = 19 * hash + this.percentageType.hashCode();
        return hash;
    }

    /**
     * The resource key is SUMMARYTYPE followed by the operation code. Correlation, Covariance and
     * WeightedAverage pass both operand texts. The indexed operations pass the secondary index
     * first; for example, code 15 with index 3 uses SUMMARYTYPE15 with arguments "3" and the left
     * text. All other operations pass only the left text and, for a percentage, are wrapped again
     * in the PERCENTAGESUMMARY message.
     */
    protected String buildSummaryMessage(String left, String right)
    {
        String message = null;

        switch (this.operation.getCode()) {
            case 10:
            case 11:
            case 12: {
                message = ReportDefinitionResources.loadMessage(this.dataDefinition.getDocument().getLocale(), SUMMARYTYPE_KEY + String.valueOf(this.operation.getCode()), new Object[]{left, right});

                break;
            }
            case 14:
            case 15:
            case 16:
            case 18: {
                message = ReportDefinitionResources.loadMessage(this.dataDefinition.getDocument().getLocale(), SUMMARYTYPE_KEY + String.valueOf(this.operation.getCode()), new Object[]{String.valueOf(this.secondaryIndex), left});

                break;
            }
            default: {
                message = ReportDefinitionResources.loadMessage(this.dataDefinition.getDocument().getLocale(), SUMMARYTYPE_KEY + String.valueOf(this.operation.getCode()), new Object[]{left});

                if (this.isPercentage()) {
                    message = ReportDefinitionResources.loadMessage(this.dataDefinition.getDocument().getLocale(), "PERCENTAGESUMMARY", new Object[]{message});

                }
            }
        }
        return message;
    }

    /**
     * A row or column percentage Count or DistinctCount is reported as UNSIGNED_INTEGER. Every
     * other summary reports its current value type.
     */
    public static ValueType resultTypeOf(SummaryField sf)
    {
        return (sf.getPercentageType().isRowOrColumn()
                && (sf.getOperation() == SummaryOperation.COUNT || sf.getOperation() == SummaryOperation.DISTINCT_COUNT)
                ? ValueType.UNSIGNED_INTEGER
                : sf.getValueType());
    }


    /**
     * The summarized field; with no left operand, updateResultType falls back to STRING.
     */
    protected FieldDefinition2 leftOperand = null;
    protected SummaryOperation operation = null;
    /**
     * Used in the formula form only by Correlation, Covariance and WeightedAverage. It may be the
     * same object as leftOperand.
     */
    protected FieldDefinition2 rightOperand = null;
    /**
     * The N or P argument of the indexed operations, printed before the operand.
     */
    protected int secondaryIndex = 0;
    /**
     * Meaningful only while percentageType is not NONE.
     */
    protected int percentageIndex = 0;
    protected OrderType orderType = null;
    protected PercentageType percentageType = null;
    private static final String SUMMARYTYPE_KEY = "SUMMARYTYPE";
    /**
     * Set only while buildDependencies is running on this summary.
     */
    private boolean isUpdating = false;

    public static final class PercentageType
    {

        public static final int NONE_CODE = 0;
        public static final int ROW_CODE = 1;
        public static final int COLUMN_CODE = 2;
        public static final int OTHER_CODE = 3;

        public static final PercentageType NONE = new PercentageType(NONE_CODE);
        public static final PercentageType ROW = new PercentageType(ROW_CODE);
        public static final PercentageType COLUMN = new PercentageType(COLUMN_CODE);
        public static final PercentageType OTHER = new PercentageType(OTHER_CODE);

        /**
         * An unknown code asserts and then returns a new instance, which is not identical to any
         * of the four constants.
         */
        public static PercentageType fromCode(int code)
        {
            switch (code) {
                case NONE_CODE:
                    return NONE;
                case ROW_CODE:
                    return ROW;
                case COLUMN_CODE:
                    return COLUMN;
                case OTHER_CODE:
                    return OTHER;
                default:
                    CommonUtil.Assert.check(false);
                    return new PercentageType(code);
            }
        }

        public static boolean isValidCode(int code)
        {
            switch (code) {
                case NONE_CODE:
                case ROW_CODE:
                case COLUMN_CODE:
                case OTHER_CODE:
                    return true;
                default:
                    return false;
            }
        }

        public int getCode()
        {
            return code;
        }

        public boolean isRowOrColumn()
        {
            return (this.code == ROW_CODE || this.code == COLUMN_CODE);
        }

        public String toString()
        {
            switch (this.code) {
                case NONE_CODE:
                    return "notPercentage";
                case ROW_CODE:
                    return "rowPercentage";
                case COLUMN_CODE:
                    return "colPercentage";
                case OTHER_CODE:
                    return "otherPercentage";
                default:
                    CommonUtil.Assert.check(false, "Unexpected CrossTabSummaryType");
                    return "";
            }
        }

        /**
         * OTHER maps to the NONE code because the serialized form carries OTHER through the
         * boolean percentage flag.
         */
        public int getBaseCode()
        {
            return (this == OTHER ?
                    NONE.getCode() : getCode());
        }


        private PercentageType(int code)
        {
            this.code = code;
        }


        private final int code;
    }

    public static final class OrderType
    {

        public static final int ASCENDING_CODE = 0;
        public static final int DESCENDING_CODE = 1;

        public static final OrderType ASCENDING = new OrderType(ASCENDING_CODE);
        public static final OrderType DESCENDING = new OrderType(DESCENDING_CODE);

        /**
         * As with PercentageType, an unknown code asserts and yields a fresh instance that is
         * neither ASCENDING nor DESCENDING.
         */
        public static final OrderType fromCode(int code)
        {
            switch (code) {
                case ASCENDING_CODE:
                    return ASCENDING;
                case DESCENDING_CODE:
                    return DESCENDING;
                default:
                    CommonUtil.Assert.check(false);
                    return new OrderType(code);
            }
        }

        public int getCode()
        {
            return this.code;
        }

        public boolean isDescending()
        {
            return this.code == DESCENDING_CODE;
        }

        public boolean isAscending()
        {
            return this.code == ASCENDING_CODE;
        }

        private OrderType(int code)
        {
            this.code = code;
        }

        private int code = ASCENDING_CODE;
    }

    // The names callers use for the members above.

    public FieldDefinition2 getSummarizedField()
    {
        // Same value as getLeftOperand.
        return getLeftOperand();
    }

    public FieldDefinition2 getSecondField()
    {
        // Same value as getRightOperand; null when the summary has no second operand.
        return getRightOperand();
    }

    // --- members callers use ---

    /** The field manager writes summaries in its extended format (the percentage index is stored). */
    boolean isExtendedFormat()
    {
        return this.dataDefinition.hasExtendedFormat;
    }

    /** A summary of a cross-tab; SummaryField2 answers for its source. */
    boolean isCrossTabField()
    {
        return false;
    }

    /** The group level the summary is taken at; 0 (report level) without a source (SummaryField2 has one). */
    public int getSummaryLevel()
    {
        // Always 0 here.
        return 0;
    }
}
