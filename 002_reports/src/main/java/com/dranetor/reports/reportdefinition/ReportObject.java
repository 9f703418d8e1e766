package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.DrawingLayout;
import com.dranetor.reports.common.NamedComponent;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.ReportOptionsBase;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.ReportFeature;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base class of the objects placed in the sections of a report.
 */
public abstract class ReportObject extends NamedComponent
{
    
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.reportobject");

    static boolean alwaysFalse()
    {
        return false;
    }

    /**
     * Returns the report options of the document.
     */
    ReportOptions2 getReportOptions()
    {
        // This requires the object to be in a document, since getDocument returns null otherwise.
        return getDocument().getReportOptions();
    }

    
    /**
     * Returns the report options of the document.
     */
    protected ReportOptionsBase getOptions()
    {
        return getReportOptions();
    }   

    /** Reference to the container holding the object. ***/
    ContainerRef containerRef = null;
    
    /** List of contained ReportElement objects. ***/
    List children = new ArrayList();
           
    /** Help text for the object. ***/
    String helpText = "";
    
    /** Object's border width. ***/
    int borderWidth = 0;
    
    /** Object's border style ***/
    int borderStyle = 0;
    
    /** Object's tooltip ***/
    String tooltip = "";

    /**
     * Returns the default size of the object.
     */
    TwipSize getDefaultSize()
    {
        return TwipSize.ZERO_SIZE;
    }
    
    /**
     * Dimensions of Object.
     */
    TwipSize size = TwipSize.ZERO_SIZE;
    
    /**
     * Alignment of the object.
     */
    PageMargins alignment = PageMargins.DEFAULT;
    
    /***
     * Stores the non geometry, non-border properties of the object.
     */
    ReportObjectProperties objectProperties = null;
    
    /**
     * Stores the adornment properties of the object.
     */
    AdornmentProperties adornmentProperties = null;

    /**
     * Formatting information for the object.
     */
    XmlTagGroup format = null;

    /**
     * Hyperlink of the object.
     */
    ObjectFormat2 hyperlink = null;
    
    /*********************************************************************************
     *    Constructors
     *********************************************************************************/
    
    /**
     * Default constructor
     */
    private ReportObject()
    {
        initializeFormat();
    }

    /**
     * Constructor
     * @param section  The section in which this object resides
     */
    ReportObject(SectionContract section)
    {
        this(section, null, null);
    }

    /**
     * Constructor
     * @param section  The section in which this object resides
     * @param properties Object properties to apply to this object
     * @param adornmentProperties Adornment properties to apply to this object.
     */
    ReportObject(SectionContract section, ReportObjectProperties properties, AdornmentProperties adornmentProperties)
    {
        // this() runs initializeFormat, so format is set before anything else here.
        this();
        // The object starts at the zero position in the given section.
        this.containerRef = ContainerRef.create(section, BorderDefaults.ZERO);       

        // A new instance is built from the given properties rather than storing the caller's
        // object.
        if (properties == null)
        {
            this.objectProperties = new ReportObjectProperties();        	
        }
        else
        {
            this.objectProperties = new ReportObjectProperties(properties);        	
        }
        
        // Adornments follow the same rule: a new default instance when null, otherwise one built
        // from the argument.
        if (adornmentProperties == null)
        {
	        this.adornmentProperties = new AdornmentProperties();
        }
        else
        {
        	this.adornmentProperties = new AdornmentProperties(adornmentProperties);        	
        }
    }
    

    /***************** Methods *******************************/
    
    /**
     * Called when the object is being removed from the model.
     * Destroys the contained elements.
     */
    public void dispose()
    {
        // Read before the teardown below, because isReferenced() consults containerRef, which is
        // set to null further down. Asked after that, it would always report false and
        // super.dispose() would always run.
        boolean isReferenced = isReferenced();        
        
        // DISPOSING is fired while children, properties and the hyperlink are still in place.
        // Listeners therefore see the object in its intact state.
        fireEvent(ChangeEvent.DISPOSING);

        // Children are destroyed from the last to the first (index i - 1). The list is cleared
        // afterwards in any case.
        for (int i = children.size(); i >= 1; i--)
        {
            ((ReportElement)children.get(i - 1)).destroy();
        }
        children.clear();
        
        containerRef = null;
        objectProperties = null;
        adornmentProperties = null;
        format = null;

        setHyperlink(null); // disposes the current hyperlink, if any

        // A referenced object skips the base disposal. Only objects that are not referenced run
        // super.dispose().
        if(!isReferenced)
        {
            super.dispose();
        }
    }

    /**
     * Get the container reference.
     */
    ContainerRef getContainerRef()
    {
        return containerRef;
    }

    /**
     * Set the container reference for this object.
     */
    void setContainerRef(ContainerRef c)
    {
        this.containerRef = c;
    }


    boolean allowsChildren()
    {
        return true;
    }

    /*** Type Query Methods ***/
    /*
      This group of methods always return false, derived classes
      should override as appropriate.
    */

    /**
     * Returns true if the object is of type FieldObject.
     *
     */
    public boolean isFieldObject()
    {
        return false;
    }

    /**
     * Returns true if the object is hidden by default.
     *
     */
    public boolean isHiddenByDefault()
    {
        return false;
    }

    /**
     * Returns true if the object is a text object.
     *
     */
    public boolean isTextObject()
    {
        return false;
    }

    /**
     * Returns true if the object is contained in a special section.
     *
     */
    boolean isSpecialSection()
    {
        return false;
    }

    /**
     * Returns true if the object is bound to data.
     */
    public boolean isBoundToData()
    {
        return false;
    }

    /**
     * Returns true if the object is of type LineObject.
     *
     */
    public boolean isLineObject()
    {
        return false;
    }

    /**
     * Returns true if the object is of type BoxObject.
     */
    public boolean isBoxObject()
    {
        return false;
    }

    /**
     * Returns true if the object is of type OleObject.
     *
     */
    public boolean isOleObject()
    {
        return false;
    }

    /**
     * Returns true if the object is of type SubreportObject.
     *
     */
    public boolean isSubreportObject()
    {
        return false;
    }

    /**
     * Returns true if the object is referencing another object.
     *
     */
    public boolean isLinkedObject()
    {
        return false;
    }

    /**
     * Returns true if an object's content comes from dynamic data,
     * not a fixed design value.
     * @return <code>true</code> if it has dynamic data; <code>false</code>
     * if it has static data
     */
    public boolean isDynamicContent()
    {
        return false;
    }

    /**
     * Returns true if an object is of type CrossTabObject.
     * @return <code>true</code> if the object is a CrossTabObject 
     * or equivalent; otherwise <code>false</code>.
     */
    public boolean isCrossTabObject()
    {
        return false;
    }

    /**
     * Returns true if an object represents an OLAP grid.
     * @return <code>true</code> if the object is an OLAP grid 
     * (and only in that case); otherwise <code>false</code>.
     */
    public boolean isOlapObject()
    {
        return false;
    }

    /**
     * Is the object selectable
     */
    public boolean isSelectable()
    {
        return false;
    }

