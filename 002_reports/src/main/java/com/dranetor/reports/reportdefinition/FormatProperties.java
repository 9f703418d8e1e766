/*
 * Holds named format settings for a report object as a map of FormatProperty entries, each with a
 * typed value, a formula and an alternate formula, plus an optional parent for lookups. Reads walk
 * from this instance up through its parents and take the first entry found; when no entry exists
 * they fall back to fixed defaults. Writes go only into this instance's own map, so a local entry
 * hides the parent's entry of the same name. applyProperties sends PropertyItem values to the
 * typed setters and formula texts to applyFormulaSpec, then notifies the report once. The with*
 * methods return this instance when the current value already matches, and withSubstitutions
 * layers a child over this one that holds only the entries a cell range resolves differently.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.ExpressionNodeType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.MultiOperatorNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses decide which names exist and of what kind (getPropertyNames, getPropertyType), and
 * how instances are created, assigned and serialized.
 */
public abstract class FormatProperties
{
    /**
     * Fallback for lookups that miss the local map; setters never write into it. The chain must
     * end in null, because findProperty recurses through it.
     */
    private FormatProperties parent;
    /**
     * Keyed by property name, as putProperty uses FormatProperty.getName(); values are
     * FormatProperty entries of the name's declared kind.
     */
    private Map              properties        = new HashMap();
    /**
     * Cache of local properties that have references, filled lazily by hasFormulaChanges. Setting
     * it to null forces a rebuild; setFormula, setFormulaAlt and copyFrom clear it.
     */
    private ArrayList        changedProperties = null;
    /**
     * An int that is kept alongside the properties: copyFrom carries it over and toString prints
     * it, and it is not otherwise read here.
     */
    private int              defaultsVector;

    /**
     * Package-private, so only subclasses declared in this package can construct instances.
     */
    FormatProperties()
    {
    }

    /**
     * This method applies all the properties and formulae in the
     * <code>collection</code> to the object.
     * 
     * @param collection
     *            Collection the collection of PropertyItems
     * @param reportModel
     *            ReportDefinition the current report
     * @param sourceObject
     *            ReportObject this may be <code>null</code>
     * @return boolean <code>true</code> if the properties were changed.
     */
    boolean applyProperties(final Collection collection, final ReportDefinition reportModel, final ReportObject sourceObject)
    {
        if (collection == null)
        {
            return false;
        }

        // The assertion and the early return both refuse the default format, so no item is applied
        // to it whatever the assertion does.
        CommonUtil.Assert.check(!isDefaultFormat(), "should not modify default format");
        if (isDefaultFormat())
        {
            // we shouldn't modify the default format
            return false;
        }

        if (collection.isEmpty())
        {
            return false;
        }

        boolean hasChanges = false;
        boolean hasFormulaChanges = false;
        final Iterator iterator = collection.iterator();
        while (iterator.hasNext())
        {
            final Object nextObj = iterator.next();

            // Elements that are not PropertyItem are flagged and skipped; the remaining items are
            // still applied.
            if (!(nextObj instanceof PropertyItem))
            {
                CommonUtil.Assert.check(false, "collection contains unexpected object");
                continue;
            }
            final PropertyItem propertyItem = (PropertyItem) nextObj;
            final String propertyName = propertyItem.getName();
            // Names this subclass does not declare are ignored without an assertion, unlike in
            // setPropertyValue.
            if (!getPropertyNames().contains(propertyName))
            {
                continue;
            }

            // common
            if (propertyItem.hasValue())
            {
                // The value and the formula of one item are applied independently, so a single
                // item can set both.
                if (setPropertyValue(propertyName, propertyItem.getValue()))
                {
                    hasChanges = true;
                }
            }

            // formulae
            if (propertyItem.hasFormula())
            {
                if (applyFormulaSpec(propertyName, propertyItem.getFormulaSpec(), reportModel, sourceObject))
                {
                    hasFormulaChanges = true;
                }
            }
        }
        // formulasChanged runs once after the loop, and only if some formula was applied. This
        // means reportModel must be non-null whenever an item carries a formula that is applied.
        if (hasFormulaChanges)
        {
            reportModel.formulasChanged();
        }

        // A true result means something was stored. setPropertyValue returns true even when the
        // new value equals the old one.
        return hasChanges || hasFormulaChanges;
    }

