/*
 * Serialises a report's formatted objects, and the report definition data they reference, as a
 * series of numbered records on an ObjectWriter. Callers add Encapsulatable objects through a
 * constructor or addObject and then call writeReport. writeReport first lets every object visit
 * the shared FormatterState so that it collects strings, properties, report objects, sections,
 * subreports and images. It then writes those collections in a fixed order, followed by the
 * objects themselves, the subreport blocks and the image blocks. Most groups are bracketed by a
 * start record and an end record that carry no data.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.enums.PageOrientation;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.ImageObject;
import com.dranetor.reports.formatter.formatter.objectformatter.InPlaceSubreportFormatter;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.IndexedObject;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>Writes the formatted objects of a report, together with the report definition information
 * they need, to an <code>ObjectWriter</code>.</p>
 */

public class EncapsulationWriter
{
    /**
     * The logger is named after the package rather than the class, so logging settings made for
     * the package apply here.
     */
    private static final Logger logger = Logger.getLogger(EncapsulationWriter.class.getPackage().getName());

    /**
     * Set from the writer's current index at construction and used as the index of every
     * main-report record. Subreport and image records use formatContext.getVersion() instead.
     */
    protected int pageIndex = 0;
    protected ReportDefinitionView reportDocument = null;
    protected ObjectWriter outputWriter = null;
    /**
     * Holds only non-null entries added through addObject. writeNestedObjects casts every entry to
     * FormattedPage, so entries must be pages when the line and box passes run.
     */
    protected List formattedObjects = new ArrayList();
    /**
     * Shared state, built in the constructor from pageIndex and filled by prepareObjects. Nearly
     * every write method reads its collections from here.
     */
    protected FormatterState formatContext = null;
    private boolean sectionOpen = false;
    private boolean imageBlockOpen = false;

    public EncapsulationWriter(ReportDefinitionView formatToStore, ObjectWriter writer)
    {
        // The writer is dereferenced straight away, so it must not be null.
        this.reportDocument = formatToStore;
        this.outputWriter = writer;
        // Must be read before the context is created, because the context is built from this
        // index.
        this.pageIndex = writer.getCurrentIndex();
        this.formatContext = new EncapsulationContext(pageIndex);
    }

    /** A writer of one formatted page (or report part) of the report. */
    public EncapsulationWriter(ReportDefinitionView formatToStore, ObjectWriter writer, Encapsulatable page)
    {
        // Delegates first so that the writer and context exist before the page is added. A null
        // page is silently ignored by addObject.
        this(formatToStore, writer);
        addObject(page);
    }

    /** Adds an object to the list of objects to be stored in the document. */
    public void addObject(Encapsulatable anEncapsulatable)
    {
        // Because nulls are dropped, a writer given only null objects writes nothing at all from
        // writeReport.
        if (anEncapsulatable != null)
        {
            formattedObjects.add(anEncapsulatable);
        }
    }

    /** Returns the default width of lines in the document. */
    public int getDefaultLineWidth()
    {
        // Overridable hook. writePageSize writes this value as the default line width and compares
        // it with the gap to decide one of its border flag bits.
        return 1;
    }

    /** Returns the default gap between lines in the document. */
    public int getDefaultLineGap()
    {
        // Overridable hook. writePageSize writes it after the line width, and equality with the
        // width sets flag bit 1 when hasBorder is true.
        return 1;
    }

    /** Returns true if the document has a border by default. */
    public boolean hasBorder()
    {
        // With the default false, the flags byte written by writePageSize is always 0, whatever
        // the line width and gap are.
        return false;
    }

    /** Returns the base width of the report, used as a minimum processing width. */
    public int getBaseWidth()
    {
        // With the default 0, the adjusted width in writePageSize is minus the horizontal margins;
        // for example, 720 and 720 give -1440, which only wins over a smaller processing width.
        return 0;
    }

