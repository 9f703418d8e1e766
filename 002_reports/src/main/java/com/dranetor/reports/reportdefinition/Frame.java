/*
 * Represents a frame whose frame style, text format and extent live in a BoundObjectHolder as its
 * target, field value and binding, with getBoundHolder guarding every access. A frame is created
 * empty for reading from a record stream, built for a grid item, or filled from an
 * EmbeddedFieldStyle, whose holder it uses and whose links, format, extent and layout values it
 * copies. readElement reads a header block, the body through the superclass and an empty trailing
 * block. isSameFormatAsNext compares format ids with a later running field of the container.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipSize;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A frame whose frame style, text format and extent are kept
 * in a {@link BoundObjectHolder}.
 */
public class Frame extends ObjectFormat {

    /**
     * Used when reading from a record stream.
     */
    private Frame() {
        // The holder starts empty; readFields fills the frame from the stream afterwards.
        this.holder = new BoundObjectHolder();
    }

    Frame(GridLayout model, short cGridItem) {
        super(model, cGridItem);
        this.holder = new BoundObjectHolder();
    }
    
    /**
     * Creates a frame from the given embedded field style.
     */
    Frame(EmbeddedFieldStyle style) {
        if (style == null) throw new NullPointerException();
        
        // The frame keeps whatever holder styleHolder returns, and setFormat and setExtent below
        // write into that holder.
        this.holder = style.styleHolder();

        // populate frame from embedded field style
        int ccTab = style.getLinkCount();
        for (int iTab=0; iTab<ccTab; iTab++) {
            addLink(style.getLink(iTab));
        }
        setFormat(style.getFormat());
        setExtent(style.getExtent());

        // applyDefaults runs after links, format and extent are set and before the layout values
        // are copied from the style; finish is called last.
        applyDefaults();

        this.horizontalAlignment = style.getHorizontalAlignment();
        this.justification       = style.getJustification();
        this.verticalAlignment   = style.getVerticalAlignment();
        this.readingOrder        = style.getReadingOrder();
        this.borders             = style.getBorders();
        this.paragraphSpacing    = style.getParagraphSpacing();
        this.itemGap             = style.getItemGap();
        this.container           = style.getContainer();
        this.canGrow             = style.getCanGrow();
        this.reserved            = style.getReserved();
        this.nextId              = style.getNextId();

        finish();
    }

    private BoundObjectHolder getBoundHolder() {
        // Every model accessor goes through here, so a null holder fails this assertion rather
        // than failing later.
        CommonUtil.Assert.isTrue(this.holder != null);
        return this.holder;
    }

    //
    // Model methods
    //


    FrameStyle getFrameStyle() {
        return getBoundHolder().getTarget();
    }

    void setFrameStyle(FrameStyle style) {
        getBoundHolder().setTarget(style);
    }


    public TextFormat getFormat() {
        return getBoundHolder().getFieldValue();
    }

    void setFormat(TextFormat value) {
        getBoundHolder().setField(value);
    }

    TwipSize getExtent() {
        return getBoundHolder().getBinding();
    }

    void setExtent(TwipSize extent){
        getBoundHolder().setBinding(extent);
    }

    //
    // Custom Operations
    //

    /**
     * Whether the next running field in the container
     * has the same format as this one.
     */
    public boolean isSameFormatAsNext(int i) {
        // i must be below the running field count, and the field compared is the one at i + 1.
        // With three fields, i = 1 compares against field 2, while i = 2 steps past the end and
        // returns false. That field is cast to Frame, so any other type there throws
        // ClassCastException.
        CommonUtil.Assert.isTrue(i < this.container.getRunningFieldCount());
        i++;
        if (i >= this.container.getRunningFieldCount())
            return false;

        Frame next = (Frame)this.container.getRunningField(i);
        return (getFormat().getFormatId() ==
                next.getFormat().getFormatId());

    }

    static Frame readElement(RecordReader recordReader, DataObjectContainer dataObjectContainer, SectionLayout.GroupAreaPair cSecLay)
        throws SerializationException, ReportException {
        Frame frame = new Frame();
        frame.readFields(recordReader, dataObjectContainer, cSecLay);
        return frame;
    }

    private void readFields(RecordReader recordReader, DataObjectContainer dataObjectContainer, SectionLayout.GroupAreaPair cSecLay)
        throws SerializationException, ReportException 
    {
        // The container is set and checked before any block is read.
        this.container = dataObjectContainer;
        CommonUtil.Assert.isTrue(this.container != null);

        recordReader.beginBlock(208,0x700,101);
        {
            super.readHeader(recordReader);
        }
        recordReader.endBlock();

        super.readBody(recordReader, cSecLay);

        // The empty trailing block is still opened and closed so the reader ends past this frame's
        // record.
        recordReader.beginBlock(209,0x700,101);
        {
            // Is intentionally empty
        }
        recordReader.endBlock();
    }
}