    /**
     * Test whether this present (or chained) property set matches the given
     * property.
     * 
     * @param propertyItem
     *            PropertyItem
     * @return bool <code>true</code> if the properties match.
     * @throws IllegalArgumentException
     *             thrown if <code>propertyItem</code> is <code>null</code>
     */
    public boolean matchesProperty(final PropertyItem propertyItem) throws IllegalArgumentException
    {
        if (propertyItem == null)
        {
            throw new IllegalArgumentException();
        }

        final String propertyName = propertyItem.getName();
        if (!getPropertyNames().contains(propertyName))
        {
            return false;
        }

        // The lookup includes parents, so an inherited entry can match.
        final FormatProperty formatProperty = findProperty(propertyName, true);
        if (formatProperty == null)
        {
            return false;
        }

        // common
        if (propertyItem.hasValue() && propertyItem.getValue() != null && formatProperty.getValue() != null)
        {
            // Values are compared only when the item has a value and both sides are non-null; a
            // null on either side counts as a match.
            final FieldValue valueCurrent = propertyItem.getValue();
            final FieldValue valueFormat = formatProperty.getValue();
            if (!valueCurrent.equals(valueFormat))
            {
                return false;
            }
        }

        // formulae
        if (propertyItem.hasFormula())
        {
            final FormulaSpec formulaSpec = propertyItem.getFormulaSpec();
            Formula formula = formatProperty.getFormula();
            // A missing formula fails the match only if the spec carries non-empty text; an empty
            // or null spec text matches a property without a formula.
            if (formula == null && formulaSpec != null && formulaSpec.text != null && formulaSpec.text.length() != 0)
            {
                return false;
            }
            // When a formula exists, its text, syntax and value type must all equal the spec's
            // fields.
            if (formula != null)
            {
                if (!formula.getText().equals(formulaSpec.text))
                {
                    return false;
                }
                if (!formula.getSyntax().equals(formulaSpec.syntax))
                {
                    return false;
                }
                if (!formula.getValueType().equals(formulaSpec.valueType))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Get the properties for this object.
     * 
     * @return Collection of PropertyItems
     */
    public Collection getProperties()
    {
        // Names with no entry anywhere in the chain are left out because getPropertyItem returns
        // null for them. The result is unordered, and duplicates collapse according to
        // PropertyItem equality.
        final HashSet set = new HashSet(getPropertyNames().size());
        final Iterator iterator = getPropertyNames().iterator();
        while (iterator.hasNext())
        {
            final String propertyName = (String) iterator.next();
            final PropertyItem item = getPropertyItem(propertyName);
            if (item != null)
            {
                set.add(item);
            }
        }
        return set;
    }

    /**
     * This method gets the properties and formulae for a single property
     * 
     * @param propertyName
     *            String the name of the property
     * @return PropertyItem <code>null</code> if property is not found
     */
    public PropertyItem getPropertyItem(final String propertyName)
    {
        if (propertyName == null || !getPropertyNames().contains(propertyName))
        {
            return null;
        }

        // Parents are searched, so the item reports the value in effect, not just a local one.
        final FormatProperty formatProperty = findProperty(propertyName, true);
        if (formatProperty == null)
        {
            return null;
        }

        // common
        FormulaSpec formulaSpec = null;
        final Formula formula = formatProperty.getFormula();
        if (formula != null)
        {
            // These three fields are exactly the ones matchesProperty compares, so an item built
            // here carries the formula details that method checks.
            formulaSpec = new FormulaSpec(formula.getText(), formula.getSyntax(), formula.getValueType());
        }
        return new PropertyItem(propertyName, formatProperty.getValue(), formulaSpec);
    }

    /**
     * Get the possible names for the properties for this class.
     * 
     * @return Set
     */
    abstract Set getPropertyNames();

    /**
     * Query the property type.
     * 
     * @param propertyName
     *            PropertyName
     * @return PropertyKind
     */
    public abstract PropertyKind getPropertyType(final String propertyName);

    /**
     * This method sets the property value
     * 
     * @param propertyName
     *            String the name of the property
     * @param v
     *            FieldValue the new value
     * @return <code>boolean</code> true if property was changed.
     */
    protected boolean setPropertyValue(final String propertyName, final FieldValue v)
    {
        CommonUtil.Assert.check(!isDefaultFormat(), "should not change default properties");

        // An undeclared name is rejected with an assertion and no value is stored.
        if (!getPropertyNames().contains(propertyName))
        {
            CommonUtil.Assert.check(false, "No such property");
            // invalid property
            return false;
        }

        // The kind declared for the name chooses the setter, and the value's class must fit that
        // kind. For example, a NumberValue of 2.5 falls through to the final else for an INTEGER
        // property and returns false, but is stored for a DOUBLE property.
        final PropertyKind propertyType = getPropertyType(propertyName);
        if (propertyType == PropertyKind.UNKNOWN)
        {
            CommonUtil.Assert.check(false, "format property change is not supported or invalid");
            return false;
        }
        else if (propertyType == PropertyKind.BOOLEAN && v instanceof BooleanValue)
        {
            setBooleanValue(propertyName, (BooleanValue) v);
        }
        else if (propertyType == PropertyKind.INTEGER && v instanceof NumberValue && ((NumberValue) v).isIntegerValue())
        {
            setNumberValue(propertyName, (NumberValue) v);
        }
        else if (propertyType == PropertyKind.DOUBLE && v instanceof NumberValue)
        {
            setNumericValue(propertyName, (NumberValue) v);
        }
        else if (propertyType == PropertyKind.STRING && v instanceof StringValue)
        {
            setStringValue(propertyName, (StringValue) v);
        }
        else if (propertyType == PropertyKind.COLOUR && (v == null || v instanceof ColourValue))
        {
            // a colour item set to no value (PropertyItem's valueSet) means no colour
            setColourValue(propertyName, v == null ? ColourValue.noColour : (ColourValue) v);
        }
        else
        {
            CommonUtil.Assert.check(false, "property type not handled");
            return false;
        }
        // Returns true once a setter has run, without comparing against the previous value.
        return true;
    }

    /**
     * This method applies the formula. Any changes to Formula will be made to
     * the related model
     * 
     * @param propertyName
     *            String the name of the property
     * @param formulaSpec
     *            FormulaSpec the description of the formula to be applied.
     * @param rpt
     *            ReportDefinition the current report
     * @param reportObject
     *            ReportObject <code>null</code> allowed
     * @return <code>boolean</code> <code>true</code> if formulae were
     *         changed.
     */
    protected boolean applyFormulaSpec(final String propertyName, final FormulaSpec formulaSpec, final ReportDefinition rpt, final ReportObject reportObject)
    {
        CommonUtil.Assert.check(!isDefaultFormat(), "should not change default properties");

        if (!getPropertyNames().contains(propertyName))
        {
            return false;
        }
        // Only names that ChartFormatKeys can resolve can take formulas; other declared names
        // return false here.
        final ChartFormatKeys formatKey = ChartFormatKeys.fromName(propertyName);
        if (formatKey == null)
        {
            return false;
        }

        // Non-empty text sets a formula; null or empty text means the formula is to be cleared.
        final boolean textFormula = formulaSpec.text != null && formulaSpec.text.length() > 0;

        boolean hasChanges = false;
        // The lookup searches parents, so a formula found here may be a parent's object.
        Formula formula = getFormula(propertyName);
        if (formula == null && textFormula)
        {
            // A new formula is made only when text is given and none exists. Its field definition
            // comes from the report object only when that object is a field object; otherwise it
            // is null.
            FieldDefinition2 fieldDefinition = null;
            if (reportObject != null)
            {
                if (reportObject.isFieldObject())
                {
                    fieldDefinition = ((FieldObject) reportObject).getFieldDefinition();
                }
            }
            // The text given at creation is replaced by the setFormulaText call below.
            formula = ((ReportObjectFactory) rpt.getFieldManager()).createFormulaWithRef("???", null, fieldDefinition, null);
            formula.setFormatKey(formatKey);
        }

        if (formula != null)
        {
            FormatProperty formatProperty = findProperty(propertyName, true);
            if (textFormula)
            {
                // When neither this instance nor a parent holds the entry, an empty one of the
                // declared kind is stored locally first.
                if (formatProperty == null)
                {
                    final PropertyKind propertyType = getPropertyType(propertyName);
                    CommonUtil.Assert.check(propertyType != PropertyKind.UNKNOWN, "It cannot be unknown type");
                    final FormatProperty newProperty = FormatProperty.createFormat(propertyType, propertyName);
                    putProperty(newProperty);
                }
                // setFormula stores the formula locally and clears the changedProperties cache.
                // The report then applies the spec's text and syntax and keeps the formula's own
                // evaluation timing.
                setFormula(propertyName, formula);
                rpt.setFormulaText(formula, formulaSpec.text, formulaSpec.syntax, formula.getEvaluationTiming());
            }
            else
            {
                // Clearing happens only if an entry exists in the chain. If only a parent holds
                // it, setFormula creates a local entry without a formula, and that entry then
                // hides the parent's entry in later lookups.
                if (formatProperty != null)
                {
                    setFormula(propertyName, null);
                }
            }

            // A change is reported whenever a formula was found or created, without comparing the
            // old and new text.
            hasChanges = true;
        }
        return hasChanges;
    }

    /**
     * Set the parent
     * 
     * @param parent
     */
    protected void setParent(final FormatProperties parent)
    {
        // The parent chain must not contain this instance or loop back, since findProperty follows
        // it recursively.
        this.parent = parent;
    }

    void copyFrom(final FormatProperties other)
    {
        // Local entries are dropped first; the local variable below hides the field and holds the
        // other instance's entries.
        properties.clear();

        final Collection properties = other.properties.values();
        final Iterator iterator = properties.iterator();
        while (iterator.hasNext())
        {
            final FormatProperty formatProperty = (FormatProperty) iterator.next();
            // Each entry is stored as returned by FormatProperty.copy, under its own name.
            putProperty(FormatProperty.copy(formatProperty));
        }

        defaultsVector = other.defaultsVector;
        // The parent reference is shared with the other instance, not copied.
        parent = other.parent;
        // The map was replaced, so the cached list of properties with references is discarded and
        // rebuilt on next use.
        changedProperties = null;
    }

    private FormatProperty findProperty(final String propertyName, final boolean parentLookup)
    {
        // Any local entry wins, even one with no formula. The parent is asked only on a miss and
        // only when parentLookup is true.
        FormatProperty result = (FormatProperty) properties.get(propertyName);
        if (result == null && parentLookup)
        {
            if (parent != null)
            {
                result = parent.findProperty(propertyName, parentLookup);
            }
        }
        return result;
    }

    /**
     * These typed finders cast the entry to the class of the requested kind. A name whose stored
     * entry is of another class makes the cast throw ClassCastException, so a getter or setter
     * must match the name's declared kind.
     */
    private NumberFormula findIntProperty(final String propertyName, final boolean parentLookup)
    {
        return (NumberFormula) findProperty(propertyName, parentLookup);
    }

    private NumberFormula2 findDoubleProperty(final String propertyName, final boolean parentLookup)
    {
        return (NumberFormula2) findProperty(propertyName, parentLookup);
    }

    private BooleanFormulaField findBooleanProperty(final String propertyName, final boolean parentLookup)
    {
        return (BooleanFormulaField) findProperty(propertyName, parentLookup);
    }

    private StringFormula findStringProperty(final String propertyName, final boolean parentLookup)
    {
        return (StringFormula) findProperty(propertyName, parentLookup);
    }

    private ColourFormulaField findColourProperty(final String propertyName, final boolean parentLookup)
    {
        return (ColourFormulaField) findProperty(propertyName, parentLookup);
    }

    public FieldValue getValue(final String propertyName)
    {
        // Returns null when no entry exists anywhere in the chain.
        final FormatProperty formatProperty = findProperty(propertyName, true);
        if (formatProperty == null)
        {
            return null;
        }
        return formatProperty.getValue();
    }

    public int getInt(final String propertyName)
    {
        // A missing entry reads as 0, which the with* methods rely on when they compare values.
        final NumberFormula property = findIntProperty(propertyName, true);
        if (property == null)
        {
            return 0;
        }
        return property.getInt();
    }

    void setNumberValue(final String propertyName, final NumberValue numberValue)
    {
        // Only integer values are accepted here; setPropertyValue checks isIntegerValue before
        // calling.
        CommonUtil.Assert.check(numberValue.isIntegerValue());
        // The lookup is local only, so a parent's entry is never modified. A miss creates a local
        // entry, which from then on hides the parent's.
        final NumberFormula property = findIntProperty(propertyName, false);
        if (property == null)
        {
            putProperty(new NumberFormula(propertyName, numberValue));
        }
        else
        {
            property.setValue(numberValue);
        }
    }

    void setIntValue(final String propertyName, final int value)
    {
        // Same local-only rule as setNumberValue, taking a raw int instead.
        final NumberFormula property = findIntProperty(propertyName, false);
        if (property == null)
        {
            putProperty(new NumberFormula(propertyName, value));
        }
        else
        {
            property.setInt(value);
        }
    }

    public double getDouble(final String propertyName)
    {
        // A missing entry reads as 0.0.
        final NumberFormula2 property = findDoubleProperty(propertyName, true);
        if (property == null)
        {
            return 0.0;
        }
        return property.getDouble();
    }

    void setNumericValue(final String propertyName, final NumberValue numberValue)
    {
        // Writes only to the local map and creates the entry on a miss, so parents stay untouched.
        final NumberFormula2 property = findDoubleProperty(propertyName, false);
        if (property == null)
        {
            putProperty(new NumberFormula2(propertyName, numberValue));
        }
        else
        {
            property.setValue(numberValue);
        }
    }

    void setDouble(final String propertyName, final double numberValue)
    {
        // Local-only write of a raw double, on the same pattern as setIntValue.
        final NumberFormula2 property = findDoubleProperty(propertyName, false);
        if (property == null)
        {
            putProperty(new NumberFormula2(propertyName, numberValue));
        }
        else
        {
            property.setDouble(numberValue);
        }
    }

    public boolean getBoolean(final String propertyName)
    {
        // A missing entry reads as false.
        final BooleanFormulaField property = findBooleanProperty(propertyName, true);
        if (property == null)
        {
            return false;
        }
        return property.getBoolean();
    }

    void setBooleanValue(final String propertyName, final BooleanValue booleanValue)
    {
        // Local-only write; a miss adds a new BooleanFormulaField.
        final BooleanFormulaField property = findBooleanProperty(propertyName, false);
        if (property == null)
        {
            putProperty(new BooleanFormulaField(propertyName, booleanValue));
        }
        else
        {
            property.setValue(booleanValue);
        }
    }

    void setBoolean(final String propertyName, final boolean booleanValue)
    {
        // Local-only write of a raw boolean.
        final BooleanFormulaField property = findBooleanProperty(propertyName, false);
        if (property == null)
        {
            putProperty(new BooleanFormulaField(propertyName, booleanValue));
        }
        else
        {
            property.setBoolean(booleanValue);
        }
    }

    public String getString(final String propertyName)
    {
        // A missing entry reads as the empty string, never null.
        final StringFormula property = findStringProperty(propertyName, true);
        if (property == null)
        {
            return "";
        }
        return property.getString();
    }

    void setStringValue(final String p, final StringValue value)
    {
        // On a miss the factory hook builds the entry, so subclasses control its class. The value
        // is stored without interning.
        final StringFormula property = findStringProperty(p, false);
        if (property == null)
        {
            putProperty(createStringValueProperty(p, value));
        }
        else
        {
            property.setValue(value);
        }
    }

    void setString(final String p, String value)
    {
        final StringFormula property = findStringProperty(p, false);

        // Non-null strings are interned before storing; null is passed on as it is.
        if (value != null)
        {
            value = value.intern();
        }
        if (property == null)
        {
            putProperty(createStringProperty(p, value));
        }
        else
        {
            property.setString(value);
        }
    }

    /**
     * Factory method so that subclasses can return the appropriate subclass.
     * 
     * @param name
     *            String
     * @param value
     *            String
     * @return StringFormula
     */
    protected StringFormula createStringProperty(final String name, final String value)
    {
        return new StringFormula(name, value);
    }

    /**
     * Factory method so that subclasses can return the appropriate subclass.
     * 
     * @param name
     *            String
     * @param value
     *            StringValue
     * @return StringFormula
     */
    protected StringFormula createStringValueProperty(final String name, final StringValue value)
    {
        return new StringFormula(name, value);
    }

    public Color getColour(final String propertyName)
    {
        // A missing entry reads as Color.black.
        final ColourFormulaField property = findColourProperty(propertyName, true);
        if (property == null)
        {
            return Color.black;
        }
        return property.getColour();
    }

    void setColourValue(final String propertyName, final ColourValue colourValue)
    {
        // Local-only write; setPropertyValue passes ColourValue.noColour here when the item's
        // value is null.
        final ColourFormulaField property = findColourProperty(propertyName, false);
        if (property == null)
        {
            putProperty(new ColourFormulaField(propertyName, colourValue));
        }
        else
        {
            property.setValue(colourValue);
        }
    }

    void setColour(final String propertyName, final Color colourValue)
    {
        // Local-only write of a raw Color.
        final ColourFormulaField property = findColourProperty(propertyName, false);
        if (property == null)
        {
            putProperty(new ColourFormulaField(propertyName, colourValue));
        }
        else
        {
            property.setColour(colourValue);
        }
    }

    public Formula getFormula(final String propertyName)
    {
        // Parents are searched, but a local entry without a formula hides a parent's formula and
        // yields null.
        final FormatProperty property = findProperty(propertyName, true);
        if (property == null)
        {
            return null;
        }
        return property.getFormula();
    }

    void setFormula(final String propertyName, final Formula formula)
    {
        // On a default format only null is allowed, and even that stores nothing.
        if (isDefaultFormat())
        {
            CommonUtil.Assert.check(formula == null);
            return;
        }

        FormatProperty property = findProperty(propertyName, false);
        // A missing local entry is created with the name's declared kind, so a formula can be set
        // before any value.
        if (property == null)
        {
            property = FormatProperty.createFormat(getPropertyType(propertyName), propertyName);
            properties.put(propertyName, property);
        }

        property.setFormula(formula);
        // The set of properties with references may have changed, so the hasFormulaChanges cache
        // is discarded.
        changedProperties = null;
    }

    public Formula getFormulaAlt(final String propertyName)
    {
        // Same chain lookup as getFormula, reading the alternate slot.
        final FormatProperty property = findProperty(propertyName, true);
        if (property == null)
        {
            return null;
        }
        return property.getFormulaAlt();
    }

    void setFormulaAlt(final String propertyName, final Formula formula)
    {
        if (isDefaultFormat())
        {
            CommonUtil.Assert.check(formula == null);
            return;
        }

        // Unlike setFormula, this needs an existing local entry; without one, nothing is stored
        // and the cache is kept. A value or formula setter must therefore run first.
        final FormatProperty property = findProperty(propertyName, false);
        CommonUtil.Assert.check(property != null);
        if (property != null)
        {
            property.setFormulaAlt(formula);
            changedProperties = null;
        }
    }

    /**
     * Every default-format check in this class goes through this method; the base returns false.
     */
    public boolean isDefaultFormat()
    {
        return false;
    }

    void updateFormulas(final FieldDefinition2 fieldDefinition)
    {
        // Only local entries are visited; parents keep their own formulas.
        final Collection properties = this.properties.values();
        final Iterator iterator = properties.iterator();
        while (iterator.hasNext())
        {
            final FormatProperty item = (FormatProperty) iterator.next();
            if (isDefaultFormat())
            {
                CommonUtil.Assert.check(item.getFormula() == null && item.getFormulaAlt() == null);
            }
            // Both slots of each entry are passed as they are, null included.
            Formula.updateFieldDefinition(item.getFormula(), fieldDefinition);
            Formula.updateFieldDefinition(item.getFormulaAlt(), fieldDefinition);
        }
    }

    void refreshFormulas(final ReportObject reportObject)
    {
        // Same walk as updateFormulas, passing the report object instead of a field definition.
        final Collection properties = this.properties.values();
        final Iterator iterator = properties.iterator();
        while (iterator.hasNext())
        {
            final FormatProperty item = (FormatProperty) iterator.next();
            if (isDefaultFormat())
            {
                CommonUtil.Assert.check(item.getFormula() == null && item.getFormulaAlt() == null);
            }
            Formula.updateReportObject(item.getFormula(), reportObject);
            Formula.updateReportObject(item.getFormulaAlt(), reportObject);
        }
    }

    /**
     * Get the defaults vector.
     * 
     * @return the defaults vector
     */
    public int getDefaultsVector()
    {
        return defaultsVector;
    }

    /**
     * Set the defaults vector.
     * 
     * @param defaultsVector
     *            the defaults vector
     */
    void setDefaultsVector(final int defaultsVector)
    {
        this.defaultsVector = defaultsVector;
    }

    /**
     * Add or replace the property in the internal map.
     * 
     * @param formatProperty
     */
    void putProperty(final FormatProperty formatProperty)
    {
        // An entry with the same name is replaced. The changedProperties cache is not reset here,
        // so an earlier hasFormulaChanges result stays cached.
        properties.put(formatProperty.getName(), formatProperty);
    }

    /**
     * Remove the property from the internal map.
     * 
     * @param p
     *            the name key to remove.
     */
    void removeProperty(final String p)
    {
        // After removal, lookups for the name fall through to the parent. As with putProperty, the
        // cache is not reset.
        properties.remove(p);
    }

    /** This instance holds properties of its own (a lookup that misses falls back to the defaults). */
    boolean hasLocalProperties()
    {
        return !properties.isEmpty();
    }

    /**
     * Pass the visitor to all properties held directly by this instance.
     * 
     * @param visitors
     *            a set to collect into
     * @param formulaVisitor
     *            the visitor passed to each property
     */
    public void applyVisitor(final Set visitors, final TraversalContext formulaVisitor)
    {
        // Only local entries are asked to collect references; parents are not visited.
        final Collection c = properties.values();
        final Iterator it = c.iterator();
        while (it.hasNext())
        {
            final FormatProperty fp = (FormatProperty) it.next();
            fp.collectRefs(visitors, formulaVisitor);
        }
    }

    /**
     * Test whether any property held directly by this instance has
     * references. The list of such properties is cached until a formula
     * changes.
     * 
     * @return whether there are any such properties.
     */
    public boolean hasFormulaChanges()
    {
        // The list is rebuilt only when null. It holds the local entries whose hasReferences() is
        // true, and parents are not consulted.
        if (changedProperties == null)
        {
            changedProperties = new ArrayList(0);
            final Collection collection = properties.values();
            final Iterator iterator = collection.iterator();
            while (iterator.hasNext())
            {
                final FormatProperty item = (FormatProperty) iterator.next();
                if (item.hasReferences())
                {
                    changedProperties.add(item);
                }
            }
            if (isDefaultFormat())
            {
                // a default format must not have such properties
                CommonUtil.Assert.check(changedProperties.size() == 0);
            }
        }
        return changedProperties.size() > 0;
    }

    /**
     * Test whether the given property has references.
     * 
     * @param propertyName
     *            the property to test.
     * @return whether the property has references.
     */
    public boolean hasChanges(final String propertyName)
    {
        // Unlike hasFormulaChanges, this searches parents too.
        final FormatProperty item = findProperty(propertyName, true);
        return (item != null && item.hasReferences());
    }

    /**
     * Replace all properties with applied substitutions that relate to the
     * supplied range.
     */
    public FormatProperties withSubstitutions(final CellRange r) throws FieldException
    {
        // Filling the cache here is needed because the loop below reads changedProperties
        // directly.
        if (!hasFormulaChanges())
        {
            return this;
        }

        FormatProperties formatProperties = null;
        final int size = changedProperties.size();
        for (int i = 0; i < size; i++)
        {
            // An entry counts as substituted only when resolve returns a different object; the
            // test is by identity. For example, if three entries are cached and one resolves to a
            // new object, the result holds that single entry with this instance as its parent.
            final FormatProperty old = (FormatProperty) changedProperties.get(i);
            final FormatProperty substituted = old.resolve(r);
            if (substituted != old)
            {
                if (formatProperties == null)
                {
                    // The overlay is created only on the first real substitution, so an unchanged
                    // range allocates nothing. It falls back to this instance for every other
                    // name.
                    formatProperties = createEmpty(false);
                    formatProperties.setParent(this);
                }
                formatProperties.putProperty(substituted);
            }
        }

        if (formatProperties == null)
        {
            return this;
        }

        // The subclass assigns its own state after the substituted entries are in place.
        formatProperties.assignFrom(this);
        return formatProperties;
    }

    final FormatProperties copy()
    {
        // What is copied depends on the subclass's createEmpty when given true.
        return createEmpty(true);
    }

    /**
     * Subtypes must implement to supply a format instance.
     * 
     * @param isParent
     *            flag passed by the caller
     */
    abstract FormatProperties createEmpty(boolean isParent);

    /**
     * Subtypes must implement to assign properties between instances.
     * 
     * @param destination
     *            the other instance
     */
    abstract void assignFrom(FormatProperties destination);

    /**
     * Subtypes must implement to serialize format properties.
     * 
     * @param writer
     *            the ReportWriter to use
     */
    abstract void serialize(ObjectWriter writer) throws ReportException, SerializationException;

    /**
     * Subtypes must implement to deserialize format properties.
     */
    abstract void serializeWith(RecordReader reader, ReadContext parsedObject) throws ReportException, SerializationException;

    public String toString()
    {
        // The map prints through its own toString, one entry per property.
        return new StringBuffer().append("FormatProperties [properties=").append(properties).append(", ").append("defaultsVector=").append(defaultsVector)
                .append("]").toString();
    }

    /**
     * Get a string that describes what creates the value to verify when this
     * condition is satisfied.
     */
    String describeCondition(final GridLine g)
    {
        // The operator code picks the text pattern. For example, field "Amount" with values "1"
        // and "10" gives "Amount in 1 to 10" for code 6 and "not(Amount in 1 to 10)" for code 7.
        String text = g.getFieldName();
        switch (g.getOperator().getCode())
        {
            case 0:
            {
                text = new StringBuffer().append(text).append(" = ").append(g.getFirstValue().getText()).toString();
                break;
            }
            case 1:
            {
                text = new StringBuffer().append(text).append(" <> ").append(g.getFirstValue().getText()).toString();
                break;
            }
            case 2:
            {
                text = new StringBuffer().append(text).append(" < ").append(g.getFirstValue().getText()).toString();
                break;
            }
            case 3:
            {
                text = new StringBuffer().append(text).append(" <= ").append(g.getFirstValue().getText()).toString();
                break;
            }
            case 4:
            {
                text = new StringBuffer().append(text).append(" > ").append(g.getFirstValue().getText()).toString();
                break;
            }
            case 5:
            {
                text = new StringBuffer().append(text).append(" >= ").append(g.getFirstValue().getText()).toString();
                break;
            }
            case 6:
            {
                text = new StringBuffer().append(text).append(" in ").append(g.getFirstValue().getText()).append(" to ").append(g.getSecondValue().getText()).toString();
                break;
            }
            case 7:
            {
                text = new StringBuffer().append("not(").append(text).append(" in ").append(g.getFirstValue().getText()).append(" to ").append(g.getSecondValue().getText()).append(")")
                        .toString();
                break;
            }
            default:
            {
                // An unknown code leaves the text as the bare field name after the assertion.
                CommonUtil.Assert.check(false, "Unexpected HighlightingRangeCondition");
                break;
            }
        }
        return text;
    }

    private FormatProperties copyIfDefault()
    {
        // A non-default instance is returned as is, so the with* setters then change it in place.
        if (isDefaultFormat())
        {
            return makeWritable(this);
        }
        return this;
    }

    FormatProperties makeWritable(final FormatProperties source)
    {
        // The base version asserts and hands back the same instance it received.
        CommonUtil.Assert.check(false);
        return source;
    }

    FormatProperties withBoolean(final String propertyName, final boolean value)
    {
        // The comparison uses the value in effect, including inherited ones and the false default.
        // So withBoolean(name, false) with no entry anywhere stores nothing.
        if (getBoolean(propertyName) == value)
        {
            return this;
        }
        final FormatProperties result = copyIfDefault();
        result.setBoolean(propertyName, value);
        return result;
    }

    FormatProperties withDouble(final String propertyName, final double value)
    {
        // The == comparison treats 0.0 and -0.0 as equal, while NaN never equals itself, so a NaN
        // value is always stored.
        if (getDouble(propertyName) == value)
        {
            return this;
        }
        final FormatProperties result = copyIfDefault();
        result.setDouble(propertyName, value);
        return result;
    }

    FormatProperties withInt(final String propertyName, final int value)
    {
        // A missing entry reads as 0, so withInt(name, 0) stores nothing then.
        if (getInt(propertyName) == value)
        {
            return this;
        }
        final FormatProperties result = copyIfDefault();
        result.setIntValue(propertyName, value);
        return result;
    }

    FormatProperties withString(final String propertyName, final String value)
    {
        // getString never returns null, so a null value always counts as a change and is stored
        // through setString. An empty string with no entry returns this.
        if (getString(propertyName).equals(value))
        {
            return this;
        }
        final FormatProperties result = copyIfDefault();
        result.setString(propertyName, value);
        return result;
    }

    FormatProperties withColour(final String propertyName, final Color value)
    {
        // both unset
        final Color oldValue = getColour(propertyName);
        // A missing entry reads as Color.black, so withColour(name, Color.black) returns this
        // without storing anything.
        if (oldValue == null && value == null)
        {
            return this;
        }
        // unchanged colour
        if (oldValue != null && oldValue.equals(value))
        {
            return this;
        }

        final FormatProperties result = copyIfDefault();
        result.setColour(propertyName, value);
        return result;
    }

    FormatProperties withFormula(final String propertyName, final Formula value)
    {
        // Formulas are compared by identity, so an equal but distinct Formula object counts as a
        // change.
        if (getFormula(propertyName) == value)
        {
            return this;
        }
        final FormatProperties result = copyIfDefault();
        result.setFormula(propertyName, value);
        return result;
    }

    FormatProperties withFormulaAlt(final String propertyName, final Formula value)
    {
        if (getFormulaAlt(propertyName) == value)
        {
            return this;
        }
        // setFormulaAlt stores only when the result already holds a local entry for the name.
        final FormatProperties result = copyIfDefault();
        result.setFormulaAlt(propertyName, value);
        return result;
    }

    /**
     * Change the Formula referred to by <code>p</code> to be a textual
     * representation or wrapped version of a native formula as appropriate.
     */
    public void updateFormulaText(final ReadContext context, final String formulaText, final FieldObject subreport, final String p)
    {
        // Precondition: formulaText must end with "else\nDefaultAttribute;". The existing code
        // replaces that last DefaultAttribute; for example, formulaText "if c then
        // A\nelse\nDefaultAttribute;" with existing code "B" becomes "if c then A\nelse\n(\nB\n)".
        CommonUtil.Assert.check(formulaText.endsWith("else\nDefaultAttribute;"));

        boolean hasNoCode = false;
        String newcode = formulaText;
        Formula f = getFormula(p);
        if (f != null && !"".equals(f.getText()))
        {
            String option = "";
            String code = f.getText();
            try
            {
                // The formula itself is converted, so its text is read again afterwards.
                if (f.getSyntax() == FormulaInfo.Syntax.basicSyntax)
                {
                    // convert Basic syntax formulae to Crystal syntax
                    f.getFormulaInfo().getFormulaService().convertFormula(f, FormulaInfo.Syntax.crystalSyntax);
                    code = f.getText();
                }
                if (!f.isCompiled())
                {
                    f.compile(context.getReport().getFormulaManager().getCompileContext());
                }
                // A formula reported as having no code is appended after formulaText instead of
                // being wrapped.
                if (f.getFormulaInfo().hasNoCode())
                {
                    // keep formula text for embedding
                    hasNoCode = true;
                }
                else if (code.toLowerCase().indexOf("option") != -1)
                {
                    // Remove options from code to go in the DefaultAttribute
                    // formula
                    final ExpressionNode parsedFormula = f.getFormulaInfo().getFormulaService().parse(f);
                    if (parsedFormula.getNodeType() == ExpressionNodeType.Semicolon)
                    {
                        final MultiOperatorNode multiNode = (MultiOperatorNode) parsedFormula;
                        // Only a first statement that is an option node, followed by at least one
                        // more, is moved out.
                        if (multiNode.size() > 1 && multiNode.getOperand(0).getNodeType() == ExpressionNodeType.OptionLoop)
                        {
                            final ExpressionNode optionNode = multiNode.getOperand(0);
                            final ExpressionNode nextNode = multiNode.getOperand(1);
                            final int start = optionNode.getStartLocation();
                            // The cut ends at the newline after the first semicolon past the
                            // option node. If there is no such newline, or it lies beyond the
                            // start of the next statement, the cut stops at the next statement's
                            // start.
                            final int end = code.indexOf("\n", code.indexOf(";", optionNode.getEndLocation()));
                            if (end == -1 || end > multiNode.getOperand(1).getStartLocation())
                            {
                                option = code.substring(start, nextNode.getStartLocation());
                            }
                            else
                            {
                                option = code.substring(start, end + 1);
                            }
                            // The option text is cut out of the code so that it can be placed in
                            // front of the whole wrapped formula.
                            code = code.substring(0, start) + code.substring(start + option.length());
                            // A cut with no newline at all gains one, and one more is always
                            // added. An option without a newline therefore ends with two.
                            if (option.indexOf('\n') == -1)
                            {
                                option = option + "\n";
                            }
                            option = option + "\n";
                        }
                    }
                }
            }
            catch (final FormulaException e)
            {
                // keep the code gathered so far if the formula
                // can't be processed
            }
            // Each pass drops one trailing newline and trims both ends, repeating until no newline
            // ends the code. For example, "B \n\n" becomes "B" after one pass.
            while (code.endsWith("\n"))
            {
                code = code.substring(0, code.length() - 1).trim();
            }
            if (!hasNoCode)
            {
                // The option goes first, then formulaText up to its last DefaultAttribute;, then
                // the code in parentheses.
                final String oldtext = option + formulaText.substring(0, formulaText.lastIndexOf("DefaultAttribute;"));

                // wrap the code in place of the default attribute
                newcode = oldtext + "(\n" + code + "\n)";
            }
            else
            {
                // append the formula code after the given text
                newcode = formulaText + "\n" + code;
            }
        }

        // update formula
        if (f == null)
        {
            // Reached when no formula exists, in which case newcode is formulaText unchanged. The
            // subreport must be non-null here, and context must be a ReportObjectFactory.
            f = ((ReportObjectFactory) context).createFormulaWithRef("???", null, subreport.getFieldDefinition(), null);
            f.setFormatKey(ChartFormatKeys.fromName(p));
        }

        // The text is always stored as Crystal syntax, which matches the conversion done above.
        f.setText(newcode, FormulaInfo.Syntax.crystalSyntax);

        // setFormula stores the formula locally even when it came from a parent, and it clears the
        // cache.
        setFormula(p, f);
    }

    /**
     * @return true if this object has any formulae on it
     */
    boolean hasAnyFormula()
    {
        // Only local entries are checked, and only their main formula; an alternate formula alone
        // does not count.
        if (properties == null)
        {
            return false;
        }
        final Collection values = properties.values();
        final Iterator iter = values.iterator();
        while (iter.hasNext())
        {
            final FormatProperty prop = (FormatProperty) iter.next();
            if (prop.getFormula() != null)
            {
                return true;
            }
        }
        return false;
    }

    // The names callers use for the members above.

    void putFormula(final String propertyName, final Formula formula)
    {
        // Same effect as setFormula, including the default-format guard and the cache reset.
        setFormula(propertyName, formula);
    }

    private FieldDefinition2 attachedField;
    private ReportObject owner;

    /** The field whose values these properties format. */
    void attachField(FieldDefinition2 field)
    {
        this.attachedField = field;
    }

    /** The object these properties belong to. */
    void attachOwner(ReportObject owner)
    {
        this.owner = owner;
    }

    /** The fields the formulas of these properties use. */
    public void collectReferences(Set fields, TraversalContext context)
    {
        // Gathers references from local entries only, through applyVisitor.
        applyVisitor(fields, context);
    }

    public void collectFields(Set fields, TraversalContext context)
    {
        // Identical to collectReferences; both delegate to applyVisitor.
        applyVisitor(fields, context);
    }

    /** The shared default instance: an editor copies it before applying properties (applyProperties refuses it). */
    boolean isShared()
    {
        return isDefaultFormat();
    }

    void setOwner(ReportObject owner)
    {
        // Same as attachOwner.
        attachOwner(owner);
    }
}
