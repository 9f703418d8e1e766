package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IDatabase extends IClone {
	Tables getTables();
}