    /**
     * Writes the data for the document.
     */
    public void writeReport() throws EncapsulationException
    {
        try
        {
            // With an empty list nothing is written, not even the closing record 0.
            if (formattedObjects.isEmpty())
            {
                return;
            }
            // Must run before any writing, because every collection written below is filled when
            // the objects visit the context.
            prepareObjects();

            writeDocumentInfo();
            // Record 3 holds a zero int, the object count of the main definition and its format
            // version.
            startRecord(3, pageIndex, 1);
            outputWriter.writeInt(0);
            int FIELD_COUNT_TO_WRITE = formatContext.getObjectCount(reportDocument);
            outputWriter.writeInt(FIELD_COUNT_TO_WRITE);  // number of objects in the report definition
            int formatVersion = reportDocument.getFormatVersion();
            outputWriter.writeInt(formatVersion);

            endRecord();
            // The order of the following groups defines the stream layout. Line and box objects
            // are written before the general pass over the top-level objects.
            writeReportObjects(reportDocument);
            writeTotallers();
            writeSections(reportDocument);
            writePageSize(reportDocument);
            writeLineObjects(formattedObjects);
            writeBoxObjects(formattedObjects);
            encapsulateObjects();
            // Records 10 and 4 are written as empty markers between the object data and the
            // subreport blocks.
            startRecord(10, pageIndex, 0);
            endRecord();
            startRecord(4, pageIndex, 0);
            endRecord();
            writeSectionBlocks();
            writeImageBlocks();
            // An empty record 0 ends the stream for this page.
            startRecord(0, pageIndex, 0);
            endRecord();
        }
        catch (SerializationException e)
        {
            // The error is logged and then rethrown wrapped. A ReportException from writePageSize
            // arrives here already wrapped.
            logger.error(e);
            throw new EncapsulationException(e);
        }
    }

    /** Starts a record in the output writer. */
    protected void startRecord(int id, int index, int formatKind) throws SerializationException
    {
        // Thin wrapper that subclasses can override. The subreport and image writers call
        // outputWriter directly in places, so those records bypass an override.
        outputWriter.startRecord(id, index, formatKind);
    }

    /** Ends the current record in the output writer. */
    protected void endRecord() throws SerializationException
    {
        outputWriter.endRecord();
    }

    /**
     * Writes all objects to the output stream.
     */
    protected void encapsulateObjects() throws EncapsulationException, SerializationException
    {
        // The Assert can only trip if a subclass puts a null directly into the protected list,
        // since addObject filters nulls.
        Iterator i = formattedObjects.listIterator();
        while (i.hasNext())
        {
            Encapsulatable obj = (Encapsulatable) i.next();
            Assert.check(obj != null);
            obj.encapsulate(formatContext, outputWriter);
        }
    }

    /**
     * Prepares objects for encapsulation.  This will determine what objects must be encapsulated to the document.
     */
    protected void prepareObjects() throws EncapsulationException
    {
        Iterator i = formattedObjects.iterator();
        while (i.hasNext())
        {
            Encapsulatable obj = (Encapsulatable) i.next();
            Assert.check(obj != null);
            // Visiting only registers data in the context. Nothing reaches the output until the
            // write methods run.
            obj.accept(formatContext);
        }
    }

    /**
     * Writes the document information records.
     */
    protected void writeDocumentInfo() throws EncapsulationException, SerializationException
    {
        // Records 1 and 2 bracket the document information. The property groups between them
        // follow the order of the calls below, each taken from the context.
        startRecord(1, pageIndex, 0);
        endRecord();
        writeDocumentFlags();
        writePageFormat();
        writeStrings();
        writeObjectProperties();
        writeLineProperties();
        writeBorderProperties();
        writeAdornments();
        writeFieldProperties();
        writeBlockProperties();
        startRecord(2, pageIndex, 0);
        endRecord();
    }

    protected void writeDocumentFlags() throws EncapsulationException, SerializationException
    {
        // Record 82 holds one flag byte, with bit 0 set from the document flag, followed by a
        // short for the scale mode.
        startRecord(82, pageIndex, 1);
        int flags = 0;
        if (reportDocument.getDocumentOptions().isDocumentFlag())
        {
            flags |= 1;

        }
        outputWriter.writeByte(flags);

        // scale modes 0 and 1 are written as -1 and -2, any other mode as 100
        int scaleMode =  100;

        switch (reportDocument.getDocumentOptions().getScaleMode())
        {
            case 0:
                scaleMode =  -1;
                break;
            case 1:
                scaleMode =  -2;
                break;
            default:
                break;
        }
        outputWriter.writeShort(scaleMode);
        endRecord();
    }

