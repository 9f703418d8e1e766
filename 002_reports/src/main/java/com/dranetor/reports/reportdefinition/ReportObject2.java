/*
 * An abstract grid cell for a cross-tab container that holds an optional field object, an optional
 * total text object and a format state, and sizes them inside padding. The padding comes from its
 * first element, or else from its parent chain. Sizes move between an outer box and an inner
 * content box by adding or removing twice the left+right or top+bottom padding. It is persisted
 * two ways. One is a header record (writeTo/readFrom) whose presence flags tell readFromWithDefs
 * which children to rebuild after writeChildren's content. The other is a flat stream
 * (saveTo/loadFrom) that inlines the children. setFormulaName renames the old name across the
 * report's field formulas before storing the new one.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formulas.FormulaRenamer;
import com.dranetor.reports.reportdefinition.formulafunctions.builtin.ReportFunctions;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * <code>ReportObject2</code> holds an optional field object and an optional total object
 * together with a format state. Paddings are taken from its elements or from its parent.
 */
public abstract class ReportObject2 {

    /** constant for count of twips per inch. */
    static final int TWIPS_PER_INCH = 1440;

    /** owning container. */
    protected DataObjectContainer reportContext = null;

    /**
     * Holds ReportObjectBase2 entries. Only the first one supplies the four paddings (height is
     * top, getLastIndex is bottom, width is left, getTypeIndex is right), while the setChildren*
     * methods and growChildren touch every entry.
     */
    protected List elements = new ArrayList();

    /** whether the object is enabled. */
    protected boolean enabled = false;

    /** format state of the object. */
    protected ReportFieldBase formatState = null;

    /**
     * Starts as an empty string, not null, so setFormulaName can call equals and length on it.
     * Empty means setFormulaName skips the rename, and readFromWithDefs then derives the name from
     * the source value.
     */
    protected String formulaName = "";

    /** layer of the object. */
    protected short layer = (short) 0;

    /** field object, may be null. */
    protected FieldObject fieldObject = null;

    /** total object, may be null. */
    protected TextObject2 totalObject = null;

    /** content width without padding. */
    protected int contentWidth = 0;

    /** content height without padding. */
    protected int contentHeight = 0;

    /** whether a field object is stored. */
    protected boolean hasFieldObject = false;

    /** whether a total object is stored. */
    protected boolean hasTotalObject = false;

    /** position of the object. */
    protected BorderDefaults position = BorderDefaults.DEFAULT;

    /** size of the object. */
    protected TwipSize size = TwipSize.ZERO_SIZE;

    /** color of the object. */
    protected Color color;

    /**
     * Default constructor.
     */
    protected ReportObject2()
    {
        // Leaves enabled false and reportContext null. A context must be set before any method
        // that follows reportContext, such as getDefaultFormat, shouldSkipRender, setFormulaName
        // or loadFrom.
        return;
    }

    ReportObject2(DataObjectContainer reportContext, short layer)
    {
        // Unlike the default constructor, this one binds the owning container and layer and marks
        // the object enabled.
        this.reportContext = reportContext;
        this.layer = layer;
        this.enabled = true;
    }

    /**
     * Releases the format state and the child objects.
     */
    void dispose()
    {
        // The format state is reset but kept, so hasFormatState stays true and getFormatState
        // still returns it after dispose. Both children are released and nulled, so their getters
        // return null afterwards.
        if (this.formatState != null) {
            this.formatState.resetState();
        }
        if (this.totalObject != null) {
            this.totalObject.reset();
            this.totalObject = null;
        }
        if (this.fieldObject != null) {
            this.fieldObject.release();
            this.fieldObject = null;
        }
    }

    /**
     * Checks if it has format state.
     */
    boolean hasFormatState()
    {
        return this.formatState != null;
    }

    /**
     * Gets reference to the owning container.
     */
    DataObjectContainer getReportContext()
    {
        return this.reportContext;
    }

    /**
     * Assigns the section to the child objects.
     */
    void applyToSection(ReportSection section)
    {
        // Both children receive the same section, and an absent child is skipped. The local named
        // subreport is simply the field object.
        FieldObject subreport = getFieldObject();
        if (subreport != null) {
            subreport.setSection(section);
        }
        TextObject2 total = getTotalObject();
        if (total != null) {
            total.setSection(section);
        }
    }

    /**
     * Updates size of the object children.
     */
    void growChildren(int dWidth, int dHeight)
    {
        // A disabled object leaves its elements untouched.
        if (!isEnabled()) {
            return;
        }

        // Each element is given dWidth and dHeight as they are, not added to its current size.
        // Because the first element's width and height serve as left and top padding, this also
        // changes those paddings.
        int count = getElementCount();
        for (int i = 0; i < count; i++) {
            ReportObjectBase2 element = getElement(i);
            element.setWidth(dWidth);
            element.setHeight(dHeight);
        }
    }

