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

	public void setDirection(SortDirection sortDirection) {
		m_Direction = sortDirection;
	}

	public void setSortField(IField field) {
		m_SortField = field;
	}
}
