/*
 * Models one report formula: its kind, its text and syntax, the formula info that holds its
 * compiled code, operands and functions, and a set of flags that compile derives from them.
 * compile resets the flags and has the formula service compile the text. It then scans the called
 * functions and the operand fields to settle when the formula is evaluated (record, group or
 * print). It throws FormulaException when the kind, the functions or the operands ask for
 * conflicting times, invalidating the formula info before rethrowing. OwnedFormulaInfo mirrors
 * every accepted operand change onto the operand's dependent-formula list, while setText and
 * onEvent invalidate or recompile when text or operands change. writeFields and readFields store
 * operands and then properties in a fixed order, and the replace methods rewrite field names
 * inside the formula text.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SummaryKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.EngineOption;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.CustomFormulaFunction;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinitionBase;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.constants.ConstantFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alerts.AlertFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.evaltime.EvaluationTimeFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.AdjacentRecordFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.GroupPositionFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.PrintOrderFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.PrintStateFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.PrintTimeFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.PrintedValueFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.printing.RecordCounterFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.recursion.RecursionFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.summaries.CollectionFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.summaries.SharedValueFunction;
import com.dranetor.reports.reportdefinition.formulafunctions.summaries.TopNFunction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Abstract; getID and compile cast this to ReportFormula, Formula or AggregateFormula for some
 * kinds, so a formula of a group-option or running-total kind must be a ReportFormula and a format
 * formula must be a Formula, or a ClassCastException follows.
 */
public abstract class FieldDefinition extends FieldDefinition2 implements FormulaDefinitionBase
{
    /**
     * Enum-like kind with a private constructor; the code compares kinds with ==, so a kind only
     * matches when it is one of the shared constants below, and fromCode returns those shared
     * instances for the codes it knows.
     */
    public static final class FormulaType
    {
        /**
         * The int codes equal the numbers passed to the constants below; switches in this class
         * use the bare numbers, and writeProperties stores the code, so renumbering breaks both
         * the switches and stored reports. No kind has code 14.
         */
        public static final int REPORT_FORMULA_CODE = 0;
        public static final int RECORD_SELECTION_CODE = 1;
        public static final int GROUP_SELECTION_CODE = 2;
        public static final int RECORD_SEARCH_CODE = 3;
        public static final int GROUP_SEARCH_CODE = 4;
        public static final int GROUP_ORDER_CODE = 5;
        public static final int FORMAT_CODE = 6;
        public static final int DICT_VIEW_RESTRICTION_CODE = 7;
        public static final int RUNNING_TOTAL_CONDITION_CODE = 8;
        public static final int GROUP_NAME_CODE = 9;
        public static final int VIEW_TIME_RECORD_SELECTION_CODE = 10;
        public static final int CUSTOM_FUNCTION_CODE = 11;
        public static final int ALERT_CONDITION_CODE = 12;
        public static final int ALERT_MESSAGE_CODE = 13;
        public static final int TOP_N_VALUE_CODE = 15;
        public static final int GROUP_SORT_ORDER_CODE = 16;
        public static final int UNKNOWN_CODE = 17;
        /**
         * Each constant is built from the same number as its _CODE field; getCode returns it, so
         * REPORT_FORMULA.getCode() is 0 and GROUP_SORT_ORDER.getCode() is 16.
         */
        public static final FormulaType REPORT_FORMULA = new FormulaType(0);
        public static final FormulaType RECORD_SELECTION = new FormulaType(1);
        public static final FormulaType GROUP_SELECTION = new FormulaType(2);
        public static final FormulaType RECORD_SEARCH = new FormulaType(3);
        public static final FormulaType GROUP_SEARCH = new FormulaType(4);
        public static final FormulaType GROUP_ORDER = new FormulaType(5);
        public static final FormulaType FORMAT = new FormulaType(6);
        public static final FormulaType DICT_VIEW_RESTRICTION = new FormulaType(7);
        public static final FormulaType RUNNING_TOTAL_CONDITION = new FormulaType(8);
        public static final FormulaType GROUP_NAME = new FormulaType(9);
        public static final FormulaType VIEW_TIME_RECORD_SELECTION = new FormulaType(10);
        public static final FormulaType CUSTOM_FUNCTION = new FormulaType(11);
        public static final FormulaType ALERT_CONDITION = new FormulaType(12);
        public static final FormulaType ALERT_MESSAGE = new FormulaType(13);
        public static final FormulaType TOP_N_VALUE = new FormulaType(15);
        public static final FormulaType GROUP_SORT_ORDER = new FormulaType(16);
        public static final FormulaType UNKNOWN = new FormulaType(17);
        // The kinds under the names other callers give them.
        public static final FormulaType STANDARD = REPORT_FORMULA;
        /**
         * Aliases are the same instances, not new kinds: PLAIN == REPORT_FORMULA is true and its
         * code is 0, so every switch on getCode treats an alias exactly as the kind it names.
         */
        public static final FormulaType PLAIN = REPORT_FORMULA;
        public static final FormulaType MAIN = REPORT_FORMULA;
        /**
         * FORMULA and CONDITIONAL both alias FORMAT (code 6), not REPORT_FORMULA, so isFormat is
         * true for them and isReportFormula is false.
         */
        public static final FormulaType FORMULA = FORMAT;
        public static final FormulaType CONDITIONAL = FORMAT;
        public static final FormulaType groupOrderFormula = GROUP_ORDER;
        public static final FormulaType groupNameFormula = GROUP_NAME;
        public static final FormulaType groupSelectionFormula = GROUP_SELECTION;
        public static final FormulaType GROUP_SORT = GROUP_SORT_ORDER;
        /**
         * AGGREGATE is GROUP_SORT_ORDER (code 16) and AGGREGATE_DERIVED is TOP_N_VALUE (code 15);
         * both make isSortOrderFormula true.
         */
        public static final FormulaType AGGREGATE = GROUP_SORT_ORDER;
        public static final FormulaType AGGREGATE_DERIVED = TOP_N_VALUE;
        public static final FormulaType RUNNING = RUNNING_TOTAL_CONDITION;
        // Kinds that are never stored (created and used in memory only).
        public static final FormulaType TEMPLATE = new FormulaType(18);
        /**
         * SHARED through VALUE_SUBTYPE (codes 19 to 23), like TEMPLATE (18), have no case in
         * fromCode, toString, getID or getRequiredFormulaValueType, so each of those reaches its
         * default branch for them.
         */
        public static final FormulaType SHARED = new FormulaType(19);
        public static final FormulaType LOCAL = new FormulaType(20);
        public static final FormulaType EVAL_TIME = new FormulaType(21);
        public static final FormulaType TRACKED = new FormulaType(22);
        public static final FormulaType VALUE_SUBTYPE = new FormulaType(23);
        /**
         * PLACEHOLDER (24) is the one in-memory kind that fromCode maps back to its shared
         * instance; getRequiredFormulaValueType gives it unknown, while getID and toString fall to
         * their defaults.
         */
        public static final FormulaType PLACEHOLDER = new FormulaType(24);
        /**
         * No equals override is defined here, so two FormulaType objects with the same code are
         * still different under ==.
         */
        private final int code;

        private FormulaType(int code)
        {
            this.code = code;
        }

        /**
         * Turns a stored code, as read by readProperties, into the shared constant. A code with no
         * case, such as 14 or 18, first calls Assert.check(false) and then returns a fresh
         * instance; that instance is == to no constant, so every isXxx test is false for it.
         */
        public static FormulaType fromCode(int code)
        {
            switch (code)
            {
                case 0:
                {
                    return REPORT_FORMULA;
                }
                case 2:
                {
                    return GROUP_SELECTION;
                }
                case 1:
                {
                    return RECORD_SELECTION;
                }
                case 3:
                {
                    return RECORD_SEARCH;
                }
                case 4:
                {
                    return GROUP_SEARCH;
                }
                case 5:
                {
                    return GROUP_ORDER;
                }
                case 6:
                {
                    return FORMAT;
                }
                case 7:
                {
                    return DICT_VIEW_RESTRICTION;
                }
                case 8:
                {
                    return RUNNING_TOTAL_CONDITION;
                }
                case 9:
                {
                    return GROUP_NAME;
                }
                case 10:
                {
                    return VIEW_TIME_RECORD_SELECTION;
                }
                case 11:
                {
                    return CUSTOM_FUNCTION;
                }
                case 12:
                {
                    return ALERT_CONDITION;
                }
                case 13:
                {
                    return ALERT_MESSAGE;
                }
                case 15:
                {
                    return TOP_N_VALUE;
                }
                case 16:
                {
                    return GROUP_SORT_ORDER;
                }
                case 17:
                {
                    return UNKNOWN;
                }
                case 24:
                {
                    return PLACEHOLDER;
                }
                default:
                {
                    Assert.check(false);
                    return new FormulaType(code);
                }
            }

        }

