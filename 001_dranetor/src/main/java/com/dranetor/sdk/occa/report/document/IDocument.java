/*
 * Base document contract: a document exposes its UID as a property bag.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.PropertyBag;

public interface IDocument {
	PropertyBag getUID();
}