    /**
     * Returns format state for the object.
     */
    public ReportFieldBase getFormatState()
    {
        // Asserts that a state exists. setLayer, refreshFormat, shouldSkipRender, initFieldObject,
        // writeChildren, saveTo, loadFrom and readFromWithDefs all go through here, so callers
        // that may run before a state is set should check hasFormatState first.
        Assert.isTrue(this.formatState != null);
        return this.formatState;
    }

    /**
     * Replaces the format state and resets the previous one.
     */
    void setFormatState(ReportFieldBase formatState)
    {
        ReportFieldBase previous = this.formatState;
        // The new state is installed before the old one is reset. Passing the instance already
        // held resets that same, now current, state.
        this.formatState = formatState;
        if (previous != null) {
            previous.resetState();
        }
    }

    /**
     * Returns the position of the object.
     */
    public BorderDefaults getPosition()
    {
        return this.position;
    }

    protected void setLeft(int i)
    {
        // Builds a new BorderDefaults keeping the other coordinate. The shared
        // BorderDefaults.DEFAULT that position starts with is therefore not changed through this
        // object; setTop does the same for y.
        this.position = new BorderDefaults(i, this.position.y);
    }

    protected void setTop(int i)
    {
        this.position = new BorderDefaults(this.position.x, i);
    }

    /**
     * Returns the size of the object.
     */
    public TwipSize getSize()
    {
        return this.size;
    }

    SizeChangeEvent getBounds()
    {
        return new SizeChangeEvent(this.position, this.size);
    }

    private SizeChangeEvent computeTotalBounds()
    {
        // The box is the larger of the total object's size and the content size, widened by twice
        // the padding sums and shifted up-left by those sums. For example, left 30, right 20, top
        // and bottom 10, total 1440x200 and content 1000x300 give sums 50 and 20, maxima 1440 and
        // 300, size 1540x340 and an offset of (-50,-20).
        int horizontalPadding = getLeftPadding() + getRightPadding();
        int verticalPadding = getTopPadding() + getBottomPadding();

        SizeChangeEvent bounds = null;

        if (totalObject != null) {
            int maxWidth = Math.max(this.totalObject.getWidth4(), this.contentWidth);
            int maxHeight = Math.max(this.totalObject.getHeight3(), this.contentHeight);

            // Returns null when there is no total object or when either maximum is zero.
            if ((maxWidth != 0) && (maxHeight != 0)) {
                // move correspondingly total text area
                BorderDefaults pos = totalObject.getPosition().offset(-horizontalPadding, -verticalPadding);
                TwipSize size = new TwipSize(maxWidth + (2 * horizontalPadding), maxHeight + (2 * verticalPadding));

                bounds = new SizeChangeEvent(pos, size);
            }
        }

        return bounds;
    }

    private SizeChangeEvent computeFieldBounds()
    {
        int horizontalPadding = getLeftPadding() + getRightPadding();
        int verticalPadding = getTopPadding() + getBottomPadding();

        SizeChangeEvent bounds = null;
        if (this.fieldObject != null) {
            // The field object's position is shifted up-left by the padding sums, and null is
            // returned when there is no field object.
            BorderDefaults pos = fieldObject.getPosition().offset(-horizontalPadding, -verticalPadding);
            TwipSize size = fieldObject.getSize();
            TwipSize newSize = new TwipSize(size.cx + (2 * horizontalPadding), size.cy + (2 * verticalPadding));

            bounds = new SizeChangeEvent(pos, size);
        }

        return bounds;
    }

    /**
     * The base returns false. shouldSkipRender's child-bearing check, like its top-level check on
     * isTopLevel, can only apply in a subclass that overrides this.
     */
    public boolean canHaveChildren()
    {
        return false;
    }

    public boolean isTopLevel()
    {
        return false;
    }

    short getLayer()
    {
        return this.layer;
    }

    void setLayer(short layer)
    {
        // After storing the layer, re-registers this object as the format state's parent, which
        // requires a format state (asserted in getFormatState).
        this.layer = layer;
        getFormatState().setParentObject(this);
    }

    public Color getColor()
    {
        return this.color;
    }

    void setColor(Color color)
    {
        this.color = color;
    }

    void setTotalObject(TextObject2 totalObject)
    {
        // Neither child setter updates hasTotalObject or hasFieldObject. writeTo recomputes those
        // flags from the children, and readFrom overwrites them.
        this.totalObject = totalObject;
    }