        public int getCode()
        {
            return this.code;
        }

        /**
         * Gives the formula-kind name used in text; UNKNOWN (17), code 14 and the in-memory kinds
         * fall to the default and give an empty string.
         */
        public String toString()
        {
            switch (this.code)
            {
                case 0:
                {
                    return "reportFormula";
                }
                case 2:
                {
                    return "groupSelectionFormula";
                }
                case 1:
                {
                    return "recordSelectionFormula";
                }
                case 3:
                {
                    return "recordSearchFormula";
                }
                case 4:
                {
                    return "groupSearchFormula";
                }
                case 5:
                {
                    return "groupOrderFormula";
                }
                case 6:
                {
                    return "formatFormula";
                }
                case 7:
                {
                    return "dictViewRestrictionFormula";
                }
                case 8:
                {
                    return "runningTotalConditionFormula";
                }
                case 9:
                {
                    return "groupNameFormula";
                }
                case 10:
                {
                    return "viewTimeRecordSelectionFormula";
                }
                case 11:
                {
                    return "customFunctionFormula";
                }
                case 12:
                {
                    return "alertConditionFormula";
                }
                case 13:
                {
                    return "alertMessageFormula";
                }
                case 15:
                {
                    return "topNValueFormula";
                }
                case 16:
                {
                    return "groupSortOrderFormula";
                }
                default:
                {
                    return "";
                }
            }

        }
    }

    /**
     * Formula info owned by one FieldDefinition; each FieldDefinition constructor passes itself as
     * both fieldDef and formula, so getFormula() is the owner and the casts to FieldDefinition2
     * hold.
     */
    static class OwnedFormulaInfo extends FormulaInfo
    {
        /**
         * Back-reference read by onInvalidate to reach the owner's formula info and its operand
         * set.
         */
        private final FieldDefinition fieldDefinition;

        protected OwnedFormulaInfo(FieldDefinition fieldDef, FormulaService doc, FormulaDefinitionBase formula)
        {
            super(doc, formula);
            this.fieldDefinition = fieldDef;
        }

        /**
         * The operand learns about this formula only when the base class accepted the field; a
         * false return leaves the operand's dependent list untouched, so the two sides stay in
         * step.
         */
        public boolean addOperandField(OperandField field)
        {
            if (!super.addOperandField(field))
            {
                return false;
            }
            else
            {
                if (field instanceof FieldDefinition2)
                {
                    FieldDefinition2 operand = (FieldDefinition2) field;
                    operand.addDependentFormula((FieldDefinition2) this.getFormula());
                }

                return true;
            }
        }

        /**
         * Mirror of addOperandField: the dependent link is dropped only when the base class
         * actually removed the field.
         */
        public boolean removeOperandField(OperandField field)
        {
            if (!super.removeOperandField(field))
            {
                return false;
            }
            else
            {
                if (field instanceof FieldDefinition2)
                {
                    FieldDefinition2 operand = (FieldDefinition2) field;
                    operand.removeDependentFormula((FieldDefinition2) this.getFormula());
                }

                return true;
            }
        }

        /**
         * Unlinks this formula from every operand that is a FieldDefinition2 before the base
         * invalidation runs. The loop calls removeDependentFormula on each operand and never
         * removeOperandField, so the set is not changed while it is iterated. With a null operand
         * set the method returns at once, before the base onInvalidate.
         */
        protected void onInvalidate()
        {
            Set operandFields = this.fieldDefinition.formulaInfo.getOperandFields();
            if (operandFields == null)
            {
                return;
            }
            else
            {
                Iterator iterator = operandFields.iterator();

                while (iterator.hasNext())
                {
                    Object field = iterator.next();
                    if (field instanceof FieldDefinition2)
                    {
                        FieldDefinition2 operand = (FieldDefinition2) field;
                        operand.removeDependentFormula((FieldDefinition2) this.getFormula());
                    }
                }

                super.onInvalidate();
            }
        }
    }

    /**
     * The kind; it drives getID, the required value type, the default name and compile's default
     * evaluation time, and is compared with ==.
     */
    private FormulaType formulaType;
    /**
     * Holds text, syntax, null treatment, compiled code, operand fields and called functions;
     * created in each constructor before setText, which writes into it.
     */
    private OwnedFormulaInfo formulaInfo;
    /**
     * True only while buildDependencies runs on this formula; finding it true on entry means the
     * operand walk came back here, which is reported as a circular reference.
     */
    private boolean inTraversal;
    /**
     * evalFlag and sharedFlag, with hasFieldRefSummary, hasRunningTotal and usesAlertFunction,
     * decide getSummaryKind; compile and readProperties set them.
     */
    private boolean evalFlag;
    private boolean sharedFlag;
    /**
     * The flags from here down are what the last compile found; compile resets each to false
     * before it starts, and readProperties restores only hasFieldRefSummary, hasRunningTotal and
     * hasSelfReference among them.
     */
    private boolean hasFieldRef;
    private boolean hasFieldRefSummary;
    private boolean hasRunningTotal;
    private boolean hasRecordSummary;
    private boolean hasGroupSummary;
    private boolean usesDateInterval;
    private boolean usesTimeFunction;
    private boolean usesDateFunction;
    private boolean usesPrintOnlyFunction;
    private boolean usesCustomFunction;
    /**
     * Set when one of the called functions is impure; hasSideEffectsOnVariables returns it, and
     * compile refuses an impure function in a print-time formula.
     */
    private boolean isImpure;
    private boolean usesConstantFunction;
    private boolean usesTopNFunction;
    private boolean usesSharedFunction;
    private boolean usesCollectionFunction;
    private boolean usesAlertFunction;
    private boolean usesRecordNumber;
    private boolean hasSelfReference;

    /**
     * Sets the field length, not any evaluation time: a DEFAULT value type gives 131070 bytes,
     * every other type the length FieldLengths.lengthFor gives it.
     */
    void updateEvalTime()
    {
        ValueType valueType = this.getEffectiveValueType();
        this.setFieldLength(valueType == ValueType.DEFAULT ? 131070 : FieldLengths.lengthFor(valueType));
    }

    /**
     * The length is recomputed only when the type really changes; formulaInfoUpdated calls this
     * after a compile with the type the compiler found.
     */
    void setFormulaValueType(FormulaValueType type)
    {
        if (type != this.getFormulaValueType())
        {
            super.setFormulaValueType(type);
            this.updateEvalTime();
        }
    }

    public FieldDefinition(FieldManagerBase fieldContext, String name, FormulaType formulaType)
    {
        super(fieldContext);
        this.formulaType = FormulaType.REPORT_FORMULA;
        this.inTraversal = false;
        this.formulaType = formulaType;
        // Reads this.dataDefinition right after super(fieldContext), so the context must have
        // given the field a data definition whose report definition has a document, or a
        // NullPointerException follows.
        this.formulaInfo = new OwnedFormulaInfo(this, this.dataDefinition.reportDefinition.getDocument().getFormulaService(), this);
        this.name = name;
        // resetDefaultName overwrites the name just set whenever FieldNames has a non-empty
        // default for the kind, so the name argument only lasts for kinds without one.
        this.resetDefaultName();
        // Starts from the type the kind demands: a record selection formula is bool, a group order
        // formula number. If the conversion gives ValueType.UNKNOWN, as a kind requiring unknown
        // may, DEFAULT is used instead and updateEvalTime then sets length 131070.
        this.setValueType(this.getRequiredFormulaValueType().toValueType());
        if (this.getValueType() == ValueType.UNKNOWN)
        {
            this.setValueType(ValueType.DEFAULT);
        }

        this.updateEvalTime();
        // Starts empty; the syntax comes from REPORT_FORMULA whatever the kind, and syntaxForType
        // gives crystalSyntax for every code anyway.
        this.setText("", FieldDefinition.syntaxForType(FormulaType.REPORT_FORMULA));
    }

    /**
     * A formula not yet in a field manager: no formula service until it is attached (compiling needs
     * the field manager). Type, default name and value type start as in the main constructor.
     */
    protected FieldDefinition(FormulaType formulaType, String text, FormulaInfo.Syntax syntax)
    {
        super((FieldManagerBase) null);
        this.inTraversal = false;
        this.formulaType = formulaType;
        // No formula service yet; compile itself looks the service up through the data definition,
        // which this constructor leaves unset.
        this.formulaInfo = new OwnedFormulaInfo(this, null, this);
        this.resetDefaultName();
        this.setValueType(this.getRequiredFormulaValueType().toValueType());
        if (this.getValueType() == ValueType.UNKNOWN)
        {
            this.setValueType(ValueType.DEFAULT);
        }

        this.updateEvalTime();
        this.setText(text, syntax);
    }

