package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;

/**
 * This class controls certain settings related to report and query
 * execution.
 */
public class ReportOptions
{
    /**
     * Constructor
     */
    public ReportOptions()
    {
    }

    /**
     * Copy constructor.  The new instance is a copy of
     * the 'other' instance.
     * @param other The other object to make this copy of.
     */
    public ReportOptions(ReportOptions other)
    {
        // Copies all fifteen option fields; other must be non-null. A new option field has to be
        // added here, in the view constructor, equals, hashCode and toString, or copies and
        // comparisons will ignore it.
        this.convertDatabaseNullToDefault = other.convertDatabaseNullToDefault;
        this.convertOtherNullsToDefault = other.convertOtherNullsToDefault;
        this.caseSensitiveStrings = other.caseSensitiveStrings;
        this.useIndexForSpeed = other.useIndexForSpeed;
        this.doAsyncQuery = other.doAsyncQuery;
        this.verifyOnFirstRefresh = other.verifyOnFirstRefresh;
        this.verifyStoredProceduresOnFirstRefresh = other.verifyStoredProceduresOnFirstRefresh;
        this.includeDiscardedOthersInSummaryCalculation = other.includeDiscardedOthersInSummaryCalculation;
        // The ZoomMode instance is shared rather than copied. Its code is set only in its private
        // constructor, so sharing it has the same effect as a copy.
        this.zoomMode = other.zoomMode;
        this.createGroupTree = other.createGroupTree;
        this.respectKeepGroupTogetherOnFirstPage = other.respectKeepGroupTogetherOnFirstPage;
        this.selectDistinctRecords = other.selectDistinctRecords;
        this.showAllHeadersOnDrillDown = other.showAllHeadersOnDrillDown;
        this.saveDataWithReport = other.saveDataWithReport;
        this.saveSummariesWithReport = other.saveSummariesWithReport;
    }

    /**
     * Create the options from a report definition view's report options object.
     * Note: you should not use null parameters to this constructor.
     *
     * @param rdv The view to take the options from.
     */
    public ReportOptions(ReportDefinitionView rdv)
    {
        // With a null view the assertion fails. If execution goes on, every field keeps its
        // declared default.
        if (rdv == null)
        {
            CommonUtil.Assert.check(false);
            return;
        }

        ReportOptions2 ro = rdv.getReportOptions();

        this.convertDatabaseNullToDefault = ro.getConvertDatabaseNullToDefault();
        this.convertOtherNullsToDefault = ro.getConvertOtherNullsToDefault();
        this.caseSensitiveStrings = ro.getCaseSensitiveStrings();
        this.useIndexForSpeed = ro.getUseIndexForSpeed();
        this.doAsyncQuery = ro.getDoAsyncQuery();
        this.verifyOnFirstRefresh = ro.getVerifyOnFirstRefresh();
        this.verifyStoredProceduresOnFirstRefresh = ro.getVerifyStoredProceduresOnFirstRefresh();
        this.includeDiscardedOthersInSummaryCalculation = ro.getIncludeDiscardedOthersInSummaryCalculation();
        // fromCode returns null for an unknown code, so zoomMode can be null after this. equals,
        // hashCode and toString all accept null.
        zoomMode = ZoomMode.fromCode(ro.getZoomMode());
        this.createGroupTree = ro.getCreateGroupTree();
        this.respectKeepGroupTogetherOnFirstPage = ro.getRespectKeepGroupTogetherOnFirstPage();
        this.selectDistinctRecords = ro.getSelectDistinctRecords();
        // This flag is read from the view itself, not from the view's report options object like
        // the fields above.
        this.showAllHeadersOnDrillDown = rdv.getShowAllHeadersOnDrillDown();

        ReportDocument doc = rdv.getReportDocument();
        // With a null document the fields above are already set, but both save flags keep their
        // default of false.
        if (doc == null)
        {
            CommonUtil.Assert.check(false);
            return;
        }

        // The two save flags come from the document rather than from the options object.
        this.saveDataWithReport = doc.isDataSaveEnabled();
        this.saveSummariesWithReport = doc.isSaveSummaries();

        return;
    } // ReportOptions


