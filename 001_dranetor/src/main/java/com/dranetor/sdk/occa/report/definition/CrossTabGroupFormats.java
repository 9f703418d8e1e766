package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The formats of the row or column groups of a crosstab.
 */
public class CrossTabGroupFormats extends ModelList<ICrossTabGroupFormat> {
}
