/*
 * Marker interface with no members of its own beyond IReportObject.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IMapObject extends IReportObject {

}
