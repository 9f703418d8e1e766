/*
 * An empty interface with no methods; implementing it requires and adds nothing.
 */
package com.dranetor.reports.totaller.crosstab;

public interface NodeCursor {
}