    void setFieldObject(FieldObject fieldObject)
    {
        this.fieldObject = fieldObject;
    }

    public FieldObject getFieldObject()
    {
        return this.fieldObject;
    }

    public TextObject2 getTotalObject()
    {
        return this.totalObject;
    }

    private boolean isVisible()
    {
        return true;
    }

    void addToWidth(int i)
    {
        // Adds a delta to the unpadded content size, so a negative value shrinks it; addToHeight
        // does the same for height.
        this.contentWidth += i;
    }

    void addToHeight(int i)
    {
        this.contentHeight += i;
    }

///////////////////////////////////////
//
// Size management
//
///////////////////////////////////////

    void fitHeightToSection()
    {
        // The inner height is the object's height minus twice the top and bottom padding. For
        // example, 600 with top 40 and bottom 20 gives 600-80-40=480. The total object is clamped
        // to zero when the result is negative, while the field object receives the value as
        // computed.
        int i = getSize().getHeight() - 2 * getTopPadding() - 2 * getBottomPadding();

        if (this.totalObject != null) {
            if (i >= 0) {
                this.totalObject.setHeight(i);
            } else {
                this.totalObject.setHeight(0);
            }
        }

        if (this.fieldObject != null) {
            fieldObject.setHeight(i);
        }
    }

    void fitWidthToSection()
    {
        // Same as fitHeightToSection but across the width, using left and right padding.
        int i = getSize().getWidth() - 2 * getLeftPadding() - 2 * getRightPadding();

        if (this.totalObject != null) {
            if (i >= 0) {
                this.totalObject.setWidth(i);
            } else {
                this.totalObject.setWidth(0);
            }
        }

        if (this.fieldObject != null) {
            fieldObject.setWidth(i);
        }
    }

    void setContentWidth(int i)
    {
        // This is the inverse of getTotalWidth. For example, 1440 with left 30 and right 20 stores
        // 1440-60-40=1340, and getTotalWidth returns 1440 again as long as the paddings are
        // unchanged.
        this.contentWidth = i - 2 * getLeftPadding() - 2 * getRightPadding();
    }

    public int getTotalWidth()
    {
        return this.contentWidth + 2 * getLeftPadding() + 2 * getRightPadding();
    }

    void setContentHeight(int i)
    {
        // The vertical counterpart of setContentWidth, paired with getTotalHeight.
        this.contentHeight = i - 2 * getTopPadding() - 2 * getBottomPadding();
    }

    public int getTotalHeight()
    {
        return this.contentHeight + 2 * getTopPadding() + 2 * getBottomPadding();
    }

    public int getFieldObjectWidth()
    {
        if (this.fieldObject == null) {
            return 0;
        }
        // Adds the same doubled padding as getTotalWidth to the field object's own width, and
        // returns zero when there is no field object. The three sibling getters follow this
        // pattern.
        return this.fieldObject.getWidth4() + (2 * getLeftPadding()) + (2 * getRightPadding());
    }

    public int getFieldObjectHeight()
    {
        if (this.fieldObject == null) {
            return 0;
        }
        return this.fieldObject.getHeight3() + (2 * getTopPadding()) + (2 * getBottomPadding());
    }

    public int getTotalObjectWidth()
    {
        if (this.totalObject == null) {
            return 0;
        }
        return this.totalObject.getWidth4() + (2 * getLeftPadding()) + (2 * getRightPadding());
    }

    public int getTotalObjectHeight()
    {
        if (this.totalObject == null) {
            return 0;
        }
        return this.totalObject.getHeight3() + (2 * getTopPadding()) + (2 * getBottomPadding());
    }

    void fitTotalWidth(int width)
    {
        if (this.totalObject != null) {
            // For example, width 100 with left and right padding 30 gives 100-60-60=-20, so the
            // total object's width becomes 0. Nothing happens when there is no total object.
            int innerWidth = width - 2 * getLeftPadding() - 2 * getRightPadding();
            if (innerWidth >= 0) {
                this.totalObject.setWidth(innerWidth);
            } else {
                this.totalObject.setWidth(0);
            }
        }
    }

    void fitTotalHeight(int height)
    {
        if (this.totalObject != null) {
            int innerHeight = height - 2 * getTopPadding() - 2 * getBottomPadding();
            if (innerHeight >= 0) {
                this.totalObject.setHeight(innerHeight);
            } else {
                this.totalObject.setHeight(0);
            }
        }
    }

