package com.dranetor.client.helper;

/**
 * The limits that export format options are checked against.
 */
public class ExportOptionsHelper {
	public static final int Text_CharactersPerInch_Min = 4;
	public static final int Text_CharactersPerInch_Max = 20;
	public static final int Excel_ConstantColumnWidth_Min = 1;
	public static final int Excel_ConstantColumnWidth_Max = 255;
}
