/*
 * Declares an empty class whose only trait is implementing CrossTabSource.
 */
package com.dranetor.reports.dataengine;

public class SummaryOptions implements CrossTabSource {
}