    protected void writePageFormat() throws EncapsulationException, SerializationException
    {
        // Record 82 is followed by record 81, which holds the printer name, the port and an empty
        // string, then four words: orientation, copies, paper size and paper source.
        startRecord(81, pageIndex, 2);
        PrinterSettings printerSettings = reportDocument.getPrinterSettings();
        String printerPort = printerSettings.getPortName();
        String printerName = printerSettings.getPrinterName();
        String blank = "";
        // encodeBorderStyle returns the orientation code: portrait gives 1, landscape gives 2,
        // anything else, including null, gives 0.
        int orientation = encodeBorderStyle(printerSettings);
        int copies = printerSettings.getCopies();
        int paperSize = printerSettings.getPaperSize();
        int paperSource = printerSettings.getPaperSource();

        outputWriter.addString(printerName);

        outputWriter.addString(printerPort);

        outputWriter.addString(blank);

        outputWriter.writeWord(orientation);

        outputWriter.writeWord(copies);

        outputWriter.writeWord(paperSize);

        outputWriter.writeWord(paperSource);
        endRecord();
    }

    private static int encodeBorderStyle(PrinterSettings printerSettings)
    {
        int orientation;
        // Identity comparisons are used, so a null orientation falls through to 0 without an
        // exception.
        PageOrientation pageOrientation = printerSettings.getOrientation();
        if (pageOrientation == PageOrientation.PORTRAIT)
        { // Portrait
            orientation = 1;
        }
        else if (pageOrientation == PageOrientation.LANDSCAPE)
        { // Landscape
            orientation = 2;
        }
        else
        {
            orientation = 0;
        }
        return orientation;
    }

    protected void writeStrings() throws EncapsulationException, SerializationException
    {
        // Each string gets a record 93 of its own, in list order. Empty or null entries are
        // rejected by the Assert.
        List strings = formatContext.getStrings();
        Assert.check(strings != null);
        Iterator itr = strings.iterator();
        while (itr.hasNext())
        {
            String str = (String) itr.next();
            Assert.check(str != null && str.length() > 0);
            startRecord(93, pageIndex, 1);
            outputWriter.addString(str);
            endRecord();
        }
    }

    protected void writeObjectProperties() throws EncapsulationException, SerializationException
    {
        Set objectProperties = formatContext.getReportObjectProperties();
        Assert.check(objectProperties != null);
        Iterator itr = objectProperties.iterator();
        while (itr.hasNext())
        {
            ReportObjectProperties objProps = (ReportObjectProperties) itr.next();
            Assert.check(objProps != null);
            // Fully qualified because the imported serialization ObjectWriter owns the simple
            // name. The output order follows the set's iterator.
            com.dranetor.reports.formatter.formatter.encapsulation.ObjectWriter.writeReportObjectProperties(objProps, formatContext, outputWriter);
        }
    }

    protected void writeLineProperties() throws EncapsulationException, SerializationException
    {
        // Despite the method name, this writes the font colour properties collected by the
        // context, one entry per set element.
        Set fontColours = formatContext.getFontColours();
        Assert.check(fontColours != null);
        Iterator itr = fontColours.iterator();
        while (itr.hasNext())
        {
            FontColourProperties fontProperties = (FontColourProperties) itr.next();
            Assert.check(fontProperties != null);
            com.dranetor.reports.formatter.formatter.encapsulation.ObjectWriter.writeFontColour(fontProperties, formatContext, outputWriter);
        }
    }

    /**
     * <p>Writes the field properties collected by the format context.</p>
     */
    protected void writeBorderProperties() throws EncapsulationException, SerializationException
    {
        Set fieldProperties = formatContext.getFieldProperties();
        Assert.check(fieldProperties != null);
        Iterator itr = fieldProperties.iterator();
        while (itr.hasNext())
        {
            FieldProperties fp = (FieldProperties) itr.next();
            Assert.check(fp != null);
            com.dranetor.reports.formatter.formatter.encapsulation.ObjectWriter.writeFieldProperties(fp, formatContext, outputWriter);
        }
    }

    protected void writeAdornments() throws EncapsulationException, SerializationException
    {
        // Each adornment collected during preparation is written once, in the set's iteration
        // order.
        Set adornments = formatContext.getAdornments();
        Assert.check(adornments != null);
        Iterator itr = adornments.iterator();
        while (itr.hasNext())
        {
            AdornmentProperties adornmentProps = (AdornmentProperties) itr.next();
            Assert.check(adornmentProps != null);
            com.dranetor.reports.formatter.formatter.encapsulation.ObjectWriter.writeAdornmentProperties(adornmentProps, formatContext, outputWriter);
        }
    }

