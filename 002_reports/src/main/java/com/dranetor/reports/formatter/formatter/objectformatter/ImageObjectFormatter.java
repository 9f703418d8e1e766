package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.border.AdornmentBorder;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.PictureObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

/** 
 * The ImageObjectFormatter is a common base class for the objects that deal
 * with data that is not text: both pictures and OLE objects. 
 */
public abstract class ImageObjectFormatter extends ImageObject
{
    private com.dranetor.reports.common.ImageScaling sizeHelper;

    //These are the scale factor limits and associated factors for deciding on the appropriate size
    //when limit size is rendered to DIB.
    private static final int SCALE_LIMIT_1 = 5625; //5625pt,i.e.  75 x 75
    private static final int SCALE_LIMIT_2 = 12769; //12769pt, i.e. 113 x 113
    private static final int SCALE_LIMIT_3 = 22500; //22500pt, i.e. 150 x 150
    private static final int SCALE_LIMIT_4 = 27225; //27225pt, i.e. 165 x 165
    
    /**
     * Factor N applies when the area is at most limit N. Areas above SCALE_LIMIT_4 get
     * SCALE_FACTOR_5.
     */
    private static final double SCALE_FACTOR_1 = 5.0;
    private static final double SCALE_FACTOR_2 = 4.375; //1.75W x 2.5H
    private static final double SCALE_FACTOR_3 = 3.75;  //1.5W  x 2.5H
    private static final double SCALE_FACTOR_4 = 3.125; //1.25W x 2.5H
    private static final double SCALE_FACTOR_5 = 2.5;   //1W    x 2.5H

    /**
     *
     * Returns the desired scale factor.
     * 
     * @param  areaPt	  object area in points^2.
     * @return scale      scale factor for this object area
     */
    private double getScaleFactor(double areaPt) {
    	// Limits are inclusive. For example, an 80 x 80 pt object (6400 pt^2) is above 5625 and at
    	// most 12769, so it gets 4.375; exactly 5625 gets 5.0.
    	double scale = SCALE_FACTOR_5;
    	
    	if (areaPt <= (double) SCALE_LIMIT_1) { 
    		scale = SCALE_FACTOR_1; 
    	} else if (areaPt <= (double) SCALE_LIMIT_2) { 
    		scale = SCALE_FACTOR_2; 
    	} else if (areaPt <= (double) SCALE_LIMIT_3) { 
    		scale = SCALE_FACTOR_3; 
    	} else if (areaPt <= (double) SCALE_LIMIT_4) { 
    		scale = SCALE_FACTOR_4; 
    	}
    	
		return scale;
    }
    
    /**
     *
     * Get a scale for an object area given in twips
     * 
     * @param sizeTwips     object area in twips^2
     * @return sScale       scale factor per twip
     */
    private double getScaleForSize(double sizeTwips) {
    	// area in points^2
    	double areaPt = sizeTwips / 400.0;
    	
    	// convert this scale to twips
    	double sScale = getScaleFactor(areaPt) / 20.0;
    	
		// There are 20 twips per point, so twips^2 / 400 gives points^2. For example, 1440 x 1440
		// twips gives 5184 pt^2, a factor of 5.0, and 0.25 per twip.
		return sScale;
    }

    ImageObjectFormatter (final Boundary clip, 
                          final Boundary validArea, 
                          final PictureObject extbo, 
                          final CellRange position) 
    throws FormatterException
    {
        super (clip, validArea, extbo, position);
        // The scaling starts from the definition's own and is replaced by applyImageSize and
        // layout.
        this.sizeHelper = extbo.getImageScaling();
    }
    
    /**
     * Applies the report image's size, 
     * scaling the image to the object's size if need be
     */
    protected void applyImageSize()
    {
        final TwipSize size = this.getImage().getSize();
        // With a null image size, the helper stays as it was.
        if (size != null)
        {
            this.setSizeHelper(this.getSizeHelper().withImageSize(size));
        }
    }
    
    /**
     * @return true if the image is the result of a dynamic image field, false
     * otherwise. The class always assumes that the image is dynamic, and
     * subclasses should override.
     */
    protected boolean isDynamicImage()
    {
        return true;
    }
    
