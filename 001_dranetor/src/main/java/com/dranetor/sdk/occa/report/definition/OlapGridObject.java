/*
 * Concrete OLAP grid object with no members beyond ReportObject.
 */
package com.dranetor.sdk.occa.report.definition;

public class OlapGridObject extends ReportObject implements IOlapGridObject {

}
