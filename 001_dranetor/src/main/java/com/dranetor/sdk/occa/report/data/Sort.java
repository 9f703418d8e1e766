/*
 * A plain sort of one field in one direction. Both start null, and the setters store what they
 * receive without checks.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class Sort extends ModelObject implements ISort {
	private SortDirection m_Direction;
	private IField m_SortField;

	public SortDirection getDirection() {
		return m_Direction;
	}

	public IField getSortField() {
		return m_SortField;
	}

	public void setDirection(SortDirection direction) {
		m_Direction = direction;
	}

	public void setSortField(IField sortField) {
		m_SortField = sortField;
	}

}
