/*
 * Holds one paragraph of a report text object: an ordered list of paragraph elements (text runs
 * and field objects) plus formatting such as indents, alignment, line spacing, reading order,
 * spacing and sorted tab stops. Character positions are mapped onto elements by adding up each
 * element's getKind value, which the position methods all treat as that element's length. Editing
 * methods split text runs so that a field can be inserted or a range restyled or deleted, and
 * element changes are re-fired as paragraphElementChanged events. Two serial forms exist: a
 * class-name based one through writeElements and readElements, and tagged records through write
 * and readFields.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ChangeNotifier;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.FileVersion;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.events.ElementChangeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Paragraph extends ChangeNotifier implements ReportElement
{

    /**
     * Owning report definition; it stays null after the private constructor until readFields takes
     * it from the owner, and removeFieldElement needs it to send change notifications.
     */
    private ReportDefinition document = null;
    /**
     * Elements in text order; the running sum of their getKind values gives character positions
     * within the paragraph.
     */
    private List elements = new ArrayList();
    private int indentLeft = 0;
    private int indentRight = 0;
    private int indentFirst = 0;
    /**
     * TabStop2 entries kept in ascending position order (readFields sorts them and addTabStop
     * inserts in order), which findTabStopAfter depends on.
     */
    private List tabStops = new ArrayList();
    private AlignmentType alignment;
    private ReadingOrderType readingOrder;
    private LineSpacingType lineSpacingType;
    /**
     * Fixed-point value with 65536 per unit, so the default toFixed(1.0) of 65536 means single
     * spacing when the type is multiple.
     */
    private int lineSpacing;
    // The paragraph spacing (ParagraphFormat's spacing, kept before and after) and the
    // bullet flag; copied with the paragraph's format, spacing set by applyFormat or setSpacing.
    private int spacing = 0;
    private boolean bulleted = false;

    /**
     * The copy shares the source's document and gets its formatting and a new tab-stop list
     * holding the same TabStop2 objects, but no elements, since copyFrom never touches the element
     * list.
     */
    static Paragraph copy(Paragraph source)
    {
        Paragraph copy = new Paragraph(source.getDocument());
        copy.copyFrom(source);
        return copy;
    }

    /**
     * Used only by readFrom; document stays null until readFields sets it from the owning text
     * object.
     */
    private Paragraph()
    {
        this.alignment = AlignmentType.defaultAlignment;
        this.lineSpacingType = LineSpacingType.multiple;
        this.readingOrder = ReadingOrderType.leftToRightOrder;
        this.lineSpacing = toFixed(1.0D);
    }

    protected Paragraph(ReportDefinition document)
    {
        this.alignment = AlignmentType.defaultAlignment;
        this.lineSpacingType = LineSpacingType.multiple;
        this.readingOrder = ReadingOrderType.leftToRightOrder;
        this.lineSpacing = toFixed(1.0D);
        this.document = document;
    }

    /**
     * Converts a 16.16 fixed-point value back to a double; for example, 98304 / 65536 = 1.5.
     */
    public static double toDouble(int fixed)
    {
        return fixed / 65536.0D;
    }

    /**
     * The cast truncates toward zero: 0.1 gives 6553.6 and becomes 6553, whereas fromDouble rounds
     * the same input to 6554.
     */
    public static int toFixed(double value)
    {
        return (int)(value * 65536.0D);
    }

    void clear()
    {
        removeAll();
    }

    public ReportDefinition getDocument()
    {
        return this.document;
    }

    /**
     * Only ReportAreaObject elements take the section's runtime format; plain text runs are
     * skipped.
     */
    void propagateSection(ReportSection section)
    {
        Iterator iter = this.elements.iterator();

        while(iter.hasNext()) {
            ParagraphElement pe = (ParagraphElement)iter.next();
            if(pe != null && pe instanceof ReportAreaObject) {
                ReportAreaObject ao = (ReportAreaObject)pe;
                ao.applyRuntimeFormat(section);
            }
        }

    }

    void setAlignment(AlignmentType alignment)
    {
        this.alignment = alignment;
    }

    public AlignmentType getAlignment()
    {
        return this.alignment;
    }

    public ReadingOrderType getReadingOrder()
    {
        return this.readingOrder;
    }

    void setReadingOrder(ReadingOrderType t)
    {
        this.readingOrder = t;
    }

    public int getIndentFirst()
    {
        return this.indentFirst;
    }

    void setIndentFirst(int value)
    {
        this.indentFirst = value;
    }

    public int getIndentLeft()
    {
        return this.indentLeft;
    }

    void setIndentLeft(int value)
    {
        this.indentLeft = value;
    }

    public int getIndentRight()
    {
        return this.indentRight;
    }

    void setIndentRight(int value)
    {
        this.indentRight = value;
    }

    void setSpacing(int value)
    {
        this.spacing = value;
    }

    public int getLineSpacing()
    {
        return this.lineSpacing;
    }

    public LineSpacingType getLineSpacingType()
    {
        return this.lineSpacingType;
    }

    void setLineSpacing(LineSpacingType spaceType, int spaceInterval)
    {
        this.lineSpacingType = spaceType;
        this.lineSpacing = spaceInterval;
    }

    public void onEvent(Object extra, ChangeEvent changeType, Object data)
    {
        // The source must be one of this paragraph's elements. Its change is wrapped together with
        // the change type and data and re-fired as a paragraphElementChanged event, so listeners
        // on the paragraph hear about element changes.
        Assert.isTrue(extra instanceof ParagraphElement);
        ElementChangeInfo f = new ElementChangeInfo((ParagraphElement)extra, changeType, data);
        this.fireEvent(ChangeEvent.paragraphElementChanged, f);
    }

    /**
     * Empty means no elements at all, or exactly one element that is a TextObject with empty text.
     * A lone field element, or any two elements, count as content.
     */
    public boolean isEmpty()
    {
        if(this.elements.size() == 0) {
            return true;
        }
        if(this.elements.size() > 1) {
            return false;
        }

        ParagraphElement pe = this.getElement(0);
        if(pe instanceof TextObject == false) {
            return false;
        } else {
            TextObject to = (TextObject)pe;
            return to.getText().length() == 0;
        }
    }

    private boolean insertElement(ParagraphElement element, int pos)
    {
        // The element is handed this paragraph through onEvent before insertion, and the result is
        // always true.
        element.onEvent(this);
        this.elements.add(pos, element);
        return true;
    }

    protected boolean addElement(ParagraphElement element)
    {
        element.onEvent(this);
        // A zero-length element (getKind of 0) that is not a ParagraphMarker is still passed this
        // paragraph through onEvent but is not stored once the list holds something, and the call
        // still reports success. An element added to an empty list is always stored.
        if(!(element instanceof ParagraphMarker) && this.elements.size() > 0 && element.getKind() == 0) {
            return true;
        }
        return this.elements.add(element);
    }

    public int getElementCount()
    {
        return this.elements.size();
    }

    public ParagraphElement getElement(int index)
    {
        return (ParagraphElement)this.elements.get(index);
    }

    protected boolean containsFieldElement()
    {
        // Returns true as soon as one ReportAreaObject is found; a paragraph of text runs only
        // gives false.
        for(int iter = 0; iter < this.elements.size(); ++iter) {
            ParagraphElement pe = (ParagraphElement)this.elements.get(iter);
            if(pe instanceof ReportAreaObject) {
                return true;
            }
        }

        return false;
    }

    void collectDataSources(Set list)
    {
        Iterator iter = this.elements.iterator();

        while(iter.hasNext()) {
            ParagraphElement pe = (ParagraphElement)iter.next();
            if(pe instanceof ReportAreaObject) {
                ReportAreaObject rao = (ReportAreaObject)pe;
                // Each field element contributes its formatting definition to the caller's set,
                // and elements without one are skipped; the set drops entries equal to ones it
                // already holds.
                FieldDefinition2 fd = rao.getFormatting();
                if(fd != null) {
                    list.add(fd);
                }
            }
        }

    }

    boolean appendElement(ParagraphElement element)
    {
        if(this.elements.size() > 0) {
            ParagraphElement last = (ParagraphElement)this.elements.get(this.elements.size() - 1);
            Assert.isTrue(last != null);
            // The current last element decides, through isEmptyTextElement, whether the new
            // element is dropped. A drop still returns true, so callers cannot tell it from an
            // add.
            if(last.isEmptyTextElement(element)) {
                return true;
            }
        }

        return this.addElement(element);
    }

    private void copyFrom(Paragraph source)
    {
        this.indentLeft = source.indentLeft;
        this.indentRight = source.indentRight;
        this.indentFirst = source.indentFirst;
        this.alignment = source.alignment;
        this.lineSpacingType = source.lineSpacingType;
        this.lineSpacing = source.lineSpacing;
        this.readingOrder = source.readingOrder;
        this.spacing = source.spacing;
        this.bulleted = source.bulleted;
        // A new list is built so that later tab-stop edits on either paragraph do not affect the
        // other, though the TabStop2 objects themselves are shared.
        this.tabStops = new ArrayList(source.tabStops.size());
        for(int i = 0; i < source.tabStops.size(); ++i) {
            this.tabStops.add(i, source.tabStops.get(i));
        }

    }

    /**
     * Only the groups the format marks as present are applied, and everything else is left
     * unchanged; a null format changes nothing. The three indents travel together, as do the line
     * spacing type and value, and spacing takes the format's space-before value.
     */
    void applyFormat(ParagraphFormat format)
    {
        if(null == format) {
            return;
        }
        if(format.hasIndent()) {
            this.indentFirst = format.getIndentFirst();
            this.indentLeft = format.getIndentLeft();
            this.indentRight = format.getIndentRight();
        }

        if(format.hasAlignment()) {
            this.alignment = format.getAlignment();
        }

        if(format.hasLineSpacing()) {
            this.lineSpacingType = format.getLineSpacingType();
            this.lineSpacing = format.getLineSpacing();
        }

        if(format.hasReadingOrder()) {
            this.readingOrder = format.getReadingOrder();
        }

        if(format.hasCommonSpacing()) {
            this.spacing = format.getSpaceBefore();
        }

    }

    /**
     * Concatenates every element's text in list order, so field elements contribute whatever their
     * own getText returns.
     */
    public String getText()
    {
        StringBuffer buffer = new StringBuffer();
        Iterator iter = this.elements.iterator();

        while(iter.hasNext()) {
            ParagraphElement pe = (ParagraphElement)iter.next();
            buffer.append(pe.getText());
        }

        return buffer.toString();
    }

    /**
     * Writes the element count, then each element's class name and font/colour data, then the
     * indents in first, left, right order, then alignment, line spacing type and value, reading
     * order and the tab stops. readElements reads them back in exactly this order, which differs
     * from the left, right, first indent order that write uses.
     */
    void writeElements(ObjectWriter writer) throws ReportException, SerializationException
    {
        int count = this.elements.size();
        writer.writeInt(count);
        ParagraphElement pe = null;

        for(int i = 0; i < count; ++i) {
            pe = (ParagraphElement)this.elements.get(i);
            String className = pe.getClass().getName();
            writer.writeString(className);
            pe.writeFontColour(writer);
        }

        writer.writeInt(this.indentFirst);
        writer.writeInt(this.indentLeft);
        writer.writeInt(this.indentRight);
        writer.writeShort(this.alignment.value());
        writer.writeShort(this.lineSpacingType.value());
        writer.writeInt(this.lineSpacing);
        writer.writeShort(this.readingOrder.value());
        count = this.tabStops.size();
        writer.writeInt(count);
        TabStop2 ts = null;

        for(int i = 0; i < count; ++i) {
            ts = (TabStop2)this.tabStops.get(i);
            ts.write(writer);
        }

    }

    /**
     * Mirrors writeElements. Tab stops and elements are appended to whatever the paragraph already
     * holds, and elements go through addElement, so zero-length ones may be dropped.
     */
    void readElements(RecordReader reader, ReportSection rs) throws ReportException, SerializationException
    {
        Class defClass = null;

        int val = reader.readInt();

        int i;
        String className;
        // Each element is recreated from the class name stored before it.
        for(i = 0; i < val; ++i) {
            className = reader.readString();

            try {
                // The class is loaded with Paragraph's class loader without being initialised. An
                // unknown class, one that is not a ParagraphElement, or one that cannot be built
                // through an accessible no-argument constructor ends the read with a
                // ReportException wrapping a ReportModificationException.
                defClass = Class.forName(className, false, Paragraph.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new ReportException(new ReportModificationException());
            }

            if(!ParagraphElement.class.isAssignableFrom(defClass)) {
                throw new ReportException(new ReportModificationException());
            }

            Object ob = null;

            try {
                ob = defClass.newInstance();
            } catch (IllegalAccessException e) {
                throw new ReportException(new ReportModificationException());
            } catch (InstantiationException e) {
                throw new ReportException(new ReportModificationException());
            }

            ParagraphElement pe = (ParagraphElement)ob;
            pe.readFontColour(reader, rs);
            this.addElement(pe);
        }

        this.indentFirst = reader.readInt();
        this.indentLeft = reader.readInt();
        this.indentRight = reader.readInt();
        this.alignment = AlignmentType.fromInt(reader.readShort());
        this.lineSpacingType = LineSpacingType.fromInt(reader.readShort());
        this.lineSpacing = reader.readInt();
        this.readingOrder = ReadingOrderType.fromInt(reader.readShort());
        val = reader.readInt();

        for(i = 0; i < val; ++i) {
            TabStop2 ts = new TabStop2();
            ts.readFrom(reader);
            this.tabStops.add(ts);
        }

    }

    /**
     * Writes one tagged record holding the formatting and the tab-stop and element counts, then
     * each tab stop and each element as separate data, then a closing tag. readFields needs the
     * counts from the first record to know how many tab stops and elements follow.
     */
    void write(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeTag(192, 1792, 1);
        writer.writeInt(this.indentLeft);
        writer.writeInt(this.indentRight);
        writer.writeInt(this.indentFirst);
        writer.writeShort(this.alignment.value());
        int tscount = this.tabStops.size();
        int ELcount = this.elements.size();
        writer.writeCount(tscount);
        writer.writeCount(ELcount);
        writer.writeShort(this.lineSpacingType.value());
        writer.writeInt(this.lineSpacing);
        writer.writeShort(this.readingOrder.value());
        // The paragraph spacing follows as an optional field (readFields reads it only
        // when the record holds it).
        writer.writeInt(this.spacing);
        writer.endRecord();

        for(int i = 0; i < tscount; ++i) {
            TabStop2 ts = (TabStop2)this.tabStops.get(i);
            ts.write(writer);
        }

        for(int ELindex = 0; ELindex < ELcount; ++ELindex) {
            ParagraphElement pe = (ParagraphElement)this.elements.get(ELindex);
            pe.writeElement(writer, this.getDocument());
        }

        writer.writeTag(193, 1792, 0);
        writer.endRecord();
    }

    /**
     * Builds the paragraph through the private constructor, so defaults are already in place for
     * any optional fields the record lacks, then fills it from the reader.
     */
    static Paragraph readFrom(RecordReader reader, TextObject2 owner) throws ReportException, SerializationException
    {
        Paragraph p = new Paragraph();
        p.readFields(reader, owner);
        return p;
    }

    void readFields(RecordReader reader, TextObject2 owner) throws ReportException, SerializationException
    {
        this.document = owner.getDocument();
        // The opening tag must match, and the indents follow in left, right, first order, as write
        // stores them.
        reader.readTag(192, 1792, 101);
        this.indentLeft = reader.readInt();
        this.indentRight = reader.readInt();
        this.indentFirst = reader.readInt();
        this.alignment = AlignmentType.fromInt(reader.readShort());
        // A legacy alignment value is mapped to the default alignment on load.
        if(this.alignment == AlignmentType.legacyAlignment) {
            this.alignment = AlignmentType.defaultAlignment;
        }

        int tscount = reader.readCount();
        int ELcount = reader.readCount();
        // Line spacing, reading order and spacing are each read only while the record still has
        // bytes left, so shorter records keep the constructor defaults.
        if(reader.remaining() > 0) {
            this.lineSpacingType = LineSpacingType.fromInt(reader.readShort());
            this.lineSpacing = reader.readInt();
            // A multiple-type spacing stored as 0 becomes 65536 (single spacing) rather than zero.
            if(this.lineSpacingType == LineSpacingType.multiple && this.lineSpacing == 0) {
                this.lineSpacing = toFixed(1.0D);
            }
        }

        if(reader.remaining() > 0) {
            this.readingOrder = ReadingOrderType.fromInt(reader.readShort());
        }

        if(reader.remaining() > 0) {
            this.spacing = reader.readInt();
        }

        reader.endRecord();

        for(int i = 0; i < tscount; ++i) {
            TabStop2 ts = TabStop2.readTabStop(reader);
            Assert.isTrue(ts != null);
            this.tabStops.add(ts);
        }

        // Sorting restores the ascending order that findTabStopAfter and addTabStop expect,
        // whatever order the record held.
        Collections.sort(this.tabStops);

        // Only the Paragraph(ReportDefinition) path sets document up front; here it comes from the
        // owner.
        Assert.isTrue(this.document != null);
        ReportDocument doc = this.document.getReportDocument();
        FileVersion upgradeVersion = new FileVersion(8, 0, 97);
        FileVersion reportVersion = doc.getVersion();

        for(int ELindex = 0; ELindex < ELcount; ++ELindex) {
            ParagraphElement pe = null;
            pe = ParagraphElement.readParagraphElement(reader, this, this.document);
            // A null result from readParagraphElement is simply not added.
            if(pe != null) {
                this.addElement(pe);
                // Reports up to version 8.0.97 holding this special field must not shrink.
                if(reportVersion.compareTo(upgradeVersion) <= 0 && owner.shouldSuppressInPrint() && pe instanceof ReportAreaObject) {
                    Assert.isTrue(pe instanceof ReportAreaObject);
                    ReportAreaObject ao = (ReportAreaObject)pe;
                    if(ao.getFormatting() != null && ao.getFormatting().isEvaluable() && ((SpecialVarField)ao.getFormatting()).getSpecialVarType() == SpecialVarFieldType.legacyNoShrink) {
                        owner.setCanShrink(false);
                    }
                }
            }
        }

        // The closing tag is read only after every element has been consumed.
        reader.readTag(193, 1792, 101);
        reader.endRecord();
    }

    private TabStop2 findTabStopAfter(int position)
    {
        // A linear scan that returns the first stop strictly beyond position, so a stop exactly at
        // position is passed over; the result is right only while the list is ascending.
        for(int i = 0; i < this.tabStops.size(); ++i) {
            TabStop2 ts = (TabStop2)this.tabStops.get(i);
            if(ts.getPosition() > position) {
                return ts;
            }
        }

        return null;
    }

    public TabStop2 getTabStopAt(int position, int rightBoundary)
    {
        TabStop2 tabStop = this.findTabStopAfter(position);
        if(tabStop != null && tabStop.getPosition() <= rightBoundary) {
            return tabStop;
        } else {
            // Falls back to the next multiple of the interval after position: position 500 gives
            // (500/360 + 1) * 360 = 720. With an explicit stop at 1000 and a right boundary of
            // 800, the explicit stop is rejected and 720 is returned; a boundary of 700 gives
            // null.
            int tabPos = (position / getTabInterval() + 1) * getTabInterval();
            return tabPos <= rightBoundary ? new TabStop2(tabPos, AlignmentType.defaultAlignment) : null;
        }
    }

    // Spacing of the implicit tab stops used past the last explicit one.
    private static int getTabInterval()
    {
        return 360;
    }

    int getTotalLength()
    {
        // Sums getKind over all elements, giving zero for an empty paragraph.
        int count = 0;

        ParagraphElement m_paragraphElement;
        for(Iterator it = this.elements.iterator(); it.hasNext(); count += m_paragraphElement.getKind()) {
            m_paragraphElement = (ParagraphElement)it.next();
        }

        return count;
    }

    /**
     * Requires at least one element, since the first get would fail on an empty list.
     */
    boolean insertText(ParagraphElement elem, int pos)
    {
        boolean addedOk = true;
        int charsLeftToGo = pos;
        int elementIndex = 0;
        int noOfElemenets = this.elements.size();
        int totalLength = 0;
        String elemText = "";
        ParagraphElement pe = null;

        int paragraphElementKind;
        // Walks the elements, subtracting each length, until the remaining count fits in the
        // current element or the last element is reached. For example, runs "Hello" and "World" (5
        // each) with pos 7 stop at index 1 with charsLeftToGo 2.
        do {
            pe = (ParagraphElement)this.elements.get(elementIndex);
            Assert.isTrue(pe != null);
            paragraphElementKind = pe.getKind();
            if(paragraphElementKind >= charsLeftToGo || elementIndex == noOfElemenets - 1) {
                break;
            }

            charsLeftToGo -= paragraphElementKind;
            ++elementIndex;
        } while(elementIndex < noOfElemenets);

        if(elem instanceof ReportAreaObject) {
            // Zero left means the insert point is the start of the current element, so the field
            // goes before it; an empty paragraph at position 0 first loses its placeholder
            // element.
            if(charsLeftToGo == 0) {
                if(pos == 0 && this.isEmpty()) {
                    this.removeElement(this.getElement(0));
                }

                addedOk = this.insertElement(elem, elementIndex);
            } else if(charsLeftToGo < paragraphElementKind && !(pe instanceof ReportAreaObject)) {
                TextObject firstText = (TextObject)pe;
                elemText = firstText.getText();
                firstText.setText(elemText.substring(0, charsLeftToGo));
                TextObject secondText = TextObject.copy(firstText);
                if(secondText != null) {
                    secondText.setText(elemText.substring(charsLeftToGo));
                } else {
                    Assert.isTrue(false, "secondElement == null");
                    addedOk = false;
                }

                if(addedOk) {
                    addedOk = this.insertElement(elem, elementIndex + 1);
                    addedOk = this.insertElement(secondText, elementIndex + 2);
                }
            } else {
                // When the position is at or past the end of the current element, or that element
                // is a field, the field goes after it; pos 5 in the example inserts between
                // "Hello" and "World".
                addedOk = this.insertElement(elem, elementIndex + 1);
            }
        } else {
            Assert.isTrue(false, "Insert text element is not yet dealt with");
        }

        return addedOk;
    }

    /**
     * Returns the element whose cumulative length first exceeds pos, the last element when pos
     * lies past the end, and null for an empty paragraph. With lengths 3 and 4, pos 3 gives the
     * second element and pos 10 the last.
     */
    ParagraphElement getElementAt(int pos)
    {
        ParagraphElement retElem = null;
        int totalLength = 0;

        for(Iterator it = this.elements.iterator(); it.hasNext(); retElem = null) {
            ParagraphElement elem = (ParagraphElement)it.next();
            Assert.isTrue(elem != null);
            totalLength += elem.getKind();
            if(totalLength > pos) {
                retElem = elem;
                break;
            }
        }

        if(retElem == null && this.elements.size() != 0) {
            retElem = (ParagraphElement)this.elements.get(this.elements.size() - 1);
        }

        return retElem;
    }

    /**
     * The offset is pos minus the combined length of the elements before the chosen one: with
     * lengths 3 and 4, pos 5 gives 2. Past the end, the last element's start is used, so pos 10
     * gives 7, beyond that element's length.
     */
    int getOffsetInElement(int pos)
    {
        ParagraphElement retElem = null;
        int totalLength = 0;
        int prevLength = 0;

        for(Iterator it = this.elements.iterator(); it.hasNext(); retElem = null) {
            ParagraphElement elem = (ParagraphElement)it.next();
            Assert.isTrue(elem != null);
            prevLength = totalLength;
            totalLength += elem.getKind();
            if(totalLength > pos) {
                retElem = elem;
                break;
            }
        }

        if(retElem == null && this.elements.size() != 0) {
            retElem = (ParagraphElement)this.elements.get(this.elements.size() - 1);
        }

        return pos - prevLength;
    }

    /**
     * Matches by identity. Null returns the first element, which fails on an empty paragraph; the
     * last element, or one not in the list, gives null.
     */
    ParagraphElement getNextElement(ParagraphElement pe)
    {
        ParagraphElement nextElem = null;
        if(pe != null) {
            Iterator it = this.elements.iterator();

            while(it.hasNext()) {
                ParagraphElement curElem = (ParagraphElement)it.next();
                if(curElem == pe && it.hasNext()) {
                    nextElem = (ParagraphElement)it.next();
                    break;
                }
            }
        } else {
            nextElem = (ParagraphElement)this.elements.get(0);
        }

        return nextElem;
    }

    /**
     * Removes only the first identical element, calling onChange before and noop after the
     * removal; a null or absent element changes nothing.
     */
    void removeElement(ParagraphElement element)
    {
        if(element == null) {
            return;
        }
        Iterator it = this.elements.iterator();

        while(it.hasNext()) {
            ParagraphElement elem = (ParagraphElement)it.next();
            if(elem == element) {
                element.onChange(this);
                it.remove();
                element.noop();
                break;
            }
        }

    }

    /**
     * Removes elements through the iterator so the list can change during the loop, giving each
     * element the same onChange and noop calls as removeElement.
     */
    void removeAll()
    {
        Iterator it = this.elements.iterator();

        while(it.hasNext()) {
            ParagraphElement elem = (ParagraphElement)it.next();
            elem.onChange(this);
            it.remove();
            elem.noop();
        }

    }

    /**
     * Null is ignored; anything else goes through addElement's zero-length rule.
     */
    void appendIfPresent(ParagraphElement pe)
    {
        if(pe != null) {
            this.addElement(pe);
        }

    }

    /**
     * Identity search that returns -1 for null or for an element not in the list.
     */
    int indexOfElement(ParagraphElement pe)
    {
        int index = -1;
        if(pe == null) {
            return index;
        }
        int size = this.elements.size();

        int i;
        for(i = 0; i < size; ++i) {
            if(this.elements.get(i) == pe) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Applies fontColor and formatFlags to part of a text element by splitting it. An endIndex
     * below 0 means from startIndex to the end, a startIndex of 0 or less means from the start up
     * to endIndex, and otherwise the middle range is cut out. Field elements, and text elements
     * with startIndex equal to endIndex, are restyled whole.
     */
    void replaceText(ParagraphElement lastPe, FontColourProperties fontColor, int formatFlags, int startIndex, int endIndex)
    {
        if(lastPe == null) {
            return;
        }
        if(lastPe instanceof ReportAreaObject == false && startIndex != endIndex) {
            Assert.isTrue(lastPe instanceof TextObject);
            int startPos = this.indexOfElement(lastPe);
            String text = lastPe.getText();
            String prefix = "";
            String suffix = "";
            String replaceText = "";
            TextObject newElem;
            // From startIndex to the end: "abcdef" with startIndex 2 keeps "ab" in place and
            // inserts a restyled "cdef" after it.
            if(endIndex < 0) {
                if(startIndex == 0) {
                    lastPe.setFontColourProperties(fontColor);
                    lastPe.setFlags(formatFlags);
                    return;
                }

                prefix = text.substring(0, startIndex);
                suffix = text.substring(startIndex, text.length());
                newElem = null;
                if(suffix.length() > 0) {
                    newElem = new TextObject(suffix, fontColor, formatFlags);
                }

                if(prefix.length() > 0) {
                    ((TextObject)lastPe).setText(prefix);
                }

                if(newElem != null) {
                    this.insertElement(newElem, startPos + 1);
                }
            } else if(startIndex <= 0) {
                if(endIndex == text.length()) {
                    lastPe.setFontColourProperties(fontColor);
                    lastPe.setFlags(formatFlags);
                    return;
                }

                prefix = text.substring(0, endIndex);
                suffix = text.substring(endIndex, text.length());
                newElem = null;
                if(prefix.length() > 0) {
                    newElem = new TextObject(prefix, fontColor, formatFlags);
                }

                if(suffix.length() > 0) {
                    ((TextObject)lastPe).setText(suffix);
                }

                if(newElem != null) {
                    this.insertElement(newElem, startPos);
                }
            } else {
                newElem = null;
                TextObject suffixElem = null;
                prefix = text.substring(0, startIndex);
                suffix = text.substring(startIndex, endIndex);
                replaceText = text.substring(endIndex, text.length());
                if(suffix.length() > 0) {
                    newElem = new TextObject(suffix, fontColor, formatFlags);
                }

                if(replaceText.length() > 0) {
                    suffixElem = TextObject.copy((TextObject)lastPe);
                    if(suffixElem != null) {
                        suffixElem.setText(replaceText);
                    }
                }

                if(newElem != null) {
                    this.insertElement(newElem, startPos + 1);
                }

                if(suffixElem != null) {
                    this.insertElement(suffixElem, startPos + 2);
                }

                if(prefix.length() > 0) {
                    ((TextObject)lastPe).setText(prefix);
                }
            }

        } else {
            lastPe.setFontColourProperties(fontColor);
            lastPe.setFlags(formatFlags);
        }
    }

    public int getTabStopCount()
    {
        return this.tabStops.size();
    }

    public TabStop2 getTabStop(int index)
    {
        return (TabStop2)this.tabStops.get(index);
    }

    /**
     * Replaces the stop at index in place without re-sorting, while findTabStopAfter assumes
     * ascending order.
     */
    void setTabStop(int index, int position, AlignmentType align)
    {
        TabStop2 ts = new TabStop2(position, align);
        this.tabStops.set(index, ts);
    }

    /**
     * Inserts before the first stop at or beyond position, keeping the list ascending: with stops
     * at 360 and 720, a new 720 goes in at index 1, ahead of the existing one.
     */
    void addTabStop(AlignmentType align, int position)
    {
        TabStop2 ts = new TabStop2(position, align);
        int insertHere = 0;
        Iterator it = this.tabStops.iterator();

        while(it.hasNext()) {
            TabStop2 nextTS = (TabStop2)it.next();
            if(nextTS.getPosition() >= position) {
                break;
            }

            ++insertHere;
        }

        this.tabStops.add(insertHere, ts);
    }

    void removeTabStop(int index)
    {
        this.tabStops.remove(index);
    }

    /**
     * Finds the element with List.indexOf, which compares with equals rather than the identity
     * test of indexOfElement. Anything that is not a ReportAreaObject is treated as a TextObject.
     */
    void deleteElement(ParagraphElement elem)
    {
        if(elem == null) {
            return;
        }
        int index = this.elements.indexOf(elem);
        if(index >= 0) {
            if(elem instanceof ReportAreaObject) {
                this.removeFieldElement((ReportAreaObject)elem, index);
            } else {
                this.removeTextElement((TextObject)elem, index);
            }
        }

    }

    void removeTextElement(TextObject elem, int index)
    {
        Assert.isTrue(this.elements.get(index) == elem);
        Assert.isTrue(elem != null);
        // The last remaining text element is emptied rather than removed, so the paragraph keeps
        // one element.
        if(this.elements.size() > 1) {
            elem.onChange(this);
            this.elements.remove(index);
            elem = null;
        } else {
            elem.setText("");
        }

    }

    void removeFieldElement(ReportAreaObject elem, int index)
    {
        Assert.isTrue(this.elements.get(index) == elem);
        Assert.isTrue(elem != null);
        elem.onChange(this);
        this.elements.remove(index);
        // Removing the last element leaves an empty text element carrying the field's font and
        // colour, so the paragraph never ends up empty; the document, which must be set, is then
        // told of the change.
        if(this.elements.size() == 0) {
            FontColourProperties fcp = elem.getFontColourProperties();
            this.addElement(new TextObject("", fcp, 0));
        }

        this.document.notifyChanged();
    }

    /**
     * Deletes the inclusive range startIndex to endIndex from a text element, or removes a field
     * element whole. For example, "abcdef" with 1 and 3 keeps "a" and "ef", giving "aef".
     */
    void deleteText(ParagraphElement elem, int startIndex, int endIndex)
    {
        if(elem instanceof ReportAreaObject) {
            int index = this.elements.indexOf(elem);
            this.removeFieldElement((ReportAreaObject)elem, index);
        } else {
            String text = elem.getText();
            String newText = "";
            String prefix = "";
            if(startIndex > 0) {
                prefix = text.substring(0, startIndex);
            }

            // An endIndex of -1 means through the last character, computed from getKind. The end
            // offset is clamped to the text length, and an endIndex below -1 leaves the text
            // unchanged.
            if(endIndex == -1) {
                endIndex = elem.getKind() - 1;
            }

            if(endIndex >= 0) {
                int offset = endIndex + 1;
                if(text.length() < offset) {
                    offset = text.length();
                }

                String suffix = text.substring(offset);
                newText = prefix + suffix;
                ((TextObject)elem).setText(newText);
            }

        }
    }

    void removeAllReverse()
    {
        // Working from the end keeps the indexes of elements not yet visited valid. For text and
        // field elements, a sole text element is cleared and a sole field is replaced by empty
        // text, so the paragraph is left with one empty text element.
        for(int i = this.elements.size() - 1; i >= 0; --i) {
            this.deleteElement((ParagraphElement)this.elements.get(i));
        }

    }

    /** Line spacing values are fixed point: 65536 is a spacing of 1. */
    private static final int UNIT_LINE_SPACING = 65536;

    /**
     * Rounds to nearest, unlike toFixed which truncates; 1.5 gives 98304.
     */
    public static int fromDouble(double spacing)
    {
        return (int) Math.round(spacing * UNIT_LINE_SPACING);
    }

    /**
     * Same conversion as fromDouble.
     */
    public static int toLineSpacing(double spacing)
    {
        return fromDouble(spacing);
    }

    public int getFirstLineIndent()
    {
        return this.indentFirst;
    }

    public int getLineSpacingValue()
    {
        return this.lineSpacing;
    }

    /**
     * Returns the live list, so changes made through it alter this paragraph's tab stops and must
     * keep their ascending order.
     */
    public List getTabStops()
    {
        return this.tabStops;
    }

    public int getLeftIndent()
    {
        return this.indentLeft;
    }

    public int getRightIndent()
    {
        return this.indentRight;
    }

    /** The paragraph spacing (ParagraphFormat.setSpacing), kept before and after the paragraph. */
    public int getSpacing()
    {
        return this.spacing;
    }

    /** The paragraph is a bulleted (numbered) one: DeleteParagraphCommand renumbers after it. */
    public boolean isBulleted()
    {
        return this.bulleted;
    }
}