    public int getTopPadding()
    {
        // With no elements, the lookup climbs getParent until it reaches an object that has
        // elements or one with no parent. At that root, top falls back to
        // ReportObjectBase2.defaultHeight and left to defaultWidth, while bottom and right fall
        // back to 0.
        if (this.elements.size() == 0) {
            ReportObject2 parent = getParent();
            if (parent != null) {
                return parent.getTopPadding();
            } else {
                return ReportObjectBase2.defaultHeight;
            }
        } else {
            ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(0);
            Assert.isTrue(element != null);
            return element.getHeight();
        }
    }

    public int getBottomPadding()
    {
        if (this.elements.size() == 0) {
            ReportObject2 parent = getParent();
            if (parent != null) {
                return parent.getBottomPadding();
            } else {
                return 0;
            }
        } else {
            ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(0);
            Assert.isTrue(element != null);
            // Bottom padding is the first element's getLastIndex, whatever the other elements
            // hold.
            return element.getLastIndex();
        }
    }

    void setChildrenLeft(int value)
    {
        // Passes the value to every element's setIndexFlag, not just the first one that supplies
        // the padding.
        for (int i = 0, size = this.elements.size(); i < size; i++) {
            ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(i);
            Assert.isTrue(element != null);
            element.setIndexFlag(value);
        }
    }

    public int getLeftPadding()
    {
        if (this.elements.size() == 0) {
            ReportObject2 parent = getParent();
            if (parent != null) {
                return parent.getLeftPadding();
            } else {
                return ReportObjectBase2.defaultWidth;
            }
        } else {
            ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(0);
            Assert.isTrue(element != null);
            // Left padding is the first element's width, so growChildren and any setWidth on that
            // element change it.
            return element.getWidth();
        }
    }

    public int getRightPadding()
    {
        if (this.elements.size() == 0) {
            ReportObject2 parent = getParent();
            if (parent != null) {
                return parent.getRightPadding();
            } else {
                return 0;
            }
        } else {
            ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(0);
            Assert.isTrue(element != null);
            // Right padding is the first element's getTypeIndex.
            return element.getTypeIndex();
        }
    }

    void setChildrenTop(int value)
    {
        for (int i = 0, size = this.elements.size(); i < size; i++) {
            ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(i);
            Assert.isTrue(element != null);
            // Passes the value to every element's setIndex.
            element.setIndex(value);
        }
    }

    protected void resetSize()
    {
        if (this.fieldObject != null) {
            // The field object goes back to its own default size.
            TwipSize size = this.fieldObject.getDefaultSize();
            this.fieldObject.setHeight(size.cy);
            this.fieldObject.setWidth(size.cx);
        }

        if (this.totalObject != null) {
            // The total object gets the default height of the document's colour scheme 3 and a
            // width of TWIPS_PER_INCH.
            ColorScheme fd = this.totalObject.getDocument().getColorScheme(3);
            this.totalObject.setHeight(fd.getDefaultHeight());
            this.totalObject.setWidth(TWIPS_PER_INCH);
        }
    }

    protected void setChildrenNewSize(int value)
    {
        for (int i = 0, size = this.elements.size(); i < size; i++) {
            ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(i);
            Assert.isTrue(element != null);
            // Passes the value to every element's setSpacing.
            element.setSpacing(value);
        }
    }

    protected void setChildrenHeight(int value)
    {
        for (int i = 0, size = this.elements.size(); i < size; i++) {
            ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(i);
            Assert.isTrue(element != null);
            // Passes the value to every element's setPosition.
            element.setPosition(value);
        }
    }

    protected FontManager getDefaultFormat()
    {
        // Follows container, then cross-tab, then document, to the font manager. It needs a
        // non-null reportContext and asserts that the report exists.
        CrossTabBase crossTab = this.reportContext.getReport();
        Assert.isTrue(crossTab != null);
        return crossTab.getDocument().getFontManager();
    }

    boolean isFormatted()
    {
        // Without a format state the object counts as not formatted; otherwise the state's
        // isConstant decides.
        return (this.formatState == null) ? false : this.formatState.isConstant();
    }

    public String getFormulaName()
    {
        return this.formulaName;
    }

    boolean isEnabled()
    {
        return this.enabled;
    }

    private void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

///////////////////////////////////////
//
// Collection of ReportObjectBase2
//
///////////////////////////////////////

    void addElement(ReportObjectBase2 element)
    {
        this.elements.add(element);
    }

    void insertElement(int i, ReportObjectBase2 element)
    {
        // Both -1 and any index at or past the end append. For example, inserting at 5 into three
        // elements appends at index 3. Any other negative index reaches List.add and throws
        // IndexOutOfBoundsException.
        if ((i == -1) || (i >= this.elements.size())) {
            addElement(element);
        } else {
            this.elements.add(i, element);
        }
    }

    void removeElement(ReportObjectBase2 element)
    {
        removeChild(element, false);
    }

