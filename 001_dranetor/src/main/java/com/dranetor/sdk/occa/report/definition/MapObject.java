/*
 * A report object implementing IMapObject, with no members of its own beyond ReportObject's.
 */
package com.dranetor.sdk.occa.report.definition;

public class MapObject extends ReportObject implements IMapObject {

}
