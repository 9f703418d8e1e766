package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.ImageScaling;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A report object that shows a picture.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 * It keeps the picture stored with the report, the picture's original size and the crop margins
 * (twips of the unscaled picture); the picture is shown at the object's size.
 */
public abstract class PictureObject extends GraphicReportObject
{
    /** The picture's data as stored in the report (null: no stored picture). */
    private byte[] imageData;
    private ICrystalImage storedImage;
    private TwipSize originalSize = new TwipSize(0, 0);
    private ImageScaling.Margins cropMargins = new ImageScaling.Margins(0, 0, 0, 0);

    PictureObject(SectionContract section)
    {
        super(section);
    }

    /** The picture stored with the report, or null. */
    public ICrystalImage getStoredImage()
    {
        if (storedImage == null && imageData != null)
            storedImage = CrystalImage.createImage(imageData);
        return storedImage;
    }

    /** The picture's data as stored in the report, or null. */
    public byte[] getImageData()
    {
        return imageData;
    }

    /** Stores the picture's data; the original size becomes the size of the image they hold. */
    void setImageData(byte[] data)
    {
        imageData = data;
        storedImage = null;
        ICrystalImage image = getStoredImage();
        if (image != null)
            originalSize = image.getSize();
    }

    /** The size of the unscaled picture. */
    public TwipSize getOriginalSize()
    {
        return originalSize;
    }

    /** The crop margins, the picture's original size and the object's size it is shown at. */
    public ImageScaling getImageScaling()
    {
        return new ImageScaling(cropMargins, originalSize, new TwipSize(getWidth(), getHeight()));
    }

    /** Takes the crop margins and the original size of the picture from the scaling. */
    void setImageScaling(ImageScaling scaling)
    {
        cropMargins = scaling.getMargins();
        originalSize = new TwipSize(scaling.getImageWidth(), scaling.getImageHeight());
    }

    /** Writes the crop margins, the original size and the stored picture (length, then bytes; -1: none). */
    void writePicture(ObjectWriter writer) throws SerializationException
    {
        writer.writeInt(cropMargins.getLeft());
        writer.writeInt(cropMargins.getTop());
        writer.writeInt(cropMargins.getRight());
        writer.writeInt(cropMargins.getBottom());
        originalSize.store(writer);
        if (imageData == null)
        {
            writer.writeInt(-1);
        }
        else
        {
            writer.writeInt(imageData.length);
            writer.writeBytes(imageData);
        }
    }

    /** Reads what writePicture wrote. */
    void readPicture(RecordReader reader) throws SerializationException
    {
        int left = reader.readInt();
        int top = reader.readInt();
        int right = reader.readInt();
        int bottom = reader.readInt();
        cropMargins = new ImageScaling.Margins(left, top, right, bottom);
        originalSize = TwipSize.Load(reader);
        int length = reader.readInt();
        imageData = length < 0 ? null : reader.readBytes(length);
        storedImage = null;
    }
}