    /**
     * Compares this ReportOptions to another object.</p>
     *
     * @param obj The object to check for equality.
     * @return true is the target object is equal to this one.
     */
    public boolean equals(final Object obj)
    {
        //quick check on object references being equal, which can happen
        if (this == obj)
        {
            return true;
        }
        // instanceof also returns false for null, so null is never equal.
        if (!(obj instanceof ReportOptions))
        {
            return false;
        }
        ReportOptions ro = (ReportOptions)obj;

        // zoomMode is compared by reference. This works because fromCode returns the shared
        // constants and no other instances can be built; two nulls also compare equal.
        return ((this.convertDatabaseNullToDefault == ro.convertDatabaseNullToDefault) &&
                (this.convertOtherNullsToDefault == ro.convertOtherNullsToDefault) &&
                (this.caseSensitiveStrings == ro.caseSensitiveStrings) &&
                (this.useIndexForSpeed == ro.useIndexForSpeed) &&
                (this.doAsyncQuery == ro.doAsyncQuery) &&
                (this.verifyOnFirstRefresh == ro.verifyOnFirstRefresh) &&
                (this.verifyStoredProceduresOnFirstRefresh == ro.verifyStoredProceduresOnFirstRefresh) &&
                (this.includeDiscardedOthersInSummaryCalculation == ro.includeDiscardedOthersInSummaryCalculation) &&
                (this.zoomMode == ro.zoomMode) &&
                (this.createGroupTree == ro.createGroupTree) &&
                (this.respectKeepGroupTogetherOnFirstPage == ro.respectKeepGroupTogetherOnFirstPage) &&
                (this.selectDistinctRecords == ro.selectDistinctRecords) &&
                (this.showAllHeadersOnDrillDown == ro.showAllHeadersOnDrillDown) &&
                (this.saveDataWithReport == ro.saveDataWithReport) &&
                (this.saveSummariesWithReport == ro.saveSummariesWithReport));
    } // equals


    /** Hashcode built from all option fields. */
    public int hashCode()
    {
        // Each field is folded in as result = 37 * result + value, in a fixed order. Example:
        // starting at 17, a true first flag gives 37 * 17 + 0 = 629 and false gives 630. Overflow
        // wraps as Java int arithmetic defines, so the result is still deterministic. Equal
        // objects hash alike because every field compared in equals is included.
        int result = 17;
        //booleans contribute 0 for true and 1 for false
        result = (37 * result) + (this.convertDatabaseNullToDefault == true ? 0 : 1);
        result = (37 * result) + (this.convertOtherNullsToDefault == true ? 0 : 1);
        result = (37 * result) + (this.caseSensitiveStrings == true ? 0 : 1);
        result = (37 * result) + (this.useIndexForSpeed == true ? 0 : 1);
        result = (37 * result) + (this.doAsyncQuery == true ? 0 : 1);
        result = (37 * result) + (this.verifyOnFirstRefresh == true ? 0 : 1);
        result = (37 * result) + (this.verifyStoredProceduresOnFirstRefresh == true ? 0 : 1);
        result = (37 * result) + (this.includeDiscardedOthersInSummaryCalculation == true ? 0 : 1);
        // A null zoomMode adds -1, which no defined code (0 to 2) produces.
        result = (37 * result) + ((zoomMode == null) ? -1 : zoomMode.getCode());
        result = (37 * result) + (this.createGroupTree == true ? 0 : 1);
        result = (37 * result) + (this.respectKeepGroupTogetherOnFirstPage == true ? 0 : 1);
        result = (37 * result) + (this.selectDistinctRecords == true ? 0 : 1);
        result = (37 * result) + (this.showAllHeadersOnDrillDown == true ? 0 : 1);
        result = (37 * result) + (this.saveDataWithReport == true ? 0 : 1);
        result = (37 * result) + (this.saveSummariesWithReport == true ? 0 : 1);
        return result;
    } // hashCode


