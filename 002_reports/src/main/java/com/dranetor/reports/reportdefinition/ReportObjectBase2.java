/*
 * Abstract base for report objects that hold a set of field elements. It keeps the shared layout
 * values (width, height, offset and size) and links to a container, a ReportField and an
 * ObjectFormat, while subclasses supply element storage and placement. Element positions relative
 * to the object's offset are cached per element. Whether all elements share dependencies is worked
 * out once and kept. writeTo and readFrom store the layout values plus the section and format as
 * indexes into the container, so readFrom needs the container already set; writeContents and
 * readLegacy handle the layout values alone.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.CommonUtil.Assert;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public abstract class ReportObjectBase2
{
    /**
     * Default width and height of 100, given to every new object by both constructors.
     */
    static int defaultWidth = 100;
    static int defaultHeight = 100;
    protected DataObjectContainer document = null;
    protected ReportField section = null;
    protected ObjectFormat format = null;
    protected TwipSize size;
    protected BorderDefaults offset;
    protected int width;
    protected int height;
    /**
     * computedFlag marks that allComputed has been worked out. Both are private and nothing in
     * this class resets them, so the answer is computed once per object.
     */
    private boolean computedFlag;
    private boolean allComputed;
    /**
     * Per-element offsets keyed by field object; null until first requested, and again after
     * clearCache.
     */
    private Map offsetCache;

    /**
     * Leaves the container, section and format null. createElement and readFrom need the
     * container, and writeTo asserts that all three are set.
     */
    protected ReportObjectBase2( )
    {
        this.size = TwipSize.ZERO_SIZE;
        this.offset = BorderDefaults.ZERO;
        this.width = defaultWidth;
        this.height = defaultHeight;
        this.computedFlag = false;
        this.allComputed = false;
        this.offsetCache = null;
    }

    ReportObjectBase2( DataObjectContainer document, ReportField section, ObjectFormat format )
    {
        this.size = TwipSize.ZERO_SIZE;
        this.offset = BorderDefaults.ZERO;
        this.width = defaultWidth;
        this.height = defaultHeight;
        this.computedFlag = false;
        this.allComputed = false;
        this.offsetCache = null;
        this.document = document;
        this.section = section;
        this.format = format;
    }

    void reset( )
    {
    }

    /**
     * Attaches the field with a null style.
     */
    void attachField( FieldDefinition2 fieldDefinition )
    {
        this.attachFieldWithStyle( fieldDefinition, null );
    }

    protected abstract void attachFieldWithStyle( FieldDefinition2 fieldDefinition, FieldStyle fieldStyle );

    public abstract FieldObject getElementAt( int index );

    public abstract int getCount( );

    public abstract int getSlotCount( );

    protected abstract FieldObject getElementAtPosition( int row, int column );

    public abstract int getElementTotal( );

    protected abstract FieldDefinition2 getFieldAt( int index );

    protected abstract void removeElementAt( int index );

    protected abstract void addElement( FieldObject fieldObject );

    protected abstract void clearElements( );

    protected abstract int getLastIndex( );

    protected abstract int getTypeIndex( );

    protected abstract void setIndexFlag( int index );

    protected abstract void setIndex( int index );

    public abstract void setSpacing( int index );

    public abstract void setPosition( int position );

    protected abstract ElementPosition createElementFor( ReportObject element, SizeChangeEvent sizeChangeEvent );

    protected abstract boolean fitsWithin( SizeChangeEvent sizeChangeEvent, int row, int column, boolean bLimitHeight );

    protected abstract boolean containsElement( ReportObject element );

    protected abstract boolean canMoveElement( ReportObject element, BookmarkReference bookmarkReference );

    protected abstract ReportObject findElement( BookmarkReference bookmarkReference );

    /**
     * The cache is not rebuilt when the offset or element positions change, so callers that move
     * the object or its elements must call this to get fresh offsets.
     */
    protected void clearCache( )
    {
        this.offsetCache = null;
    }

    DataObjectContainer getDocument( )
    {
        return this.document;
    }

    /**
     * Walks all element slots up to getElementTotal, skips empty (null) slots, and points each
     * element at the given section.
     */
    void applyToElements( ReportSection reportSection )
    {
        for ( int n = this.getElementTotal( ), i = 0; i < n; ++i )
        {
            FieldObject element = this.getElementAt( i );
            if ( element != null )
                element.setSection( reportSection );
        }
    }

    public ReportField getSection( )
    {
        return this.section;
    }

    void setSection( ReportField section )
    {
        this.section = section;
    }

    public ObjectFormat getFormat( )
    {
        return this.format;
    }

    void setFormat( ObjectFormat format )
    {
        this.format = format;
    }

    public TwipSize getSize( )
    {
        return this.size;
    }

    void setSize( TwipSize size )
    {
        this.size = size;
    }

    BorderDefaults getOffset( )
    {
        return this.offset;
    }

    void setOffset( BorderDefaults offset )
    {
        this.offset = offset;
    }

    /**
     * The initial offset is the shared BorderDefaults.ZERO, so a new value is built with the other
     * coordinate kept instead of changing the existing one.
     */
    void setOffsetX( int offsetX )
    {
        this.offset = new BorderDefaults( offsetX, this.offset.y );
    }

    void setOffsetY( int offsetY )
    {
        this.offset = new BorderDefaults( this.offset.x, offsetY );
    }

    /**
     * Returns the element's position shifted into this object's coordinates and remembers it. With
     * the object offset at (100, 50) and an element at (500, 300), the result is (400, 250). The
     * map is sized from getElementTotal when it is created.
     */
    public BorderDefaults getOffsetFor( FieldObject fieldObject )
    {
        Assert.check( fieldObject != null );

        if ( this.offsetCache == null )
            this.offsetCache = new HashMap( this.getElementTotal( ) );

        BorderDefaults borderDefaults = ( BorderDefaults ) this.offsetCache.get( fieldObject );

        if ( borderDefaults != null )
            return borderDefaults;
        else
        {
            BorderDefaults translated = fieldObject.getPosition( ).translate( -this.offset.x, -this.offset.y );

            this.offsetCache.put( fieldObject, translated );

            return translated;
        }
    }

    int getHeight( )
    {
        return this.height;
    }

    void setHeight( int height )
    {
        this.height = height;
    }

    int getWidth( )
    {
        return this.width;
    }

    void setWidth( int width )
    {
        this.width = width;
    }

    /**
     * An object with no elements counts as all computed; otherwise the scan stops at the first
     * element whose hasSameDependencies is false.
     */
    public boolean isAllComputed( )
    {
        if ( !this.computedFlag )
        {
            this.computedFlag = true;
            this.allComputed = true;

            for ( int n = this.getElementTotal( ), i = 0; i < n; ++i )
            {
                if ( !this.getElementAt( i ).hasSameDependencies( ) )
                {
                    this.allComputed = false;
                    break;
                }
            }
        }
        return this.allComputed;
    }

    /**
     * Creates a field object for the definition in the container's report. It takes font and
     * colour from the style when one is given, and sizes the object to its default size.
     */
    protected FieldObject createElement( FieldDefinition2 fieldDefinition, FieldStyle fieldStyle )
    {
        Assert.check( fieldDefinition != null );

        FieldObject fieldObject = null;
        CrossTabBase crossTabBase = this.document.getReport( );
        ReportDefinition reportDefinition = crossTabBase.getDocument( );
        ColorScheme scalableColorScheme = null;
        Color color = Color.black;

        if ( fieldStyle != null )
        {
            scalableColorScheme = fieldStyle.getFontColourProperties( ).getFontObject( );
            color = fieldStyle.getFontColourProperties( ).getColour( );
        }
        else
        {
            // Without a style the colour stays black and the font starts as the report's color
            // scheme 0; when the report has no font manager, that scheme is used unchanged.
            scalableColorScheme = reportDefinition.getColorScheme( 0 );

            FontManager fontManager = reportDefinition.getFontManager( );

            // Without a style, use the default font of the report with the Verdana face.
            if ( fontManager != null )

                scalableColorScheme = fontManager.getFont( "Verdana", scalableColorScheme.getPointSize( ), scalableColorScheme.getWeight( ), scalableColorScheme.isItalic( ), scalableColorScheme.isUnderlined( ), scalableColorScheme.isStrikethrough( ), scalableColorScheme.getCharacterSet( ),
                                                     scalableColorScheme.getFamily( ) );
        }

        Assert.check( scalableColorScheme != null );
        fieldObject = FieldObject.createWithFormat( crossTabBase, fieldDefinition, scalableColorScheme, color );

        Assert.check( fieldObject != null );

        TwipSize twipSize = fieldObject.getDefaultSize( );

        // Height and width come from the new object's default size (cy and cx).
        fieldObject.setHeight( twipSize.cy );
        fieldObject.setWidth( twipSize.cx );

        return fieldObject;
    }

    /**
     * Returns the first element whose formula of the given name is the same instance as formula,
     * compared by identity, or null if none matches.
     */
    final ReportObject findElementByName( Formula formula, String name )
    {
        for ( int i = 0; i < this.getElementTotal( ); ++i )
        {
            FieldObject fieldObject = this.getElementAt( i );

            if ( fieldObject.getObjectProperties( ).getFormula( name ) == formula )
                return fieldObject;
        }

        return null;
    }

    /**
     * Writes width, height, offset and size, then the section and format as their positions in the
     * container, all inside one record; readFrom reads them back in this order.
     */
    void writeTo( ObjectWriter objectWriter, ReportDefinition reportDefinition ) throws ReportException, SerializationException
    {
        objectWriter.startRecord( 214, 1792, 1 );
        objectWriter.writeSize( this.width );
        objectWriter.writeSize( this.height );
        this.offset.store( objectWriter );
        this.size.store( objectWriter );
        Assert.check( this.document != null );
        Assert.check( this.section != null );
        Assert.check( this.format != null );

        int doc = this.document.getDataFieldPosition( this.section );
        int doc2 = this.document.getRunningFieldPosition( this.format );

        objectWriter.writeIndex( doc );
        objectWriter.writeIndex( doc2 );
        objectWriter.endRecord( );
    }

    /**
     * Writes the same four layout values as writeTo, but with no record frame and no section or
     * format positions.
     */
    public void writeContents( ObjectWriter reportWriter ) throws ReportException, SerializationException, ReportLoadException
    {
        reportWriter.writeSize( this.width );
        reportWriter.writeSize( this.height );
        this.offset.saveContentsIn( reportWriter );
        this.size.saveContentsIn( reportWriter );
    }

    /**
     * Reads in the order writeTo writes: two sizes, offset, size, then two indexes. The indexes
     * are resolved to visible fields of the container and attached back to this object, so the
     * container must be set before the call.
     */
    void readFrom( RecordReader recordReader ) throws ReportException, SerializationException
    {
        recordReader.startRecord( 214, 1792, 101 );
        this.width = recordReader.readSize( );
        this.height = recordReader.readSize( );
        this.offset = BorderDefaults.load( recordReader );
        this.size = TwipSize.Load( recordReader );

        int object = recordReader.readIndex( );
        int doc = recordReader.readIndex( );

        this.section = this.document.getVisibleDataField( object );
        this.format = this.document.getVisibleRunningField( doc );

        Assert.check( this.section != null );
        Assert.check( this.format != null );
        this.section.attach( doc, this );
        this.format.attach( object, this );
        recordReader.endRecord( );
    }

    void onLoaded( )
    {
    }

    /**
     * Reads only the layout values, without a record frame; section and format keep their current
     * values.
     */
    void readLegacy( RecordReader reportReader ) throws SerializationException, ReportException
    {
        this.width = reportReader.readSize( );
        this.height = reportReader.readSize( );
        this.offset = BorderDefaults.loadFrom( reportReader );
        this.size = TwipSize.LoadFrom( reportReader );
    }
}