    protected void writeFieldProperties() throws EncapsulationException, SerializationException
    {
        // Despite the method name, this writes the section properties collected by the context.
        Set sectionProperties = formatContext.getSectionProperties();
        Assert.check(sectionProperties != null);
        Iterator itr = sectionProperties.iterator();
        while (itr.hasNext())
        {
            SectionProperties sp = (SectionProperties) itr.next();
            Assert.check(sp != null);
            com.dranetor.reports.formatter.formatter.encapsulation.ObjectWriter.writeSectionProperties(sp, formatContext, outputWriter);
        }
    }

    protected void writeBlockProperties() throws EncapsulationException, SerializationException
    {
        // Reads the context's indexedObjects list directly and writes the entries in list order.
        // Their order therefore matches the order in which they were registered.
        for (int i = 0; i < formatContext.indexedObjects.size(); ++i)
        {
            com.dranetor.reports.formatter.formatter.encapsulation.ObjectWriter.writeIndexedObject((IndexedObject)
                formatContext.indexedObjects.get(i), formatContext, outputWriter);
        }
    }

    protected void writePageSize(ReportDefinitionView aDocument) throws EncapsulationException, SerializationException
    {
        try
        {
            // Record 9 holds the page size and margins data. A ReportException from the definition
            // is converted below.
            startRecord(9, pageIndex, 2);
            TwipSize sizeOfPage = aDocument.getPageSize();

            PageMargins margins = aDocument.getPageMargins();

            // The processing size is the page minus its margins; for example, a 12240 by 15840
            // page with 720 on every side gives 10800 by 14400.
            TwipSize pageProcessingSize = new TwipSize(sizeOfPage.getWidth()
                    - (margins.getLeft() + margins.getRight()),
                sizeOfPage.getHeight()
                    - (margins.getTop() + margins.getBottom()));

            // The processing width is at least the base width minus the horizontal margins.
            int processingWidth = pageProcessingSize.getWidth();
            // The stored width is widened to the base width minus the horizontal margins whenever
            // that is larger. The height is never adjusted.
            int pageDefWidth = getBaseWidth() - (margins.getLeft() + margins.getRight());
            if (pageDefWidth > processingWidth)
            {
                processingWidth = pageDefWidth;
            }
            // This possibly widened size is stored first. The unadjusted size is stored again at
            // the end of the record.
            new TwipSize(processingWidth, pageProcessingSize.getHeight()).store(outputWriter);

            outputWriter.writeLength(margins.getLeft());
            outputWriter.writeLength(margins.getTop());
            outputWriter.writeLength(margins.getRight());
            outputWriter.writeLength(margins.getBottom());
            outputWriter.writeLength(getDefaultLineWidth());
            outputWriter.writeLength(getDefaultLineGap());

            // For example, hasBorder true with width 1 and gap 1 gives flags 3, while width 2 and
            // gap 1 gives 2. With hasBorder false the flags stay 0.
            int flags = 0;
            if (hasBorder())
            {
                if (getDefaultLineWidth() == getDefaultLineGap())
                {
                    flags |= 1;
                }
                flags |= 2;
            }
            int fillPattern = 0;
            int fillColour = 0;
            // Guards the single byte written next. The two bits that can be set keep the value at
            // 3 or less.
            Assert.check(flags <= 255, "Failed Assert: flags is not of type int8u");
            outputWriter.writeByte(flags);  // we assume these values are limited
            // The count reflects the subreports collected during prepareObjects.
            // writeSectionBlocks later walks that same list.
            outputWriter.writeInt(formatContext.getFormattedSubreportCount());  // number of formatted subreports

            // the processing size without the base width adjustment
            pageProcessingSize.store(outputWriter);
            endRecord();
        }
        catch (ReportException e)
        {
            // Logged and wrapped so that callers see only EncapsulationException or
            // SerializationException.
            logger.error(e);
            throw new EncapsulationException(e);
        }
    }

    protected void writeReportObjects(ReportDefinitionView aDocument) throws EncapsulationException,
            SerializationException
    {
        // Records 7 and 8 bracket the report objects. If the set is null, the Assert fires and the
        // method returns without writing record 8.
        startRecord(7, pageIndex, 0);
        endRecord();
        Set reportObjects = formatContext.getReportObjects(aDocument);
        if (reportObjects == null)
        {
            Assert.check(false, "reportObjects == null");
            return;
        }

        for (Iterator iter = reportObjects.iterator(); iter.hasNext();)
        {
            ReportObject obj = (ReportObject) iter.next();
            Assert.check(obj != null);
            // Each object is written by Encapsulater using the shared context, in the set's
            // iteration order.
            Encapsulater.encapsulate(obj, formatContext, outputWriter);
        }

        startRecord(8, pageIndex, 0);
        endRecord();
    }