    FieldDefinition(FieldDefinition source)
    {
        // Copies the base fields, then gives the copy its own formula info on the source's service
        // together with the source's kind, text and syntax. The analysis flags here keep their
        // default false and no operands are added, so compile builds its self-reference copy with
        // this constructor.
        super(source);
        this.formulaType = FormulaType.REPORT_FORMULA;
        this.inTraversal = false;
        this.formulaInfo = new OwnedFormulaInfo(this, source.getFormulaInfo().getFormulaService(), this);
        this.formulaType = source.formulaType;
        this.setText(source.getText(), source.getSyntax2());
    }

    /**
     * Invalidating first runs OwnedFormulaInfo's unlinking, so operands stop listing this formula
     * before the base releases the code.
     */
    void releaseCode()
    {
        this.invalidate2();
        super.releaseCode();
    }

    /**
     * Maps the kind to the reference that names this formula. Report formulas and both alert kinds
     * are found by name; the selection, search and view-time kinds use one shared instance each;
     * group order, group name, top N and group sort order build from this as a ReportFormula. Kind
     * 7 and kinds without a case call Assert.check(false) and return null, while UNKNOWN returns
     * null without it.
     */
    public final FieldReference getID()
    {
        switch (this.formulaType.getCode())
        {
            case 0:
            case 12:
            case 13:
            {
                return FormulaFieldID.forName(this.name);
            }
            case 1:
            {
                return RecordSelectionFormulaFieldID.getInstance();
            }
            case 2:
            {
                return GroupSelectionFormulaFieldID.getInstance();
            }
            case 3:
            {
                return RecordSearchFormulaFieldId.getInstance();
            }
            case 4:
            {
                return GroupSearchFormulaFieldID.getInstance();
            }
            case 5:
            case 9:
            case 15:
            case 16:
            {
                return GroupOptionsFormulaFieldId.fromFormulaField((ReportFormula) this);
            }
            case 6:
            {
                return FormatFormulaFieldId.create((Formula) this);
            }
            case 7:
            {
                Assert.check(false);
                return null;
            }
            case 8:
            {
                return RunningTotalConditionFormulaFieldID.fromFormulaField((ReportFormula) this);
            }
            case 10:
            {
                return ViewTimeRecordSelectionFormulaFieldID.getInstance();
            }
            case 11:
            {
                return CustomFunctionFieldID.forName(this.name);
            }
            case 17:
            {
                return null;
            }
            default:
            {
                Assert.check(false);
                return null;
            }
        }
    }

