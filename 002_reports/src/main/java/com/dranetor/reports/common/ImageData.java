package com.dranetor.reports.common;

/** The data of a report's image as the client takes it: a metafile's records, otherwise the DIB pixels. */
public final class ImageData
{
    private ImageData()
    {
    }

    /** The image's data; no data for no image. */
    public static byte[] toBytes(ICrystalImage image)
    {
        if (image == null)
            return new byte[0];
        return image.canFetchAsMetafile() ? image.getMetafileData() : image.getDibData();
    }
}