    /**
     * Layout the object and fit the scaling to the image's size. 
     * @param position is the grid reference for the place we have been 
     * requested to inhabit
     * @param format is passed on to the inherited layout
     * @param cb is the CutByList
     * @param size is the TwipPoint amount that we have managed to extend
     * ourselves by within the layout and cutting process
     */
    public void layout (CellRange position, boolean format, List cb, TwipSize size) 
    throws FormatterException
    {
        // The inherited layout runs first so height and caption area are set before they are
        // adjusted here.
        super.layout(position, format, cb, size);
        
        final ICrystalImage image = this.getImage();
        // Only dynamic images are refit; other images keep the definition's scaling.
        if (image != null && this.isDynamicImage())
        {
            final TwipSize imageSize = image.getSize();
            if (imageSize != null)
            {
                if (this.objectProperties.isSizeToImage())
                {
                    this.setSizeHelper(this.getSizeHelper().withNaturalSize(imageSize));
                    if (this.getCaptionArea() != null)
                    {
                        // In size-to-image mode, the caption height is subtracted from the object
                        // height.
                        this.setHeight(this.getHeight() - this.getCaptionArea().getHeight());
                    }
                }
                else
                {
                    // Otherwise the image is fitted into the definition's original size.
                    this.setSizeHelper(this.getSizeHelper().fitTo(imageSize, this.getImageDefinition().getOriginalSize()));
                }
            }
        }
    }
    
    /**
     * The area the caption takes below the image, or null when none is laid out (an image
     * object lays out no caption of its own; a subclass that does gives its size).
     */
    protected TwipSize getCaptionArea()
    {
        return null;
    }

    /**
     * @return the report object as a PictureObject
     */
    public PictureObject getImageDefinition()
    {
        return (PictureObject) this.reportObject;
    }

    /**
     * @return the helper for this formatter
     */
    protected com.dranetor.reports.common.ImageScaling getSizeHelper()
    {
        return sizeHelper;
    }

    /**
     * Sets the helper for this formatter
     * @param sizeHelper
     */
    protected void setSizeHelper(final com.dranetor.reports.common.ImageScaling sizeHelper)
    {
        this.sizeHelper = sizeHelper;
    }

    /** The size of the object shown here: the piece of it formatted on this page. */
    protected TwipSize getFrameSize()
    {
        return this.getFormattedSize();
    }

    /** The size of the whole image area: the object's full size, of which the frame may show a piece. */
    protected TwipSize getImageAreaSize()
    {
        return this.getDefaultSize();
    }

    /** How far the image area starts before the frame across and down (as in getOffsetBounds): the part cut off before. */
    protected int getOffsetX()
    {
        return this.getEndPadding();
    }

    protected int getOffsetY()
    {
        return this.getStartPadding();
    }
    
    /**
     * @return the image not cropped to the size of the object
     */
    public abstract ICrystalImage getImage();
    
    /**
     * @return the bytes of the image as a DIB (ie bmp or dib)
     */
    public byte[] getImageBytes()
    {
        final ICrystalImage image = this.getImage();
        byte[] bytes = null;
        Color background = null;
        // With no adornments, the background stays null.
        if (this.adornments != null)
        {
            background = this.adornments.getBackColour();
        }
        if (image != null)
        {
            bytes = image.getDibData(background);
            // A null result here means the full DIB could not be produced. The retry caps it at
            // the object size in points times the area factor. For example, a 100 x 100 pt object
            // (10000 pt^2) uses 4.375, giving a 437 x 437 limit. The retry may still return null.
            if(null == bytes) { //The image may be too big and resource intensive to render
    			// Size to scale factor
    			double xFactor =  Twip.TwipsToPoints(this.getWidth());
    			double yFactor =  Twip.TwipsToPoints(this.getHeight());
    
    			double scaleFactor = getScaleFactor( xFactor * yFactor );
    			
    			int maxWidth = (int)(xFactor * scaleFactor);
    			int maxHeight = (int)(yFactor * scaleFactor);
    
    			bytes = image.getDibData(new Rectangle(maxWidth, maxHeight), background);
    		}
        }
        return bytes;
    }
    
    /**
     *
     * @return  byte array that contains the special metafile bytes : MetafileBytes
     */
    public byte[] getImageData()
    {
        final ICrystalImage image = this.getImage();
        byte[] result;
        // Metafile bytes are returned only when the image can supply them; otherwise the result is
        // null.
        if (image != null && image.canFetchAsMetafile())
        {
            result = image.getMetafileData();
        }
        else
        {
            result = null;
        }
        return result;
    }
    