    /**
     * The result type the formula must produce: bool for selection, search, running-total and
     * alert-condition formulas, number for group order, top N and sort order, string for group
     * name and alert message. Kinds with no case call Assert.check(false) and give unknown.
     */
    public FormulaValueType getRequiredFormulaValueType()
    {
        switch (this.formulaType.getCode())
        {
            case 0:
            case 6:
            case 11:
            case 17:
            case 24:
            {
                return FormulaValueType.unknown;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 10:
            case 12:
            {
                return FormulaValueType.bool;
            }
            case 5:
            case 15:
            case 16:
            {
                return FormulaValueType.number;
            }
            case 9:
            case 13:
            {
                return FormulaValueType.string;
            }
            default:
            {
                Assert.check(false);
                return FormulaValueType.unknown;
            }
        }
    }

    /**
     * PRINT when any of hasFieldRefSummary, hasRunningTotal, usesAlertFunction or sharedFlag is
     * set; otherwise GROUP if evalFlag is set, else RECORD. With evalFlag and sharedFlag both true
     * the result is PRINT, because the print conditions are tested first.
     */
    public SummaryKind getSummaryKind()
    {
        return !this.hasFieldRefSummary && !this.hasRunningTotal && !this.usesAlertFunction && !this.sharedFlag ? (this.evalFlag ? SummaryKind.GROUP : SummaryKind.RECORD) : SummaryKind.PRINT;
    }

    /**
     * Reacts to changes of other fields; events from anything that is not a FieldDefinition2 are
     * ignored. A search formula answers event codes 2 and 15 by clearing its text and recompiling.
     * Any other formula invalidates on code 2 whether or not the sender is an operand, and on
     * other events only when the sender is one of its operands.
     */
    public void onEvent(Object source, ChangeEvent event, Object data)
    {
        if (source instanceof FieldDefinition2)
        {
            FieldDefinition2 field = (FieldDefinition2) source;
            Set operandFields = this.formulaInfo.getOperandFields();
            if ((event.getCode() == 2 || event.getCode() == 15) && (this.formulaType == FormulaType.RECORD_SEARCH || this.formulaType == FormulaType.GROUP_SEARCH))
            {
                // setText raises TEXT_CHANGED and invalidates when the text was not already empty,
                // so the compile below works on the empty text.
                this.setText("", FormulaInfo.Syntax.crystalSyntax);

                try
                {
                    // A compile failure is not passed on to the sender of the event.
                    this.compile(this.dataDefinition.getReportDefinition().getFormulaEngine().getFormulaContext());
                }
                catch (FormulaException e)
                {
                }
            }
            else if (event.getCode() == 2)
            {
                this.invalidate2();
            }
            else if (operandFields.contains(field))
            {
                // While the report defers compilation every operand change only invalidates;
                // otherwise RECOMPILE compiles at once and any other event invalidates.
                if (((ReportDefinition) this.dataDefinition.getReportDefinition()).isDeferringCompilation())
                {
                    this.invalidate2();
                }
                else if (event == ChangeEvent.RECOMPILE)
                {
                    try
                    {
                        this.compile(this.dataDefinition.getReportDefinition().getFormulaEngine().getFormulaContext());
                    }
                    catch (FormulaException e)
                    {
                    }
                }
                else if (event == ChangeEvent.TEXT_CHANGED)
                {
                    this.invalidate2();
                }
                else
                {
                    this.invalidate2();
                }

                // Alert formulas pass the same event and data on to their own listeners, so what
                // depends on the alert hears of the operand's change.
                if (this.isAlertCondition() || this.isAlertMessage())
                {
                    this.notifyChange(event, data);
                }
            }
        }

    }

    /**
     * Each of the three tests compares getSummaryKind with one value, so for a given state exactly
     * one of them is true.
     */
    public boolean isEvalTimeRecord()
    {
        return this.getSummaryKind() == SummaryKind.RECORD;
    }

    public boolean isEvalTimeGroup()
    {
        return this.getSummaryKind() == SummaryKind.GROUP;
    }

    public boolean isEvalTimePrint()
    {
        return this.getSummaryKind() == SummaryKind.PRINT;
    }

    public FormulaType getFormulaType()
    {
        return this.formulaType;
    }

    void setFormulaType(FormulaType formulaType)
    {
        // Only the kind changes; the name, value type, field length and compiled code are left as
        // they are.
        this.formulaType = formulaType;
    }

    public boolean isCustomFunction()
    {
        return this.formulaType == FormulaType.CUSTOM_FUNCTION;
    }

    public boolean isSortOrderFormula()
    {
        // True for both top N value and group sort order formulas.
        return this.formulaType == FormulaType.TOP_N_VALUE || this.formulaType == FormulaType.GROUP_SORT_ORDER;
    }

    public boolean isReportFormula()
    {
        return this.formulaType == FormulaType.REPORT_FORMULA;
    }

    /** A report formula is the report's formula field ({@name}); the other kinds are not fields. */
    public boolean isFormulaField()
    {
        return isReportFormula();
    }

    public boolean isRunningTotalCondition()
    {
        return this.formulaType == FormulaType.RUNNING_TOTAL_CONDITION;
    }

    public boolean isRecordSelection()
    {
        return this.formulaType == FormulaType.RECORD_SELECTION;
    }

    public boolean isGroupSelection()
    {
        return this.formulaType == FormulaType.GROUP_SELECTION;
    }

    public boolean isViewTimeRecordSelection()
    {
        return this.formulaType == FormulaType.VIEW_TIME_RECORD_SELECTION;
    }

    public boolean isGroupSearch()
    {
        return this.formulaType == FormulaType.GROUP_SEARCH;
    }

    public boolean isRecordSearch()
    {
        return this.formulaType == FormulaType.RECORD_SEARCH;
    }

    public boolean isGroupOrder()
    {
        return this.formulaType == FormulaType.GROUP_ORDER;
    }

    public boolean isGroupName()
    {
        return this.formulaType == FormulaType.GROUP_NAME;
    }

    public boolean isFormat()
    {
        return this.formulaType == FormulaType.FORMAT;
    }

    public boolean isDictViewRestriction()
    {
        return this.formulaType == FormulaType.DICT_VIEW_RESTRICTION;
    }

    public boolean isAlertCondition()
    {
        return this.formulaType == FormulaType.ALERT_CONDITION;
    }

    public boolean isAlertMessage()
    {
        return this.formulaType == FormulaType.ALERT_MESSAGE;
    }

    public boolean isTopNValue()
    {
        return this.formulaType == FormulaType.TOP_N_VALUE;
    }

    public boolean isGroupSortOrder()
    {
        return this.formulaType == FormulaType.GROUP_SORT_ORDER;
    }

    int getExtraFlags()
    {
        // Zero here; writeProperties stores it and readProperties reads the value and drops it.
        return 0;
    }

    public boolean isEvalFlagSet()
    {
        return this.evalFlag;
    }

    void setEvalFlag(boolean evalFlag)
    {
        // The kind before the change is handed to checkSummaryKind. Setting evalFlag alone moves
        // RECORD to GROUP only while none of the print conditions holds.
        SummaryKind previousKind = this.getSummaryKind();
        this.evalFlag = evalFlag;
        this.checkSummaryKind(previousKind);
    }

    public boolean isSharedFlagSet()
    {
        return this.sharedFlag;
    }

    void setSharedFlag(boolean sharedFlag)
    {
        // Setting sharedFlag to true makes getSummaryKind return PRINT whatever the other flags
        // are.
        SummaryKind previousKind = this.getSummaryKind();
        this.sharedFlag = sharedFlag;
        this.checkSummaryKind(previousKind);
    }

    private void checkSummaryKind(SummaryKind previousKind)
    {
        if (this.getSummaryKind() != previousKind)
        {
        }

    }

    /**
     * These getters report the last compile's findings; for hasFieldRefSummary, hasRunningTotal
     * and hasSelfReference readProperties may have restored them from a stored report instead.
     */
    public boolean hasFieldRef()
    {
        return this.hasFieldRef;
    }

    public boolean hasFieldRefSummary()
    {
        return this.hasFieldRefSummary;
    }

    public boolean hasRunningTotal()
    {
        return this.hasRunningTotal;
    }

    public boolean hasRecordSummary()
    {
        return this.hasRecordSummary;
    }

    public boolean hasGroupSummary()
    {
        return this.hasGroupSummary;
    }

    public boolean usesDateInterval()
    {
        return this.usesDateInterval;
    }

    public boolean usesTimeFunction()
    {
        return this.usesTimeFunction;
    }

    public boolean usesDateFunction()
    {
        return this.usesDateFunction;
    }

    public boolean usesRecordNumber()
    {
        return this.usesRecordNumber;
    }

    public boolean dependsOnDateTime()
    {
        // Held in the formula info; compile sets it for date-time special fields, and
        // readProperties restores it.
        return this.formulaInfo.dependsOnDateTime();
    }

    public boolean dependsOnStringComparison()
    {
        return this.formulaInfo.dependsOnStringComparison();
    }

    public boolean usesPrintOnlyFunction()
    {
        return this.usesPrintOnlyFunction;
    }

    public boolean usesTopNFunction()
    {
        return this.usesTopNFunction;
    }

    public boolean usesSharedFunction()
    {
        return this.usesSharedFunction;
    }

    public boolean usesCollectionFunction()
    {
        return this.usesCollectionFunction;
    }

    public boolean usesAlertFunction()
    {
        return this.usesAlertFunction;
    }

    void setAlertFlag(boolean usesAlertFunction)
    {
        // Sets the alert flag directly, which makes getSummaryKind PRINT; the next compile resets
        // it and sets it again only if an alert function is called.
        this.usesAlertFunction = usesAlertFunction;
    }

    public boolean dependsOnGlobalVariables()
    {
        return this.formulaInfo.dependsOnGlobalVariables();
    }

    public boolean dependsOnSharedVariables()
    {
        return this.formulaInfo.dependsOnSharedVariables();
    }

    public boolean isNeverPure()
    {
        return false;
    }

    public boolean usesCustomFunction()
    {
        return this.usesCustomFunction;
    }

    public boolean hasSideEffectsOnVariables()
    {
        // Answers from isImpure, which compile sets when an impure function is called;
        // hasSideEffectsOnVariablesCheck asks the formula info instead, and the two can differ.
        return this.isImpure;
    }

    public boolean usesConstantFunction()
    {
        return this.usesConstantFunction;
    }

    public boolean hasSelfReference()
    {
        return this.hasSelfReference;
    }

    public boolean hasSideEffectsOnVariablesCheck()
    {
        // The formula info's own record of variable side effects, which readProperties restores
        // and writeProperties stores.
        return this.formulaInfo.hasSideEffectsOnVariables();
    }

    public boolean hasSideEffectsOnSharedVariables()
    {
        return this.formulaInfo.hasSideEffectsOnSharedVariables();
    }

    void setSharedSideEffects(boolean hasSideEffects)
    {
        // Stores the value in the formula info through its one-argument overload.
        this.formulaInfo.hasSideEffectsOnSharedVariables(hasSideEffects);
    }

    public boolean isConstantFormula()
    {
        // Constant only when none of six conditions holds: side effects by either check,
        // print-only functions, global or shared variables, or constant functions. A formula that
        // only adds two database fields passes; one calling a constant function does not. Date,
        // time and record-number use are not tested here.
        return !this.hasSideEffectsOnVariablesCheck() && !this.hasSideEffectsOnVariables() && !this.usesPrintOnlyFunction() && !this.dependsOnGlobalVariables() && !this.dependsOnSharedVariables() && !this.usesConstantFunction();
    }

    String getRawName()
    {
        // Prefixes the name with '@': name "Total" gives "@Total".
        return new StringBuffer().append('@').append(this.name).toString();
    }

    public String getBaseName()
    {
        return this.getFormula2();
    }

    public String getAltNameOrName()
    {
        return super.getNameWithoutPrefix('@');
    }

    public String getText()
    {
        return this.formulaInfo.getText();
    }

    void setText(String text, FormulaInfo.Syntax syntax)
    {
        String oldText = this.formulaInfo.getText();
        FormulaInfo.Syntax oldSyntax = this.formulaInfo.getSyntax();
        this.formulaInfo.setText(text, syntax);
        // Returns early only when the text is equal (null-safe) and the syntax is the same
        // instance; changing the syntax alone still notifies and invalidates.
        if (!(oldText == null ? text != null : !oldText.equals(text)) && syntax == oldSyntax)
        {
            return;
        }
        else
        {
            // Listeners receive the old text as data and are told before the compiled code is
            // invalidated.
            this.notifyChange(ChangeEvent.TEXT_CHANGED, oldText);
            this.invalidate2();
        }
    }

    public FormulaInfo.Syntax getSyntax2()
    {
        return this.formulaInfo.getSyntax();
    }

    public final FormulaInfo.NullTreatment getNullTreatment()
    {
        // Custom functions have no null treatment here and get null; every other kind reads it
        // from the formula info.
        return this.isCustomFunction() ? null : this.formulaInfo.getNullTreatment();
    }

    private static FormulaInfo.Syntax syntaxForType(FormulaType formulaType)
    {
        // Every code gives crystalSyntax, selection and search kinds included.
        switch (formulaType.getCode())
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 10:
            {
                return FormulaInfo.Syntax.crystalSyntax;
            }
            default:
            {
                return FormulaInfo.Syntax.crystalSyntax;
            }
        }
    }

    public FormulaInfo getFormulaInfo()
    {
        return this.formulaInfo;
    }

    /**
     * What this formula uses directly, as its last compile found it: its operand fields, then the
     * custom functions it calls.
     */
    public List getDirectDependencies()
    {
        // A new list, so callers can change it without touching the operand set; operands come
        // first, then the definition of each custom function called.
        List dependencies = new java.util.ArrayList(this.formulaInfo.getOperandFields());
        for (Iterator functions = this.formulaInfo.getFunctions().iterator(); functions.hasNext();)
        {
            Object function = functions.next();
            if (function instanceof CustomFormulaFunction)
                dependencies.add(((CustomFormulaFunction) function).getDefinition());
        }
        return dependencies;
    }

    public void formulaInfoUpdated()
    {
        // Hook through which the formula info hands over the value type found by compiling;
        // setFormulaValueType updates the field length only on a real change.
        this.setFormulaValueType(this.formulaInfo.getFormulaValueType());
    }

    public void resetDefaultName()
    {
        // A default name of length zero leaves the current name as it is.
        String defaultName = FieldNames.defaultNameFor(this.formulaType);
        if (defaultName.length() != 0)
        {
            this.name = defaultName;
        }
    }

    public void invalidate2()
    {
        this.formulaInfo.invalidate();
    }

