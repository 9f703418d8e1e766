/*
 * Represents a field embedded in text, keeping its frame style, text format and extent in one
 * BoundObjectHolder, whose target, field value and binding back the matching getters and setters.
 * Instances come from one of three paths. A deserializing factory reads a header record, the body
 * and a closing record. A package constructor passes grid settings to ReportField. A copy
 * constructor shares a Frame's holder and copies its elements and properties. Fields in the same
 * container can be compared with their next neighbour by format id.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipSize;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair;

public class EmbeddedFieldStyle extends ReportField
{
    private EmbeddedFieldStyle()
    {
        this.styleHolder = new BoundObjectHolder();
    }
    
    /**
     * Gives the style its own empty holder, so its format and extent start unset.
     */
    EmbeddedFieldStyle(GridLayout gridLayout, short ms_nMaxStrLenBeforeSplit)
    {
        super(gridLayout, ms_nMaxStrLenBeforeSplit);
        this.styleHolder = new BoundObjectHolder();
    }
    
    EmbeddedFieldStyle(Frame format)
    {
        // The holder reference is shared with the source frame, not copied, so later style, format
        // or extent changes made through either object are seen by both.
        this.styleHolder = format.holder;
        int count = format.getElementCount();
        for (int i = 0; i < count; i++)
            this.elements.add(format.getElement(i));
        this.setFormat(format.getFormat());
        this.setExtent(format.getExtent());
        // applyDefaults runs before the remaining properties are copied, so any of them it sets
        // are then replaced by the frame's values.
        this.applyDefaults();
        this.fieldId = format.getFieldId();
        this.width = format.getWidth();
        this.height = format.getHeight();
        this.flags = format.getFlags();
        this.position = format.getPosition();
        this.borderColor = format.getBorderColor();
        this.nameHint = format.getNameHint();
        this.container = format.getContainer();
        this.gridPosition = format.getGridPosition();
        this.sectionRef = format.getSectionRef();
        this.offset = format.getOffset();
        // finish is called last, once every property from the frame is in place.
        this.finish();
    }
    
    private BoundObjectHolder getStyleHolder()
    {
        // Each constructor assigns a holder, so this only fails if one was never set.
        Assert.check(this.styleHolder != null);
        return this.styleHolder;
    }
    
    // True when the next field in the container uses the same text format as this one.
    public boolean isSameFormatAsNext(int i)
    {
        // The index must be within the container's data fields. With 3 fields, i = 2 gives
        // nextIndex 3 and returns false, since the last field has no successor.
        Assert.check(i < this.container.getDataFieldCount());
        int nextIndex = i + 1;
        if (nextIndex >= this.container.getDataFieldCount())
          return false;
        // The cast requires every data field of this container to be an EmbeddedFieldStyle.
        EmbeddedFieldStyle next = (EmbeddedFieldStyle)this.container.getDataField(nextIndex);
        return  this.getFormat().getFormatId() == next.getFormat().getFormatId();
    }
    
    FrameStyle getFrameStyle()
    {
        return this.getStyleHolder().getTarget();
    }
    
    void setFrameStyle(FrameStyle frameStyle)
    {
        this.getStyleHolder().setTarget(frameStyle);
    }
    
    public TextFormat getFormat()
    {
        return this.getStyleHolder().getFieldValue();
    }
    
    void setFormat(TextFormat format)
    {
        this.getStyleHolder().setField(format);
    }
    
    TwipSize getExtent()
    {
        return this.getStyleHolder().getBinding();
    }
    
    void setExtent(TwipSize extent)
    {
        this.getStyleHolder().setBinding(extent);
    }
    
    static EmbeddedFieldStyle create(RecordReader reader, DataObjectContainer owner, SectionLayout.GroupAreaPair areaPair) throws SerializationException, ReportException
    {
        // The private constructor yields an empty holder that readFields then fills from the
        // stream.
        EmbeddedFieldStyle style = new EmbeddedFieldStyle();
        style.readFields(reader, owner, areaPair);
        return style;
    }
    
    private void readFields(RecordReader reader, DataObjectContainer owner, SectionLayout.GroupAreaPair areaPair) throws SerializationException, ReportException
    {
        // The owner must be non-null and is set before reading, so the container is available
        // while the header and body are read.
        this.container = owner;
        Assert.check(this.container != null);
        reader.beginRecord(212, 1792, 101);
        this.readHeader(reader);
        reader.endRecord();
        // The body sits between the header record and an empty trailing record, which is opened
        // and closed so the reader ends past the whole field.
        this.readBody(reader, areaPair);
        reader.beginRecord(213, 1792, 101);
        reader.endRecord();
    }

    // The names callers use for the members above.

    BoundObjectHolder styleHolder()
    {
        return getStyleHolder();
    }
}