    /**
     * paint specifies how to render the ImageReportObject on a graphics.
     * 
     * @param g is the graphics object on which to render the object.
     * @param rc is the context currently being rendered in
     * @exception FormatterException May be generated during rendering
     */
    public void paint (final Graphics2D g, final RenderContext rc) 
    throws FormatterException
    {
        //Size of the object, excluding scaling margins
        final TwipSize frame = this.getFrameSize();
        
        //Adornment properties
        final AdornmentProperties ap = this.getAdornmentProperties();
        
        //Adornment border
        AdornmentBorder border = null;
        
        //If the adornment properties are not null, draw the bounds of the object
        if (ap != null)
        {
            // The border is drawn before the image so the image paints over it. border is non-null
            // exactly when ap is, which is what the restore below relies on.
            border = new AdornmentBorder(ap, frame);
            this.applyBorderStyle(border);
            border.draw(g);
        }
        
        if (this.getImage() != null)
        {
            //Get a copy of the current clip, so we can set it back
            final Shape currentClip = g.getClip();
            //Clip to the formatted area
            g.clipRect(0, 0, Twip.TwipsToPointsInt(frame.cx), Twip.TwipsToPointsInt(frame.cy));
            // The finally block restores the caller's clip even when drawImage throws.
            try 
            {
                drawImage (g);
            }
            finally 
            {
                //reset the clip
                g.setClip(currentClip);
            }
        }
        
        //If the adornment properties are not null, reset back to original graphics properties
        if (ap != null)
        {
            border.restore(g);
        }
    }
    
    /**
     * Returns the bounds of the image including the scaling applied
     * to it, for cropping and preview
     * 
     * @return Twip Bounds of the object
     */
    protected SizeChangeEvent getBounds()
    {
        final com.dranetor.reports.common.ImageScaling.Margins margins = 
            this.getSizeHelper().getMargins();
        
        final TwipSize topLeft = this.getSizeHelper().scale(
            new TwipSize(margins.getLeft(), margins.getTop()));
        final TwipSize bottomRight = this.getSizeHelper().scale(
            new TwipSize(margins.getRight(), margins.getBottom()));
            
        // The origin moves left and up by the scaled left and top margins and by the offset. Width
        // and height add the scaled margins on both sides.
        final int x = -topLeft.cx - this.getOffsetX();
        final int y = -topLeft.cy - this.getOffsetY();
        
        final TwipSize size  = this.getImageAreaSize();
        final int width = topLeft.cx + size.cx + bottomRight.cx;
        final int height = topLeft.cy + size.cy + bottomRight.cy;
        
        final SizeChangeEvent events = new SizeChangeEvent(x, y, x + width, y + height);
        return events;
    }
    
    public boolean isTransparent()
    {
        final ICrystalImage img = this.getImage();
        // Transparent only when a metafile form is available.
        return img != null && img.canFetchAsMetafile();
    }
    
    /**
     * @return true is this object has no cropping or scaling, false otherwise
     */
    protected boolean isUnscaled()
    {
        final com.dranetor.reports.common.ImageScaling.Margins margins = 
            this.getSizeHelper().getMargins();
        
        // Unscaled requires all four margins to be zero and the base class to report unscaled too.
        return margins.getLeft() == 0 && 
               margins.getRight() == 0 &&
               margins.getTop() == 0 && 
               margins.getBottom() == 0 &&
               super.isUnscaled();
    }
    
    /** 
     * Builds the cache value from the object's timestamp and its width and
     * height scale, each stored as a 7 bit ratio to the original size with
     * a sign bit set when there is a positive offset.
     */
    public long getCacheTime()
    {
        final TwipSize original = this.getImageDefinition().getOriginalSize();
        final TwipSize scaled = this.getFrameSize();
        
        int widthSign = 0;
        double width = scaled.cx;
        if (this.getOffsetX() > 0)
        {
            width += (double) this.getOffsetX();
            //set sign bit
            widthSign = 0x80; 
        }
        // & binds tighter than |, so this is (ratio & 0x7f) | sign. For example, a 1440-twip frame
        // over a 2880-twip original gives 0.5 * 127 = 63 (0x3F). Only the low 7 bits are kept, so
        // a ratio of 2.0 (254) stores 126.
        final int widthScale = ((int)((width / original.cx) * 127.0)) & 0x7f | widthSign;
        
        int heightSign = 0;
        double height = scaled.cy;
        if (this.getOffsetY() > 0)
        {
            height += (double) this.getOffsetY();
            //set sign bit
            heightSign = 0x80; 
        }
        final int heightScale = ((int)((height / original.cy) * 127.0)) & 0x7f | heightSign;
        
        // The width byte goes in bits 8 to 15 and the height byte in bits 0 to 7, beside the
        // timestamp's upper bits.
        return this.timestamp | widthScale << 8 | heightScale;
    }
    
    final void encapsulateBody(final FormatterState state, final ObjectWriter stream)
    throws EncapsulationException, SerializationException
    {
        // Record 62 carries the base record, caption, adornment and conditional format, with no
        // object index or flag byte.
        stream.beginRecord (62, state.getVersion(), 2);
        
        //call inherited encapsulate to write out objects they handle
        super.encapsulate(state, stream);
        
        this.writeCaption(stream);
        
        //Adornment
        stream.write (this.getAdornment());
        
        this.encodeConditionalFormat(state, stream);
        stream.endRecord();
    }
}