    void removeChild(ReportObjectBase2 element, boolean flag)
    {
        // List.remove(Object) removes only the first equal entry, and does nothing if the element
        // is absent. The flag is not consulted.
        this.elements.remove(element);
    }

    int getElementCount()
    {
        return this.elements.size();
    }

    ReportObjectBase2 getElement(int i)
    {
        // An out-of-range index throws from the list before the null assertion is reached.
        ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(i);
        Assert.isTrue(element != null);
        return element;
    }

    private void swapElements(int i, int j)
    {
        ReportObjectBase2 element = (ReportObjectBase2) this.elements.get(i);
        this.elements.set(i, this.elements.get(j));
        this.elements.set(j, element);
    }


///////////////////////////////////////
//
// Abstract method declarations
//
///////////////////////////////////////

    protected abstract void applyDefaults();

    protected abstract boolean isWithin(ReportObject object, SizeChangeEvent r);

    protected abstract void setBounds(SizeChangeEvent r);

    protected abstract void setPosition(BorderDefaults borderDefaults);

    public abstract boolean processEvent(int msgID);

    protected abstract ReportObjectBase2 createElement(ReportObject2 src);

    protected abstract ReportObject2 getParent();

    /**
     * @return whether this object is defined.
     */
    public abstract boolean isDefined();

    void refreshFormat()
    {
        if (this.fieldObject != null) {
            fieldObject.setDataField(getFormatState().getSourceValue());
        }
    }

    /**
     * Checks if the text object should be rendered or skipped.
     */
    protected boolean shouldSkipRender()
    {
        // A nullable format state skips rendering before the layout is even read. Otherwise a
        // defined object is skipped when it is top-level in a horizontal layout or can have
        // children in a vertical layout.
        if (getFormatState().isNullable()) {
            return true;
        }

        // The layout info comes from the owning container and is asserted to be present.
        GraphStyle layout = this.reportContext.getLayoutInfo();
        Assert.isTrue(layout != null);

        if (isTopLevel() && layout.isHorizontal() && isDefined()) {
            return true;
        }

        if (canHaveChildren() && layout.isVertical() && isDefined()) {
            return true;
        }

        return false;
    }

    protected void prepareFormat()
    {
        // Only the total object gets the before-format hook. resetFormulas sends the after-format
        // hook to the field object first and then to the total object.
        TextObject2 total = this.getTotalObject();
        if (total != null) {
            total.onBeforeFormat();
        }
    }

    protected void resetFormulas()
    {
        FieldObject field = this.getFieldObject();
        if (field != null) {
            field.onAfterFormat();
        }
        TextObject2 total = this.getTotalObject();
        if (total != null) {
            total.onAfterFormat();
        }
    }

