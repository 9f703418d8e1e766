package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.ValidationException;

/**
 * Inserts a picture object that stores the picture data given with the report; its original size
 * is the size of the image. Placement, naming and undo are the insert base's.
 */
public class InsertPictureObjectCommand extends AbstractInsertObjectCommand
{
    private static final String commandName = "InsertPictureObjectCommand";
    private final byte[] pictureData;

    private InsertPictureObjectCommand(ReportDocument document, ReportSection section, byte[] pictureData, SizeChangeEvent position,
            String objectName)
    {
        super(document, commandName, section, position, objectName);
        this.pictureData = pictureData;
    }

    /**
     * A null document, section, picture or position is rejected, and so is a name another object has.
     */
    public static Command create(ReportDocument document, ReportSection section, byte[] pictureData, SizeChangeEvent position,
            String objectName)
        throws InvalidArgumentException, ValidationException
    {
        if (document == null || section == null || pictureData == null || position == null)
            throw new InvalidArgumentException();
        InsertPictureObjectCommand command = new InsertPictureObjectCommand(document, section, pictureData, position, objectName);
        command.validateName();
        return command;
    }

    protected ReportObject getInsertedObject() throws CrystalException
    {
        BitmapObject picture = new BitmapObject(getSection(this.areaIndex));
        picture.setImageData(this.pictureData);
        return picture;
    }
}
