package com.dranetor.sdk.occa.report.data;

/**
 * A marker type for an XML data set; it declares no methods.
 */
public interface IXMLDataSet {

}
