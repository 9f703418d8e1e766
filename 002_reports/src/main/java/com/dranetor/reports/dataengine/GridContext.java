package com.dranetor.reports.dataengine;

/** Where a grid is built: the report object it is for. */
interface GridContext extends CursorFactory
{
}
