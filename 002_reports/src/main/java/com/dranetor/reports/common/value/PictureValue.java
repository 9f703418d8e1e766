package com.dranetor.reports.common.value;

/** A picture (value type PICTURE), kept as the bytes of a device-independent bitmap. */
public final class PictureValue extends BlobValue {
    private PictureValue(byte[] dibData) {
        super(dibData);
    }

    public static PictureValue fromDibData(byte[] dibData) {
        return new PictureValue(dibData);
    }

    public ValueType getValueType() {
        return ValueType.PICTURE;
    }
}
