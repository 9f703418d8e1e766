/*
 * Models a report object with a border, which starts in its own section and can end in another
 * report area at an end point. The object tracks that end area through setArea. When the end area
 * differs from the start section, the object registers there as an ending object, and dispose
 * undoes that registration. Two save formats exist: writeContent/readContent with a record header,
 * and writeTo/loadFromStream. Both store the end area only as an index, which afterLoad turns back
 * into an area. adjustLayout derives height and width from the start and end points, adding the
 * heights of the sections that lie between them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.enums.LineStyle;

import java.awt.Color;

public abstract class BorderedReportObject extends ReportObject
{
    /**
     * End area of the object; null until set. When it is not the object's own section, the object
     * sits in that area's list of ending objects.
     */
    private ReportSection owningArea;
    /**
     * End point of the object; starts as BorderDefaults.DEFAULT, and setPosition2 asserts it is
     * never set to null.
     */
    private BorderDefaults position;
    private boolean extendToBottom;
    /**
     * Index of the end area as last written or read; -1 until then. afterLoad uses it only while
     * owningArea is still null.
     */
    private int areaIndex;

    /**
     * Leaves the end area unset so that afterLoad can resolve it from the index that was read.
     */
    BorderedReportObject(final ReportSection reportSection) {
        super(reportSection);
        this.owningArea = null;
        this.position = BorderDefaults.DEFAULT;
        this.extendToBottom = false;
        this.areaIndex = -1;
    }

    BorderedReportObject(final ReportSection reportSection, final BorderDefaults borderDefaults, final ReportSection area, final BorderDefaults position) {
        // Forwards with no line, width 20, black and no extension to the bottom.
        this(reportSection, borderDefaults, area, position, LineStyle.noLine, 20, Color.black, false);
    }

    /**
     * position and the end area are set before adjustLayout runs, because adjustLayout reads both.
     * setArea relies on the section that super has already set.
     */
    BorderedReportObject(final ReportSection reportSection, final BorderDefaults borderDefaults, final ReportSection area, final BorderDefaults position, final LineStyle lineStyle, final int lineWidth, final Color color, final boolean extendToBottom) {
        super(reportSection);
        this.owningArea = null;
        this.position = BorderDefaults.DEFAULT;
        this.extendToBottom = false;
        this.areaIndex = -1;
        this.position = position;
        this.extendToBottom = extendToBottom;
        this.setArea(area);
        this.setLeft(borderDefaults.left);
        this.setTop(borderDefaults.top);
        this.adornmentProperties = this.adornmentProperties.setPadContentRect(false);
        this.setLineWidth(lineWidth);
        this.setColor3(color);
        // Runs last, once position, owningArea and the start point are in place.
        this.adjustLayout(reportSection, borderDefaults);
    }

    @Override
    public void dispose() {
        // The object is removed from the end area's ending list first, so that the area keeps no
        // reference to a disposed object.
        if (this.owningArea != null) {
            if (this.owningArea.getEndingObjects().contains(this)) {
                this.owningArea.removeEndingObject(this);
            }
            this.owningArea = null;
        }
        super.dispose();
    }

    public FontColourProperties getFontColourProperties() {
        return null;
    }

    @Override
    public boolean isBoundToData() {
        // Always true for this class; MoveObjectCommand.create tests this first and casts the
        // object to BorderedReportObject for a drawing move.
        return true;
    }

    public ReportSection getArea() {
        return this.owningArea;
    }

    /** Only an object that starts and ends in the same section can be copied onto other horizontal pages. */
    public boolean isRepeatable() {
        return this.owningArea == null || this.owningArea == getSection();
    }

    void setArea(final ReportSection owningArea) {
        // Does nothing when the area is unchanged. Otherwise it detaches from the old area before
        // it attaches to the new one. An end area other than the object's own section holds the
        // object as one of its ending objects, not as one of its own objects.
        if (this.owningArea != owningArea) {
            // Checked first, so an area that no longer lists the object is left alone.
            if (this.owningArea != null && this.owningArea.getEndingObjects().contains(this)) {
                this.owningArea.removeEndingObject(this);
            }
            this.owningArea = owningArea;
            if (this.owningArea != null && this.owningArea != this.getSection()) {
                this.owningArea.addEndingObject(this);
            }
        }
    }

    public BorderDefaults getPosition2() {
        return this.position;
    }

    void setPosition2(final BorderDefaults position) {
        CommonUtil.Assert.assertTrue(position != null);
        this.position = position;
    }

    public boolean isExtendToBottom() {
        return this.extendToBottom;
    }

    void setExtendToBottom(final boolean extendToBottom) {
        this.extendToBottom = extendToBottom;
    }

    public Color getColor() {
        return this.adornmentProperties.getForeColour();
    }

    void setColor3(final Color color) {
        this.adornmentProperties = this.adornmentProperties.setForeColour(color);
    }

    public abstract LineStyle getLineStyle();

    abstract void setLineStyle(final LineStyle lineStyle);

    public int getLineWidth() {
        return this.adornmentProperties.getLineWidth();
    }

    void setLineWidth(final int lineWidth) {
        this.adornmentProperties = this.adornmentProperties.setLineWidth(lineWidth);
    }

    @Override
    public boolean isTitlePrintable() {
        return false;
    }

    @Override
    public String getObjectName() {
        // An empty or null name is replaced by the localized default and stored, so later calls
        // return that stored name.
        String objectName = super.getObjectName();
        if (objectName == null || objectName.length() == 0) {
            objectName = this.getLocalizedString("DRAWINGCAPITAL");
            this.setObjectName(objectName);
        }
        return objectName;
    }

    @Override
    void writeContent(final ObjectWriter objectWriter, final ReportDefinition reportDefinition) throws ReportException, SerializationException {
        // Fields are written as the base content, the end area index, the end point, then the
        // flag; readContent reads them back in exactly this order.
        objectWriter.writeRecordHeader(169, 1792, 1);
        super.writeContent(objectWriter, reportDefinition);
        // Also refreshes areaIndex with the end area's current position in the report.
        this.areaIndex = reportDefinition.indexOfArea(this.owningArea);
        objectWriter.writeInt(this.areaIndex);
        this.position.write(objectWriter);
        objectWriter.writeBoolean(this.extendToBottom);
        objectWriter.endRecord();
    }

    @Override
    void readContent(final RecordReader recordReader, final ReportDefinition reportDefinition) throws ReportException, SerializationException {
        recordReader.readRecordHeader(169, 1792, 101);
        super.readContent(recordReader, reportDefinition);
        // Kept only as an index; afterLoad resolves it once every area is loaded.
        this.areaIndex = recordReader.readInt();
        this.position = BorderDefaults.read(recordReader);
        this.extendToBottom = recordReader.readBoolean();
        recordReader.endRecord();
    }

    @Override
    void afterLoad() {
        super.afterLoad();
        final ReportDefinitionView document = this.getDocument();
        // Acts only when no end area was set, as is the case right after a read.
        if (this.owningArea == null) {
            ReportSection areaAt = null;
            // The index is used only when it is above 0 and below the area count. For example, 3
            // with 5 areas gives area 3, while -1 or 7 falls back to the object's own section.
            if (this.areaIndex > 0 && this.areaIndex < document.getAreaCount()) {
                areaAt = document.getAreaAt(this.areaIndex);
            }
            if (areaAt == null) {
                areaAt = this.getSection();
            }
            // When the result is the object's own section, setArea does not add it to any ending
            // list.
            if (areaAt != this.owningArea) {
                this.setArea(areaAt);
            }
        }
    }

    /**
     * Height is the end top minus the start top, plus the height of each counted area from the
     * start index up to, but not including, the end index. For example, start top 100, end top 50
     * and one counted section 400 high give a height of 350. Width is end left minus start left.
     * When the end index is not above the start index, no area is added.
     */
    void adjustLayout(final ReportSection reportSection, final BorderDefaults borderDefaults) {
        final ReportDefinition document = this.getDocument();
        CommonUtil.Assert.assertTrue(document != null);
        int top = this.position.top - borderDefaults.top;
        final int startIndex = document.indexOfArea(reportSection);
        for (int endIndex = document.indexOfArea(this.owningArea), i = startIndex; i < endIndex; ++i) {
            final ReportSection areaAt = document.getAreaAt(i);
            CommonUtil.Assert.assertTrue(areaAt != null);
            final Area areaDefinition = areaAt.getAreaDefinition();
            CommonUtil.Assert.assertTrue(areaDefinition != null);
            // An area counts only when its section format is not none, its area format is not none
            // and the area is not hidden; all other areas are skipped.
            if (!(!areaAt.getSectionFormat().isNone() && !areaDefinition.getFormat().isNone() && !areaDefinition.getFormat().isHidden())) {
                continue;
            }
            top += areaAt.getSectionHeight();
        }
        this.setHeight(top);
        this.setWidth(this.position.left - borderDefaults.left);
    }

    @Override
    public void writeTo(final ObjectWriter reportWriter) throws ReportException, SerializationException, ReportLoadException {
        // Writes the end area's current index without updating areaIndex; loadFromStream reads the
        // fields in this same order.
        super.writeTo(reportWriter);
        final ReportDefinition document = this.getDocument();
        CommonUtil.Assert.assertTrue(document != null);
        reportWriter.writeInt(document.indexOfArea(this.owningArea));
        this.position.writeTo(reportWriter);
        reportWriter.writeBoolean(this.extendToBottom);
    }

    @Override
    void loadFromStream(final RecordReader reportReader, final SectionContract container) throws SerializationException, ReportException {
        // A bordered object can only be loaded into a section.
        CommonUtil.Assert.assertTrue(container instanceof ReportSection);
        super.loadFromStream(reportReader, container);
        // Only the index is read here: the end area may come later in the file. afterLoad turns it
        // into an area once the report is read.
        this.areaIndex = reportReader.readInt();
        this.position = BorderDefaults.readFrom(reportReader);
        this.extendToBottom = reportReader.readBoolean();
    }

    @Override
    boolean isBordered() {
        return true;
    }

    /** The far corner of the object's bounds: its end point. */
    public BorderDefaults getBorderBounds() {
        return getPosition2();
    }
}