    protected boolean containsObject(ReportObject object)
    {
        Assert.isTrue(object != null);
        // Compares with equals against either child, and asserts that the argument is not null.
        if (((this.totalObject != null) && this.totalObject.equals(object)) || (this.fieldObject != null) && this.fieldObject.equals(object)) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean mapObjectToKey(ReportObject object, ObjectLocator locator)
    {
        // The locator is tagged kind 0 for the total object and kind 1 for the field object, and
        // getObjectByKey must read the same numbering back. equals is called on the argument, so a
        // null object throws here.
        if (object.equals(this.totalObject)) {
            locator.kind = 0;
            return true;
        } else if (object.equals(this.fieldObject)) {
            locator.kind = 1;
            return true;
        }
        return false;
    }

    protected ReportObject getObjectByKey(ObjectLocator locator)
    {
        // Returns whatever child is held now, which may be null if that child was removed after
        // the locator was made. Any other kind yields null.
        if (locator.kind == 0) {
            return this.totalObject;
        } else if (locator.kind == 1) {
            return this.fieldObject;
        }
        return null;
    }

    ReportObject findObjectByName(Formula formula, String name)
    {
        // The formula stored under the property name is compared by identity. The total object is
        // checked first, so it wins if both children hold the same formula.
        if ((this.totalObject != null) && (this.totalObject.getObjectProperties().getFormula(name) == formula)) {
            return this.totalObject;
        }
        if ((this.fieldObject != null) && (this.fieldObject.getObjectProperties().getFormula(name) == formula)) {
            return this.fieldObject;
        }
        return null;
    }

    void collectReferences(Set fields, boolean includeSpecialFields)
    {
        // Only the format state's fields are gathered here; the children's references are
        // collected by collectFormulas.
        if (this.formatState != null) {
            this.formatState.collectFields(fields, includeSpecialFields);
        }
    }

    /**
     * Sets the formula name and renames it in the field formulas of the report.
     */
    void setFormulaName(String formulaName)
    {
        // The cross-tab, model and read context are resolved and asserted even when the name is
        // unchanged.
        CrossTabBase crossTab = this.reportContext.getReport();
        Assert.isTrue(crossTab != null);
        ReportDefinition model = crossTab.getDocument();
        Assert.isTrue(model != null);
        ReadContext readContext = model.getReadContext();
        Assert.isTrue(readContext != null);
        if (!this.formulaName.equals(formulaName)) {
            // rename the old name in the collected formulas
            if ((this.formulaName.length() > 0) && (formulaName.length() > 0)) {
                List list = new ArrayList();

                // Keeps only field formulas that the model contains and whose text is not null.
                // The count is re-read on each pass.
                for (int i = 0; i < readContext.getFormulaCount(false, false); i++) {
                    ReportFormula formula = readContext.getFormulaAt(i, false, false);
                    if (formula.isFieldFormula() && model.containsFormula(formula) && (((Formula) formula).getText() != null)) {
                        list.add(formula);
                    }
                }

                // The renamer works in a cross-tab context with the report's built-in function set
                // and the model's formula options.
                FormulaRenamer.rename(list, this.formulaName, formulaName, new CrossTabFormulaContext(crossTab),
                           new FormulaRenamer.FunctionSet[] { ReportFunctions.getFunctionSet() }, model.getContext().getFormulaOptions());
            }
            // The name is stored only after the rename, so the renamer can still match the old
            // name.
            this.formulaName = formulaName;
        }
    }

    private Locale getLocale()
    {
        return this.reportContext.getDocument().getLocale();
    }

    /**
     * Creates the total object by the style.
     */
    void initTotalObject(FieldStyle style)
    {
        CrossTabBase crossTab = this.reportContext.getReport();
        Assert.isTrue(crossTab != null);
        // The text is the localized "Total" string, and the result is asserted to be non-null.
        this.totalObject = TextObject2.create(crossTab, ReportDefinitionResources.loadString(getLocale(), "Total"), style);
        Assert.isTrue(this.totalObject != null);

        // The total object's properties are replaced with a copy that does not inherit defaults.
        ReportObjectProperties properties = this.totalObject.getObjectProperties().setInheritDefaults(false);
        this.totalObject.setObjectProperties(properties);

        getDefaultFormat();

        ColorScheme font;
        // A style supplies the font; without one, the document's colour scheme 6 is used.
        if (style != null) {
            font = style.getFormat().getFontObject();
        } else {
            font = crossTab.getDocument().getColorScheme(6);
        }
        FontColourProperties fontColour = this.totalObject.getFontColourProperties();
        fontColour.setColorScheme(font);
        this.totalObject.setFontColourProperties(fontColour);

        // The total object starts one inch wide at the font's default height. The content size is
        // copied from it, so computeTotalBounds initially takes the same maxima from both.
        this.totalObject.setHeight(font.getDefaultHeight());
        this.totalObject.setWidth(TWIPS_PER_INCH);
        this.contentWidth = this.totalObject.getWidth4();
        this.contentHeight = this.totalObject.getHeight3();
    }

    /**
     * Inits field object by the style.
     */
    void initFieldObject(FieldStyle style)
    {
        FieldDefinition2 source = getFormatState().getSourceValue();
        // Without a source value no field object is created, and any existing one is kept.
        if (source == null) {
            return;
        }

        CrossTabBase crossTab = this.reportContext.getReport();
        ReportDefinition model = crossTab.getDocument();

        Object o = null;
        ColorScheme font;
        Color black = Color.black;
        // The text colour is black unless a style provides one.
        if (style != null) {
            font = style.getFormat().getFontObject();
            black = style.getFormat().getColour();
        } else {
            font = model.getColorScheme(6);
        }
        Assert.isTrue(font != null);

        this.fieldObject = FieldObject.createWithFormat(crossTab, source, font, black);
        Assert.isTrue(this.fieldObject != null);

        // The properties are copied into a new object that stops inheriting defaults, then set
        // back on the field object.
        ReportObjectProperties properties = new ReportObjectProperties(this.fieldObject.getObjectProperties());
        properties.setInheritDefaults(false);
        this.fieldObject.setObjecctProperties(properties);

        TwipSize size = fieldObject.getDefaultSize();
        fieldObject.setHeight(size.cy);
        fieldObject.setWidth(size.cx);
    }

    void writeTo(ObjectWriter writer, ReportDefinition model) throws ReportException, SerializationException
    {
        // The field order after the header must match readFrom: colour, size, position, content
        // width and height, enabled, layer, two presence flags, formula name.
        writer.writeHeader('\313', 1792, 1);
        writer.writeColor(color);
        size.store(writer);
        position.writeTo(writer);
        writer.writeInt(contentWidth);
        writer.writeInt(contentHeight);
        writer.writeBoolean(enabled);
        writer.writeShort(layer);
        // The presence flags are refreshed from the current children just before writing. Their
        // contents follow separately via writeChildren: format state, then field object, then
        // total object.
        hasFieldObject = (fieldObject != null);
        writer.writeBoolean(hasFieldObject);
        hasTotalObject = (totalObject != null);
        writer.writeBoolean(hasTotalObject);
        writer.writeString(formulaName);
        writer.endRecord();
    }

    protected void writeChildren(ObjectWriter writer, ReportDefinition model) throws ReportException, SerializationException
    {
        getFormatState().writeContent(writer, model);
        if (fieldObject != null) {
            fieldObject.writeContent(writer, model);
        }
        if (totalObject != null) {
            totalObject.writeContent(writer, model);
        }
    }

    void readFrom(RecordReader reader) throws ReportException, SerializationException
    {
        // Must run before readFromWithDefs, which builds children only when the flags read here
        // are set.
        reader.readHeader('\313', 1792, 101);
        color = reader.readColor();
        size = TwipSize.Load(reader);
        position = BorderDefaults.read(reader);
        contentWidth = reader.readInt();
        contentHeight = reader.readInt();
        enabled = reader.readBoolean();
        layer = (short) reader.readShort();
        hasFieldObject = reader.readBoolean();
        hasTotalObject = reader.readBoolean();
        // The formula name is read only if bytes remain in the record. Otherwise formulaName keeps
        // its current value, which is "" for a fresh object.
        if (reader.remaining() > 0) {
            formulaName = reader.readString();
        }
        reader.endRecord();
    }

    void finishFieldObject()
    {
        if (fieldObject != null) {
            // Finishes loading the field object, and does nothing without one.
            fieldObject.completeLoad();
        }
    }

    public void saveTo(ObjectWriter reportWriter) throws ReportException, SerializationException, ReportLoadException
    {
        // The stream layout is colour, size, position, format state, then for each child a
        // presence boolean followed by the child, its position and its size, and finally content
        // width and height, enabled and the formula name. The layer is not written, and loadFrom
        // reads fields in this same order.
        reportWriter.writeColor(color);
        size.saveContentsIn(reportWriter);
        position.writeTo(reportWriter);
        getFormatState().writeTo(reportWriter);
        boolean hasObject = (fieldObject != null);
        reportWriter.writeBoolean(hasObject);
        if (hasObject) {
            fieldObject.writeTo(reportWriter);
            fieldObject.getPosition().writeTo(reportWriter);
            fieldObject.getSize().saveContentsIn(reportWriter);
        }
        hasObject = (totalObject != null);
        reportWriter.writeBoolean(hasObject);
        if (hasObject) {
            totalObject.writeTo(reportWriter);
            totalObject.getPosition().writeTo(reportWriter);
            totalObject.getSize().saveContentsIn(reportWriter);
        }
        reportWriter.writeInt(contentWidth);
        reportWriter.writeInt(contentHeight);
        reportWriter.writeBoolean(enabled);
        reportWriter.writeString(formulaName);
    }

    /**
     * Loads the object from the reader.
     */
    void loadFrom(RecordReader reportReader) throws SerializationException, ReportException
    {
        color = reportReader.readColor();
        size = TwipSize.LoadFrom(reportReader);
        position = BorderDefaults.read(reportReader);

        // Needs reportContext and the cross-tab's section, whose document provides the read
        // context used for the format state.
        CrossTabBase crossTab = reportContext.getReport();
        ReportSection section = crossTab.getSection();
        ReadContext readContext = section.getDocument().getReadContext();
        getFormatState().loadFrom(reportReader, readContext, this);

        // field object
        boolean exists = reportReader.readBoolean();
        if (exists) {
            fieldObject = (FieldObject) FieldSerializer.read(reportReader, section);
            fieldObject.loadFromStream(reportReader, crossTab);
            // The field object's formulas are resolved only when it has a field definition and the
            // report options map that definition to this very object.
            if ((fieldObject.getFieldDefinition() != null) &&
               (crossTab.getReportOptions().lookupObject(fieldObject.getFieldDefinition()) == fieldObject)) {
                fieldObject.resolveFormulas();
            }

            fieldObject.setPosition(BorderDefaults.read(reportReader));
            fieldObject.setSize(TwipSize.LoadFrom(reportReader));
        }

        // total object
        exists = reportReader.readBoolean();
        if (exists) {
            this.totalObject = (TextObject2) FieldSerializer.read(reportReader, section);
            this.totalObject.loadFromStream(reportReader, crossTab);

            // The total object's formulas are resolved without any such check.
            this.totalObject.resolveFormulas();

            this.totalObject.setPosition(BorderDefaults.read(reportReader));
            this.totalObject.setSize(TwipSize.LoadFrom(reportReader));
        }

        this.contentWidth = reportReader.readInt();
        this.contentHeight = reportReader.readInt();
        this.enabled = reportReader.readBoolean();

        // Unlike readFrom, the formula name is read unconditionally here.
        this.formulaName = reportReader.readString();
    }

    protected void readFromWithDefs(RecordReader reader, SectionLayout.GroupAreaPair definition) throws ReportException, SerializationException
    {
        CrossTabBase crossTab = this.reportContext.getReport();
        Assert.isTrue(crossTab != null);

        ReportDefinition model = crossTab.getDocument();
        Assert.isTrue(model != null);

        // Reads in writeChildren's order: format state content, then the field and total objects
        // as the flags from readFrom dictate.
        this.getFormatState().readContent(reader, model, definition);

        if (this.hasFieldObject) {
            this.fieldObject = (FieldObject) FieldObject.createFromReader(reader, model, crossTab);
        }

        if (this.hasTotalObject) {
            this.totalObject = (TextObject2) TextObject2.createFromReader(reader, model, crossTab);
        }

        // An empty name after loading is filled from the source value's formula, if there is a
        // source value.
        if (this.getFormulaName().equals("")) {
            FieldDefinition2 source = getFormatState().getSourceValue();
            if (source != null) {
                formulaName = source.getFormula2();
            }
        }
    }

    public void collectFormulas(Set set, TraversalContext context)
    {
        // Field references are gathered before total references, into the same set and with the
        // same context.
        FieldObject field = this.getFieldObject();
        if (field != null) {
            field.collectReferences(set, context);
        }
        TextObject2 total = this.getTotalObject();
        if (total != null) {
            total.collectReferences(set, context);
        }
    }

    /**
     * Formula context that refers to a cross-tab.
     */
    public static class CrossTabFormulaContext extends FormulaRenamer.Context
    {
        /**
         * Holds the cross-tab that the renamer context refers to.
         */
        CrossTabBase crossTab;

        /**
         * Constructor.
         */
        public CrossTabFormulaContext(CrossTabBase crossTab)
        {
            this.crossTab = crossTab;
        }

        /**
         * @return the cross-tab to which this context refers.
         */
        public CrossTabBase getCrossTab()
        {
            return crossTab;
        }
    }

    // The names callers use for the members above.

    public TextObject2 getTotalTextObject()
    {
        // Returns the same object as getTotalObject.
        return getTotalObject();
    }

    // A row (ReportField) or column (ObjectFormat) of the grid: GridElement answers these.

    public abstract boolean isRowGroup();

    public abstract boolean isColumnGroup();

    /** the report definition the grid belongs to. */
    public abstract ReportDefinitionView getDefinitionView();

    /** whether the row or column shows a total label at the given group level. */
    public abstract boolean hasTotalLabel(int level);

    // --- members callers call ---

    /** The definition behind the object (its format state; a group's GroupDefinition). */
    public ReportFieldBase getDefinition()
    {
        // Returns the format state through getFormatState, so a missing state trips its assertion.
        return getFormatState();
    }

    /** Brings the field object's formula name up to date (= refreshFormat). */
    public void refresh()
    {
        // Passes the format state's source value to the field object, and does nothing without a
        // field object.
        refreshFormat();
    }

    /** The border and fill of the object's field object (null without one). */
    public AdornmentProperties getAdornments()
    {
        // Reads the border and fill from the field object rather than from this cell.
        return this.fieldObject == null ? null : this.fieldObject.getAdornmentProperties();
    }

    /** The group of a grouped row or column (its format state is a GroupDefinition; null otherwise), as ObjectFormat's. */
    public GroupOptions2 getGroupOptions()
    {
        // The instanceof test is false for a null state, so this returns null without asserting,
        // unlike getDefinition.
        return this.formatState instanceof GroupDefinition ? ((GroupDefinition) this.formatState).getGroup() : null;
    }

    /** The object properties of the object's field object (null without one), as getAdornments. */
    public ReportObjectProperties getObjectProperties()
    {
        // Reads the properties from the field object rather than from this cell.
        return this.fieldObject == null ? null : this.fieldObject.getObjectProperties();
    }

    /** The style of the group's labels: derived from the font and colour of the field object that shows them (null without one). */
    public Object getLabelStyle()
    {
        // Returns the field object's font and colour properties as they are.
        return this.fieldObject == null ? null : this.fieldObject.getFontColourProperties();
    }
}