    protected void writeTotallers() throws EncapsulationException,
            SerializationException
    {
        // Records 74 and 75 bracket the totallers. The elements returned by getGroupPaths are
        // Totaller objects that encapsulate themselves.
        startRecord(74, pageIndex, 0);
        endRecord();
        Set totallerNodeIDs = formatContext.getGroupPaths();
        if (totallerNodeIDs == null)
        {
            Assert.check(false, "totallerNodeIDs == null");
            return;
        }

        for (Iterator iter = totallerNodeIDs.iterator(); iter.hasNext();)
        {
            Totaller totaller = (Totaller) iter.next();
            Assert.check(totaller != null);
            totaller.encapsulate(formatContext, outputWriter);
        }

        startRecord(75, pageIndex, 0);
        endRecord();
    }


    protected void writeSections(ReportDefinitionView aDocument) throws EncapsulationException, SerializationException
    {
        // Records 89 and 90 bracket the sections of the given definition. On a null set, the
        // method returns before record 90.
        startRecord(89, pageIndex, 0);
        endRecord();
        Set sections = formatContext.getSections(aDocument);
        if (sections == null)
        {
            Assert.check(false, "sections == null");
            return;
        }

        for (Iterator iter = sections.iterator(); iter.hasNext();)
        {
            ReportSection section = (ReportSection) iter.next();
            Assert.check(section != null);
            SectionEncapsulater.encapsulate(section, formatContext, outputWriter);
        }

        startRecord(90, pageIndex, 0);
        endRecord();
    }

    private void writeLineObjects(List objlst) throws EncapsulationException, SerializationException
    {
        // The Class object is resolved by name on first use and cached in a static field. If the
        // class is missing, a NoClassDefFoundError is thrown.
        writeNestedObjects(objlst, formattedLineObjectClass == null
        		? formattedLineObjectClass = classForName("com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject")
        		: formattedLineObjectClass);
    }

