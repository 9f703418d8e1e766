/*
 * A model list of field mapping infos, with a typed getter by index.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class FieldMappingInfos extends ModelList<IFieldMappingInfo> {
	public IFieldMappingInfo getFieldMappingInfo(int index) {
		return get(index);
	}
}
