/*
 * Base type of the request contexts; it declares no methods.
 */
package com.dranetor.sdk.occa.report.reportsource;

public interface IRequestContextBase {

}
