/*
 * Value types that a field or formula can have. Their integer codes run from 0 to 20 in
 * declaration order, and unknownField sits apart at 255, outside that run.
 */
package com.dranetor.sdk.occa.report.data;

public enum FieldValueType {
	int8sField(0),
	int8uField(1),
	int16sField(2),
	int16uField(3),
	int32sField(4),
	int32uField(5),
	numberField(6),
	currencyField(7),
	booleanField(8),
	dateField(9),
	timeField(10),
	stringField(11),
	transientMemoField(12),
	persistentMemoField(13),
	blobField(14),
	dateTimeField(15),
	bitmapField(16),
	iconField(17),
	pictureField(18),
	oleField(19),
	chartField(20),
	unknownField(255);

	private final int value;

	private FieldValueType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