    /**
     * Getter for the CaseSensitiveStrings property.  This property represents if case is to be preserved when
     * comparing string values in the report (in formulas, for example).
     *
     * @return <code>true</code> if strings are case sensitive, <code>false</code> otherwise.
     */
    public boolean getCaseSensitiveStrings()
    {
        return this.caseSensitiveStrings;
    } // getCaseSensitiveStrings


    /**
     * Setter for the CaseSensitiveStrings property.
     * @param caseSensitiveStrings The new value for CaseSensitiveStrings property.
     */
    public void setCaseSensitiveStrings(boolean caseSensitiveStrings)
    {
        this.caseSensitiveStrings = caseSensitiveStrings;
    } // setCaseSensitiveStrings

    private boolean caseSensitiveStrings = false;

    /**
     * Getter for the ConvertDatabaseNullToDefault property.  This property represents whether the report should
     * convert values of null that come from a database into the default value for that type.  Typically null values
     * get returned from the database as an empty field.</p>
     *
     * @return <c>true</c> if the database value should be converted to the default value for the datatype, <code>false</code> otherwise.
     */
    public boolean getConvertDatabaseNullToDefault()
    {
        return this.convertDatabaseNullToDefault;
    } // getConvertDatabaseNullToDefault


    /**
     * Setter for the ConvertDatabaseNullToDefault property.  This property represents whether the report should
     * convert values of null that come from a database into the default value for that type.  Typically null values
     * get returned from the database as an empty field.</p>
     *
     * @param b true if the database value should be converted to the default value for the datatype, false otherwise.
     */
    public void setConvertDatabaseNullToDefault(boolean b)
    {
        this.convertDatabaseNullToDefault = b;
    } // setConvertDatabaseNullToDefault

    /** True if the database value should be converted to the default value for the datatype.  False otherwise. **/
    private boolean convertDatabaseNullToDefault = false;

    /**
     * Returns whether the report should convert values of null that originate from
     * other sources (like formulas) into the default value for that type.
     *
     * @return true if all null values are converted to default values, false otherwise.
     */
    public boolean getConvertOtherNullsToDefault()
    {
        return this.convertOtherNullsToDefault;
    } // getConvertOtherNullsToDefault

    /**
     * Setter for the ConvertOtherNullsToDefault property.  This property represents whether the report should
     * convert values of null that originate from other sources into the default value for that type.
     *
     * @param b true if the values of null from other sources should be converted to the default for that type.
     */
    public void setConvertOtherNullsToDefault(boolean b)
    {
        this.convertOtherNullsToDefault = b;
    } // setConvertOtherNullsToDefault

    /** True if all null values should be converted to default values.  False otherwise. */
    private boolean convertOtherNullsToDefault = false;

    /**
     * Getter for property CreateGroupTree.
     *
     * Specifies whether or not the "Group Tree" will be created when processing the report.
     *
     * @return True if the group tree is going to be created, false if not
     */
    public boolean getCreateGroupTree()
    {
        return this.createGroupTree;
    }

    /**
     * Setter for property CreateGroupTree.
     *
     * {@see #getCreateGroupTree}
     *
     * @param val true if a group tree should be created, false otherwise.
     */
    public void setCreateGroupTree(boolean val)
    {
        this.createGroupTree = val;
    }

    /**
     * Defaults to true, as do includeDiscardedOthersInSummaryCalculation, useIndexForSpeed and
     * both verify flags. The other flags default to false.
     */
    private boolean createGroupTree = true;

    /**
     * Getter for property DoAsyncQuery.
     *
     * @return True if queries should be executed asynchronously, false otherwise.
     */
    public boolean getDoAsyncQuery()
    {
        return this.doAsyncQuery;
    }

    /**
     * Setter for Property DoAsyncQuery.
     *
     * {@see getDoAsyncQuery}
     *
     * @param val The new value for Property DoAsyncProperty.
     */
    public void setDoAsyncQuery(boolean val)
    {
        this.doAsyncQuery = val;
    }

    /** True if asynchronous queries are allowed. */
    private boolean doAsyncQuery = false;

