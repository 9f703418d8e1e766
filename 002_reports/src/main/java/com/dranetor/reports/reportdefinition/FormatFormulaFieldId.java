package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil.Assert;

/**
 * <code>FormatFormulaFieldID</code> is a field id for format formulas stored
 * as properties of a section, an area or a report object. It remembers the
 * section, the area or the report object that holds the formula and the name
 * of the property, so that the formula can be located again.
 */
public class FormatFormulaFieldId extends FormulaFieldID
{
    /**
     * Cleared to null at the end of a successful load, so an id returned by create keeps only
     * names and a locator, not the formula.
     */
    private Formula formulaField;

    private ReportDefinition reportDefinition;
    private String formatPropertyName = null;
    private String sectionName = null;
    private String areaName = null;
    private ObjectLocator reportObjectRef = null;

    /**
     * Returning false stops the visit once the formula is found, and true continues it. Formulas
     * are compared by identity. A null argument fails the assertion and stops the visit.
     */
    private static final SectionVisitor sectionVisitor =
        new SectionVisitor() {
            public boolean visit(ReportSection section, Object data)
            {
                if ((section == null) || (data == null)) {
                    Assert.isTrue(false);
                    return false;
                }
                FormatFormulaFieldId id = (FormatFormulaFieldId)data;

                // found it?
                if (section.getFormatProperties().getFormula(id.formatPropertyName) == id.formulaField) {
                    id.sectionName = section.getName();
                    return false;
                }
                return true;
            }
        };

    private static final AreaVisitor areaVisitor =
        new AreaVisitor() {
            public boolean visit(Area area, Object data)
            {
                if ((area == null) || (data == null)) {
                    Assert.isTrue(false);
                    return false;
                }
                FormatFormulaFieldId id = (FormatFormulaFieldId)data;

                // found it?
                if (area.getFormat().getFormula(id.formatPropertyName) == id.formulaField) {
                    id.areaName = area.getName();
                    return false;
                }
                return true;
            }
        };

    private static final ObjectVisitor objectVisitor =
        new ObjectVisitor() {
            public boolean visit(ReportObject object, Object data)
            {
                if ((object == null) || (data == null)) {
                    Assert.isTrue(false);
                    return false;
                }
                FormatFormulaFieldId id = (FormatFormulaFieldId)data;

                // found it?
                if (object.getObjectProperties().getFormula(id.formatPropertyName) == id.formulaField) {
                    id.reportObjectRef = id.reportDefinition.createLocator(object);
                    return false;
                }

                //Check if this is the totals field object or the field object for crosstabs
                if (object.isDynamicContent()) {
                    DataObjectContainer container = ((CrossTabBase)object).getChildren();

                    if (container == null) {
                        Assert.isTrue(false);
                        return false;
                    }

                    ReportObject element = container.findElement(id.formulaField, id.formatPropertyName);

                    if (element != null) {
                        id.reportObjectRef = id.reportDefinition.createLocator(element);
                        return false;
                    }
                }
                return true;
            }
        };

    // accessible only thru create
    private FormatFormulaFieldId(Formula formulaField)
    {
        this.formulaField = formulaField;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("FormatFormulaFieldID:");
        sb.append("<" + "formatPropertyName" + "=" + formatPropertyName + ">");
        sb.append("<" + "sectionName" + "=" + sectionName + ">");
        sb.append("<" + "areaName" + "=" + areaName + ">");
        sb.append("<" + "reportObjectReference" + "=" + reportObjectRef + ">");
        return sb.toString();
    }

    /**
     * This function behaves as the constructor for this
     * class except that the formula itself may be null.
     * @param formula <code>Formula</code> instance, may be <code>null</code>.
     * @return <code>FormatFormulaFieldID</code> instance or null if the formula is null
     * or its owner cannot be found.
     */
    public static FormatFormulaFieldId create(Formula formula)
    {
        // Returns null both for a null formula and when load cannot find the formula's owner.
        if (formula == null) {
            return null;
        }
        FormatFormulaFieldId id = new FormatFormulaFieldId(formula);
        return id.load() ? id : null;
    }

    /**
     * <code>resolveField</code> resolves the field against the given read context.
     * @param readContext read/writecontext.
     * @return FieldDefinition resolved field.
     */
    public FieldDefinition resolveField(ReadContext readContext)
    {
        Object item; // we expect one ReportSection, one Area or report object
        FieldDefinition field; // the resolved field
        // A successful load sets exactly one of sectionName, areaName and reportObjectRef, and
        // they are checked in that order. A name that resolves to an item of another type must be
        // unknown, which the assertion checks.
        if (sectionName != null) {
            item = reportDefinition.findSectionByName(sectionName);
            if (!(item instanceof ReportSection)) {
                Assert.isTrue(item == null);
                return null;
            }
            field = ((ReportSection)item).getFormatProperties().getFormula(formatPropertyName);
        }
        else
        if (areaName != null) {
            item = reportDefinition.findAreaByName(areaName);
            if (!(item instanceof Area)) {
                Assert.isTrue(item == null);
                return null;
            }
            field = ((Area)item).getFormat().getFormula(formatPropertyName);
        }
        else {
            if (reportObjectRef == null) {
                Assert.isTrue(false);
                return null;
            }
            // A locator that no longer resolves returns null without an assertion.
            ReportObject object = reportDefinition.resolveLocator(reportObjectRef);
            if (object == null) {
                return null;
            }
            field = object.getObjectProperties().getFormula(formatPropertyName);
        }
        return field;
    }

    /**
     * Collects the information necessary to support
     * saving and restoring the formula.
     */
    private boolean load()
    {
        // Set first because objectVisitor uses reportDefinition to build locators.
        reportDefinition = formulaField.getOwner().getReportModel();

        FormatProperty property = formulaField.getProperty();

        // A formula without a property has no owner to record, so load fails and create returns
        // null.
        if (property == null) {
            return false;
        }

        formatPropertyName = property.getName();

        // handle report sections first
        ChartFormatKeys key = ChartFormatKeys.lookup(formatPropertyName);
        // Chart-kind keys are looked up in sections first and then in areas. All other keys are
        // looked up only in report objects.
        if ((key != null) && (Formula.getKind(key) == FieldKind2.CHART_KEY)) {
            reportDefinition.visitSections(sectionVisitor, this);
            if (sectionName != null) {
                formulaField = null;
                return true;
            }
            reportDefinition.visitAreas(areaVisitor, this);
            formulaField = null;
            return (areaName != null);
        }
        reportDefinition.visitObjects(objectVisitor, this);
        formulaField = null;
        return (reportObjectRef != null);
    }
}
