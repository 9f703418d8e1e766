/*
 * Formats a report bitmap object whose picture is loaded, when the formatter is built, from the
 * report document's layout node, using the graphic location in the object's properties. If no
 * location is set or loading fails, no image is kept: getImage then returns the definition's
 * stored image, and isDynamicImage reports false, so the base layout does not refit the scaling.
 * The constructor seeds the cache timestamp from the identity of the loaded image, or of the
 * definition when there is none. encapsulate writes one record holding the inherited data, the
 * object's index, the caption, the adornment, a flag byte and the conditional formatting.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.enums.ImageType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.BitmapObject;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReportLayoutNode;

import org.apache.log4j.Logger;

/**
 * A DynamicGraphicFormatter represents a dynamic image object in a
 * formatted report. 
 */
public class DynamicGraphicFormatter extends ImageObjectFormatter 
{
    private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.formatter.objectformatter");
    
    private ICrystalImage image = null;
    
    
    public DynamicGraphicFormatter (Boundary clip, Boundary validArea, BitmapObject bo, CellRange position) 
    		throws FormatterException
    {
        super (clip, validArea, bo, position);
        
        final BitmapObject reportObject = bo;
        final String location = this.objectProperties.getGraphicLocation(); 
        // A null or empty location skips loading entirely, leaving the image null.
        if (location != null && location.length() > 0)
        {
            this.image = this.loadImage(location);
            if (this.image != null)
            {
                // applyImageSize reads getImage, which here returns the image just loaded because
                // it is non-null.
                this.applyImageSize();
            }
        }
        
		if (image != null)
		{
            // The shift by 16 keeps the low 16 bits clear, because getCacheTime ORs the width
            // scale into bits 8 to 15 and the height scale into bits 0 to 7.
            this.timestamp = System.identityHashCode(this.image) << 16;
		}
        else
        {
        	this.timestamp = System.identityHashCode(reportObject) << 16;
        }
    }
    
    /**
     * @return the ReportLayoutNode to use to retrieve images
     */
    private ReportLayoutNode getImageDefinitions()
    {
        return this.getFormatDefinition().getReportDocument().getLayoutNode();
    }
    
    private ICrystalImage loadImage (final String location) 
    {
        ICrystalImage image = null;
        try 
        {
            final ReportLayoutNode layout = this.getImageDefinitions();
            
            // A ReportException from looking up or decoding the image is caught below, so
            // construction still succeeds without a dynamic image.
            image = CrystalImage.createImage(layout.findImage(location).getBytes());
        } 
        catch (ReportException ex) 
        {
            StringBuffer warning = new StringBuffer ("Failed to retrieve a dynamic graphic at location '");
            warning.append(location);
            warning.append("'. Falling back to the default OLE object. Reason: ");
            warning.append(ex);
            LOGGER.warn(warning);

            // Null makes the formatter fall back to the definition's stored image.
            image = null;
        }
        
        return image;
    }
    
    /**
     * @return true if the formatter has an image, false otherwise.
     */
    private boolean hasImage()
    {
        if (this.image != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * @return the loaded dynamic image, or the definition's image if none was loaded
     */
    public ICrystalImage getImage()
    {
        if (this.hasImage())
        {
            return this.image;
        }
        else
        {
            // Reached when nothing was loaded, so callers still get a picture when the location
            // was empty or failed.
            return this.getDefinition().getStoredImage();
        }
    }
    
    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.ImageObjectFormatter#isDynamicImage()
     */
    protected boolean isDynamicImage()
    {
        // True only when a dynamic image was loaded, which is the case in which the base layout
        // resizes to the image.
        if (this.hasImage())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //returns the BitmapObject definition
    BitmapObject getDefinition()
    {
        return (BitmapObject)reportObject;
    }
    
    public void encapsulate(FormatterState state, ObjectWriter stream) 
    throws EncapsulationException, SerializationException 
    {
        stream.beginRecord (69, state.getVersion(), 2);

        //call inherited encapsulate to write out objects they handle
        super.encapsulate(state, stream);

        int imageIndex = state.getObjectIndex(this);
        com.dranetor.reports.common.CommonUtil.Assert.isTrue(imageIndex != -1, "Formatted ole object not found in encapInfo");

        // A negative index is written as 0x7fff, so the 16-bit field always receives a
        // non-negative value.
        if (imageIndex < 0)
        {
            imageIndex = 0x7fff;
        }

        // write out the index of the formatted object
        stream.writeInt16 (imageIndex);
        
        writeCaption(stream);
        
        //Adornment
        stream.write (this.getAdornment());
        
        // Bit 0 records whether a dynamic image was loaded, so that a reader can distinguish it
        // from the stored image.
        final int flags = this.hasImage() ? 0x01 : 0x00;
        stream.writeByte(flags);
        
        this.encodeConditionalFormat(state, stream);
        // The record must be closed after the conditional formatting, since it was opened before
        // the inherited data was written.
        stream.endRecord();
    }

    public ImageType getImageType() 
    {
        return ImageType.DYNAMIC;
    }
}