    private void writeBoxObjects(List objlst) throws EncapsulationException, SerializationException
    {
        // Uses the same lazy static cache as writeLineObjects, but for the box object class.
        writeNestedObjects(objlst, formattedBoxObjectClass == null
        		? formattedBoxObjectClass = classForName("com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject")
        		: formattedBoxObjectClass);
    }
    /**
     * Walks the top-level pages and writes any page that is an instance of clazz. For a container
     * that is not one, it looks one level down at its children only; grandchildren are not
     * visited.
     */
    private void writeNestedObjects(List objlst, Class clazz) throws EncapsulationException, SerializationException
    {
        for(Iterator it = objlst.iterator(); it.hasNext();)
        {
            // An entry that is not a FormattedPage causes a ClassCastException here.
            FormattedPage pge = (FormattedPage)it.next();
            if (clazz.isInstance(pge))
            {
                pge.encapsulate(formatContext, outputWriter);
            }
            else
            {
                if (pge instanceof FormattedContainer)
                {
                    FormattedContainer container = (FormattedContainer)pge;
                    for (int i = 0, length = container.getChildCount(); i < length; ++i)
                    {
                        FormattedPage child = container.getChild(i);
                        if (clazz.isInstance(child))
                        {
                            // The child is written against a page size enlarged by its border; for
                            // example, 10800 by 14400 with a border of 100 and 50 becomes 10900 by
                            // 14450.
                            TwipSize saveSize = formatContext.getPageSize();
                            BorderDefaults borderDefs = container.getChildBorder(child);
                            if (borderDefs.horizontal != 0 || borderDefs.vertical != 0)
                            {
                                formatContext.setPageSize(new TwipSize( saveSize.cx + borderDefs.horizontal, saveSize.cy + borderDefs.vertical ));
                            }
                            try
                            {
                                child.encapsulate( formatContext, outputWriter);
                            }
                            finally
                            {
                                // Restored in the finally block, so a failing child still leaves
                                // the context with its original page size.
                                formatContext.setPageSize(saveSize);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void writeSectionBlocks() throws EncapsulationException, SerializationException
    {
        // Disable the format context while the subreports are written.
        formatContext.setEnabled(false);

        // Process all of the subreports
        int subreportCount = 1;
        ReportDefinitionView currentReportDefinition = null;
        // Consecutive subreports that share a definition, compared by reference, share one record
        // 5 and 6 pair; for example, A, A, B gives 5(1), A's objects, blocks 0 and 1, 6, then
        // 5(2), B's objects, block 2, 6.
        List formattedSubreports = formatContext.getFormattedSubreports();
        for (int iSubrpt = 0, c = formattedSubreports.size(); iSubrpt < c; ++iSubrpt)
        {
            InPlaceSubreportFormatter subrptFormatter = (InPlaceSubreportFormatter) formattedSubreports.get(iSubrpt);
            ReportObject r = subrptFormatter.getSubreportObject();
            ReportDefinitionView reportDefinition = r.getDefinition();

            // If this is a new report definition, then we need to do some more stuff.
            if (reportDefinition != currentReportDefinition)
            {
                // Closes the previous definition's group before opening a new one. On the first
                // pass there is nothing to close.
                if (currentReportDefinition != null)
                {
                    this.startRecord(6, formatContext.getVersion(), 0);
                    this.endRecord();
                }

                currentReportDefinition = reportDefinition;
                this.outputWriter.startRecord(5, formatContext.getVersion(), 1);
                // Counts definition groups starting at 1; the main report is not counted here. A
                // definition that reappears later starts a new group with a new number.
                this.outputWriter.writeInt(subreportCount++); // sequential count of this particular sub-reportFormatter
                this.outputWriter.writeInt(formatContext.getObjectCount(currentReportDefinition));
                int formatVersion = currentReportDefinition.getFormatVersion();
                this.outputWriter.writeInt(formatVersion);
                this.endRecord();
                writeReportObjects(currentReportDefinition);
            }
            // write out the fields
            writeFieldBlock(subrptFormatter, iSubrpt);
        }

        // Skipped when there are no subreports, so no unmatched record 6 is written.
        if (currentReportDefinition != null)
        {
            // finish off the last subreport
            this.outputWriter.startRecord(6, formatContext.getVersion(), 0);
            this.outputWriter.endRecord();
        }

        // Re-enable the format context.
        formatContext.setEnabled(true);
    }

    private void writeFieldBlock(InPlaceSubreportFormatter subrptFormatter, int nBlockIndex) throws EncapsulationException, SerializationException
    {
        // Start of section block
        outputWriter.startRecord(11, formatContext.getVersion(), 1);
        // Record 11 carries the block index and record 12 closes the block. A null container still
        // produces an empty 11 and 12 pair.
        outputWriter.writeInt(nBlockIndex);
        outputWriter.endRecord();


        FormattedPage pge = subrptFormatter.getSubreportContainer();
        if (null != pge)
        {
            // Wrapping the container in a one-element list lets the line and box passes reach its
            // direct children. The container is then written as a whole.
            List page = new ArrayList();
            page.add(pge);
            writeLineObjects(page);
            writeBoxObjects(page);
            pge.encapsulate(formatContext, outputWriter);
        }


        // End of section block
        outputWriter.startRecord(12, formatContext.getVersion(), 0);
        outputWriter.endRecord();
    }


    protected void writeImageBlocks() throws EncapsulationException, SerializationException
    {
        int blockIndex = 0;
        // The main report's images always form block 0, even when it has none.
        writeImageBlock(reportDocument, blockIndex);  // always have a blockIndex 0 for the main report's images.
        ReportDefinitionView currentReportDefinition = null;
        // The sub-reportFormatter images will start with blockIndex 1
        for (Iterator iSubrpt = formatContext.getFormattedSubreports().iterator(); iSubrpt.hasNext();)
        {
            InPlaceSubreportFormatter subrptFormatter = (InPlaceSubreportFormatter) iSubrpt.next();
            ReportDefinitionView reportDefinition = subrptFormatter.getSubreportObject().getDefinition();
            // Follows the same grouping as writeSectionBlocks, so A, A, B gives blocks 1 and 2,
            // while A, B, A gives 1, 2 and 3.
            if (reportDefinition != currentReportDefinition)
            {
                currentReportDefinition = reportDefinition;
                blockIndex++;
                writeImageBlock(reportDefinition, blockIndex);
            }
        }
    }

    /**
     * Writes all the images for a document <code>reportDefinition</code>, with a blockIndex
     * value of <code>blockIndex</code>, to the output writer.
     */
    private void writeImageBlock(ReportDefinitionView reportDefinition, int blockIndex) throws EncapsulationException, SerializationException
    {
        // Records 70, with the block index, and 71 bracket the images of one definition. Images
        // with zero width or height are skipped.
        List images = formatContext.getObjectList(reportDefinition);
        if (logger.isDebugEnabled())
        {
            logger.debug("Storing image block " + blockIndex + "(" + images.size() + " images)");
        }
        int encodings = 0;

        outputWriter.startRecord(70, formatContext.getVersion(), 1);
        outputWriter.writeInt(blockIndex);
        outputWriter.endRecord();
        for (int i = 0, nsize = images.size(); i < nsize; i++)
        {
            ImageObject img = (ImageObject) images.get(i);
            TwipSize size = img.getSize3();
            if (size.getWidth() == 0 || size.getHeight() == 0)
            {
                continue;
            }

            imageBlockOpen = true;
            // The value passed is i, the image's position in the list, so skipped images leave
            // gaps; for example, with three images and the middle one empty, records carry 0 and
            // 2.
            writePngImage(img, i);
        }
        outputWriter.startRecord(71, formatContext.getVersion(), 0);
        outputWriter.endRecord();
    }

    private void writeImageBytes( ImageObject img, int blockIndex) throws EncapsulationException, SerializationException
    {

        // Record 106 holds the index followed by the raw image data. When there is no data, the
        // record carries only the index.
        outputWriter.startRecord(106, formatContext.getVersion(), 4);

        outputWriter.writeInt(blockIndex);
        byte[] buffer = img.getImageData();
        if (buffer != null)
        {
            outputWriter.writeBytes(buffer);
        }
        outputWriter.endRecord();
    }

    private void writeDibImage( ImageObject img, int blockIndex) throws EncapsulationException, SerializationException
    {

        // Record 72 prefers the screen image's DIB data and falls back to the image's own bytes.
        // If both are null, only the index is written.
        outputWriter.startRecord(72, formatContext.getVersion(), 4);

        outputWriter.writeInt(blockIndex);
        byte[] bytes = null;
        ICrystalImage screenImg = img.getScreenImage();
        if (screenImg != null)
        {
            bytes = screenImg.getDibData();
        }
        if (null == bytes)
        {
            bytes = img.getImageBytes();
        }
        if (null != bytes)
        {
            outputWriter.writeBytes(bytes);
        }
        outputWriter.endRecord();
    }

    private void writePngImage( ImageObject img, int blockIndex) throws EncapsulationException, SerializationException
    {

        // Record 77 is written for every call. Without a screen image or PNG data, it carries only
        // the index.
        outputWriter.startRecord(77, formatContext.getVersion(), 4);

        outputWriter.writeInt(blockIndex);
        byte[] buffer = null;
        ICrystalImage sourceImg = null;

        sourceImg = img.getScreenImage();

        if (sourceImg != null)
        {
            buffer = sourceImg.getPngData( null, null );
        }
        if (null != buffer)
        {
            outputWriter.writeBytes(buffer);
        }
        outputWriter.endRecord();
    }

    private void writeJpegImage( ImageObject img, int blockIndex) throws EncapsulationException, SerializationException
    {

        // Record 73 requests data from the screen image with null and 75 as arguments. If there is
        // no screen image or no data, only the index is written.
        outputWriter.startRecord(73, formatContext.getVersion(), 4);

        outputWriter.writeInt(blockIndex);
        ICrystalImage sourceImg = null;

        sourceImg = img.getScreenImage();

        if (sourceImg != null)
        {
            byte[] buffer = null;
            buffer = sourceImg.getJpegData( null, 75 );
            if (buffer != null)
            {
                outputWriter.writeBytes(buffer);
            }
        }
        outputWriter.endRecord();
    }


    /**
     * Loads a class by name, failing with a <code>NoClassDefFoundError</code> if it is missing.
     */
    static Class classForName( String className )
    {
        try
        {
            // The checked ClassNotFoundException is turned into an error, so callers need no
            // throws clause for it.
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    /**
     * These static caches are shared by all instances. writeLineObjects and writeBoxObjects set
     * them on first use.
     */
    static Class formattedLineObjectClass;
    static Class formattedBoxObjectClass;
}
