/*
 * A ModelList of PropertyBag that adds no members of its own.
 */
package com.dranetor.sdk.occa.report.lib;

public class PropertyBags extends ModelList<PropertyBag> {

}
