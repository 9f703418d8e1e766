/*
 * Area models one side, header or footer, of a SectionLayout. It holds an ordered list of
 * ReportSection objects, an AreaCode with the kind, group level, header flag and height, a
 * SectionProperties format, an XmlTagGroup whose name is the area's name, and a suppressed flag.
 * insertSection, removeSection and setSections keep each section's own index equal to its list
 * position. loadArea creates an empty area, and readFrom then fills it in the same record order
 * that writeTo writes: record 138, the AreaCode, the properties, each section, and a closing
 * record 139. The height methods add up section heights and count underlaid sections as
 * overlapping the sections after them.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.common.NamedObject;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.enums.ReportFeature;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

public class Area extends NamedObject
{

    private Area()
    {
        // Both the code and the layout are null here. areaCode therefore stays null until readFrom
        // sets it, so members that read the code must wait until loading has run.
        this(null, ((SectionLayout) (null)));
    }

    /**
     * Every field first gets a default, and the arguments then overwrite areaCode and
     * reportContext. A null code builds a format of kind NONE that is not a header; otherwise the
     * format takes the code's kind and header flag.
     */
    Area(AreaCode code, SectionLayout pair)
    {
        areaCode = AreaCode.DEFAULT;
        reportContext = null;
        format = null;
        sections = new ArrayList();
        index = 0;
        options = null;
        suppressed = false;
        areaCode = code;
        reportContext = pair;
        if(code == null)
            format = new SectionProperties(AreaKind.NONE, false, false, false);
        else
            format = new SectionProperties(code.getAreaType(), code.isHeader(), false, false);
        // getName reads options, so options must exist before the name is asked for just below.
        initOptions();
        if(pair != null)
            getName();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("Area:");
        sb.append((new StringBuffer()).append("<name=").append(getName()).append(">").toString());
        sb.append((new StringBuffer()).append("<#areaCode=").append(areaCode).append(">").toString());
        return sb.toString();
    }

    /**
     * The header flag chooses between the header and footer names for kinds 1 to 3, kind 4 is
     * always DetailArea, and any other value gives "Area". For example, kind 3 with a false header
     * flag returns "GroupFooterArea".
     */
    protected String getTypeName()
    {
        switch(areaCode.getAreaType().intValue())
        {
        default:
            return "Area";

        case 1:
            return areaCode.isHeader() ? "PageHeaderArea" : "PageFooterArea";

        case 2:
            return areaCode.isHeader() ? "ReportHeaderArea" : "ReportFooterArea";

        case 3:
            return areaCode.isHeader() ? "GroupHeaderArea" : "GroupFooterArea";

        case 4:
            return "DetailArea";
        }
    }

    protected int getAreaSubtype()
    {
        return 0;
    }

    /**
     * getDocument returns null when there is no SectionLayout, so this call needs an owning
     * layout.
     */
    protected FormulaContext getFormulaContext()
    {
        return getDocument().getFormulaContext();
    }

    public ReportDefinition getDocument()
    {
        return reportContext != null ? reportContext.getReportDef() : null;
    }

    public AreaCode getAreaCode()
    {
        return areaCode;
    }

    /**
     * Sections are searched in list order and the first non-null match wins. With no match in any
     * section, the method returns null.
     */
    FieldObject findObject(FieldDefinition2 field2def)
    {
        FieldObject fieldObject = null;
        for(int i = 0; i < sections.size(); i++)
        {
            ReportSection section = (ReportSection)sections.get(i);
            fieldObject = section.findFieldObject(field2def);
            if(fieldObject != null)
                return fieldObject;
        }

        return null;
    }

    public AreaKind getAreaType()
    {
        return areaCode.getAreaType();
    }

    public boolean isForRepeat()
    {
        return areaCode.isForRepeat();
    }

    public boolean isSuppressedPrint()
    {
        return format.isSuppressed();
    }

    public boolean isKeepTogether()
    {
        return format.isKeepTogether();
    }

    public boolean isNewPageBefore()
    {
        return format.isNewPageBefore();
    }

    public boolean isPrintAtBottom()
    {
        return format.isPrintAtBottomOfPage();
    }

    public boolean isPrintOnLastPage()
    {
        return areaCode.isPrintOnLastPage();
    }

    public boolean isGrouped()
    {
        return areaCode.isGrouped();
    }

    public boolean isRepeatOnPage()
    {
        return areaCode.isRepeatOnPage();
    }

    public boolean isFitToPage()
    {
        return areaCode.isFitToPage();
    }

    public boolean isResizable()
    {
        return areaCode.isResizable();
    }

    public boolean isUnderlayed()
    {
        return format.isUnderlaySection();
    }

    public SectionProperties getFormat()
    {
        return format;
    }

    void setFormat(SectionProperties sectionFormat)
    {
        format = sectionFormat;
    }

    /**
     * The format's references are always collected. Sections add theirs only when
     * context.includeSections is set, and each one is visited in list order by the loop's update
     * clause.
     */
    public void collectReferences(Set set, TraversalContext context)
    {
        format.collectReferences(set, context);
        if(context.includeSections)
        {
            ReportSection section;
            for(Iterator iterator = sections.iterator(); iterator.hasNext(); section.collectReferences(set, context))
                section = (ReportSection)iterator.next();

        }
    }

    public SectionLayout getReportContext()
    {
        return reportContext;
    }

    void setReportContext(SectionLayout pair)
    {
        reportContext = pair;
    }

    public int getSectionCount()
    {
        return sections.size();
    }

    public ReportSection getSection(int i)
    {
        return (ReportSection)sections.get(i);
    }

    /**
     * An empty list fails the assertion, and null is returned after it.
     */
    public ReportSection getLastSection()
    {
        if(sections.isEmpty())
        {
            Assert.isTrue(false, "sections.isEmpty ()");
            return null;
        } else
        {
            return (ReportSection)sections.get(sections.size() - 1);
        }
    }

    public int indexOfSection(ReportSection section)
    {
        return sections.indexOf(section);
    }

    /**
     * Both this and isLastSection compare by identity (==), while indexOfSection goes through
     * List.indexOf, which uses equals.
     */
    public boolean isFirstSection(ReportSection section)
    {
        return sections.size() > 0 && sections.get(0) == section;
    }

    public boolean isLastSection(ReportSection section)
    {
        return sections.size() > 0 && sections.get(sections.size() - 1) == section;
    }

    /**
     * A null section is ignored and a duplicate fails the assertion. Unlike insertSection, this
     * appends without touching any section index.
     */
    void addSection(ReportSection section)
    {
        if(section != null)
        {
            Assert.isTrue(!sections.contains(section), "Failed Assert: !sections.contains (section)");
            sections.add(section);
        }
    }

    /**
     * The section's own index gives the insert position, and the sections from that position on
     * are shifted up by one first. For example, with indexes 0, 1, 2 and a new section at index 1,
     * the old 1 and 2 become 2 and 3. The index must lie in 0..size, or List.add throws
     * IndexOutOfBoundsException.
     */
    void insertSection(ReportSection section)
    {
        int i = section.getIndex();
        for(int j = i; j < sections.size(); j++)
            ((ReportSection)sections.get(j)).setIndex(j + 1);

        sections.add(i, section);
    }

    void removeSection(ReportSection section)
    {
        // Sections after the removed one move down by one so indexes stay equal to positions. The
        // removed section is then detached.
        for(int i = section.getIndex() + 1; i < sections.size(); i++)
            ((ReportSection)sections.get(i)).setIndex(i - 1);

        sections.remove(section);
        section.detach();
        // remaining is null only for an empty list, and the size check below fails in that case
        // before remaining is used.
        ReportSection remaining = sections.isEmpty() ? null : (ReportSection)sections.get(0);
        // a single remaining section hands its page settings over to the area
        if(sections.size() == 1 && remaining.getArea() != null)
        {
            // Each page flag and its formula move to the area format and are cleared on the
            // section. The read-only flag is copied but not cleared.
            SectionProperties sectionFormat = remaining.getFormat();
            SectionProperties areaFormat = remaining.getArea().getFormat();
            areaFormat.setNewPageBefore(sectionFormat.isNewPageBefore());
            areaFormat.setNewPageBeforeFormula(sectionFormat.getNewPageBeforeFormula());
            sectionFormat.setNewPageBefore(false);
            sectionFormat.setNewPageBeforeFormula(null);
            areaFormat.setNewPageAfter(sectionFormat.isNewPageAfter());
            areaFormat.setNewPageAfterFormula(sectionFormat.getNewPageAfterFormula());
            sectionFormat.setNewPageAfter(false);
            sectionFormat.setNewPageAfterFormula(null);
            areaFormat.setResetPageNAfter(sectionFormat.isResetPageNAfter());
            areaFormat.setResetPageNAfterFormula(sectionFormat.getResetPageNAfterFormula());
            sectionFormat.setResetPageNAfter(false);
            sectionFormat.setResetPageNAfterFormula(null);
            areaFormat.setPrintAtBottomOfPage(sectionFormat.isPrintAtBottomOfPage());
            areaFormat.setPrintAtBottomOfPageFormula(sectionFormat.getPrintAtBottomOfPageFormula());
            sectionFormat.setPrintAtBottomOfPage(false);
            sectionFormat.setPrintAtBottomOfPageFormula(null);
            areaFormat.setReadOnly(sectionFormat.isReadOnly());
        }
    }

    /**
     * Only the fixed suppress flag counts here; a suppress formula does not make a section count
     * as hidden.
     */
    public int countVisibleSections()
    {
        int i = 0;
        for(Iterator iterator = sections.iterator(); iterator.hasNext();)
        {
            ReportSection section = (ReportSection)iterator.next();
            if(!section.getFormat().isSuppressed())
                i++;
        }

        return i;
    }

    /**
     * A height of -1 skips the size test. The height result matters only in the hide branch: an
     * area whose suppress flag is set with no valid formula returns true whatever the height.
     * Otherwise the method returns false as soon as any section with a nonzero height could print,
     * meaning it is not suppressed or its suppress formula is valid. isNewPageBefore needs a
     * document for the printable height.
     */
    public boolean canHoldPage(int height)
    {
        boolean fits = true;
        if(height != -1)
        {
            // The limit is the printable height when a new page comes before the area, and the
            // area height otherwise. With an area height of 100, a height of 100 fits and 101 does not.
            boolean tooHigh = height >= (isNewPageBefore() ? getDocument().getPrintableHeight() + 1 : getHeight() + 1);
            fits &= !tooHigh;
        }
        Formula formula = format.getHideAreaFormula();
        if(format.isHidingArea() && ReportFormula.isNullOrInvalid(formula) && fits)
            return true;
        Formula suppressFormula = format.getSuppressFormula();
        if(format.isSuppressed() && ReportFormula.isNullOrInvalid(suppressFormula))
            return true;
        for(Iterator iterator = sections.iterator(); iterator.hasNext();)
        {
            ReportSection section = (ReportSection)iterator.next();
            SectionProperties sectionFormat = section.getFormat();
            Formula sectionFormula = sectionFormat.getSuppressFormula();
            if(section.getHeight() != 0 && (!sectionFormat.isSuppressed() || !ReportFormula.isNullOrInvalid(sectionFormula)))
                return false;
        }

        return true;
    }

    /**
     * Passing -1 skips the height test, so only the area's and the sections' suppression decide
     * the result.
     */
    public boolean isEmptyContent()
    {
        return canHoldPage(-1);
    }

    /**
     * Only the area's hide flag and hide formula are read; the sections themselves are not
     * inspected.
     */
    public boolean hasOnlyBlankSections()
    {
        Formula formula = format.getHideAreaFormula();
        return !format.isHidingArea() && ReportFormula.isNullOrInvalid(formula);
    }

    /**
     * The result is true only when the area is hidden by its flag with no valid formula, is not
     * fixed-suppressed, and has at least one section that could print. Every other case returns
     * false.
     */
    public boolean hasVisibleSections()
    {
        Formula formula = format.getHideAreaFormula();
        Formula suppressFormula = format.getSuppressFormula();
        if(format.isHidingArea() && ReportFormula.isNullOrInvalid(formula))
        {
            if(format.isSuppressed() && ReportFormula.isNullOrInvalid(suppressFormula))
                return false;
            int i = getSectionCount();
            for(int j = 0; j < i; j++)
            {
                ReportSection section = getSection(j);
                SectionProperties sectionFormat = section.getFormat();
                Formula sectionFormula = sectionFormat.getSuppressFormula();
                if(!sectionFormat.isSuppressed() || !ReportFormula.isNullOrInvalid(sectionFormula))
                    return true;
            }

            return false;
        } else
        {
            return false;
        }
    }

    public int getHeight()
    {
        return areaCode.getHeight();
    }

    /**
     * AreaCode is replaced rather than changed, keeping the kind, level and header flag. An
     * unchanged height returns early, so the sections are not told of it.
     */
    void setHeight(int height)
    {
        if(areaCode.getHeight() == height)
            return;
        areaCode = new AreaCode(areaCode.getAreaType(), areaCode.getGroupLevel(), areaCode.isHeader(), height);
        ReportSection section;
        for(Iterator iterator = sections.iterator(); iterator.hasNext(); section.updateAreaHeight(height))
            section = (ReportSection)iterator.next();

    }

    /**
     * The given list's elements are copied in, and the sections are renumbered 0..n-1 in list
     * order.
     */
    void setSections(List list)
    {
        sections.clear();
        sections.addAll(list);
        for(int i = 0; i < sections.size(); i++)
            ((ReportSection)sections.get(i)).setIndex(i);

    }

    /**
     * This is the live list; changes made through it skip the index bookkeeping done by
     * insertSection and removeSection.
     */
    List getSectionList()
    {
        return sections;
    }

    public int getIndex()
    {
        return index;
    }

    void setIndex(int i)
    {
        index = i;
    }

    /**
     * This reports the format's read-only flag, the same flag readFrom uses to turn on the
     * READ_ONLY feature.
     */
    public boolean hasPageBreak()
    {
        return format.isReadOnly();
    }

    /**
     * The order written here is the order readFrom expects: header 138 with the index, the section
     * count, the named contents, -1, the options XML and the suppressed flag; then the AreaCode
     * record, the properties, each section, and an empty record 139.
     */
    void writeTo(ObjectWriter writer, ReportDefinition definition)
        throws ReportException, SerializationException
    {
        writer.writeRecordHeader(138, 1792, 4);
        writer.writeInt(index);
        writer.writeCount(sections.size());
        super.writeContents(writer);
        writer.writeInt(-1);
        options.writeXml(writer);
        writer.writeBoolean(suppressed);
        writer.endRecord();
        areaCode.writeRecord(writer);
        format.writeProperties(writer, definition);
        ReportSection section;
        for(Iterator iterator = sections.iterator(); iterator.hasNext(); section.writeTo(writer, definition))
            section = (ReportSection)iterator.next();

        writer.writeRecordHeader(139, 1792, 0);
        writer.endRecord();
    }

    void readFrom(RecordReader reader, ReportDefinition definition, SectionLayout pair)
        throws ReportException, SerializationException
    {
        // The layout is set first because getDocument, which the reads below use, goes through it.
        reportContext = pair;
        Assert.isTrue(pair != null);
        reader.readRecordHeader(138, 1792, 101);
        index = reader.readInt();
        int sectionCount = reader.readCount();
        // optional fields are present only while the record has bytes left
        if(reader.bytesRemaining() > 0)
        {
            super.readContents(reader, definition.getFormulaContext());
            reader.readInt();
        }
        if(reader.bytesRemaining() > 0)
            options.readXml(reader);
        if(reader.bytesRemaining() > 0)
            suppressed = reader.readBoolean();
        reader.endRecord();
        areaCode = AreaCode.readRecord(reader);
        if(logger.isDebugEnabled())
            logger.debug((new StringBuffer()).append("### Loading ").append(getTypeName()).toString());
        // A read-only area, or any read-only section, turns on READ_ONLY in the document's formula
        // context.
        format.readProperties(reader, definition);
        if(format.isReadOnly())
            getDocument().getFormulaContext().setFeature(ReportFeature.READ_ONLY, true);
        for(int j = 0; j < sectionCount; j++)
        {
            // Each section goes in at the index it was stored with, through insertSection.
            ReportSection section = ReportSection.loadSection(reader, definition, this);
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer()).append("## Loaded Section ").append(section.getName()).toString());
            insertSection(section);
            if(section.getFormat().isReadOnly())
                getDocument().getFormulaContext().setFeature(ReportFeature.READ_ONLY, true);
        }

        reader.readRecordHeader(139, 1792, 101);
        reader.endRecord();
    }

    /**
     * The private constructor leaves the code and layout empty, and readFrom fills them in.
     */
    static Area loadArea(RecordReader reader, ReportDefinition definition, SectionLayout pair)
        throws ReportException, SerializationException
    {
        Area area = new Area();
        area.readFrom(reader, definition, pair);
        if(logger.isDebugEnabled())
            logger.debug((new StringBuffer()).append("### Loaded ").append(area.getTypeName()).toString());
        return area;
    }

    /**
     * This is a second, flat form with no sections: index, format, area code, options, suppressed
     * flag. readAreaData reads back in the same order.
     */
    public void writeAreaData(ObjectWriter writer)
        throws SerializationException, ReportException
    {
        writer.writeInt(index);
        format.serialize(writer);
        AreaCode.save(writer, areaCode);
        options.write(writer);
        writer.writeBoolean(isSuppressed());
    }

    public void readAreaData(RecordReader reader, ReadContext context)
        throws SerializationException, ReportException
    {
        index = reader.readInt();
        format.serializeWith(reader, context);
        areaCode = AreaCode.load(reader);
        options.read(reader);
        setSuppressed(reader.readBoolean());
    }

    /**
     * This is the upper bound, so a section counts as printable when it is not suppressed or has a
     * valid suppress formula. A grouped multi-column area returns its tallest printable section.
     * Otherwise each underlaid section starts a block worth the larger of its height and the sum
     * of the normal sections after it, and normal sections before the first underlay join that
     * first block. For example, underlay 50, normals 20 and 40, underlay 30 and normal 10 give
     * max(50, 60) + max(30, 10) = 90.
     */
    public int getMaxCombinedHeight()
    {
        Formula formula = format.getSuppressFormula();
        if(format.isSuppressed() && ReportFormula.isNullOrInvalid(formula))
            return 0;
        int total = 0;
        int underlayHeight = 0;
        int sectionsHeight = 0;
        if(isGrouped() && format.isMultiColumn())
        {
            ReportSection section;
            for(Iterator iterator = sections.iterator(); iterator.hasNext();)
            {
                section = (ReportSection)iterator.next();
                SectionProperties sectionFormat = section.getFormat();
                Formula sectionFormula = sectionFormat.getSuppressFormula();
                boolean printable = !sectionFormat.isSuppressed() || !ReportFormula.isNullOrInvalid(sectionFormula);
                if(printable && section.getHeight() > sectionsHeight)
                    sectionsHeight = section.getHeight();
            }

            return sectionsHeight;
        }
        // underlaid sections overlap the following ones, so only the taller part counts
        for(Iterator iterator = sections.iterator(); iterator.hasNext();)
        {
            ReportSection section = (ReportSection)iterator.next();
            SectionProperties sectionFormat = section.getFormat();
            Formula sectionFormula = sectionFormat.getUnderlaySectionFormula();
            boolean underlay = sectionFormat.isUnderlaySection() && ReportFormula.isNullOrInvalid(sectionFormula);
            sectionFormula = sectionFormat.getSuppressFormula();
            boolean printable = !sectionFormat.isSuppressed() || !ReportFormula.isNullOrInvalid(sectionFormula);
            if(printable)
            {
                if(underlay && underlayHeight != 0)
                {
                    total += underlayHeight <= sectionsHeight ? sectionsHeight : underlayHeight;
                    underlayHeight = 0;
                    sectionsHeight = 0;
                }
                if(underlay)
                    underlayHeight = section.getHeight() <= underlayHeight ? underlayHeight : section.getHeight();
                else
                    sectionsHeight += section.getHeight();
            }
        }

        total += underlayHeight <= sectionsHeight ? sectionsHeight : underlayHeight;
        return total;
    }

    /**
     * This is the lower bound. It returns 0 when the area is suppressed or has a valid suppress
     * formula, and counts a section only when it is not suppressed and has no valid suppress
     * formula. A section counts as underlaid when its flag is set or its underlay formula is
     * valid. The block sums then follow the same steps as getMaxCombinedHeight.
     */
    public int getMinCombinedHeight()
    {
        Formula formula = format.getSuppressFormula();
        if(format.isSuppressed() || !ReportFormula.isNullOrInvalid(formula))
            return 0;
        int total = 0;
        int underlayHeight = 0;
        int sectionsHeight = 0;
        if(isGrouped() && format.isMultiColumn())
        {
            ReportSection section;
            for(Iterator iterator = sections.iterator(); iterator.hasNext();)
            {
                section = (ReportSection)iterator.next();
                SectionProperties sectionFormat = section.getFormat();
                Formula sectionFormula = sectionFormat.getSuppressFormula();
                boolean printable = !sectionFormat.isSuppressed() && ReportFormula.isNullOrInvalid(sectionFormula);
                if(printable && section.getHeight() > sectionsHeight)
                    sectionsHeight = section.getHeight();
            }

            return sectionsHeight;
        }
        for(Iterator iterator = sections.iterator(); iterator.hasNext();)
        {
            ReportSection section = (ReportSection)iterator.next();
            SectionProperties sectionFormat = section.getFormat();
            Formula sectionFormula = sectionFormat.getUnderlaySectionFormula();
            boolean underlay = sectionFormat.isUnderlaySection() || !ReportFormula.isNullOrInvalid(sectionFormula);
            sectionFormula = sectionFormat.getSuppressFormula();
            boolean printable = !sectionFormat.isSuppressed() && ReportFormula.isNullOrInvalid(sectionFormula);
            if(printable)
            {
                if(underlay && underlayHeight != 0)
                {
                    total += underlayHeight <= sectionsHeight ? sectionsHeight : underlayHeight;
                    underlayHeight = 0;
                    sectionsHeight = 0;
                }
                if(underlay)
                    underlayHeight = section.getHeight() <= underlayHeight ? underlayHeight : section.getHeight();
                else
                    sectionsHeight += section.getHeight();
            }
        }

        total += underlayHeight <= sectionsHeight ? sectionsHeight : underlayHeight;
        return total;
    }

    /**
     * This needs a SectionLayout, because the call is made on reportContext directly.
     */
    public boolean isLinked()
    {
        return reportContext.isLinked();
    }

    /**
     * Only linked areas consult the document's child objects; any other area returns false.
     */
    public boolean hasChildObjects()
    {
        boolean hasChildren = false;
        if(isLinked())
            hasChildren = getDocument().getChildObjects().getCount() > 0;
        return hasChildren;
    }

    /**
     * A single section gives its own display name. Several sections give a localized label taken
     * from the first section's kind, and group labels count levels from 1, so level 0 shows as 1.
     * When no kind matches, the name is an empty string. The area must have at least one section.
     */
    public String getDisplayName()
    {
        String name = "";
        int count = getSectionCount();
        Assert.isTrue(count != 0, "Failed Assert: nSections != 0");
        ReportSection section = getSection(0);
        if(count == 1)
            name = section.getDisplayName();
        else
        if(section.isPageHeader())
            name = ReportDefinitionResources.loadString(getDocument().getLocale(), "XML_PAGEHEAD");
        else
        if(section.isPageFooter())
            name = ReportDefinitionResources.loadString(getDocument().getLocale(), "XML_PAGEFOOT");
        else
        if(section.isReportHeader())
            name = ReportDefinitionResources.loadString(getDocument().getLocale(), "XML_REPORTHEAD");
        else
        if(section.isReportFooter())
            name = ReportDefinitionResources.loadString(getDocument().getLocale(), "XML_REPORTFOOT");
        else
        if(section.isGroupHeader())
            name = ReportDefinitionResources.loadMessage(getDocument().getLocale(), "SECLDESCGROUPHDR", new Object[] {
                new Integer(section.getGroupLevel() + 1), ""
            });
        else
        if(section.isGroupFooter())
            name = ReportDefinitionResources.loadMessage(getDocument().getLocale(), "SECLDESCGROUPFTR", new Object[] {
                new Integer(section.getGroupLevel() + 1), ""
            });
        else
        if(section.isDetail())
            name = ReportDefinitionResources.loadString(getDocument().getLocale(), "XML_DETAILS");
        return name;
    }

    /**
     * A name already held in the options is only registered. Otherwise the name becomes a unique
     * display name or "FormattedArea", depending on the document, and is stored and registered.
     * Areas for repeat also have their options made active.
     */
    void updateName()
    {
        ReportDefinition definition = getDocument();
        Assert.isTrue(definition != null);
        Assert.isTrue(options != null);
        String name = options.getName();
        if(name != null && name.length() > 0)
        {
            definition.addName(name);
            return;
        }
        if(definition.usesFormattedNames())
            name = getFormattedName();
        else
            name = getDefaultName();
        options.setName(name);
        definition.addName(name);
        if(isForRepeat())
        {
            int i = 1;
            options.setActive(true);
        }
    }

    /** Gives the area a new name and registers it with the document. */
    void setName(String name)
    {
        options.setName(name);
        getDocument().addName(name);
    }

    XmlTagGroup getOptions()
    {
        return options;
    }

    boolean isSuppressed()
    {
        return suppressed;
    }

    void setSuppressed(boolean suppress)
    {
        suppressed = suppress;
    }

    /**
     * makeUniqueName is given the display name, so this needs a document and at least one section.
     */
    String getFormattedName()
    {
        ReportDefinition definition = getDocument();
        Assert.isTrue(definition != null);
        return definition.makeUniqueName(getDisplayName());
    }

    String getDefaultName()
    {
        return "FormattedArea";
    }

    /**
     * Options start out inactive; updateName activates them only for areas for repeat.
     */
    void initOptions()
    {
        options = new XmlTagGroup();
        int i = 0;
        options.setActive(false);
        // the group holds the area's name, which is saved with the area (writeXml)
        options.setPersistent(true);
    }

    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.area");
    static final String baseAreaName = "Area";
    static final String pageFooterName = "PageFooterArea";
    static final String pageHeaderName = "PageHeaderArea";
    static final String reportHeaderName = "ReportHeaderArea";
    static final String reportFooterName = "ReportFooterArea";
    static final String groupHeaderName = "GroupHeaderArea";
    static final String groupFooterName = "GroupFooterArea";
    static final String detailName = "DetailArea";
    /**
     * areaCode is replaced as a whole by setHeight, setGroupIndex and readFrom, never changed in
     * place.
     */
    private AreaCode areaCode;
    private SectionLayout reportContext;
    private SectionProperties format;
    /**
     * This holds ReportSection objects in order, and each one's index matches its position as long
     * as changes go through the section methods above.
     */
    private List sections;
    /**
     * index is the area's own position, set by its owner through setIndex or read from the stored
     * record.
     */
    private int index;
    private XmlTagGroup options;
    private boolean suppressed;


    // The names callers use for the members above.

    public int indexOf(ReportSection section)
    {
        return indexOfSection(section);
    }

    public boolean needsPageBreak()
    {
        return hasPageBreak();
    }

    public boolean isRepeatable()
    {
        return isRepeatOnPage();
    }

    // --- names callers use for the members above ---

    /** The pair the area is a side of. */
    public SectionLayout getSectionLayout()
    {
        return getReportContext();
    }

    void setOwner(SectionLayout pair)
    {
        setReportContext(pair);
    }

    /** The area's format (suppression, page breaks...). */
    public SectionProperties getAreaProperties()
    {
        return getFormat();
    }

    public SectionProperties getProperties()
    {
        return getFormat();
    }

    XmlTagGroup getXmlTags()
    {
        return getOptions();
    }

    public boolean isHeaderArea()
    {
        return getAreaCode().isHeader();
    }

    /**
     * This returns true for every area whose code is not a header.
     */
    public boolean isFooterArea()
    {
        return !getAreaCode().isHeader();
    }

    /** The page footer area (the footer side of the page pair). */
    public boolean isPageFooterArea()
    {
        return getAreaCode().getAreaKind() == AreaKind.PAGE && !getAreaCode().isHeader();
    }

    public int getGroupLevel()
    {
        return getAreaCode().getGroupLevel();
    }

    /** The pair moved to another group index: the area's code follows. */
    void setGroupIndex(int groupIndex)
    {
        // The height and header flag are kept. Each section gets a new SectionCode built from the
        // new area code and its own section index, so the section codes stay in step with the
        // area.
        AreaCode code = getAreaCode();
        areaCode = new AreaCode(code.getAreaKind(), groupIndex, code.isHeader(), code.getHeight());
        for(Iterator iterator = sections.iterator(); iterator.hasNext();)
        {
            ReportSection section = (ReportSection)iterator.next();
            section.setSectionCode(new SectionCode(areaCode, section.getSectionIndex()));
        }
    }

    public boolean isBlank()
    {
        return hasOnlyBlankSections();
    }

    public boolean isHidden()
    {
        return isSuppressed();
    }

    /** A section of this area shows when neither the area nor the section is suppressed. */
    public boolean isVisible(ReportSection section)
    {
        // This reads the area's suppressed field, not the format's suppress flag.
        return !isSuppressed() && section != null && !section.isSuppressed();
    }

    /** A section of this area is locked when it is read only. */
    public boolean isLocked(ReportSection section)
    {
        return section != null && section.isReadOnly();
    }

    void writeRecords(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException
    {
        writeTo(writer, definition);
    }

    static Area readRecords(RecordReader reader, ReportDefinition definition, SectionLayout pair) throws ReportException, SerializationException
    {
        return loadArea(reader, definition, pair);
    }

    void prepareXmlTags()
    {
        getDocument().prepareXmlTags(getXmlTags(), getName());
    }

    /** The sections of the area are its group sections, the last one the innermost. */
    public int getGroupCount()
    {
        return getSectionCount();
    }

    public ReportSection getGroup(int index)
    {
        return getSection(index);
    }

    public ReportSection getInnermostGroup()
    {
        // An empty area gives null here, while getLastSection fails its assertion.
        return getSectionCount() == 0 ? null : getSection(getSectionCount() - 1);
    }

    /** Every section of the area holds objects. */
    public boolean isFilled()
    {
        // An area with no sections returns true, because the loop never runs.
        for(int i = 0; i < getSectionCount(); i++)
            if(getSection(i).getObjectCount() == 0)
                return false;
        return true;
    }

    /** The section at that level holds objects. */
    public boolean hasObjectsAt(int level)
    {
        // A level outside 0..count-1 returns false instead of throwing.
        return level >= 0 && level < getSectionCount() && getSection(level).getObjectCount() > 0;
    }

    void writeStream(ObjectWriter writer) throws ReportException, SerializationException
    {
        writeTo(writer, getDocument());
    }

    public AreaKind getKind()
    {
        return getAreaType();
    }

    /** the area's name, kept in its options (updateName sets it). */
    public String getName()
    {
        return options.getName();
    }

    /** The footer side of its pair: it holds the last sections of the pair (SectionLayout.getSectionAt). */
    public boolean isTopEdge()
    {
        return !areaCode.isHeader();
    }

    /** The area format's suppress condition (it suppresses all the area's sections). */
    public SectionProperties.SuppressCondition getFormatting()
    {
        return format.getFormatting();
    }

    /** Before cell content is read (FieldGrid): the area is named and its name registered. */
    void prepareLoad()
    {
        updateName();
    }

    // --- members SectionLayout calls ---

    /** The area leaves its pair: its sections are released and dropped. */
    void reset()
    {
        for(Iterator iterator = sections.iterator(); iterator.hasNext();)
            ((ReportSection)iterator.next()).detach();
        sections.clear();
    }

    /** Puts the section in place of the one at its index. */
    void applySection(ReportSection section)
    {
        // The index must lie within 0..size-1. Other sections' indexes are unchanged, and the
        // section that is replaced is not detached.
        sections.set(section.getIndex(), section);
    }

    /** A linked area keeps the document's fixed height when one is set (see ReportSection.getEffectiveHeight). */
    public boolean hasFixedHeight()
    {
        // The short-circuit means the section limits are read only for linked areas, and isLinked
        // needs a SectionLayout.
        return isLinked() && getDocument().getSectionLimits().isAbsoluteHeight();
    }
}