    /**
     * Getter for property includeDiscardedOthersInSummaryCalculation.
     *
     * When set to true, discarded others are included in summary calculations
     * on the group.  When set to false they are ignored.
     *
     * @return The value of the includeDiscardedOthersInSummaryCalculation property.
     */
    public boolean getIncludeDiscardedOthersInSummaryCalculation()
    {
        return this.includeDiscardedOthersInSummaryCalculation;
    }

    /**
     * Setter for property includeDiscardedOthersInSummaryCalculation.
     *
     * When set to true, discarded others are included in summary calculations
     * on the group.  When set to false they are ignored.
     *
     * @param val The new value for the includeDiscardedOthersInSummaryCalculation property.
     */
    public void setIncludeDiscardedOthersInSummaryCalculation(boolean val)
    {
        this.includeDiscardedOthersInSummaryCalculation = val;
    }

    /** True if we include discarded others when performing summary calculations. False otherwise */
    private boolean includeDiscardedOthersInSummaryCalculation = true;

    /**
     * Getter for the RespectKeepGroupTogetherOnFirstPage property.  This property specified if the grouping field should
     * respect the keep group together value on the first page.
     *
     * @return The value of the RespectKeepGroupTogetherOnFirstPage property.
     */
    public boolean getRespectKeepGroupTogetherOnFirstPage()
    {
        return this.respectKeepGroupTogetherOnFirstPage;
    } // getRespectKeepGroupTogetherOnFirstPage

    public void setRespectKeepGroupTogetherOnFirstPage(boolean val)
    {
        this.respectKeepGroupTogetherOnFirstPage = val;
    } // setRespectKeepGroupTogetherOnFirstPage

    /** <code>true</code> if we include grouping keeptogethers to break a group to a second page. */
    private boolean respectKeepGroupTogetherOnFirstPage = false;


    /**
     * Getter for property SelectDistinctRecords.  This property specifes that
     * only distinct records are to be retrieved from teh database.
     *
     * @return True if only distinct records are to be retrieved, false otherwise.
     */
    public boolean getSelectDistinctRecords()
    {
        return this.selectDistinctRecords;
    } // getSelectDistinctRecords

    /**
     * Setter for the SelectDistinctRecords property.  This property specifes that
     * only distinct records are to be retrieved from teh database.
     *
     * @param val
     */
    public void setSelectDistinctRecords(boolean val)
    {
        this.selectDistinctRecords = val;
    } // setSelectDistinctRecords

    /** <code>true</code> if only distinct records should be retrieved from the database, <code>false</code> otherwise. */
    private boolean selectDistinctRecords = false;

    /**
     * Getter for property ShowAllHeadersOnDrillDown.
     *
     * This property controls whether or not all group headers above the current
     * detail section are displayed on the targeted page.
     *
     * @return True if drilling down on a record displays all headers
     */
    public boolean getShowAllHeadersOnDrillDown()
    {
        return this.showAllHeadersOnDrillDown;
    }

    /**
     * Setter for Property ShowAllHeadersOnDrillDown
     *
     * This property controls whether or not all group headers above the current
     * detail section are displayed on the targeted page.
     *
     * @param val The new ShowAllHeadersOnDrillDown Property value
     */
    public void setShowAllHeadersOnDrillDown(boolean val)
    {
        this.showAllHeadersOnDrillDown = val;
    }

    /** <code>true</code> if all headers are to be displayed on drilldown. */
    private boolean showAllHeadersOnDrillDown = false;

    /**
     *  Returns whether the report data is included when report is saved
     */
    public boolean getSaveDataWithReport()
    {
        return this.saveDataWithReport;
    }

    /**
     * Set whether the report data is included when report is saved
     * @param val true if data is to be saved.  Otherwise false.
     */
    public void setSaveDataWithReport(boolean val)
    {
        this.saveDataWithReport = val;
    }

    /** <code>true</code> if report data is saved, <code>false</code> otherwise. */
    private boolean saveDataWithReport = false;

