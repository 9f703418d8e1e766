package com.dranetor.sdk.occa.report.data;

/**
 * A sort of one field in one direction, both readable and settable.
 */
public interface ISort {
	SortDirection getDirection();
	IField getSortField();
	void setDirection(SortDirection direction);
	void setSortField(IField sortField);
}
