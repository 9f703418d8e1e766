package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class EditableRTFExportFormatOptions extends ModelObject {

}