    /**
     * Return true if the object is within a group.
     */
    public boolean isInGroup()
    {
        if(containerRef == null)
        {
            return false;
        }
        else
        {
            return containerRef.isInGroup();
        }
    }

    /**
     * Return true if the object behaves like a picture.
     */
    public boolean isPictureLike()
    {
        return false;
    }

    /**
     * Is the object a Chart Object (i.e. of Type ChartObject)?
     */
    public boolean isChartObject()
    {
        return false;
    }

    /**
     * Is the object a MapObject?
     */
    public boolean isMapObject()
    {
        return false;
    }

    /**
     * Returns true if the object is a graphics object.
     */
    public boolean isGraphicsObject()
    {
        return false;
    }
    
    
    /**
     * Returns true if the object is embedded.
     */
    public boolean isEmbedded()
    {
    	return false;
    }

    
    /**
     * Returns true if the object is suppressed, otherwise false.
     */
    public boolean isSuppressed()
    {
        // This requires objectProperties. It is null after dispose, and also before a load has
        // filled it.
        return objectProperties.isSuppressed();
    }
    
    /**
     * @return true if the object is in the watermark or background section otherwise false
     */ 
    boolean isInSpecialSection()
    {
        // This requires the object to be in a section; a null section throws.
        ReportSection section = getSection();
        return section.isWatermarkSection() || section.isBackgroundSection();
    }

    /**
     * Convenience method to query the document for if the report is page dependent.
     * @return true if the report is page dependent otherwise false.
     */
    boolean isPageDependent()
    {
        return getDocument().isPageDependent();
    }

    /**
     * Sets the can grow property of the object.
     */
    public void setCanGrow(boolean canGrow)
    {
        // withCanGrow returns the updated properties, and the result must be stored back.
        objectProperties = objectProperties.withCanGrow(canGrow);
    }

    /** Whether the object can grow to show all its content. */
    public boolean canGrow()
    {
        return objectProperties.canGrow();
    }

    /**
     * Get the document the object belongs to, or null if it is not
     * in one.
     */
    public ReportDefinition getDocument()
    {
        // This is null when there is no section.
        ReportSection section = getSection();
        return (section == null)
               ? null
               : section.getDocument();
    }

    
    /**
     * Get a localized string for the document's locale.
     */
    protected String getLocalizedString(String name)
    {
        // The lookup uses the document's locale, so the object must belong to a document.
        return ReportDefinitionResources.loadString(getDocument().getLocale(), name);
    }
    
    /**
     * Get the section that owns the object, or null if it is not
     * contained in one.
     */
    public ReportSection getSection()
    {
        return (containerRef == null)
                ? null
                : containerRef.getSection();
    }

    
    /**
     * Set the section for this object.
     */
    void setSection(ReportSection section)
    {
        containerRef.setSection (section);
    }
    

    /**
     * Return true if the object is referencing another object.
     */
    public boolean isReferenced()
    {
        if(containerRef == null)
        {
            return false;
        }
        else
        {
            return containerRef.isReferenced();
        }
    }
    
    /**
     * Returns the grid of the container reference, if the object is
     * referenced or in a group; otherwise null.
     * @return A grid object.
     */
    public CrossTabBase getGridContent()
    {
        // The casts rely on the container kind. A referenced object must hold a GridContainerRef,
        // and a grouped one a GridSectionHeadingContainerRef; any other kind raises
        // ClassCastException. The referenced case is checked first.
        if(isReferenced())
        {
            return((GridContainerRef)containerRef).getGrid();
        }
        else if(isInGroup())
        {
            return((GridSectionHeadingContainerRef)containerRef).getGrid();
        }
        return null;
    }


    /**
     * Returns the number of children of the object.
     */
    int getChildCount()
    {
        return children.size();
    }

    /**
     * Returns the child at the given index.
     */
    ReportElement getChild(int index)
    {
        return(ReportElement)children.get(index);
    }

    /**
     * Adds a child element.
     */
    void addChild(ReportElement child)
    {
        // Duplicates are not checked for.
        children.add(child);
    }

    /**
     * Returns the first element of the slot that belongs to this object, or null.
     */
    ReportElement findMatchingChild(ObjectSlot slot)
    {
        // Elements are compared by identity, and the first one owned by this object is returned.
        ReportElement foundChild;
        int count = slot.getCount();
        for(int i = 0;i < count;i++)
        {
            foundChild = slot.getElement(i);
            if(foundChild.getReportObject() == this)
            {
                return foundChild;
            }
        }
        return null;
    }

    /**
     * Return the position of the object
     */
    public BorderDefaults getPosition()
    {
        // With no container, the zero position is returned.
        return (containerRef == null)
                ? BorderDefaults.ZERO
                : containerRef.getPosition();
    }
    
    /**
     * Sets the position of the object.
     * @param position	The position you want to set this object at.
     */
    public void setPosition(BorderDefaults position)
    {
        // This requires a container reference; after dispose it is null.
        containerRef.setPosition(position);
    }

    /**
     * Returns the size of the object
     */
    public TwipSize getSize()
    {
        return size;
    }

    /**
     * Sets the Size of the object
     * 
     * @param newSize
     *	The new size you want to set the object at.
     */
    void setSize(TwipSize newSize)
    {
        size = newSize;
    }

    /**
     * Returns the bounds of the object
     */
    public SizeChangeEvent getBounds()
    {
        return new SizeChangeEvent(getPosition(),getSize());
    }

    void setBounds(SizeChangeEvent change)
    {
        setPosition(change.getPosition());
        setSize(change.getSize());
    }

