package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The content of an OLAP grid: objects shown beside the grid (below it or to its right, see
 * Placement), read after the grid's spans. It is the container of the objects it holds (their
 * section is the grid's section). Callers cast report objects to it, so it is a kind of ReportObject.
 */
public class GenericObject extends ReportObject implements SectionContract
{
    /** The kind of content, by stored code. */
    public enum Kind
    {
        PLAIN(0);

        private final int value;

        Kind(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /** The constant stored as code; null for a code no constant has. */
        public static Kind fromValue(int code)
        {
            Kind[] all = values();
            for (int i = 0; i < all.length; i++)
                if (all[i].value == code)
                    return all[i];
            return null;
        }
    }

    /** Where the content sits relative to the grid (OlapGridObject.layoutChildren: 1 adds its height, 2 its width). */
    public enum Placement
    {
        NONE(0), BELOW(1), RIGHT(2);

        private final int value;

        Placement(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /** The constant stored as code; NONE for a code no constant has (the layout leaves the size as it is). */
        public static Placement fromValue(int code)
        {
            Placement[] all = values();
            for (int i = 0; i < all.length; i++)
                if (all[i].value == code)
                    return all[i];
            return NONE;
        }
    }

    /** The stored kind code. */
    private int kindCode = Kind.PLAIN.getValue();
    private Placement placement = Placement.NONE;
    /** The objects of the content, in stream order. */
    private final List elements = new ArrayList();
    /** The grid cells the content shows. */
    private final List cells = new ArrayList();
    /** The grid's format id (OlapGridObject.readGrid), the content's default format. */
    private int formatId = -1;

    GenericObject(SectionContract section)
    {
        super(section);
    }

    /**
     * Reads the content record of an OLAP grid: the record (any type) holds the common object
     * content, the kind code (short), the placement code (short), the object count (int) and then
     * each object (ReportObject.createFromReader with the content as container).
     */
    static GenericObject read(RecordReader reader, ReportDefinition document, OlapGridObject grid, int defaultFormatId)
        throws ReportException, SerializationException
    {
        GenericObject content = new GenericObject(grid);
        content.formatId = defaultFormatId;
        content.readObjectHeader(reader, document);
        content.kindCode = reader.readShort();
        content.placement = Placement.fromValue(reader.readShort());
        int count = reader.readInt();
        for (int i = 0; i < count; i++)
            content.elements.add(ReportObject.createFromReader(reader, document, content));
        reader.endRecord();
        return content;
    }

    /** The content has no font of its own (its objects have theirs), as a grid or a picture. */
    public FontColourProperties getFontColourProperties()
    {
        return null;
    }

    public Kind getKind()
    {
        return Kind.fromValue(kindCode);
    }

    /** The number of objects the content holds. */
    public int getCount()
    {
        return elements.size();
    }

    public ReportObject getElement(int index)
    {
        return (ReportObject) elements.get(index);
    }

    public int getCellCount()
    {
        return cells.size();
    }

    public GridCell getCell(int index)
    {
        return (GridCell) cells.get(index);
    }

    void addCell(GridCell cell)
    {
        cells.add(cell);
    }

    int getFormatId()
    {
        return formatId;
    }

    public Placement getPlacement()
    {
        return placement;
    }

    /** Sizes the content to hold its objects (the farthest right and bottom edge of any of them). */
    void prepareLayout()
    {
        if (elements.isEmpty())
            return;
        int width = 0;
        int height = 0;
        for (Iterator it = elements.iterator(); it.hasNext();)
        {
            ReportObject element = (ReportObject) it.next();
            BorderDefaults at = element.getPosition();
            TwipSize size = element.getSize();
            width = Math.max(width, at.x + size.cx);
            height = Math.max(height, at.y + size.cy);
        }
        setSize(new TwipSize(width, height));
    }

    /** The content's bounds: its position and size. */
    SizeChangeEvent getSizeInfo()
    {
        return new SizeChangeEvent(getPosition(), getSize());
    }

    /** Places the content beside the grid it belongs to: below it or to its right, by placement. */
    void positionContent()
    {
        CrossTabBase grid = getGridContent();
        if (!(grid instanceof OlapGridObject))
            return;
        TwipSize gridSize = ((OlapGridObject) grid).getSize4();
        if (gridSize == null)
            return;
        if (placement == Placement.BELOW)
            setPosition(new BorderDefaults(0, gridSize.cy));
        else if (placement == Placement.RIGHT)
            setPosition(new BorderDefaults(gridSize.cx, 0));
    }

    /** Drops the cached state of the content and its objects; it is built again on use. */
    void invalidate()
    {
        clearState();
        for (Iterator it = elements.iterator(); it.hasNext();)
            ((ReportObject) it.next()).clearState();
    }

    /** A field renamed from oldLink to newLink: the formulas of the content and its objects name the new one. */
    void applyLink(String oldLink, String newLink, ObjectKind kind)
    {
        List owners = new ArrayList(elements);
        owners.add(0, this);
        for (Iterator it = owners.iterator(); it.hasNext();)
        {
            for (Iterator f = ((ReportObject) it.next()).getPropertyFormulas().iterator(); f.hasNext();)
                ((FieldDefinition) f.next()).replaceTextByKind(oldLink, newLink, kind);
        }
    }

    public void collectReferences(Set fieldList, TraversalContext traversalContext)
    {
        super.collectReferences(fieldList, traversalContext);
        for (Iterator it = elements.iterator(); it.hasNext();)
            ((ReportObject) it.next()).collectReferences(fieldList, traversalContext);
    }

    /** Overlap with the content's own objects is allowed. */
    boolean canOverlap(ReportObject otherObject)
    {
        return super.canOverlap(otherObject) || elements.contains(otherObject);
    }

    /** The object at the locator's index among the content's objects, when the base finds none. */
    ReportObject findObjectFor(ObjectLocator locator)
    {
        ReportObject found = super.findObjectFor(locator);
        if (found == null && locator.index >= 0 && locator.index < elements.size())
            return (ReportObject) elements.get(locator.index);
        return found;
    }
}