    public boolean hasValidCode2()
    {
        return this.formulaInfo.hasValidCode();
    }

    public boolean hasSameCode(FormulaInfo.CompiledCode code)
    {
        return this.formulaInfo.hasSameCode(code);
    }

    public FormulaInfo.CompiledCode duplicateCode()
    {
        return this.formulaInfo.duplicateCode();
    }

    public void compile(FormulaContext formulaContext) throws FormulaException
    {
        // The service and its client come from the report definition, so compiling needs the
        // formula to belong to a report; the formula info's own service is not used here.
        FormulaService service = this.dataDefinition.getReportDefinition().getFormulaEngine().getFormulaService();
        ReportFormulaClient client = (ReportFormulaClient) service.getClient();
        // Every analysis flag is reset first so the results describe this compile alone; evalFlag
        // and sharedFlag are reset directly, not through their setters.
        this.evalFlag = false;
        this.sharedFlag = false;
        this.usesSharedFunction = false;
        this.hasFieldRefSummary = false;
        this.hasRunningTotal = false;
        this.hasRecordSummary = false;
        this.hasGroupSummary = false;
        this.usesDateInterval = false;
        this.usesTimeFunction = false;
        this.usesDateFunction = false;
        this.usesPrintOnlyFunction = false;
        this.usesCustomFunction = false;
        this.usesConstantFunction = false;
        this.usesTopNFunction = false;
        this.usesCollectionFunction = false;
        this.usesAlertFunction = false;
        this.usesRecordNumber = false;
        this.hasFieldRef = false;
        this.isImpure = false;
        this.hasSelfReference = false;
        // null means the kind does not fix the time. Record selection, group name, kind 7 and
        // view-time selection start at GROUP; group selection, format and both alert kinds at
        // PRINT; top N, sort order and custom functions at RECORD; report formulas, searches,
        // group order and running-total conditions stay null.
        SummaryKind evalTime = null;
        switch (this.formulaType.getCode())
        {
            case 1:
            {
                evalTime = SummaryKind.GROUP;
                break;
            }
            case 2:
            {
                evalTime = SummaryKind.PRINT;
                break;
            }
            case 6:
            {
                evalTime = SummaryKind.PRINT;
                break;
            }
            case 9:
            {
                evalTime = SummaryKind.GROUP;
                break;
            }
            case 15:
            case 16:
            {
                evalTime = SummaryKind.RECORD;
                break;
            }
            case 7:
            {
                evalTime = SummaryKind.GROUP;
                break;
            }
            case 10:
            {
                evalTime = SummaryKind.GROUP;
                break;
            }
            case 13:
            {
                evalTime = SummaryKind.PRINT;
                break;
            }
            case 11:
            {
                evalTime = SummaryKind.RECORD;
                break;
            }
            case 12:
            {
                evalTime = SummaryKind.PRINT;
            }
        }
        // The flags are already reset when this runs; an exception thrown here lies outside the
        // try below and skips its catch.
        service.compile(this, formulaContext);

        try
        {
            // Keeps the first impure function so the error raised at the end can name it.
            FormulaFunctionDefinition impureFunction = null;
            Iterator functions = this.formulaInfo.getFunctions().iterator();

            while (functions.hasNext())
            {
                FormulaFunctionDefinition function = (FormulaFunctionDefinition) functions.next();
                if (impureFunction == null && FormulaFunctionDefinitionBase.isImpure(function))
                {
                    impureFunction = function;
                }

                // Each evaluation-time function claims a time through resolveEvalTime, which
                // throws when another time was already chosen. A report formula calling the
                // group-time function gets GROUP; a format formula, already PRINT, calling the
                // record-time function fails with FormulaAlreadySpecifiesEvalTime.
                if (function == EvaluationTimeFunctions.RECORD_TIME)
                {
                    evalTime = this.resolveEvalTime(evalTime, SummaryKind.RECORD, function);
                }
                else if (function == EvaluationTimeFunctions.GROUP_TIME)
                {
                    evalTime = this.resolveEvalTime(evalTime, SummaryKind.GROUP, function);
                }
                else if (function == EvaluationTimeFunctions.PRINT_TIME)
                {
                    evalTime = this.resolveEvalTime(evalTime, SummaryKind.PRINT, function);
                }
                else if (function == PrintTimeFunction.INSTANCE)
                {
                    evalTime = this.resolveEvalTime(evalTime, SummaryKind.PRINT, function);
                }
                else if (function == PrintStateFunction.INSTANCE)
                {
                    evalTime = this.resolveEvalTime(evalTime, SummaryKind.PRINT, function);
                }
                else if (function == RecursionFunctions.SELF_REFERENCE)
                {
                    // Only flagged here; the operands that come through the self reference are
                    // removed after the scan.
                    this.hasSelfReference = true;
                }
                else if (function == AdjacentRecordFunctions.PREVIOUS || function == AdjacentRecordFunctions.NEXT || function == PrintOrderFunction.INSTANCE || function == RecordCounterFunction.INSTANCE || function == GroupPositionFunction.INSTANCE || function == PrintedValueFunction.INSTANCE)
                {
                    // Previous and next record, print order, record counter, group position and
                    // printed value functions mark the formula print-only and force print time.
                    this.usesPrintOnlyFunction = true;
                    evalTime = this.resolveEvalTime(evalTime, SummaryKind.PRINT, function);
                }
                else if (function == TopNFunction.INSTANCE)
                {
                    this.usesTopNFunction = true;
                }
                else if (function == SharedValueFunction.INSTANCE)
                {
                    this.usesSharedFunction = true;
                }
                else if (function == CollectionFunction.INSTANCE)
                {
                    this.usesCollectionFunction = true;
                }
                else if (function == AlertFunctions.ALERT_TRIGGERED_FUNCTION || function == AlertFunctions.ALERT_MESSAGE_FUNCTION || function == AlertFunctions.ALERT_NAME_FUNCTION)
                {
                    // Alert functions are refused inside alert condition and alert message
                    // formulas.
                    Assert.check(!this.isAlertCondition() && !this.isAlertMessage());
                    this.usesAlertFunction = true;
                }
                else if (function instanceof CustomFormulaFunction)
                {
                    this.usesCustomFunction = true;
                }
                else
                {
                    // Any function not matched above is searched for among the constant functions
                    // by identity; one hit is enough.
                    ConstantFunctions constantFunctions = ConstantFunctions.getInstance();

                    for (int index = 0; index < constantFunctions.getCount(); ++index)
                    {
                        if (function == constantFunctions.getFunction(index))
                        {
                            this.usesConstantFunction = true;
                            break;
                        }
                    }
                }
            }

            // A copy of the same concrete class is compiled by the service to find the operands
            // reached only through the self reference; those are then removed from this formula,
            // and OwnedFormulaInfo unlinks this formula from them. AggregateFormula is tested
            // before Formula.
            if (this.hasSelfReference && this instanceof ReportFormula)
            {
                // operands are collected from a copy so that the self reference can be removed
                ReportFormula formulaCopy = (ReportFormula) this;
                if (this instanceof AggregateFormula)
                {
                    AggregateFormula aggregateFormula = (AggregateFormula) this;
                    // The aggregate info is copied onto the copy here; the copy constructor does
                    // not carry it over.
                    formulaCopy = new AggregateFormula(formulaCopy);
                    ((AggregateFormula) formulaCopy).setAggregateInfo(aggregateFormula.getAggregateInfo(), false);
                }
                else if (this instanceof Formula)
                {
                    Formula formula = (Formula) this;
                    // The formatted object and property are copied onto the copy here; the copy
                    // constructor does not carry them over.
                    formulaCopy = new Formula(formulaCopy);
                    ((Formula) formulaCopy).setFormattedObject(formula.getFormattedObject());
                    Formula.setFormattedProperty((Formula) formulaCopy, formula.getFormattedProperty(), false);
                }
                else
                {
                    formulaCopy = new ReportFormula(formulaCopy);
                }

                // A null list means nothing is removed.
                List operandsToBeRemoved = service.getOperandsToBeRemoved(formulaCopy, RecursionFunctions.SELF_REFERENCE);
                if (operandsToBeRemoved != null)
                {
                    for (int index = 0; index < operandsToBeRemoved.size(); ++index)
                    {
                        this.formulaInfo.removeOperandField((OperandField) operandsToBeRemoved.get(index));
                    }
                }
            }

            // The chosen time is recorded in the flags: PRINT sets sharedFlag, GROUP sets
            // evalFlag, and RECORD or null leave both false.
            if (evalTime == SummaryKind.PRINT)
            {
                this.setSharedFlag(true);
            }
            else if (evalTime == SummaryKind.GROUP)
            {
                this.setEvalFlag(true);
            }

            // Each operand's own summary kind may raise this formula's. Kind code 1 is refused at
            // RECORD time and otherwise sets evalFlag; code 2 is refused at RECORD or GROUP time
            // and otherwise sets sharedFlag. A report formula with no fixed time using a code-2
            // operand therefore becomes PRINT.
            Iterator operands = this.formulaInfo.getOperandFields().iterator();

            while (operands.hasNext())
            {
                FieldDefinition2 operand = (FieldDefinition2) operands.next();
                switch (operand.getSummaryKind().getCode())
                {
                    case 1:
                        if (evalTime == SummaryKind.RECORD)
                        {
                            throw new FormulaException(ReportDefinitionResources.getFactory(), "FieldCannotBeUsedInConstantFormula", this.formulaInfo, operand);
                        }

                        this.setEvalFlag(true);
                        break;
                    case 2:
                        if (evalTime == SummaryKind.RECORD || evalTime == SummaryKind.GROUP)
                        {
                            throw new FormulaException(ReportDefinitionResources.getFactory(), "FieldCanOnlyBeUsedInPrintTimeFormula", this.formulaInfo, operand);
                        }

                        this.setSharedFlag(true);
                        break;
                }

                // Database fields set hasFieldRef; summary operands set hasFieldRefSummary, which
                // makes the formula PRINT.
                if (operand.isDatabaseField())
                {
                    this.hasFieldRef = true;
                }

                if (operand.isSummary())
                {
                    this.hasFieldRefSummary = true;
                }

                if (operand.isRunningTotal())
                {
                    try
                    {
                        // A running total operand's dependencies are walked with a fresh set and
                        // context; a DependencyException turns into
                        // RunningTotalOperandCannotReferToFormula.
                        operand.buildDependencies(new HashSet(), new TraversalContext());
                    }
                    catch (DependencyException e)
                    {
                        throw new FormulaException(ReportDefinitionResources.getFactory(), "RunningTotalOperandCannotReferToFormula", this.formulaInfo, operand);
                    }

                    this.hasRunningTotal = true;
                }

                if (operand.isSpecialVarField())
                {
                    // A special field of kind PRINT sets hasRecordSummary and one of kind RECORD
                    // sets hasGroupSummary. Its type then sets one flag: types 0 to 5 date-time
                    // dependence, 7 time, 9 date, 17 both time and date, 19 to 21 date interval,
                    // 29 record number. Any other type sets none; each continue goes straight on
                    // to the next operand.
                    SpecialVarField specialVarField = (SpecialVarField) operand;
                    if (specialVarField.getSummaryKind() == SummaryKind.PRINT)
                    {
                        this.hasRecordSummary = true;
                    }
                    else if (specialVarField.getSummaryKind() == SummaryKind.RECORD)
                    {
                        this.hasGroupSummary = true;
                    }

                    switch (specialVarField.getSpecialVarType().getCode())
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        {
                            this.formulaInfo.dependsOnDateTime(true);
                            continue;
                        }
                        case 7:
                        {
                            this.usesTimeFunction = true;
                            continue;
                        }
                        case 9:
                        {
                            this.usesDateFunction = true;
                            continue;
                        }
                        case 17:
                        {
                            this.usesTimeFunction = true;
                            this.usesDateFunction = true;
                            continue;
                        }
                        case 19:
                        case 20:
                        case 21:
                        {
                            this.usesDateInterval = true;
                            continue;
                        }
                        case 29:
                        {
                            this.usesRecordNumber = true;
                            continue;
                        }
                    }
                }
            }

            // Shared variables need print time; with RECORD or GROUP fixed, the error names the
            // first shared variable the iterator returns.
            if (this.formulaInfo.dependsOnSharedVariables())
            {
                if (evalTime == SummaryKind.RECORD || evalTime == SummaryKind.GROUP)
                {
                    FormulaVariable variable = (FormulaVariable) this.formulaInfo.getSharedVariables().iterator().next();
                    throw new FormulaException(ReportDefinitionResources.getFactory(), "SharedVariableCanOnlyBeUsedInPrintTimeFormula", this.formulaInfo, variable);
                }

                this.setSharedFlag(true);

            }

            // A formula with no fixed time that calls a constant function is made GROUP.
            if (evalTime == null && this.usesConstantFunction != false)
            {
                this.setEvalFlag(true);
            }
            // The impure check uses the final summary kind: a report formula that reads a shared
            // variable becomes PRINT, so calling an impure function as well fails with
            // ImpureFunctionCannotBeUsedInPrintTimeFormula.
            if (impureFunction != null)
            {
                this.isImpure = true;
                if (this.getSummaryKind() == SummaryKind.PRINT)
                {
                    throw new FormulaException(ReportDefinitionResources.getFactory(), "ImpureFunctionCannotBeUsedInPrintTimeFormula", this.formulaInfo, impureFunction);
                }
            }
        }
        catch (FormulaException e)
        {
            // The code is invalidated so a failed analysis is not kept as valid code; flags
            // already set in this call stay as they are.
            this.formulaInfo.invalidate();
            throw e;
        }
    }

    /**
     * Adds this formula's dependencies to eval, depth first. inTraversal marks the current walk,
     * and the finally block clears it on every exit, including an exception. Custom functions skip
     * the base walk unless travContext.includeAll is set. With includeOperands the formula is
     * compiled first when its code is not valid, failures ignored, so the operand set is current,
     * and then every operand is walked through buildDependencySet.
     */
    public void buildDependencies(Set eval, TraversalContext travContext) throws DependencyException
    {
        try
        {
            if (this.inTraversal)
            {
                this.reportCircularReference();
            }

            this.inTraversal = true;
            if (!this.isCustomFunction() || travContext.includeAll)
            {
                super.buildDependencies(eval, travContext);
            }

            if (travContext.includeOperands)
            {
                if (!this.getFormulaInfo().hasValidCode())
                {
                    try
                    {
                        this.compile(this.dataDefinition.getReportDefinition().getFormulaEngine().getFormulaContext());
                    }
                    catch (FormulaException e)
                    {
                    }
                }

                Iterator operands = this.formulaInfo.getOperandFields().iterator();

                while (operands.hasNext())
                {
                    FieldDefinition2 operand = (FieldDefinition2) operands.next();
                    FieldDefinition2.buildDependencySet(operand, eval, travContext);
                }

                return;
            }
        }
        finally
        {
            this.inTraversal = false;
        }

    }

    void writeFields(ObjectWriter writer) throws ReportException, SerializationException
    {
        // Base fields, operands and properties are written in this order, and readFields reads
        // them back in the same order.
        writer.beginRecord(118, 1792, 4);
        super.writeFields(writer);
        this.writeOperands(writer);
        this.writeProperties(writer);
        writer.endRecord();
    }

    void writeOperands(ObjectWriter writer) throws ReportException, SerializationException
    {
        // Special fields are left out of both the count and the list; HashSet iteration order is
        // unspecified, so the order of the references in the stream may vary.
        Set operands = this.getNonLinkOperands();
        writer.writeCount(operands.size());
        Iterator iterator = operands.iterator();

        while (iterator.hasNext())
        {
            FieldDefinition2 operand = (FieldDefinition2) iterator.next();
            ((ReportObjectFactory) this.dataDefinition).writeFieldReference(operand, writer);
        }

    }

    Set getNonLinkOperands()
    {
        // Returns a new set, so callers may change it without touching the operand set.
        HashSet operands = new HashSet();
        Iterator iterator = this.formulaInfo.getOperandFields().iterator();

        while (iterator.hasNext())
        {
            Object operand = iterator.next();
            if (!(operand instanceof SpecialVarField))
            {
                operands.add(operand);
            }
        }

        return operands;
    }

    void writeProperties(ObjectWriter writer) throws ReportException, SerializationException
    {
        // The order here is the format: text, kind code, extra flags, evalFlag,
        // hasFieldRefSummary, sharedFlag, date-time dependence, string-comparison dependence, side
        // effects, running total, syntax, null treatment and self reference. readProperties must
        // read the same sequence.
        writer.writeString(this.formulaInfo.getText());
        writer.writeInt(this.formulaType.getCode());
        writer.writeInt(this.getExtraFlags());
        writer.writeBoolean(this.evalFlag);
        writer.writeBoolean(this.hasFieldRefSummary);
        writer.writeBoolean(this.sharedFlag);
        writer.writeBoolean(this.dependsOnDateTime());
        writer.writeBoolean(this.dependsOnStringComparison());
        writer.writeBoolean(this.hasSideEffectsOnVariablesCheck());
        writer.writeBoolean(this.hasRunningTotal);
        writer.writeInt(this.formulaInfo.getSyntax().value());
        // Reads the null treatment from the formula info directly, not through getNullTreatment,
        // which gives null for custom functions.
        writer.writeInt(this.formulaInfo.getNullTreatment().value());
        writer.writeBoolean(this.hasSelfReference());
    }

    void readFields(RecordReader reader) throws ReportException, SerializationException
    {
        reader.beginRecord(118, 1792, 101);
        super.readFields(reader);
        this.readOperands(reader);
        this.readProperties(reader);
        reader.endRecord();
    }

    /**
     * Like readFields, but the operand references are collected into fieldReferences for
     * bindFieldRefs to resolve later instead of being looked up now.
     */
    void readFormulaWithList(RecordReader reader, List fieldReferences) throws ReportException, SerializationException
    {
        reader.beginRecord(118, 1792, 101);
        super.readFields(reader);
        this.readOperandsWithList(reader, fieldReferences);
        this.readProperties(reader);
        reader.endRecord();
    }

    void readOperands(RecordReader reader) throws ReportException, SerializationException
    {
        int count = reader.readCount();
        ReportObjectFactory factory = (ReportObjectFactory) this.getDataDefinition();
        Assert.check(factory != null);

        for (int index = 0; index < count; ++index)
        {
            // Added through OwnedFormulaInfo, so each read operand also lists this formula as a
            // dependent.
            this.formulaInfo.addOperandField(factory.readFieldReference(reader));
        }

    }

    void readOperandsWithList(RecordReader reader, List fieldReferences) throws ReportException, SerializationException
    {
        int count = reader.readCount();
        ReportObjectFactory factory = (ReportObjectFactory) this.getDataDefinition();
        Assert.check(factory != null);

        for (int index = 0; index < count; ++index)
        {
            // Each reference is appended with this formula as owner; bindFieldRefs later checks
            // that owner.
            factory.readFieldReferences(fieldReferences, reader, this);
        }

    }

    void readProperties(RecordReader reader) throws ReportException, SerializationException
    {
        String text = reader.readString();
        // The kind is replaced directly; the name, value type and field length are not updated.
        // Codes fromCode does not know go through its default branch.
        this.formulaType = FormulaType.fromCode(reader.readInt());
        // The stored extra flags are read and dropped.
        reader.readInt();
        this.evalFlag = reader.readBoolean();
        this.hasFieldRefSummary = reader.readBoolean();
        this.sharedFlag = reader.readBoolean();
        boolean dependsOnDateTime = reader.readBoolean();
        boolean dependsOnStringComparison = reader.readBoolean();
        boolean hasSideEffects = reader.readBoolean();
        this.hasRunningTotal = reader.readBoolean();
        this.formulaInfo.dependsOnDateTime(dependsOnDateTime);
        this.formulaInfo.dependsOnStringComparison(dependsOnStringComparison);
        this.formulaInfo.hasSideEffectsOnVariables(hasSideEffects);
        // Syntax, null treatment and self reference are read only while bytes remain, so a record
        // that ends earlier loads with crystalSyntax, DEFAULT null treatment and hasSelfReference
        // left unchanged.
        FormulaInfo.Syntax syntax = FormulaInfo.Syntax.crystalSyntax;
        if (reader.remainingBytes() > 0)
        {
            syntax = FormulaInfo.Syntax.fromInt(reader.readInt());
        }

        // setText notifies and invalidates only when text or syntax differ from what the formula
        // info holds; the flags read above are not reset by it.
        this.setText(text, syntax);
        if (syntax.value() == 1)
        {
            // A stored syntax value of 1 switches on the BASIC_SYNTAX option of the report
            // definition's formula engine.
            this.dataDefinition.getReportDefinition().getFormulaEngine().setOption(EngineOption.BASIC_SYNTAX, true);
        }

        FormulaInfo.NullTreatment nullTreatment = FormulaInfo.NullTreatment.DEFAULT;
        if (reader.remainingBytes() > 0)
        {
            nullTreatment = FormulaInfo.NullTreatment.fromInt(reader.readInt());
        }

        this.formulaInfo.setNullTreatment(nullTreatment);
        if (reader.remainingBytes() > 0)
        {
            this.hasSelfReference = reader.readBoolean();
        }

    }

    /**
     * Resolves the references collected by readFormulaWithList once the fields exist. References
     * whose fieldIndex equals FieldDefinition2.maxFieldSize are skipped, as are fields the factory
     * cannot find; each field found is added through addOperandField, which also registers this
     * formula as its dependent.
     */
    void bindFieldRefs(List fieldReferences) throws ReportException, SerializationException
    {
        super.bindFieldRefs(fieldReferences);
        ReportObjectFactory factory = (ReportObjectFactory) this.getDataDefinition();
        Assert.check(factory != null);
        int size = fieldReferences.size();

        for (int index = 0; index < size; ++index)
        {
            FieldReference2 reference = (FieldReference2) fieldReferences.get(index);
            Assert.check(reference.owner != null && this == reference.owner);
            Object unused = null;
            if (reference.fieldIndex != FieldDefinition2.maxFieldSize)
            {
                FieldDefinition2 field = factory.findField(reference.fieldKind, reference.fieldIndex);
                if (field != null)
                {
                    this.formulaInfo.addOperandField(field);
                }
            }
        }

    }

    SummaryKind resolveEvalTime(SummaryKind current, SummaryKind requested, FormulaFunctionDefinition function) throws FormulaException
    {
        // null accepts any time and the same time is returned unchanged; a different one throws.
        // Current GROUP with requested PRINT throws FormulaAlreadySpecifiesEvalTime naming the
        // function.
        if (current != null && current != requested)
        {
            throw new FormulaException(ReportDefinitionResources.getFactory(), "FormulaAlreadySpecifiesEvalTime", this.formulaInfo, function);
        }
        else
        {
            return requested;
        }
    }

    public void replaceFieldName(String oldName, String newName, boolean enabled, boolean tableRename, boolean aliasRename, boolean bareName)
    {
        // Empty text and a null or unchanged result skip setText, so no TEXT_CHANGED event is
        // raised when nothing changes.
        String text = this.getText();
        if (text.equals(""))
        {
            return;
        }

        String newText = replaceFieldNameInText(text, oldName, newName, enabled, tableRename, aliasRename, bareName);
        if (newText == null || newText.equals(text))
        {
            return;
        }

        this.setText(newText, this.getSyntax2());
    }

    /**
     * Renames a field inside formula text; null means no change, returned when renaming is
     * disabled or the names are equal. Table and alias renames are refused by Assert.check.
     */
    static String replaceFieldNameInText(String text, String oldName, String newName, boolean enabled, boolean tableRename, boolean aliasRename, boolean bareName)
    {
        if (!enabled)
        {
            return null;
        }
        else
        {
            Assert.check(!tableRename && !aliasRename);
            if (oldName.equals(newName))
            {
                return null;
            }
            else
            {
                String oldPattern;
                String newPattern;
                // A bare name is matched as is; otherwise the pattern is '.' + name + '}', so
                // "Amount" becomes ".Amount}".
                if (bareName)
                {
                    oldPattern = oldName;
                    newPattern = newName;
                }
                else
                {
                    oldPattern = new StringBuffer().append('.').append(oldName).append('}').toString();
                    newPattern = new StringBuffer().append('.').append(newName).append('}').toString();
                }

                // matching is case-insensitive, the unmatched text keeps its case
                String lowerText = text.toLowerCase();
                StringBuffer result = new StringBuffer(text.length());
                int patternLength = oldPattern.length();
                String lowerPattern = oldPattern.toLowerCase();

                // Each loop finds the next match in the lowercased text, copies the text before
                // it, then either the new pattern or the matched text unchanged, and goes on after
                // the match. With "{Orders.Amount} + {@X.Amount}", old "amount" and new "Total",
                // the first match is replaced because its last '{' is followed by 'O'; the second
                // is kept because '@' follows its brace, giving "{Orders.Total} + {@X.Amount}".
                while (!text.equals(""))
                {
                    int index = lowerText.indexOf(lowerPattern);
                    if (index == -1)
                    {
                        result.append(text);
                        break;
                    }

                    String before = text.substring(0, index);
                    String after = text.substring(index + patternLength);
                    String lowerAfter = lowerText.substring(index + patternLength);
                    // && binds tighter than ||: a bare name is replaced only when spaces alone
                    // separate it from a '{' before and a '}' after, as in "{ Amount }"; a dotted
                    // pattern only when isOutsideSpecialField holds for the text before it.
                    if (bareName && isAfterOpenBrace(before) && isBeforeCloseBrace(after) || !bareName && isOutsideSpecialField(before))
                    {
                        result.append(text.substring(0, index));
                        result.append(newPattern);
                    }
                    else
                    {
                        // An occurrence that is not replaced is copied as it is, and scanning
                        // resumes after it.
                        result.append(text.substring(0, index + patternLength));
                    }

                    text = after;
                    lowerText = lowerAfter;
                }

                return result.toString();
            }
        }
    }

    public void replaceTextByKind(String oldName, String newName, ObjectKind kind)
    {
        // Same guards as replaceFieldName: empty text, a null result or an unchanged result leave
        // the formula untouched.
        String text = this.getText();
        if (text.equals(""))
        {
            return;
        }

        String newText = replaceTextByKindInText(text, oldName, newName, kind);
        if (newText == null || newText.equals(text))
        {
            return;
        }

        this.setText(newText, this.getSyntax2());
    }

    public static String replaceTextByKindInText(String text, String oldName, String newName, ObjectKind kind)
    {
        Assert.check(text != null && oldName != null && newName != null && kind != null);
        if (text != null && oldName != null && newName != null && kind != null)
        {
            if (text.equals(""))
            {
                return text;
            }
            else if (oldName == newName)
            {
                return text;
            }
            else
            {
                String oldPattern = null;
                String newPattern = null;
                switch (kind.getCode())
                {
                    case 0:
                        oldPattern = new StringBuffer().append('{').append(oldName).append('.').toString();
                        newPattern = new StringBuffer().append('{').append(newName).append('.').toString();
                        break;
                    case 1:
                        oldPattern = new StringBuffer().append("{@").append(oldName).append("}").toString();
                        newPattern = new StringBuffer().append("{@").append(newName).append("}").toString();
                        break;
                    case 5:
                        oldPattern = new StringBuffer().append("{?").append(oldName).append("}").toString();
                        newPattern = new StringBuffer().append("{?").append(newName).append("}").toString();
                        break;
                    case 9:
                        oldPattern = new StringBuffer().append("{#").append(oldName).append("}").toString();
                        newPattern = new StringBuffer().append("{#").append(newName).append("}").toString();
                        break;
                    case 10:
                        oldPattern = new StringBuffer().append("{%").append(oldName).append("}").toString();
                        newPattern = new StringBuffer().append("{%").append(newName).append("}").toString();
                        break;
                    case 11:
                        Assert.check(false);
                        return text;
                    default:
                        Assert.check(false);
                }

                if (oldPattern != null && newPattern != null)
                {
                    String remaining = text;
                    String result = "";
                    int patternLength = oldPattern.length();

                    // Every occurrence is replaced and scanning resumes right after the replaced
                    // old pattern, so text introduced by the new name is never matched again.
                    while (!remaining.equals(""))
                    {
                        int index = remaining.indexOf(oldPattern);
                        if (index == -1)
                        {
                            result = new StringBuffer().append(result).append(remaining).toString();
                            remaining = "";
                        }
                        else
                        {
                            result = new StringBuffer().append(result).append(remaining.substring(0, index)).append(newPattern).toString();
                            remaining = remaining.substring(index + patternLength);
                        }
                    }

                    return result;
                }
                else
                {
                    return null;
                }
            }
        }
        else
        {
            return null;
        }
    }

    private static boolean isOutsideSpecialField(String text)
    {
        // Looks only at the last '{' (code point 123) before the match. No brace gives true; a
        // brace followed by '?', '@', '%' or '#' (63, 64, 37, 35) gives false. "{Orders" gives
        // true and "{@X" false.
        int braceIndex = text.lastIndexOf(123);
        if (braceIndex == -1)
        {
            return true;
        }
        else
        {
            if (text.length() > braceIndex + 1)
            {
                char next = text.charAt(braceIndex + 1);
                if (next == 63 || next == 64 || next == 37 || next == 35)
                {
                    return false;
                }
            }

            return true;
        }
    }

    private static boolean isAfterOpenBrace(String text)
    {
        // True only when the text has a '{' (123) followed by nothing but spaces (32); "{ " gives
        // true, "{x" false, and a tab counts as not a space.
        int braceIndex = text.lastIndexOf(123);
        if (braceIndex == -1)
        {
            return false;
        }
        else
        {
            for (int index = braceIndex + 1; index < text.length(); ++index)
            {
                if (text.charAt(index) != 32)
                {
                    return false;
                }
            }

            return true;
        }
    }

    private static boolean isBeforeCloseBrace(String text)
    {
        // True only when a '}' (125) exists and only spaces (32) come before the first one; " }"
        // gives true, "x}" false.
        int braceIndex = text.indexOf(125);
        if (braceIndex == -1)
        {
            return false;
        }
        else
        {
            for (int index = 0; index < braceIndex; ++index)
            {
                if (text.charAt(index) != 32)
                {
                    return false;
                }
            }

            return true;
        }
    }

    // The names callers use for the members above.

    public FormulaInfo.Syntax getSyntax()
    {
        return getSyntax2();
    }

    public String getFormulaText()
    {
        return getText();
    }

    public boolean isConstant()
    {
        return isConstantFormula();
    }

    // --- members callers call on formulas ---

    /** The value type the field takes (the type its formula produces once compiled). */
    ValueType getEffectiveValueType()
    {
        // The field's value type itself, so updateEvalTime sizes the field from it.
        return this.getValueType();
    }

    /** Sets the field's length in bytes. */
    void setFieldLength(int length)
    {
        // The length goes to setSizeInBytes; updateEvalTime is the caller in this class.
        this.setSizeInBytes(length);
    }

    /** When the formula is evaluated; ReportFormula keeps its own setting. */
    public FormulaInfo.EvaluationTiming getEvaluationTiming()
    {
        // Read from the base class; separate from getSummaryKind, which this class computes from
        // its flags.
        return this.getEvaluationTime();
    }

    /** The compiled code is dropped; the formula is compiled again when next needed. */
    public void markForRecompile()
    {
        // Same effect as invalidate2; the code is compiled again when buildDependencies or an
        // event next asks for it.
        this.invalidate2();
    }

    /** One of the formula's operands is a parameter field. */
    public boolean dependsOnParameter()
    {
        // Stops at the first parameter operand; an empty operand set gives false, and entries that
        // are not FieldDefinition2 are skipped.
        Iterator operands = this.formulaInfo.getOperandFields().iterator();
        while (operands.hasNext())
        {
            Object operand = operands.next();
            if (operand instanceof FieldDefinition2 && ((FieldDefinition2) operand).isParameter())
            {
                return true;
            }
        }
        return false;
    }

    /** One of the formula's operands is a parameter whose value is prompted for (a report parameter, not a database one). */
    public boolean dependsOnPromptParameter()
    {
        // A parameter counts only when isDatabaseParameter is false for it; a formula whose sole
        // parameter operand is a database parameter gives false.
        Iterator operands = this.formulaInfo.getOperandFields().iterator();
        while (operands.hasNext())
        {
            Object operand = operands.next();
            if (operand instanceof FieldDefinition2 && ((FieldDefinition2) operand).isParameter()
                && !((FieldDefinition2) operand).isDatabaseParameter())
            {
                return true;
            }
        }
        return false;
    }

    /** The formula is evaluated per group (it uses group-level operands or functions). */
    public boolean dependsOnGroupingLevel()
    {
        // True only when getSummaryKind is GROUP, so a formula with evalFlag set that is also
        // PRINT gives false.
        return this.isEvalTimeGroup();
    }

    /** A subreport's field whose value a link of the containing report passes on (the link's parameter). */
    public boolean isReferencedByParent()
    {
        // Compares each link's parameter link with this by identity; no links, as in a main
        // report, gives false.
        ReportObjectList links = getParentLinks();
        for (int i = 0; links != null && i < links.size(); i++)
        {
            if (links.get(i).getParameterLink() == (Object) this)
                return true;
        }
        return false;
    }

    /** A subreport's field a link of the containing report selects the subreport's records on (the link's secondary field). */
    public boolean isLinkedToParent()
    {
        // Compares each link's secondary field with this by identity; no links gives false.
        ReportObjectList links = getParentLinks();
        for (int i = 0; links != null && i < links.size(); i++)
        {
            if (links.get(i).getSecondaryField() == this)
                return true;
        }
        return false;
    }

    /** The containing report's links to this field's subreport; null in a main report. */
    private ReportObjectList getParentLinks()
    {
        // A missing data definition or document, a main document, or a parent without a report
        // definition each give null, which both callers treat as no links.
        ReportDocument document = getDataDefinition() == null ? null : getDataDefinition().getReportDocument();
        ReportDocument parent = document == null || document.isMainDocument() ? null : document.getParentDocument();
        if (parent == null || parent.getReportDefinition() == null)
            return null;
        return parent.getReportDefinition().getSubreportLinks(document);
    }
}