    /**
     * Integer.MIN_VALUE is the marker for "no explicit height". The base class always returns it.
     */
    int getExplicitHeight()
    {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns the bounds as increased by the adornment
     */
    public SizeChangeEvent getAdornedBounds()
    {
        // After dispose the adornments are null, and the plain bounds are returned instead.
        if(adornmentProperties == null)
        {
            return getBounds();
        } 
        else
        {
            SizeChangeEvent intBounds = new SizeChangeEvent(getPosition(),getSize());
            SizeChangeEvent newBounds = adornmentProperties.applyInsets(intBounds);
            return newBounds;
        }
    }

    /**
     * Returns the top offset of the object
     */
    public int getTop()
    {
        SizeChangeEvent bounds = getAdornedBounds();
        // Integer.MIN_VALUE is returned when applyInsets yields no bounds.
        return (bounds == null)
                ? Integer.MIN_VALUE
                : bounds.getTop();
    }

    /**
     * Returns the left offset of the object
     */
    public int getLeft()
    {
        SizeChangeEvent bounds = getAdornedBounds();
        return (bounds == null)
                ? Integer.MIN_VALUE
                : bounds.getLeft();
    }

    /**
     * Get the effective height of the object: the explicit height
     * if it is valid, otherwise the height.
     * 
     * @return an integer representing the height of the object.
     */
    public int getEffectiveHeight()
    {
        // A subclass that returns MIN_VALUE gets the stored height instead. With a size of 2880 x
        // 720, the effective height is 720.
        int height = getExplicitHeight();
        if(height == Integer.MIN_VALUE)
        {
            height = getHeight3();
        }
        return height;
    }

    /**
     * Returns the height of the object.
     */
    public int getHeight3()
    {
        return size.getHeight();
    }

    void setHeight(int height)
    {
        // TwipSize is replaced, not changed in place. The width is kept.
        size = new TwipSize(size.getWidth(),height);
    }

    /**
     * Return the width of the object
     */
    public int getWidth4()
    {
        return size.getWidth();
    }
    
    /**
     * Sets the width of the object.
     * 
     * @param width The width you want to set the object at.
     */    
    void setWidth(int width)
    {
        // The height is kept.
        size = new TwipSize(width,size.getHeight());
    }

    /**
     * Sets the left of the object
     */
    void setLeft(int l)
    {
        // Only the left coordinate changes; the current top is kept. With no container, or a grid
        // section heading container, the assertion fires and the position is not changed.
        if(containerRef != null && !(containerRef instanceof GridSectionHeadingContainerRef))
        {
            containerRef.setPosition(new BorderDefaults(l,containerRef.getTop()));
        } 
        else
        {
            CommonUtil.Assert.check(false,"containerRef == null || (containerRef instanceof GridSectionHeadingContainerRef)");
        }
    }

    /**
     * Sets the top of the object
     */
    void setTop(int t)
    {
        // Only the top changes; the current left is kept. The same container restriction as
        // setLeft applies.
        if(containerRef != null && !(containerRef instanceof GridSectionHeadingContainerRef))
        {
            containerRef.setPosition(new BorderDefaults(containerRef.getLeft(),t));
        } 
        else
        {
            CommonUtil.Assert.check(false,"containerRef == null || (containerRef instanceof GridSectionHeadingContainerRef)");
        }
    }

    /**
     * Get the horizontal position of the object. Convenience method
     */
    public int getHorizontalPosition()
    {
        return getPosition().x;
    }

    /**
     * Convenience method to get the vertical position of the object.
     */
    public int getVerticalPosition()
    {
        return getPosition().y;
    }

    /**
     * Gets the alignment for this object
     */
    public PageMargins getAlignment()
    {
        return alignment;
    }

    /**
     * Gets the horizontal alignment for this object
     */
    public int getHorizontalAlignment()
    {
        return alignment.getHorizontalAlignment();
    }

    /**
     * Returns the vertical alignment for this object.
     */
    public int getVerticalAlignment()
    {
        return alignment.getVerticalAlignment();
    }

    /**
     * Returns the angle of rotation for this object.
     */
    public int getRotation()
    {
        return alignment.getRotation();
    }

    /**
     * Returns the anchor for this object.
     */
    public int getAnchor()
    {
        return alignment.getAnchor();
    }

    /**
     * Sets the objects alignment.
     * @param alignment The new alignment you want to set.
     */
    void setAlignment(PageMargins alignment)
    {
        this.alignment = alignment;
    }

    /**
     * Returns the difference between the left edges of the bounds
     * and of the adorned bounds
     * @return The left offset
     **/
    int getLeftOffset()
    {
        SizeChangeEvent bounds        = getBounds();
        SizeChangeEvent adornedBounds = getAdornedBounds();

        // Worked example: a bounds left edge of 1000 and an adorned left edge of 940 give an
        // offset of 60.
        int offset = bounds.getLeftEdge() - 
                          adornedBounds.getLeftEdge();
        return offset;
    }

    /**
     * Returns the difference between the top edges of the bounds
     * and of the adorned bounds
     * @return The top offset
     **/
    int getTopOffset()
    {
        SizeChangeEvent bounds        = getBounds();
        SizeChangeEvent adornedBounds = getAdornedBounds();

        int offset = bounds.getTopEdge() - 
                          adornedBounds.getTopEdge();
        return offset;
    }

    /**
     * Returns the difference between the right edges of the bounds
     * and of the adorned bounds
     * @return The right offset
     **/
    int getRightOffset()
    {
        SizeChangeEvent bounds        = getBounds();
        SizeChangeEvent adornedBounds = getAdornedBounds();

        // Worked example: a bounds right edge of 2000 and an adorned right edge of 2060 give an
        // offset of -60.
        int offset = bounds.getRightEdge() - adornedBounds.getRightEdge();
        return offset;
    }

    /**
     * Returns the difference between the bottom edges of the bounds
     * and of the adorned bounds
     * @return The bottom offset
     **/
    int getBottomOffset()
    {
        SizeChangeEvent bounds        = getBounds();
        SizeChangeEvent adornedBounds = getAdornedBounds();

        int offset = bounds.getBottomEdge() - 
                          adornedBounds.getBottomEdge();
        return offset;
    }

    /**
     * Return the alignment of the object adornment.
     */
    public PageMargins getAdornmentAlignment()
    {
        if(adornmentProperties == null)
        {
            return PageMargins.DEFAULT;
        } 
        else
        {
            return adornmentProperties.getInsets();
        }
    }

    /**
     * Returns true if the object has a display string or a display string formula.
     */
    public boolean hasDisplayText()
    {
        String str = objectProperties.getDisplayString();
        if(str != null && str.length() > 0)
        {
            return true;
        } 
        else
        {
            return !ReportFormula.isNullOrInvalid(objectProperties.getDisplayStringFormula());
        }
    }

    public ReportObjectProperties getObjectProperties()
    {
        return objectProperties;
    }

    void setObjectProperties(ReportObjectProperties properties)
    {
        // A null argument fails the assertion.
        CommonUtil.Assert.check(properties != null);
        objectProperties = properties;
    }

    public AdornmentProperties getAdornmentProperties()
    {
        return adornmentProperties;
    }

    void setAdornmentProperties(AdornmentProperties properties)
    {
        CommonUtil.Assert.check(adornmentProperties != null);
        adornmentProperties = properties;
    }

    void setColor(Color color)
    {
        // Derived classes should override this.
    }

    /**Sets the font and colour attributes for an object.
     * 
     * @param fontColour	The FontColourProperties you want to set the object at.
     */
    void setFontColourProperties(FontColourProperties fontColour)
    {
        // Derived classes should override this only where appropriate.
        CommonUtil.Assert.check(false, "Setting FontColourProperties to " + toString());
    }

    
    public abstract FontColourProperties getFontColourProperties();

    /**
     * Get the drawing layout of the object, null by default.
     */
    com.dranetor.reports.common.ColorScheme getDrawingLayout()
    {
        return null;
    }

    /**
     * Get the Field Definition associated with object
     * @return The field definition, if any, or null
     */
    public FieldDefinition2 getFieldDefinition()
    {
        return null;
    }

    /**
     * Collects the references to fields from the object properties,
     * the adornment properties and a non-internal hyperlink.
     * @param fieldList An input and output parameter.
     */
    public void collectReferences(Set fieldList, TraversalContext traversalContext)
    {
        // Null checks let this run even after dispose. Found references are added to fieldList,
        // which is never cleared here.
        if(objectProperties != null)
        {
            objectProperties.collectReferences(fieldList, traversalContext);
        }
        if(adornmentProperties != null)
        {
            adornmentProperties.collectReferences(fieldList, traversalContext);
        }

        // Collect references for linked fields, not internal ones.
        if((hyperlink != null) && !hyperlink.isInternal())
        {
            hyperlink.collectReferences(fieldList, traversalContext);
        }
    }

    /**
     * Resets the controller of the hyperlink, if any
     */
    void resetHyperlink()
    {
        if(hyperlink != null)
        {
            hyperlink.resetController();
        }
    }

    /**
     * Serialize the content of the report object.
     */
    void writeContent(ObjectWriter objectWriter,ReportDefinition document) throws ReportException,SerializationException
    {
        // The write order here must match the read order in readContent: width, height, alignment,
        // base content, the obsolete int, format, hyperlink, help text, border width, border
        // style, tooltip.
        objectWriter.beginRecord(0x9e,1792,4);
        objectWriter.writeInt(size.getWidth());
        objectWriter.writeInt(size.getHeight());
        PageMargins.toBounds(alignment).write(objectWriter);

        // Let base charactersistics write their content
        super.write(objectWriter);
        // Obsolete - no color information
        objectWriter.writeInt(-1);

        // Write formatting information
        format.write(objectWriter);
        // Write hyperlink information
        ObjectFormat2.write(objectWriter,hyperlink);

        // Write the help text
        objectWriter.writeString(helpText);

        // Write the border width
        objectWriter.writeInt(borderWidth);

        // Write the border style
        objectWriter.writeInt(borderStyle);

        // Write the tooltip
        objectWriter.writeString(tooltip);

        objectWriter.endRecord();
    }


    /**
     * Deserialize the content of the report object.
     */
    void readContent(RecordReader objectReader,ReportDefinition document) throws ReportException,SerializationException
    {
        objectReader.beginRecord(0x9e,1792 ,101);

        // Width and height may be stored negative; take the absolute value.
        int width = objectReader.readInt();
        int height = objectReader.readInt();

        // Stored sizes may be negative and are made positive, so -1440 becomes 1440. Negating
        // Integer.MIN_VALUE overflows back to Integer.MIN_VALUE, so that one value stays negative.
        if(width < 0)
        {
            width =-width;
        }
        if(height < 0)
        {
            height =-height;
        }

        size = new TwipSize(width,height);

        // Object's alignment
        PageMargins alignment = PageMargins.fromBounds(SizeChangeEvent.read(objectReader));
        // The local variable of the same name shadows the field, so the assignment must go through
        // this.
        this.alignment = alignment;

        // Let base characteristics read in their content
        super.read(objectReader,document.getReportOptions());

        // The loading message is built only when debug logging is on.
        if (logger.isDebugEnabled())
        	logger.debug("# Loading " + getName());
        
        // Obsolete color value, skipped
        objectReader.readInt();

        // Each trailing group is read only while the record still has bytes. A shorter record
        // leaves those fields at their defaults: format as built by initializeFormat, hyperlink
        // null, help text and tooltip "", border width and style 0.
        if(objectReader.bytesRemaining() > 0)
        {
            // format must already exist here. It is created in the private constructor through
            // initializeFormat.
            format.read(objectReader);
        }

        // Read hyperlink information if present
        if(objectReader.bytesRemaining() > 0)
        {
            hyperlink = ObjectFormat2.read(objectReader,document,this);
        }

        // Help text, border width and border style form one group. When the help text is present,
        // both ints are asserted to follow it.
        if(objectReader.bytesRemaining() > 0)
        {
            // Read the help text string
            helpText = objectReader.readString();

            // A non-empty help text switches on the HELP_TEXT feature in the report options.
            // Nothing here ever switches it off.
            if((helpText != null) && (!helpText.equals("")))
            {
            	document.getReportOptions().setFeature (ReportFeature.HELP_TEXT,true);
            }

            // Read the border width
            CommonUtil.Assert.check(objectReader.bytesRemaining() > 0);
            borderWidth = objectReader.readInt();

            // Read the border style
            CommonUtil.Assert.check(objectReader.bytesRemaining() > 0);
            borderStyle = objectReader.readInt();
        }

        if(objectReader.bytesRemaining() > 0)
        {
            // Read the tooltip text string
            tooltip = objectReader.readString();
        }

        objectReader.endRecord();
    }

    /**
     * Create a ReportObject instance, based on the type of the 
     * ReportObject in the stream.
     */
    static ReportObject createFromReader(RecordReader objectReader,ReportDefinition document,SectionContract section)
            throws ReportException,SerializationException
    {
        // Peek at the object type and see what we need to do.
        switch(objectReader.peekRecord(new RecordHeader()).type)
        {
            // peekRecord does not consume the header. Each loader therefore reads the whole record
            // itself, header included.
            case 0xa3:
                return SubreportObject.load(objectReader,document,(ReportSection)section);
            case 0xaa:
                return LineObject.readLine(objectReader,document,(ReportSection)section);
            case 0xac:
                return BoxElement.readBox(objectReader,document,(ReportSection)section);
            case 0xa5:
                return TextObject2.createFromReader(objectReader,document,section);
            case 0xb6:
                // The SIZED_SECTION feature is set on the report options before the sized section
                // is loaded.
                document.getReportOptions().setFeature (ReportFeature.SIZED_SECTION,true);
                return SizedSection.load(objectReader,document,(ReportSection)section);
            case 0xb4:
                return GraphObject.create(objectReader,document,(ReportSection)section);
            case 0xb9:
                return CrossTabReportObject.read(objectReader,document,(ReportSection)section);
            case 0xbb:
                // Types 0xbb, 0x15f and 0x161 all load through OlapGridObject.load.
                return OlapGridObject.load(objectReader,document,(ReportSection)section);
            case 0x9f:
                return FieldObject.createFromReader(objectReader,document,section);
            case 0xaf:
                return BitmapObject.load(objectReader,document,(ReportSection)section);
            case 0xb1:
                return BlobFieldObject.read(objectReader,document,(ReportSection)section);
            case 0x15f:
                return OlapGridObject.load(objectReader,document,(ReportSection)section);
            case 0x161:
                return OlapGridObject.load(objectReader,document,(ReportSection)section);
        }
        // An unknown type fails the assertion and then throws, so this method never returns null.
        CommonUtil.Assert.check(false,"Unexpected Report Object Type");
        throw new ReportException(ReportDefinitionResources.getFactory(),"UnexpectedReportObjectType");
    }

    /**
     * Writes the container reference, the object properties and the
     * adornment properties.
     */
    void writeProperties(ObjectWriter objectWriter,ReportDefinition document) throws ReportException,SerializationException
    {
        // The order must match readInSection: container reference, object properties, adornment
        // properties. All three must be non-null.
        containerRef.write(objectWriter);

        objectProperties.write(objectWriter,document);
        adornmentProperties.writeTo(objectWriter,document);
    }

    /**
     * Reads the container reference, the object properties and the
     * adornment properties.
     */
    void readInSection(RecordReader objectReader,ReportDefinition document,ReportSection section) throws ReportException, SerializationException
    {
        // The container reference must already exist. The loaded reference is copied into it
        // rather than replacing it, so the same ContainerRef instance is kept.
        CommonUtil.Assert.check(containerRef != null);

        // Load the section or object container.
        ContainerRef reference = ContainerRef.read(objectReader);
        containerRef.copyFrom(reference);
        // The section named in the stream must equal the section being loaded.
        CommonUtil.Assert.check(containerRef.getSection().equals(section),"Failed Assert: containerRef.getSection().equals (section)");

        // Load the common object properties.
        objectProperties = ReportObjectProperties.read(objectReader,document);
        // The freshly read properties are pointed back at this object as their owner. The same is
        // done for the adornments below.
        objectProperties.setOwner(this);

        adornmentProperties = AdornmentProperties.read(objectReader,document);
        adornmentProperties.setOwner(this);
    }

    /**
     * Perform optional post-load. See comments in concrete subclasses.
     */
    void afterLoad()
    {
    }

    void removeChild(ChildObject child)
    {
        // Only the first equal entry is removed. A child that is not in the list leaves the list
        // unchanged.
        children.remove(child);
    }

    /**
     * Can the given object overlap this object?
     */
    boolean canOverlap(ReportObject otherObject)
    {
        return false;
    }

    /**
     * does nothing in this base object
     */
    boolean canOverlapWith(ReportObject thisReportObject,ObjectLocator otherReportObjectLocator)
    {
        return false;
    }

    /**
     * default implementation always return null.
     */
    ReportObject findObjectFor(ObjectLocator locator)
    {
        return null;
    }

    /**
     * Can the object be moved by the user?
     */
    boolean isMovable()
    {
        return true;
    }

    /**
     * Can perform pre-format operations at runtime
     */
    void onBeforeFormat()
    {
    }

    /**
     * Can perform post-format operations at runtime
     */
    void onAfterFormat()
    {
    }

    /**
     * Sets the can shrink attribute based on the passed in boolean
     * @param newValue The newValue you want set.
     */
    void setCanShrink(boolean newValue)
    {
        // withCanShrink returns the updated properties, and the result must be stored back.
        objectProperties = objectProperties.withCanShrink(newValue);
    }

    /**
     *  Return TRUE if the object has a border or fill specified
     */
    boolean hasBorderOrFill()
    {
        Formula shadeColorFormula = objectProperties.getShadeColorFormula();
        Formula border_Formula = objectProperties.getBorderFormula();
        Formula hyperlinkFormula = objectProperties.getHyperlinkFormula();

        // Any valid shade, border or hyperlink formula counts, and no further checks are made.
        if(!ReportFormula.isNullOrInvalid(shadeColorFormula) || !ReportFormula.isNullOrInvalid(border_Formula) || !ReportFormula.isNullOrInvalid(hyperlinkFormula))
        {
            return true;
        }

        // This requires adornmentProperties to be non-null, so it cannot be used after dispose.
        AdornmentProperties adorn = this.getAdornmentProperties();
        if(adorn.hasVisibleEdges())
        {
            return true;
        }

        // Text objects skip the font check. For other objects, a valid font size or font name
        // formula counts.
        if(!isTextObject())
        {
            FontColourProperties fontAndColour = this.getFontColourProperties();
            if(fontAndColour != null)
            {
            	Formula size = fontAndColour.getSizeAttribute();
            	Formula name = fontAndColour.getFontNameAttribute();
            	
                if(!ReportFormula.isNullOrInvalid(size) || !ReportFormula.isNullOrInvalid(name))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the object may be suppressed in print and is
     * not repeated by its data binding.
     */
    boolean shouldSuppressInPrint()
    {
        // The object must be suppressed in print, dynamic, or a subreport, and also not
        // data-bound-repeating. For example, a data-bound object that is suppressed in print
        // yields false.
        return((objectProperties.isSuppressedInPrint() || (isDynamicContent() || isSubreportObject())) && !isDataBoundRepeating());
    }

    public boolean isREvenIfSuppressed()
    {
        return shouldSuppressInPrint() || hasBorderOrFill();
    }

    /*
     * Override for class where individual derived types 
     * in inheritance hierarchy are data bound.
     */
    boolean isDataBoundRepeating()
    {
        return isBoundToData();
    }

    /**
     * Return true if the object is visible.
     */
    public boolean isVisible()
    {
        return true;
    }

    /**
     * Returns true if the object has a fixed layout.
     */
    boolean isFixedLayout()
    {
        return false;
    }

    boolean isClippable()
    {
        return true;
    }

    /**
     * Returns true if the object references any fields.
     */
    boolean hasReferencedFields()
    {
    	// A fresh set is used, and references, formulas and hyperlinks are all followed. Any
    	// single collected reference makes the result true.
    	Set fields = new HashSet();
    	TraversalContext context = new TraversalContext();
    	context.followReferences = true;
    	context.includeFormulas = true;
    	context.includeHyperlinks = true;
    	collectReferences(fields, context);
    	return !fields.isEmpty();
    }

    public boolean isTitlePrintable()
    {
        return true;
    }

    public boolean isExpandable()
    {
        return false;
    }
    
	private String objectName;
	/** The name was given to the object (rename, or read from the file), not built as a default. */
	private boolean nameGiven;
	
	/**
	 * Returns the user defined name of the object, or the name
	 * assigned at creation time if the user didn't define one.
	 */
	public String getObjectName()
	{
		// A null objectProperties counts as an empty user name. If neither a user name nor an
		// assigned name exists, null is returned.
		String userDefined = objectProperties == null ? "" : objectProperties.getObjectName();
		if (userDefined == null || userDefined.length()==0)
		{
			userDefined = objectName;
		}
		return userDefined;
	}

    /**
     * Set the object name.
     * @param name
     */
	void setObjectName(String name)
	{
		objectName=name;
	}
	
	/**
	 * Clears the assigned object name and the insets cache of the adornment.
	 */
	public void clearState()
	{
		// This requires adornmentProperties to be non-null. A name given to the object is kept.
		if (!nameGiven)
			objectName=null;
		adornmentProperties.resetInsetsCache ();
	}

	boolean isSpanningPages()
	{
		return false;
	}
    
    /**
     * Returns true if the object is in the page header or page footer section
     */
    boolean isInPageDependentSection()
    {
        ReportSection section = getSection();
        if (section == null)
        {
            return false;	
        }
        else
        {
            return (section.isPageHeader() || section.isPageFooter());
        }
    }
    
    /**
     * Returns true if the object is a section boundary; by default
     * this is whether it is in a page dependent section.
     */
    public boolean isSectionBoundary()
    {
        return isInPageDependentSection();
    }
    
    
    /**
     * Applies the tag name to the object format and registers it with the document.
     */
    void applyFormatName()
    {
        // This requires the object to sit in a section of a document. getDocument and getSection
        // are dereferenced without null checks.
        ReportDefinition model = getDocument();
        String tagName;
        if(model.useQualifiedXmlNames())
        {
            tagName = getQualifiedXmlName();
        } 
        else
        {
            tagName = getFormatTypeName();
        }
        format.setName(tagName);
        
        // Update tag name rules map.
        model.registerTagName(tagName);
        
        ReportSection section=getSection();        
        Area area = section.getArea();
        
        // Format-as-tag is only ever switched on here. It starts false in initializeFormat.
        if(section.isRepeatable() || area.isRepeatable() || this.isBoundToData() || this.isOleObject() || this.isChartObject() || this.isMapObject() )
        {
            format.setFormatAsTag(true);
        }
    }
    
    /**
     * Returns the object format.
     */
    XmlTagGroup getFormatObject()
    {
        return format;
    }
    
    
    /**
     * Returns the localized XML element name for the object.
     */
    String getXmlElementName()
    {
        getDocument().getLocale();
        
        // The first matching type query wins, and an object matching none of them gets the generic
        // report object name.
        if(this.isTextObject())
        {
            return this.getLocalizedString("XML_TEXTOBJ");
        }
        else if(this.isSubreportObject())
        {
            return this.getLocalizedString("XML_SUBREPORTOBJ");
        }
        else if(this.isCrossTabObject())
        {
            return this.getLocalizedString("XML_CROSSTABOBJ");
        }
        else if(this.isOlapObject())
        {
            return this.getLocalizedString("XML_OLAPOBJ");
        }
        else if(this.isOleObject())
        {
            return this.getLocalizedString("XML_OLEOBJ");
        }
        else if(this.isFieldObject())
        {
            return this.getLocalizedString("XML_FIELDOBJ");
        }
        else if(this.isChartObject())
        {
            return this.getLocalizedString("XML_CHARTOBJ");
        }
        else if (this.isMapObject()) 
		{
			return this.getLocalizedString("XML_MAPOBJ");
		}
        else if(this.isLineObject())
        {
            return this.getLocalizedString("XML_LINEOBJ");
        }
        else if(this.isBoxObject())
        {
            return this.getLocalizedString("XML_BOXOBJ");
        }
        else
        {
            return this.getLocalizedString("XML_REPORTOBJ");
        }
    }
    
    
    
    /**
     * Get qualified XML name for the object.
     * @return
     */
    String getQualifiedXmlName()
    {
        ReportDefinition model=getDocument();
        String name;
        boolean fromField=false;
        
        name=getXmlElementName();
        
        // Get correct name for field object.
        if(this.isFieldObject())
        {
            // Field objects replace the localized element name with the field's own name, and
            // fromField tells qualifyName which kind of name it got. The base getFieldDefinition
            // returns null, so a class answering true to isFieldObject must supply a definition.
            FieldDefinition2 field=this.getFieldDefinition();
            name=field.getName();
            fromField=true;
        }
        
        // Resolve and return fully qualified name.
        return model.qualifyName(name, fromField);
    }
    
    
    /**
     * Returns the name of the report object format type.
     */
    String getFormatTypeName()
    {
        // The first matching type query wins. OLE, chart and map objects all map to
        // FormattedPicture.
        if(this.isTextObject())
        {
            return "FormattedText";
        }
        else if(this.isSubreportObject())
        {
            return "FormattedSubreport";
        }
        else if(this.isCrossTabObject())
        {
            return "FormattedGrid";
        }
        else if(this.isOlapObject())
        {
            return "FormattedGrid";
        }
        else if(this.isFieldObject())
        {
            FieldDefinition2 field=this.getFieldDefinition();
            // Field value types not listed here fall out of the switch and yield "UnknownObject".
            switch (field.getValueType().intValue())
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 7:
                case 11:
                case 15:
                case 13:
                    return "FormattedField";
            }
        }
        else if(this.isOleObject())
        {
            return "FormattedPicture";
        }
        else if(this.isChartObject())
        {
            return "FormattedPicture";
        }
        else if (this.isMapObject())
        {
			return "FormattedPicture";
        }
        return "UnknownObject";
    }
    
   
    
    /**
     * Returns the hyperlink associated with the object (or null).
     * @return
     */
    public ObjectFormat2 getHyperlink()
    {
        return hyperlink;
    }


    /**
     * Sets the hyperlink associated with the object (or null),
     * disposing the previous one.
     * @param link
     */
    void setHyperlink(ObjectFormat2 link)
    {
        // The previous hyperlink is disposed before being replaced. Passing null therefore just
        // disposes the current one.
        if(hyperlink != null)
        {
            hyperlink.dispose();
        }
        hyperlink=link;
    }


    
    /**
     * Initialize format information for the object.
     */
    void initializeFormat()
    {
        format=new XmlTagGroup();
        // A new format starts as a non-tag; only applyFormatName switches it to a tag.
        format.setFormatAsTag(false);
    }

    public boolean isPrintableAt(int regionContent)
    {
    	return !getObjectProperties().isHiddenInPrint();
    }
 
    
    /**
     * Serialize the reportobject
     * @param writer ReportWriter for this document
     * @throws ReportException
     * @throws SerializationException
     * @throws ReportLoadException
     */
    public void save(ObjectWriter writer)
            throws ReportException, SerializationException, ReportLoadException
    {
        // The save order must match loadFromStream exactly. Note that here border style precedes
        // border width, the reverse of writeContent; each path is consistent only with its own
        // reader.
        FieldSerializer.writeHeader(this, writer);
        
        // Persist our object dimensions (twipsizes)
        size.saveContentsIn(writer);

        // Save the alignment...
        alignment.save(writer);

        // Save the object properties and it's adornments..
        objectProperties.save(writer);
        this.adornmentProperties.save(writer);

        // Save the common properties...
        super.save(writer);

        // Save format information
        boolean hasFormat = (format != null);
        // A boolean presence flag precedes each optional part, so the reader knows whether the
        // part follows.
        writer.writeBoolean (hasFormat);
        if (hasFormat)
        {
            format.save(writer);
        }
        
        // Save hyperlink information
        boolean hasHyperlink = (hyperlink != null);
        writer.writeBoolean (hasHyperlink);
        if (hasHyperlink)
        {
            // The hyperlink is written after the format, matching the read order in
            // loadFromStream.
            hyperlink.save(writer);
        }
        
        writer.writeInt(borderStyle);
        writer.writeInt(borderWidth);
        
        writer.writeString(helpText);
        writer.writeString(tooltip);

        // The place in the section and the name the object was given
        getPosition().writeTo(writer);
        writer.writeString(nameGiven && objectName != null ? objectName : "");
    }


    /**
     * Creates the report object through FieldSerializer and loads its content.
     */
    static ReportObject readObject(RecordReader reader, ReportSection section) throws SerializationException, ReportException
    {
        // Let the FieldSerializer instantiate the correct object type
        ReportObject reportObject = FieldSerializer.createObject(reader, section);

        // Have the object load it's internals...
        reportObject.loadFromStream(reader, section);

        return reportObject;
    }

    
    /**
     * Loads the content of the ReportObject from the stream.
     * @param reader Stream to read the object from.
     */
    void loadFromStream(RecordReader reader, SectionContract section)
            throws SerializationException, ReportException
    {
        // Containing section reference...
        containerRef = ContainerRef.create( section, BorderDefaults.ZERO );

        // The property loaders below need the factory. It comes from the section's document, so
        // the section must already belong to a document.
        ReportObjectFactory rof = (ReportObjectFactory)section.getDocument().getObjectFactory();

        // Setup the report object now...
        size = TwipSize.LoadFrom(reader);

        // Get the object's alignment
        alignment = PageMargins.load(reader);

        // load the object's properties
        objectProperties = new ReportObjectProperties();
        objectProperties.load(reader, rof);

        // The object's adornment properties
        adornmentProperties = new AdornmentProperties();
        adornmentProperties.serializeWith(reader, rof);

        // Load the common properties
        super.load (reader);

        // Get the format information if present
        if (reader.readBoolean())
        {
            // When the flag is false, format is left as it was before the load.
            format = new XmlTagGroup();
            format.load(reader);
        }

        // Get the hyperlink information if present
        if (reader.readBoolean())
        {
            hyperlink = ObjectFormat2.load(reader, this);
        }
        
        // Style is read before width, matching save.
        borderStyle = reader.readInt();
        borderWidth = reader.readInt();
        
        helpText = reader.readString();
        tooltip = reader.readString();

        containerRef.setPosition(BorderDefaults.readFrom(reader));
        String name = reader.readString();
        if (name.length() > 0)
        {
            objectName = name;
            nameGiven = true;
        }
    }



    /**
     * Get a string representing the object, for debugging purposes.
     * @return
     */
    public String toString()
    {
        StringBuffer sb;
        sb = new StringBuffer("ReportObject:");
        // Referenced objects are shown by their locator, with "null" printed when the document or
        // the locator is missing. All other objects are shown by name.
        if(isReferenced())
        {
            sb.append("<reportObjectReference=");
            ReportDefinition doc;
            ObjectLocator locator;
            doc = getDocument();
            if(doc == null)
            {
                sb.append("null");
            }
            else
            {
                locator = doc.getLocator(this);
                if(locator == null)
                {
                    sb.append("null");
                }
                else
                {
                    sb.append(locator.toString());
                }
            }
        }
        else
        {
            sb.append("<name=");
            sb.append(getName());
        }
        sb.append(">");
        return sb.toString();
    }
    
    
	/**
	 * Returns the reference position of the container reference,
	 * or the zero position if there is none
	 */
	public BorderDefaults getReferencePosition()
	{
		// With no container reference, the zero position is returned.
		if(getContainerRef()!=null)
		{
			return containerRef.getReferencePosition();		
		}
		return BorderDefaults.ZERO;
	}
	
	/**
	 * Destroys and removes the object children
	 */
	void clearChildren()
	{
		// Children are destroyed from the last to the first, and then the list is emptied.
		for (int i = getChildCount()-1;i>=0;i--)
		{
			getChild(i).destroy();
		}
		children.clear();
	}
	

    

    // The names callers use for the members above.

    public boolean isLine()
    {
        return isLineObject();
    }

    public boolean isBox()
    {
        return isBoxObject();
    }

    public boolean isSubreport()
    {
        return isSubreportObject();
    }

    public boolean isCrossTab()
    {
        return isCrossTabObject();
    }

    public boolean isChart()
    {
        return isChartObject();
    }

    public boolean isGraphObject()
    {
        return isGraphicsObject();
    }

    public boolean isPicture()
    {
        return isPictureLike();
    }

    public boolean isLinked()
    {
        return isLinkedObject();
    }

    public ReportDefinition getReportModel()
    {
        return getDocument();
    }

    public ReportDefinitionView getDefinition()
    {
        return getDocument();
    }

    // --- names callers use for the members above ---

    public String getName()
    {
        return getObjectName();
    }

    /** The object is repeated on every horizontal page (its property), not placed once. */
    public boolean isRepeating()
    {
        return objectProperties != null && objectProperties.isRepeatOnHorizontalPages();
    }

    /** The object as a page's content record names it: its object name (user or assigned). */
    public String getContent()
    {
        return getObjectName();
    }

    public int getWidth()
    {
        return getWidth4();
    }

    public int getHeight()
    {
        return getHeight3();
    }

    /** Position and size as one rectangle. */
    public SizeChangeEvent getExtent()
    {
        return getBounds();
    }

    public ReportObjectProperties getProperties()
    {
        return getObjectProperties();
    }

    public AdornmentProperties getBorderProperties()
    {
        return getAdornmentProperties();
    }

    void setBorderProperties(AdornmentProperties properties)
    {
        setAdornmentProperties(properties);
    }

    public String getTypeName()
    {
        return getFormatTypeName();
    }

    XmlTagGroup getXmlTags()
    {
        return getFormatObject();
    }

    public boolean isDrawingObject()
    {
        return this instanceof BorderedReportObject;
    }

    /** In a header section (page, report or group header). */
    public boolean isInHeader()
    {
        ReportSection section = getSection();
        return section != null && section.isHeader();
    }

    public boolean isVariableObject()
    {
        return this instanceof VariableObject;
    }

    public boolean isSectionReference()
    {
        return this instanceof SectionReferenceObject;
    }

    public boolean isNamedFieldObject()
    {
        return this instanceof NamedFieldObject;
    }

    public boolean isBlob()
    {
        return this instanceof BlobFieldObject;
    }

    public boolean isPictureObject()
    {
        return this instanceof PictureObject;
    }

    public boolean isFieldHeading()
    {
        return false;
    }

    /** Renames the object; false when it already has that name. */
    boolean rename(String newName)
    {
        if(newName == null || newName.equals(getObjectName()))
            return false;
        setObjectName(newName);
        nameGiven = true;
        return true;
    }

    /** The object itself, or one it holds (canOverlap: a grid's labels and cells). */
    public boolean contains(ReportObject other)
    {
        return other == this || canOverlap(other);
    }

    /** The object a bookmark points to inside this one (findObjectFor); a plain bookmark points to the object itself. */
    ReportObject findObject(BookmarkReference locator)
    {
        return locator instanceof ObjectLocator ? findObjectFor((ObjectLocator) locator) : this;
    }

    /** Drops the link to the section (the object was taken out of it). */
    void clearSection()
    {
        setSection(null);
    }

    /** Taken out of its section. */
    public boolean isDetached()
    {
        return getSection() == null;
    }

    /** Removes the object's contents when it leaves the model (= dispose). */
    public void release()
    {
        dispose();
    }

    /** The place of the object in its section, -1 outside a section. */
    public int getIndex()
    {
        return getSection() == null ? -1 : getSection().indexOfObject(this);
    }

    /** Writes the object as loadFromStream reads it: the common part (save), then each subclass its own after it. */
    void writeTo(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException
    {
        writeFormat(writer);
    }

    /** The object's rectangle in its section (left, top, right, bottom). */
    public com.dranetor.reports.common.AbsoluteRect getAbsoluteBounds()
    {
        SizeChangeEvent bounds = getBounds();
        return new com.dranetor.reports.common.AbsoluteRect(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());
    }

    public com.dranetor.reports.common.AbsoluteRect getRelativeBounds()
    {
        return getAbsoluteBounds();
    }

    public void setAbsoluteBounds(com.dranetor.reports.common.AbsoluteRect rect)
    {
        setBounds(new SizeChangeEvent(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom()));
    }

    public boolean isHeading()
    {
        return this instanceof FieldHeading;
    }

    public boolean isReportObjectBase()
    {
        return this instanceof ReportObjectBase;
    }

    /** The fields the object uses (only its formulas when the options ask for formulas only). */
    public void collectFields(Set fields, FieldCollectionOptions options)
    {
        Set found = new java.util.HashSet();
        collectReferences(found, new TraversalContext());
        for (Object field : found)
        {
            if (!options.formulasOnly || field instanceof ReportFormula)
                fields.add(field);
        }
    }

    /** The object uses at least one field. */
    public boolean isFieldDependent()
    {
        Set fields = new java.util.HashSet();
        collectReferences(fields, new TraversalContext());
        return !fields.isEmpty();
    }

    static ReportObject loadObject(RecordReader reader, ReportSection section) throws SerializationException, ReportException
    {
        return readObject(reader, section);
    }

    /** Both arrays hold the same bytes (two nulls count as the same). */
    public static boolean sameBytes(byte[] first, byte[] second)
    {
        return java.util.Arrays.equals(first, second);
    }

    public FontColourProperties getFontProperties()
    {
        return getFontColourProperties();
    }

    void setFontProperties(FontColourProperties fontColour)
    {
        setFontColourProperties(fontColour);
    }

    /** Takes the object out of its section (isDetached() is true afterwards). */
    public void detach()
    {
        if (containerRef != null)
            setSection(null);
    }

    /** Releases the object's container reference when it leaves a list (a grid's labels/elements). */
    public void reset()
    {
        containerRef = null;
    }

    /** The object sits in a group of a grid (its container is a group heading). */
    public boolean isGroup()
    {
        return isInGroup();
    }

    /** Writes the object's format stream in the order loadFromStream reads it (= save). */
    public void writeFormat(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException
    {
        save(writer);
    }

    /** Sends a change of the object to its listeners (= notifyChange). */
    public void fireChange(ChangeEvent event)
    {
        notifyChange(event);
    }

    /** Places the object in the section (creates its container reference at the zero position when it has none). */
    void attachToSection(ReportSection section)
    {
        if (containerRef == null)
            containerRef = ContainerRef.create(section, BorderDefaults.ZERO);
        else
            setSection(section);
    }

    /** The document of the report this object belongs to. */
    public ReportDocument getReportDocument()
    {
        return getDocument().getReportDocument();
    }

    // --- members callers call ---

    /** The object's own format (null: the report's format applies). */
    ObjectFormat2 objectFormat = null;

    public ObjectFormat2 getObjectFormat()
    {
        return objectFormat;
    }

    void setObjectFormat(ObjectFormat2 format)
    {
        this.objectFormat = format;
    }

    /** Writes the object as loadObject reads it back (= save). */
    public void serialize(ObjectWriter writer)
            throws ReportException, SerializationException, ReportLoadException
    {
        save(writer);
    }

    /** Fills the locator (an ObjectLocator, ReportSection.locateObject) for an object inside this one (canOverlapWith). */
    boolean locate(ReportObject object, BookmarkReference locator)
    {
        return object == this || canOverlapWith(object, (ObjectLocator) locator);
    }

    /** Points the formulas of the object's properties back at the object. */
    void resetFormulas()
    {
        if (objectProperties != null)
            objectProperties.refreshFormulas(this);
        if (adornmentProperties != null)
            adornmentProperties.refreshFormulas(this);
    }

    /** Drops the cached state (assigned name, insets cache); it is built again on use. */
    void rebuildCache()
    {
        clearState();
    }

    /** Gives the object its XML tag name (= applyFormatName). */
    void assignXmlTag()
    {
        applyFormatName();
    }

    /** The origin the object's relative bounds are measured from: the section's top left. */
    BorderDefaults getOrigin()
    {
        return BorderDefaults.ZERO;
    }

    /** The object is right aligned, so it is pushed back from the right edge. */
    public boolean isAnchoredRight()
    {
        return getHorizontalAlignment() == AlignmentType.right.value();
    }

    /** Objects that span sections recompute their bounds; a plain object spans none. */
    void adjustSpanningBounds()
    {
    }

    public boolean isSizedSection()
    {
        return this instanceof SizedSection;
    }

    /** The grid the object belongs to (= getGridContent). */
    public CrossTabBase getCrossTab()
    {
        return getGridContent();
    }

    /** The object can run over more than one page. */
    public boolean isRenderable()
    {
        return isSpanningPages();
    }

    /** Subreports are the objects whose formatting can be deferred. */
    public boolean supportsDeferral()
    {
        return isSubreportObject();
    }

    /** Opens the object's own record (createFromReader only peeked at it) and reads the common content writeContent wrote. */
    void readObjectHeader(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        reader.readHeader();
        readContent(reader, document);
    }

    /** Reads what writeProperties wrote (= readInSection). */
    void readProperties(RecordReader reader, ReportDefinition document, ReportSection section) throws ReportException, SerializationException
    {
        readInSection(reader, document, section);
    }

    /** The formulas of the object's properties and adornments. */
    List getPropertyFormulas()
    {
        List result = new ArrayList();
        FormatProperties[] all = { objectProperties, adornmentProperties };
        for (int i = 0; i < all.length; i++)
        {
            if (all[i] == null)
                continue;
            for (java.util.Iterator it = all[i].getPropertyNames().iterator(); it.hasNext();)
            {
                Formula f = all[i].getFormula((String) it.next());
                if (f != null)
                    result.add(f);
            }
        }
        return result;
    }

    /** A formula of the object's properties is evaluated at print time. */
    boolean hasPrintTimeDependencies()
    {
        for (java.util.Iterator it = getPropertyFormulas().iterator(); it.hasNext();)
            if (((Formula) it.next()).isEvalTimePrint())
                return true;
        return false;
    }

    /** A formula of the object's properties uses the page number or the page count. */
    public boolean hasPageDependencies()
    {
        for (java.util.Iterator it = getPropertyFormulas().iterator(); it.hasNext();)
        {
            Formula f = (Formula) it.next();
            if (f.usesPageNumber() || f.usesTotalPageCount())
                return true;
        }
        return false;
    }

    /** The post-load step after the object's records are read (= afterLoad). */
    void completeLoad()
    {
        afterLoad();
    }

    /** Points the formulas of the loaded properties at the object (= resetFormulas). */
    void resolveFormulas()
    {
        resetFormulas();
    }

    /** The object draws its own border (lines and boxes). */
    boolean isBordered()
    {
        return false;
    }

    /** The view of the report the object's field formats are built for (= getDefinition). */
    ReportDefinitionView getFormatContext()
    {
        return getDefinition();
    }
}