    /**
     *  Returns whether the report summaries are included when report is saved
     */
    public boolean getSaveSummariesWithReport()
    {
        return this.saveSummariesWithReport;
    }

    /**
     * Set whether the report summaries are included when report is saved
     * @param val true if summaries are to be saved.  Otherwise false.
     */
    public void setSaveSummariesWithReport(boolean val)
    {
        this.saveSummariesWithReport = val;
    }

    /** <code>true</code> if report summaries are saved, <code>false</code> otherwise. */
    private boolean saveSummariesWithReport = false;

    /**
     * Returns whether or not the data source engine is to use a database
     * index to speed the retrieval of data
     */
    public boolean getUseIndexForSpeed()
    {
        return this.useIndexForSpeed;
    }

    /**
     * Set whether or not the data source engine is to use
     * a database index to speed the retrieval of data
     * @param val <code>true</code> if database indexes are to be used, <code>false</code> otherwise.
     */
    public void setUseIndexForSpeed(boolean val)
    {
        this.useIndexForSpeed = val;
    }

    /** <code>true</code> if the data source engine is to use a database index to speed data retrieval, <code>false</code> otherwise. */
    private boolean useIndexForSpeed = true;

    /**
     * Returns whether or not the Engine is reverifying the database on the first
     * refresh before assigning the data source information to the existing
     * database object
     *
     * @return <code>true</code> if the database will be verified before assigning new database information,
     *         <code>false</code> otherwise.
     */
    public boolean getVerifyOnFirstRefresh()
    {
        return this.verifyOnFirstRefresh;
    }

    /**
     * Set whether or not the Engine is reverifying the database on the first
     * refresh
     * @param val <code>true</code> if the database will be verified before assigning new database information,
     *            <code>false</code> otherwise.
     */
    public void setVerifyOnFirstRefresh(boolean val)
    {
        this.verifyOnFirstRefresh = val;
    }


    /** <code>true</code> if the report database will be verified with the Engine before assigning new data source information. */
    private boolean verifyOnFirstRefresh = true;

    /**
     * Getter for property VerifyStoredProceduresOnFirstRefresh.
     *
     * Returns whether or not stored procedures are verified on the first refresh.
     *
     * @return True if stored procedures are verified.  Otherwise, false (if stored procedures are not verified)
     */
    public boolean getVerifyStoredProceduresOnFirstRefresh()
    {
        return this.verifyStoredProceduresOnFirstRefresh;
    }

    /**
     * Setter for the VerifyStoredProceduresOnFirstRefresh.
     *
     * Specifies whether or not Stored Procedures are to be verified on
     * the first refresh.
     *
     * @param val New Value for VerifyStoredProceduresOnFirstRefresh property.
     */
    public void setVerifyStoredProceduresOnFirstRefresh(boolean val)
    {
        this.verifyStoredProceduresOnFirstRefresh = val;
    }

    /** <code>true</code> if stored procedures are to be verified on first refresh, <code>false</code> otherwise. */
    private boolean verifyStoredProceduresOnFirstRefresh = true;

    /**
     * Getter for the ZoomMode property.  This property specifyies how the
     * image of a report is to fill the available space.
     *
     * @return The value of the ZoomMode property.
     */
    public ZoomMode getZoomMode()
    {
        return this.zoomMode;
    }


    /**
     * Setter for the ZoomMode property.  This property specifyies how the
     * image of a report is to fill the available space.
     *
     * @param val The new value for the ZoomMode property.
     */
    public void setZoomMode(ZoomMode val)
    {
        this.zoomMode = val;
    }

    /**
     * How the image of a report is to fill the available space.
     */
    private ZoomMode zoomMode = ZoomMode.ONE_SIDE;

