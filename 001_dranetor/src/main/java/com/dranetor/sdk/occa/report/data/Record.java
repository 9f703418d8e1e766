package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * A record as a list of values; it adds no members of its own.
 */
public class Record extends ModelList<Object> {

}
