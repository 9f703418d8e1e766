/*
 * A report object type declaring no members beyond those of IReportObject.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IOlapGridObject extends IReportObject {

}