    /**
     * Returns a string representation of this object.</p>
     *
     * @return A String representation of this instance of ReportOptions.
     */
    public String toString()
    {
        // Fields are listed alphabetically here, not in the order used by equals and hashCode.
        return "ReportOptionsDescription:<caseSensitiveStrings=" + this.caseSensitiveStrings + ">" +
               "<convertDatabaseNullToDefault=" + this.convertDatabaseNullToDefault + ">" +
               "<convertOtherNullsToDefault=" + this.convertOtherNullsToDefault + ">" +
               "<createGroupTree=" + this.createGroupTree + ">" +
               "<doAsyncQuery=" + this.doAsyncQuery + ">" +
               "<includeDiscardedOthersInSummaryCalculation=" + this.includeDiscardedOthersInSummaryCalculation + ">" +
               "<respectKeepGroupTogetherOnFirstPage=" + this.respectKeepGroupTogetherOnFirstPage + ">" +
               "<saveDataWithReport=" + this.saveDataWithReport + ">" +
               "<saveSummariesWithReport=" + this.saveSummariesWithReport + ">" +
               "<selectDistinctRecords=" + this.selectDistinctRecords + ">" +
               "<showAllHeadersOnDrillDown=" + this.showAllHeadersOnDrillDown + ">" +
               "<useIndexForSpeed=" + this.useIndexForSpeed + ">" +
               "<verifyOnFirstRefresh=" + this.verifyOnFirstRefresh + ">" +
               "<verifyStoredProceduresOnFirstRefresh=" + this.verifyStoredProceduresOnFirstRefresh + ">" +
               "<zoomMode=" + this.zoomMode + ">";
    } // toString

    /**
     * Simple class implementing a typesafe enum for use in the ZoomMode property of ReportOptions.
     */
    public static class ZoomMode
    {
        /**
         * Private, so the only instances are the three constants below. That is what lets equals
         * compare ZoomMode by reference.
         */
        private ZoomMode(int _code)
        {
            this.code = _code;
        }

        private int code;

        /**
         * Returns the integer code of this ZoomMode instance.</p>
         *
         * @return The constant integer code for the zoom mode.
         */
        public int getCode()
        {
            return this.code;
        } // getCode


        /** Mapping of integer codes to ZoomMode instances.</p> */
        public static ZoomMode fromCode(int code)
        {
            // Codes 0, 1 and 2 map to the shared constants. Any other code returns null instead of
            // throwing, so callers must handle null.
            switch (code)
            {
            case BOTH_SIDES_CODE:
                return BOTH_SIDES;
            case ONE_SIDE_CODE:
                return ONE_SIDE;
            case FULL_SIZE_CODE:
                return FULL_SIZE;
            default:
                return null;
            }
        } // fromCode


        /** mapping ZoomMode instances to String values. **/
        public String toString()
        {
            switch (code)
            {
            case BOTH_SIDES_CODE:
                return BOTH_SIDES_TEXT;
            case ONE_SIDE_CODE:
                return ONE_SIDE_TEXT;
            case FULL_SIZE_CODE:
                return FULL_SIZE_TEXT;
            default:
                // Not reached for the three constants, because code is set only through the
                // private constructor with one of the defined codes.
                CommonUtil.Assert.check(false, "programming error");
            }
            return null;
        } // toString

        /** Integer value of zoom mode. */
        public static final int FULL_SIZE_CODE = 2;
        /** Integer value of zoom mode. */
        public static final int ONE_SIDE_CODE = 1;
        /** Integer value of zoom mode. */
        public static final int BOTH_SIDES_CODE = 0;
        /** Typesafe value of zoom mode. */
        public static final ZoomMode FULL_SIZE = new ZoomMode(FULL_SIZE_CODE);
        /** Typesafe value of zoom mode. */
        public static final ZoomMode ONE_SIDE = new ZoomMode(ONE_SIDE_CODE);
        /** Typesafe value of zoom mode. */
        public static final ZoomMode BOTH_SIDES = new ZoomMode(BOTH_SIDES_CODE);
        /** String value of zoom mode. */
        public static final String BOTH_SIDES_TEXT = "fitBothSides";
        /** String value of zoom mode. */
        public static final String ONE_SIDE_TEXT = "fitOneSide";
        /** String value of zoom mode. */
        public static final String FULL_SIZE_TEXT = "fitFullSize";
    } // ZoomMode
} // ReportOptions
