/*
 * Keeps a report's data definition and database in step and answers field, group and sort lookups
 * against them. Field lookups search the database tables' data fields first, then result,
 * parameter, formula and running-total fields. Each sub-controller getter builds a new controller
 * bound to this object, so the helpers share only this object's data definition, database and
 * property bag. setDatabase and setDataDefinition must run before any lookup, because most lookups
 * dereference those fields without a null check. Change events go to registered listeners after
 * the changing flag is raised; a subreport forwards that flag to its main report's controller, and
 * only the main report clears its temporary data. Summary-field formula text is tokenised into
 * SummaryField objects, with groups resolved through the GroupController.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.GroupNameHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.SpecialFieldHelper;
import com.dranetor.proxy.remoteagent.RemoteCall;
import com.dranetor.proxy.remoteagent.RemoteOperation;
import com.dranetor.proxy.remoteagent.RequestMode;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultErrorHandler;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFilterItem;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.SpecialField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;

import java.util.EventObject;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

public class DataDefController extends ReportControllerBase {
	/**
	 * Null until setDataDefinition runs. Most lookups dereference it directly, while getFilter and
	 * getFilterController raise NullPointerException themselves when it is null.
	 */
	IDataDefinition dataDefinition=null;

	/**
	 * Searched by findDataField and findDataFieldByName, so it must be set through setDatabase
	 * before either runs.
	 */
	private IDatabase database=null;


    /**
     * Written only by setDirty and cleared by reset.
     */
    private boolean dirty = false;
	/**
	 * Raised by notifyListeners for add, remove and data-changing events, and read back through
	 * isChanging.
	 */
	private boolean changing = false;

	/**
	 * Supplies the option bits and the document name; the flag tests and getDocumentName
	 * dereference it without a null check.
	 */
	private IReportDocument reportDocument=null;
    /**
     * Its runtime type decides isSubreport, which controls how setChanging and
     * removeFieldReferences behave.
     */
    private IReportClientDocument reportClientDocument=null;

    /**
     * Only the client document is taken here; the database, data definition, report document and
     * ReportDefController are injected later through their setters.
     */
    DataDefController(IReportClientDocument reportClientDocument)
    {
        this.reportClientDocument = reportClientDocument;
    }

    /**
     * parseSummaryField, parseGroup and updateSummariesForGroup call through this reference, so it
     * must be set with setReportDefController before they run.
     */
    private ReportDefController reportDefController = null;

	// returns true if the field can be used in a group filter
	boolean isComputedField(IField field)
	{
		// Only summary and formula fields count as computed; running totals, parameters, database
		// fields and every other kind return false.
		if (field == null)
			throw new NullPointerException();
		if (field instanceof ISummaryField)
			return true;
		if (field instanceof IFormulaField)
			return true;

		return false;
	}

	/**
	 * Record filters defer to isRecordFieldAllowed and group filters to isComputedField. Example:
	 * a non-recurring formula field is refused for a record filter but accepted for a group
	 * filter. Any other filter type, viewTime included, raises IllegalArgumentException.
	 */
	boolean isFieldFilterable(FilterType filterType, IField field)
	{
		if (field == null)
			throw new NullPointerException();
		if(filterType == FilterType.record)
			return isRecordFieldAllowed(field);

		if(filterType == FilterType.group)
			return isComputedField(field);

		throw new IllegalArgumentException();
	}

	/**
	 * The instanceof checks run in this order, and the first match decides. Summaries and
	 * parameters are refused, a database field passes only when FieldHelper reports its type as
	 * primitive, and a formula passes only when it is recurring. Kinds not listed, such as running
	 * totals, fall through to true.
	 */
	boolean isRecordFieldAllowed(IField field)
	{
		if (field == null)
			throw new NullPointerException();
		if (field instanceof ISummaryField)
			return false;
		if (field instanceof IDBField)
		{
			IDBField dbField = (IDBField)field;
			return FieldHelper.isPrimitiveType(dbField.getType());
		}
		if (field instanceof IFormulaField)
			return ((IFormulaField)field).getIsRecurring();
		if (field instanceof IParameterField)
			return false;

		return true;
	}

	/**
	 * Compares formula forms case-insensitively and returns the first match, scanning table by
	 * table and field by field. Example: "{orders.amount}" matches a field whose formula form is
	 * "{Orders.Amount}". An empty formula form returns null without scanning.
	 */
	IField findDataField (IDBField field) {
	    if (field == null)
	        return null;

		String fieldFormulaName = field.getFormulaForm();
		if (fieldFormulaName.length() == 0)
			return null;

		Tables tables = database.getTables();
		int tcount = tables.size();
		for (int i = 0; i < tcount; ++i)
		{
			Fields fields = tables.getTable(i).getDataFields();
			int fcount = fields.size();
			for (int j = 0; j < fcount; ++j)
			{
				IField f = fields.getField(j);
				if (fieldFormulaName.equalsIgnoreCase(f.getFormulaForm()))
				    return f;
			}
		}
		return null;
	}

	/**
	 * Maps a field object, which may come from another copy of the definition, to the instance
	 * held by this data definition. Database fields are matched by formula form. Summary,
	 * parameter, formula and running-total fields take the index their sub-controller reports and
	 * read the item at that index from the matching collection. Summaries are read from result
	 * fields, and any unlisted kind returns null.
	 */
	IField resolveField(IField field)
	{
		if (field == null)
			return null;
		if (field instanceof IDBField)
			return findDataField((IDBField)field);
		if (field instanceof ISummaryField)
		{
			int index = getResultFieldController().indexOf(field);
			return (index < 0) ? null : dataDefinition.getResultFields().getField(index);
		}
		else if (field instanceof IParameterField)
		{
			int index = getParameterFieldController().indexOfField((IParameterField)field);
			return (index < 0) ? null : dataDefinition.getParameterFields().getField(index);
		}
		else if (field instanceof IFormulaField)
		{
			int index = getFormulaFieldController().indexOf((IFormulaField)field);
			return (index < 0) ? null : dataDefinition.getFormulaFields().getField(index);
		}
		else if (field instanceof IRunningTotalField)
		{
			int index = getRunningTotalFieldController().indexOfField((IRunningTotalField)field);
			return (index < 0) ? null : dataDefinition.getRunningTotalFields().getField(index);
		}
		return null;
	}

	/**
	 * Returns this definition's own group instance that DataDefinitionHelper considers equal, so
	 * callers can mutate the live object rather than their copy.
	 */
	IGroup findMatchingGroup(IGroup group)
	{
		if (group == null)
			return null;

		Groups groups = dataDefinition.getGroups();
		int gcount = groups.size();
		for (int i = 0; i < gcount; ++i)
		{
			IGroup ownGroup = groups.getGroup(i);
			if (DataDefinitionHelper.areEqualGroups(ownGroup, group))
				return ownGroup;
		}
		return null;
	}

	/**
	 * forGroupLevel chooses between the group sorts and the record sorts; both branches return the
	 * first sort that DataDefinitionHelper considers equal.
	 */
	ISort findMatchingSort(ISort sort, boolean forGroupLevel)
	{
		if (sort == null)
			return null;

		if (forGroupLevel)
		{
			Sorts sorts = dataDefinition.getGroupSorts();
			int scount = sorts.size();
			for (int i = 0; i < scount; ++i)
			{
				ISort ownSort = sorts.getSort(i);
				if (DataDefinitionHelper.areEqualSorts(ownSort, sort))
					return ownSort;
			}
			return null;
		}
		else
		{
			Sorts sorts = dataDefinition.getRecordSorts();
			int scount = sorts.size();
			for (int i = 0; i < scount; ++i)
			{
				ISort ownSort = sorts.getSort(i);
				if (DataDefinitionHelper.areEqualSorts(ownSort, sort))
					return ownSort;
			}
			return null;
		}
	}

	/**
	 * Matches on formula name using this controller's locale; a hit in an earlier table wins over
	 * later tables.
	 */
	private IField findDataFieldByName(String name)
	{
		Tables tables = database.getTables();
		int tcount = tables.size();
		for (int i = 0; i < tcount; ++i)
		{
			Fields fields = tables.getTable(i).getDataFields();
			int index = fields.find(name,FieldDisplayNameType.formulaName,getLocale());
			if (index >= 0)
				return fields.getField(index);
		}
		return null;
	}


	IField findFieldByFormulaName(String name)
	{
		// if there is ambiguity, search in the following order.
        // If the first one is found the others will not be searched.

	    IDBField dbField = (IDBField)findDataFieldByName(name);
        if (dbField != null) return dbField;

		// Result fields are looked up through ResultFieldController.indexOf, while the parameter,
		// formula and running-total searches use Fields.find on formula name with the controller's
		// locale.
		int index = getResultFieldController().indexOf(name);
		if (index >= 0)
			return dataDefinition.getResultFields().getField(index);

		index = dataDefinition.getParameterFields().find(name,FieldDisplayNameType.formulaName,getLocale());
		if (index >= 0)
			return dataDefinition.getParameterFields().getField(index);

		index = dataDefinition.getFormulaFields().find(name,FieldDisplayNameType.formulaName,getLocale());
		if (index >= 0)
			return dataDefinition.getFormulaFields().getField(index);

		index = dataDefinition.getRunningTotalFields().find(name, FieldDisplayNameType.formulaName, getLocale());
		if (index >= 0)
			return dataDefinition.getRunningTotalFields().getField(index);

		return null;
	}


	/**
	 * The event object must be a DataDefControllerEvent, or IllegalArgumentException is raised
	 * before any state changes. Kind values 0, 1, 3, 4, 6, 7, 8 and 9 map to onAdded, onAdding,
	 * onChanged, onChanging, onMoved, onMoving, onRemoved and onRemoving; any other value reaches
	 * no callback.
	 */
	void notifyListeners(FormulaChangeKind eventType, EventObject e) throws ReportSDKException
	{
		if(!(e instanceof DataDefControllerEvent))
			throw new IllegalArgumentException();
       	DataDefControllerEvent event = (DataDefControllerEvent)e;

        // The changing flag is set before listeners run, so a listener that calls isChanging
        // already sees true. Values 0 and 8 always raise it; value 3 raises it only when the event
        // type is not NON_DATA.
        switch (eventType.value()) {
            case 0:
            case 8:
				setChanging(true);
				break;

            case 3:
				if (event.getEventType() != DataDefEventType.NON_DATA)
					setChanging(true);
				break;
            default:
				break;
			}

		// The listener count is re-read on every pass, and each listener is fetched by position.
		for (int i = 0; i < getListeners().size(); ++i)
		{
			IDataDefControllerEventListener  listener = (IDataDefControllerEventListener)getListeners().elementAt(i);
            switch (eventType.value()) {
                case 0:
					listener.onAdded(event);
					break;
                case 1:
					listener.onAdding(event);
					break;
                case 3:
					listener.onChanged(event);
					break;
                case 4:
					listener.onChanging(event);
					break;
                case 6:
					listener.onMoved(event);
					break;
                case 7:
					listener.onMoving(event);
					break;
                case 8:
					listener.onRemoved(event);
					break;
                case 9:
					listener.onRemoving(event);
					break;
                default:
					break;
			}
		}
	}


	// returns a reference, not a copy
	PropertyBag getPropertyBag()
	{
		// onRowsetRefresh casts each value in this bag to SubreportParameterInfo, so entries
		// placed through this reference must keep that shape.
		return propertyBag;
	}

	IDatabase getDatabase()
	{
		return database;
	}


	public IDataDefinition getDataDefinition()
	{
		return dataDefinition;
	}

	IFilterItem getFilterItem(FilterType filterType, int index)
	{
		IFilter filter = getFilter(filterType);
		// Indexes into the item list of the record or group filter returned by getFilter.
		return filter.getFilterItems().get(index);
	}

	IFilter getFilter(FilterType filterType)
	{
		// Only the record and group filters come from the data definition; any other filter type
		// yields null.
		if (this.dataDefinition == null)
			throw new NullPointerException();

		if(filterType == FilterType.record)
			return this.dataDefinition.getRecordFilter();
		if(filterType == FilterType.group )
			return this.dataDefinition.getGroupFilter();
		else return null;
	}


	FilterController getFilterController(FilterType filterType)
	{
		// The data definition is checked even though building the controller does not read it.
		// Each call creates a new FilterController for the record, group or viewTime type; any
		// other type returns null.
		if (this.dataDefinition == null)
			throw new NullPointerException();

		if(filterType == FilterType.record)
			return getRecordFilterController();
		if(filterType == FilterType.group )
			return getGroupFilterController();
		if(filterType == FilterType.viewTime )
			return getViewTimeFilterController();
		else
			return null;
	}


	public  FormulaFieldController getFormulaFieldController()
	{
		// Like the other sub-controller getters below, this builds a new instance bound to this
		// controller on every call, so repeated calls in one method, as in removeFieldReferences,
		// get distinct objects.
		return new FormulaFieldController(this);
	}

	public GroupController getGroupController()
	{
		return new GroupController(this);
	}

	public FilterController getGroupFilterController()
	{
		return new FilterController(this, FilterType.group);
	}

	public ParameterFieldController getParameterFieldController()
	{
		return new ParameterFieldController(this);
	}

	public FilterController getRecordFilterController()
	{
		return new FilterController(this, FilterType.record);
	}

	public FilterController getViewTimeFilterController()
	{
		return new FilterController(this, FilterType.viewTime);
	}

	ReportDefController getReportDefController() {
	    // Returns whatever setReportDefController stored, which is null if it has not been called.
	    return reportDefController;
	}

	public ResultFieldController getResultFieldController()
	{
		return new ResultFieldController(this);
	}

	public SortController getSortController()
	{
		return new SortController(this);
	}


	public RecordSortController getRecordSortController()
	{
		return new RecordSortController(this);
	}


	public GroupSortController getGroupSortController()
	{
		return new GroupSortController(this);
	}


	public SummaryFieldController getSummaryFieldController()
	{
		return new SummaryFieldController(this);
	}

	public RunningTotalFieldController getRunningTotalFieldController()
	{
		return new RunningTotalFieldController(this);
	}

    boolean isFlagBitTwoSet()
    {
        // Tests the bit with value 2 in the document options. Example: options 10 (binary 1010)
        // gives true, and options 5 (binary 101) gives false.
        int Flag = reportDocument.getOptions();
        if ((Flag & 2) != 0)
        {
            return true;
        }
        return false;
    }

    boolean isSubreport()
    {
        // Decides whether setChanging forwards to the main report and whether
        // removeFieldReferences sends a REMOVED event.
        if(reportClientDocument instanceof SubreportClientDocument)
        {
            return true;
        }
        return false;
    }

    String getDocumentName()
    {
        return reportDocument.getName();
    }

    boolean isFlagBitEightSet()
    {
        // Tests the bit with value 8. Example: options 10 (binary 1010) gives true, and options 6
        // (binary 110) gives false. refreshDataDefinition skips its reload when this is true.
        int Flag = reportDocument.getOptions();
        if ((Flag & 8) != 0)
        {
            return true;
        }
        return false;
    }

    boolean hasHierarchicalGroup()
	{
		// A null or empty group collection returns false at once; null groups and groups without
		// options are skipped, and the first group sorted hierarchically returns true.
		Groups groups = dataDefinition.getGroups();
		if(groups == null || groups.size() == 0)
		{
			return false;
		}

		for (int i = 0; i < groups.size(); i++)
		{
			IGroup group = groups.getGroup(i);
			if(group == null || group.getOptions() == null)
			{
				continue;
			}
			if(group.getOptions().isSortedHierarchically())
			{
				return true;
			}
		}

		return false;
	}

	boolean isChanging () {
	    return changing;
	}

	boolean isDirty() {
	    return dirty;
	}

	void refreshDataDefinition() throws ReportSDKException {
		// the reload is skipped when option bit 8 of the document is set
        if (!isFlagBitEightSet()) {
            reloadDataDefinition();
        }
	}

    void onRowsetRefresh(RowsetEvent event) {
        try {
            // Only REFRESH changes are handled. The refresh options from the source
            // RowsetController decide, per parameter, whether current values survive; see
            // setParameterCurrentValues.
            if (event.getChangeType() == GroupChangeType.REFRESH) {
                RowsetController controller = (RowsetController) event.getSource();
                int options = controller.getRefreshOptions();

                // Subreport parameters are reset first, each under its own report name, and then
                // the main report's parameters are reset with a null subreport name.
                for (Object reportAlias : propertyBag.keySet()) {
                    // Each bag entry is keyed by report alias and holds the parameter fields of
                    // one subreport.
                    SubreportParameterInfo parameterBag = (SubreportParameterInfo) propertyBag.get(reportAlias);
    				Fields subFields = parameterBag.getParameterFields();
    				for (int i = 0; i < subFields.size(); ++i)
    				{
    					IParameterField subParamField = (IParameterField)subFields.getField(i);
                        setParameterCurrentValues(subParamField.getReportName(), subParamField, options);
    				}
                }
                Fields fields = dataDefinition.getParameterFields();
                for (int i = 0; i < fields.size(); ++i)
				{
					IParameterField paramField = (IParameterField)fields.getField(i);
                    setParameterCurrentValues(null, paramField, options);
				}
            }
        }
        catch (ReportSDKException ex) {
        }
    }

    void loadOnDemandSubreports(RowsetEvent event) {
        try {
            if (event.getChangeType() == GroupChangeType.REFRESH) {
                RowsetController controller = (RowsetController) event.getSource();
                int options = controller.getRefreshOptions();
                // Runs only when the bit with value 1 is clear. The bag keys ask the parameter
                // controller to gather all parameters, including those of on-demand subreports.
                if((options & 1) == 0)
                {
				    PropertyBag pb = new PropertyBag();
				    pb.put("All",Boolean.TRUE);
				    pb.put("IncludeOndemandSubreport",Boolean.TRUE);
				    getParameterFieldController().getParameterFields2(pb);
                }
            }
        }
        catch (ReportSDKException ex) {
        }
    }

    void loadParameters(CommandInfo cmdInfo) {
        try {
            Fields fields = null;
            CommandKind ck = cmdInfo.getCommandKind();
            Object param =  cmdInfo.getParameter();

            // Command kind 2 takes the parameters of an IProcedure argument, and kind 6 takes a
            // Fields argument directly. Any other kind, or an argument of the wrong type, leaves
            // fields null, and nothing is added.
            if (ck.value() == 2)
            {
                if (param instanceof IProcedure)
                    fields = ((IProcedure)param).getParameters();
            }

            else if (ck.value() == 6)
            {
                if (param instanceof Fields)
                    fields = (Fields)param;
            }


            if (fields != null)
            {
                // One operation object is reused. Each pass overwrites its parameter field, with
                // -1 as the position, and then dispatches synchronously, so that field executes
                // before the next one is set.
                AddParameterFieldOperation operation = new AddParameterFieldOperation();
    		    operation.setController(this);

                int count = fields.size();
				for (int i = 0; i < count; ++i)
				{
					IParameterField field = (IParameterField)fields.getField(i);
					operation.setParameterField(-1, field);

                    dispatchRemoteCall(operation,true);
				}

            }
        }
        catch (Exception ex) {};
    }

    void validateCommand(CommandInfo cmdInfo) {

		int cmdKind = cmdInfo.getCommandKind().value();
    	if (cmdKind != 2 && cmdKind == 4)
	    	return;

    }

    void validateFieldMappings(CommandInfo cmdInfo) {
        int cmdKind = cmdInfo.getCommandKind().value();

    	if (cmdKind == 5 && !(cmdInfo.getParameter() instanceof FieldMappingInfos))
    		return;
    }

    boolean parseParameterText(String pName_ , IParameterField paramField, int order_)
    {
        // Null arguments raise NullPointerException before any parsing, and an empty name returns
        // false at once.
        if (pName_ == null || paramField == null)
            throw new NullPointerException();

        if (pName_.length() == 0)
        {
            return false;
        }

        //parameter format: { ?paramName [pos] }

        String pName = new String(pName_);
        int nlen = pName.length();

        //check for '{'
        for (int i = 0; i < nlen; i++) {
            String s = pName.substring(i, i + 1);
            if (s.equals("{")) {
                pName = pName.substring(i + 1);
                break;
            }
            if (pName.charAt(i) != ' ') {
                return false;
            }
        }


        //check for '?'
        String comment = null;
        int namePos = 0;
        for (int i = 0; i < nlen; i++) {
            String s = pName.substring(i, i + 1);
            if (s.equals("?")) {
                comment = pName.substring(i + 1);
                namePos = 0;
                pName = pName.substring(i + 1);
                break;
            }
            if (pName.charAt(i) != ' ') {
                return false;
            }
        }

        //check for '}'
        for (int i = 0; i < nlen; i++) {
            String s = pName.substring(i, i + 1);
            if (s.equals("}")) {
                pName = pName + pName.substring(i + 1);
                break;
            }
            namePos++;
        }

        //check for '[' and ']'
        int findIndex = 0;
        for (int i = 0; i < nlen; i++) {
            if (pName.charAt(i) == '[') {
                pName = pName.substring(i + 1);
                findIndex = 1;
                 break;
            }
            if (pName.charAt(i) != ' ') {
                return false;
            }
        }
        if (findIndex != 0) {
            String numStr = new String(pName);
            int numLength = 0;
            for (int i = 0; i < nlen; i++) {
                if (pName.charAt(i) == ']') {
                    pName = pName.substring(i + 1);
                    break;
                }

                numLength++;
            }
            for (int i = 0; i < nlen; i++) {
                if (pName.charAt(i) == ' ') {
                    return false;
                }
            }

            Integer.parseInt(numStr);
        }

        //drop trailing spaces of the parameter name
        for (int i = namePos - 1; i > 0 && comment.charAt(i) == ' '; i--) {
            namePos--;
        }

        String pName0 = new String(comment);
        pName = new String(pName0);

        Fields fields = dataDefinition.getParameterFields();
        IParameterField existingField = (IParameterField) fields.get(fields.find(pName, FieldDisplayNameType.fieldName,
                                  Locale.getDefault()));
        return false;
    }

    void dispatchRemoteCall(RemoteOperation proxyObject, boolean isSynchronous) throws ReportSDKException {
    	// When synchronous, the operation executes immediately on the calling thread.
    	if (isSynchronous)
    	{
    	    proxyObject.execute();
    	}
    	else
    	{
            RemoteCall remoteCall = null;

    		// When asynchronous, an operation that is already a RemoteCall is used as is;
    		// otherwise it is wrapped in a new RemoteCall. Either way the call is bound to this
    		// controller's remote agent and dispatch mode.
    		if (proxyObject instanceof RemoteCall)
    			remoteCall = ((RemoteCall)proxyObject);
    		else
    		{
       			remoteCall = new RemoteCall();
       			remoteCall.setOperation(proxyObject);
    		}

   			remoteCall.setRemoteAgent(getRemoteAgent());
   			remoteCall.setDispatchMode(getDispatchMode());
    	}
    }

    void loadFormulaResults() throws ReportSDKException {
    	// A missing remote agent raises a server exception with a localised message before any
    	// request is made.
    	if (getRemoteAgent() == null)
    			ReportSDKServerException.throwReportSDKServerException(-2147217387,
                                                             SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));

        // A failed result code is turned into an exception by ResultErrorHandler, so the code
        // after this point sees only successful results.
        ResultInfo resultInfo = getRemoteAgent().execute(203, 0, null, RequestMode.standard);
        if (ResultCode.FAILED(resultInfo.getResultCode())) {
            ResultErrorHandler.throwException(resultInfo, getLocale());
        }

        // The result maps formula names to formula texts. Each text is written into the formula
        // field with that formula name, matched with the controller's locale. A null result leaves
        // every formula unchanged.
        PropertyBag formulaTexts = (PropertyBag)resultInfo.getResultObj();
        if(formulaTexts != null){
            Fields formulaFields = dataDefinition.getFormulaFields();
    		Set names = formulaTexts.keySet();
    	    for (Object key : names)
    	    {
        	    String fieldName = (String)key;
    			String text = (String)formulaTexts.get(fieldName);
    			int iField = formulaFields.find(fieldName, FieldDisplayNameType.formulaName,getLocale());
    			IFormulaField formulaField = (IFormulaField) formulaFields.getField(iField);
    			formulaField.setText(text);
    		}
        }
    }

	/**
	 * Maps a report alias to its SubreportParameterInfo, as onRowsetRefresh reads it. reset and
	 * setPropertyBag replace the whole bag rather than clearing it.
	 */
	private PropertyBag propertyBag = new PropertyBag();

    /**
     * With the bit valued 1 clear in options, the current values are cloned, cleared and then
     * re-applied through ParameterFieldController.setCurrentValues when the snapshot is non-empty.
     * With the bit set they are only cleared. Example: options 0 keeps a parameter's values, and
     * options 1 empties them.
     */
    private void setParameterCurrentValues(String subreportName, IParameterField paramField, int options)
        throws ReportSDKException
    {
        Values values = null;
        if(0 == (options & 1))
        {
            // The snapshot has to come before clear, which empties the same collection. When the
            // bit is set, values stays null, and the short-circuit test below never reads it.
            values = (Values)paramField.getCurrentValues().clone(false);
        }
        paramField.getCurrentValues().clear();
        if((0 == (options & 1))
	          && (values.size() > 0))
        {
            getParameterFieldController().setCurrentValues(subreportName, paramField.getName(), new Object[] {
                values
            });
        }
    }

	void removeFieldReferences(IField field) throws ReportSDKException {
		int i;

		//RecordFilter
		for (i = getRecordFilterController().indexOfReference(FilterType.record,0,field);
			i >= 0;
			i = getRecordFilterController().indexOfReference(FilterType.record, i, field))
		{
			// When removal reports an index before i, the next search restarts there, so items
			// that shifted down are not skipped.
			int k = getRecordFilterController().removeFilterItem(FilterType.record,i,true);
			if (k != -1 && k < i)
				i = k;
		}

		//GroupFilter
		for (i = getGroupFilterController().indexOfReference(FilterType.group,0,field);
			i >= 0;
			i = getGroupFilterController().indexOfReference(FilterType.group, i, field))
		{
			int k = getGroupFilterController().removeFilterItem(FilterType.group,i,true);
			if (k != -1 && k < i)
				i = k;
		}

		//Record Sorts
		for (i = getRecordSortController().indexOfReference(0,field);
			i >= 0;
			i = getRecordSortController().indexOfReference(i, field))
				getRecordSortController().removeAt(i);

		//Groups
		for (i = getGroupController().indexOfReference(0,field);
			i >= 0;
			i = getGroupController().indexOfReference(i, field))
			getGroupController().removeAt(i);

		//Summary Fields
		for (i = getSummaryFieldController().indexOfReference(0,field);
			i >= 0;
			i = getSummaryFieldController().indexOfReference(i, field))
			getResultFieldController().removeAt(i);

		//Browse Field
		for (i = getParameterFieldController().indexOfBrowseField(0,field);
			i >= 0;
			i = getParameterFieldController().indexOfBrowseField(i, field))
		{
			ParameterField parameter = (ParameterField)dataDefinition.getParameterFields().getField(i);
			ParameterField unlinked = (ParameterField)parameter.clone(true);
			unlinked.setBrowseField(null);
			getParameterFieldController().modify(parameter,unlinked);
		}

		//Running Totals
		for (i = getRunningTotalFieldController().indexOfReference(0,field);
			i >= 0;
			i = getRunningTotalFieldController().indexOfReference(i, field))
			getRunningTotalFieldController().removeAt(i);
		getRunningTotalFieldController().removeReferencesTo(field);

		// The field's own result-field entry goes last, after everything that referred to it.
		i = getResultFieldController().indexOf(field);
		if (i >= 0)
			getResultFieldController().removeAt(i);

        // Only subreports send the REMOVED event, carrying the field's formula form.
        if(isSubreport())
            notifyListeners(FormulaChangeKind.REMOVED, new DataDefControllerEvent(this,DataDefEventType.FIELD,-1,-1, field.getFormulaForm()));
	}

	void setPropertyBag(PropertyBag propertyBag)
	{
		this.propertyBag = propertyBag;
	}

	void reset()
	{
		// A controller with no data definition keeps its bag and dirty flag untouched.
		if (dataDefinition == null)
			return;

		propertyBag = new PropertyBag();

		dirty = false;
	}

	void setDatabase(IDatabase database)
	{
		this.database = database;
	}
	void setDataDefinition(IDataDefinition dataDefinition)
	{
		this.dataDefinition = dataDefinition;
	}

    void setChanging(boolean isChanging)
    {
        // In the main report, true discards temporary data through reset, and false only stores
        // the flag. A subreport stores the flag and forwards it, so the reset happens in the main
        // report's controller rather than in the subreport's own bag.
        changing = isChanging;

        if(isSubreport())
        {
            // a subreport passes the state on to the main report's controller
            SubreportClientDocument subreportClientDocument = (SubreportClientDocument)reportClientDocument;
            subreportClientDocument.getClientDocument().getDataDefControllerInternal().setChanging(isChanging);
        }
        else if (isChanging)
        {
            // reset temporary data
            reset();
        }
    }

    void setReportDefController(ReportDefController reportDefController)
    {
    	this.reportDefController = reportDefController;
    }

    void setReportDocument(IReportDocument reportDocument)
    {
        this.reportDocument = reportDocument;
    }

    void setDirty(boolean isDirty)
    {
        dirty = isDirty;
    }

	public IField findFieldByFormulaForm(String formulaForm)
	{
	    // The checks run in this order. Special-field text yields a new SpecialField named with
	    // that text, without any lookup. Group-name text goes to findGroupNameField, and a
	    // ReportSDKException from it becomes null. Other non-null text uses the formula-name
	    // search, and null text yields null.
	    if(SpecialFieldHelper.isSpecialField(formulaForm)) {
	        SpecialField field = new SpecialField();
	        field.setName(formulaForm);
	        return field;
	    }
	    else if(GroupNameHelper.isGroupNameField(formulaForm)) {
	        try {
	            return findGroupNameField(formulaForm);
	        }
	        catch (ReportSDKException ex) {
	            return null;
	        }
	    }
	    else if(formulaForm != null) {
	        return findFieldByFormulaName(formulaForm);
	    }
	    return null;
	}


    IField findGroupNameField(String formulaForm) throws ReportSDKException
    {
        // Splits the text into the grouped field's formula form and a condition. When the
        // condition is non-empty and the field's value type is 9, 15 or 10, the first group on
        // that field whose IDateGroupOptions condition formula equals the condition, ignoring
        // case, is chosen. Otherwise GroupController.findGroup picks the group. A match is wrapped
        // in a GroupNameField; otherwise null.
        if(formulaForm == null || formulaForm.length() == 0) {
            return null;
        }
        String fieldFormulaForm = GroupNameHelper.getFieldNameFromGroupName(formulaForm);
        String grouCondition = GroupNameHelper.getConditionInfoFromGroupName(formulaForm);
        IField dataField = findFieldByFormulaName(fieldFormulaForm);
        IGroup group = null;
		if(dataField != null) {
            GroupController groupController = getGroupController();
            FieldValueType valueType = dataField.getType();
            if(grouCondition.length() > 0 && ((valueType.value() == 9) || (valueType.value() == 15) || (valueType.value() == 10)))
            {
                // Each search starts one past the last hit, so every group that references the
                // field is examined once.
                for(int count = groupController.indexOfReference(0,dataField); count >=0; count = groupController.indexOfReference(count+1,dataField)) {
                    IGroup candidate = groupController.getGroupAt(count);
                    if(candidate != null && candidate.getOptions() != null) {
                        if(!(candidate.getOptions() instanceof IDateGroupOptions)) {
                            continue;
                        }
                        if(grouCondition.equalsIgnoreCase(DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions)candidate.getOptions()).getDateCondition()))) {
                            group = candidate;
                            break;
                        }
                    }
                }
            }  else
            {
                group = groupController.findGroup(dataField);
            }
		}
		if(group != null)
		{
			GroupNameField groupNameField = new GroupNameField();
			groupNameField.setGroup(group);
			return groupNameField;
		}
		return null;
    }

    static boolean isValidFieldName(String fieldName)
    {
        // Example: "Sales{1" and "Net}" are rejected and "Total" is accepted; a null name counts
        // as valid.
        if(fieldName == null)
        {
            return true;
        }
        int bracketPosition = fieldName.indexOf('{');
        if(bracketPosition >= 0)
        {
            return false;
        }
        bracketPosition = fieldName.indexOf('}');
        if(bracketPosition > 0)
        {
            return false;
        }
        return true;
    }

    public void modifyFieldName(IField field, String propertyValue) throws ReportSDKException
    {
        // An empty or null name raises IllegalArgumentException, and a name equal to the current
        // one, ignoring case, is a no-op.
        ensureDocumentOpen();

        if(propertyValue == null || propertyValue.length() == 0)
        {
            throw new IllegalArgumentException();
        }
        String newFormulaForm = null;
		if(propertyValue.equalsIgnoreCase(field.getName()))
		    return;
		if(!isValidFieldName(propertyValue))
		    ReportSDKException.throwReportSDKException(-2147213262,
                    SDKResourceManager.getString("Error_InvalidFieldName", getLocale()));
        // The new formula form depends on the field kind. Example: a kind-2 field renamed to "Tax"
        // becomes "{@Tax}", a kind-3 field "{?Tax}" and a kind-7 field "{#Tax}"; other kinds raise
        // an error.
        switch(field.getKind().value())
		{
        case 2:
            newFormulaForm = new StringBuffer().append("{@").append(propertyValue).append("}").toString();
		    break;

        case 3:
            newFormulaForm = new StringBuffer().append("{?").append(propertyValue).append("}").toString();
		    break;
		case 7:
            newFormulaForm = new StringBuffer().append("{#").append(propertyValue).append("}").toString();
		    break;
        default:
			ReportSDKException.throwReportSDKException(-2147213262,
                    SDKResourceManager.getString("Error_UnsupportFieldKindToModifyName", getLocale()));
			return;
		}
		// A name already held by another field of any searched kind is refused before anything is
		// dispatched.
		if(!(findFieldByFormulaForm(newFormulaForm) == null))
		{
		    ReportSDKException.throwReportSDKException(-2147213262,
                    SDKResourceManager.getString("Error_FieldNameInUse", getLocale()));
			return;
		}
        // The forward bag and the undo bag hold the same two formula forms with old and new
        // swapped, so undoing the operation renames the field back.
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.put("ModifyGeneric_OldName", field.getFormulaForm());
        propertyBag.put("ModifyGeneric_NewName", newFormulaForm);
        PropertyBag undoBag = new PropertyBag();
        undoBag.put("ModifyGeneric_OldName", newFormulaForm);
        undoBag.put("ModifyGeneric_NewName", field.getFormulaForm());
        ModifyGenericOperation modifyGenericOperation = new ModifyGenericOperation();
        modifyGenericOperation.setController(this);
        modifyGenericOperation.setProperties(propertyBag, undoBag);
        dispatchRemoteCall(modifyGenericOperation, false);
    }

	void updateSummariesForGroup(IGroup oldGroup, IGroup newGroup) throws ReportSDKException {
        // Acts only when both groups have the same condition field and the change turns
        // hierarchical sorting off. Then each summary on the old group that is summarised across
        // the hierarchy gets a clone with that flag cleared.
        if (!DataDefinitionHelper.areEqualFields(oldGroup.getConditionField(), newGroup.getConditionField()))
            return;
        IGroupOptions oldGroupOptions = oldGroup.getOptions();
        IGroupOptions newGroupOptions = newGroup.getOptions();
        if(oldGroupOptions.isSortedHierarchically() && !newGroupOptions.isSortedHierarchically())
        {
			Fields fields = dataDefinition.getSummaryFields();
			for(int j = 0; j < fields.size(); j++)
			{
				if(!(fields.getField(j) instanceof ISummaryField))
				{
					continue;
				}
				ISummaryField summaryField = (ISummaryField)fields.getField(j);
				if(summaryField.getGroup() == null || !DataDefinitionHelper.areEqualGroups(oldGroup, summaryField.getGroup()))
				{
					continue;
				}
				if(!summaryField.isSummarizedAcrossHierarchy())
				{
					continue;
				}
				ISummaryField modifiedSummary = (ISummaryField)((IClone)summaryField).clone(true);
				modifiedSummary.setSummarizedAcrossHierarchy(false);
				// If the result fields do not already hold a summary equal to the clone, the
				// summary is modified in place. Otherwise report objects are repointed to the
				// clone, and an original no longer referenced is removed.
				if(getResultFieldController().indexOf(modifiedSummary) < 0)
				{
					getSummaryFieldController().modifySummaryField(summaryField, modifiedSummary);
					continue;
				}
				reportDefController.replaceField(summaryField, modifiedSummary);
				if(!reportDefController.getReportObjectController().isFieldReferenced(summaryField.getFormulaForm()))
				{
					fields.remove(j);
					// Stepping j back revisits the slot that the next summary shifted into after
					// the removal.
					j--;
				}
			}

        }
    }

    IReportClientDocument getReportClientDocument() {
        return reportClientDocument;
    }


    public FieldValueType guessFieldValueTypeFromFormulaForm(String formulaForm) throws ReportSDKException
    {
        // An existing field gives its own type. Otherwise, text that FieldHelper classifies as a
        // summary is parsed, and its type is used when parsing succeeds; everything else is
        // unknownField.
        IField field = findFieldByFormulaForm(formulaForm);
        if(field != null) {
            return field.getType();
        }
        if(FieldHelper.guessFieldTypeByFormulaForm(formulaForm) == FieldKind.summaryField) {
            IField summaryField = parseSummaryField(formulaForm);
            if(summaryField != null)
                return summaryField.getType();
        }
        return FieldValueType.unknownField;
    }

    ISummaryField parseSummaryField(String formulaForm) throws ReportSDKException {
        ISummaryField summaryField = new SummaryField();
        // Trace for "Sum ({Orders.Amount}, {Orders.Region})": the delimiters switch per step,
        // first to "( {", which reads the operation name "Sum".
        StringTokenizer stringTokenizer = new StringTokenizer(formulaForm,"() \t");
        if (stringTokenizer.hasMoreTokens()) {
            String operationName = null;
            SummaryOperation operation = null;
            try {
                operationName = stringTokenizer.nextToken("( {").trim();
                // For a name containing "PercentOf", the percentage flag is set and the name is
                // cut past the prefix length from DataDefinitionHelper before
                // SummaryOperation.from_string maps it. An IndexOutOfBoundsException in this block
                // yields null.
                int index = operationName.indexOf("PercentOf");
                if(index > -1)
                {
                    summaryField.setPercentageSummary(true);
                    operationName = operationName.substring(index + DataDefinitionHelper.PERCENTAGE_SUMMARY_PREFIX_LENGTH);
                }
                operation = SummaryOperation.from_string(operationName);
                summaryField.setOperation(operation);
            } catch (IndexOutOfBoundsException ex) {
                return null;
            }

            // operation parameter
            if (stringTokenizer.hasMoreTokens() && (operation.value() == 15 || operation.value() == 16 || operation.value() == 18 || operation.value() == 14)) {
                // For operation values 15, 16, 18 and 14, the next token, such as "5,", provides
                // the integer before the first comma; text that is not a number yields null.
                String cwdsParameter = stringTokenizer.nextToken().trim();
                String nParameter = cwdsParameter.substring(0, cwdsParameter.indexOf(","));
                if(nParameter == null)
                    return null;
                try {
                    summaryField.setOperationParameter(Integer.parseInt(nParameter));
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            // summarized field
            if (stringTokenizer.hasMoreTokens()) {
                // Reading up to '}' gives "({Orders.Amount" in the trace; the text up to '{' is
                // dropped and braces are re-added to make "{Orders.Amount}". A name that does not
                // resolve makes the whole parse return null.
                String summarizedName = stringTokenizer.nextToken("}").trim();
                if(summarizedName.startsWith("(") || summarizedName.startsWith("{"))
                {
                    summarizedName = summarizedName.substring(summarizedName.indexOf('{') + 1);
                }
                summarizedName = new StringBuffer().append("{").append(summarizedName).append("}").toString();
                IField summarizedField = reportDefController.getDataDefController().findFieldByFormulaName(summarizedName);
                if (summarizedField == null)
                    return null;
                summaryField.setSummarizedField(summarizedField);

                // secondarySummarizedField
                if (stringTokenizer.hasMoreTokens() && (operation.value() == 10 || operation.value() == 11 || operation.value() == 12)) {
                    // Operation values 10, 11 and 12 take a second field in the same way; e.g. ",
                    // {Orders.Qty" becomes "{Orders.Qty}".
                    String secondaryName = stringTokenizer.nextToken("}").trim();
                    if (secondaryName.startsWith(",")) {
                        secondaryName = secondaryName.substring(secondaryName.indexOf('{') + 1);
                    }
                    secondaryName = new StringBuffer().append("{").append(secondaryName).append("}").toString();
                    IField secondaryField = reportDefController.getDataDefController().findFieldByFormulaName(secondaryName);

                    if (secondaryField == null)
                        return null;
                    summaryField.setSecondarySummarizedField(secondaryField);
                }

                // group
                IGroup group = null;
                // Skipping to the next '{' passes over the ", " separator so that parseGroup reads
                // "Orders.Region". An unresolvable group yields null, and text with no group
                // section returns the summary without a group.
                if (stringTokenizer.hasMoreTokens()) {
                    stringTokenizer.nextToken("{");
                    if (stringTokenizer.hasMoreTokens()) {
                        group = parseGroup(stringTokenizer);
                        if (group == null)
                            return null;
                        summaryField.setGroup(group);
                    }
                }
                 if(group == null)
                 	return summaryField;

                // secondGroup
                StringBuffer secondGroupStr = new StringBuffer(stringTokenizer.nextToken(")"));
                if (secondGroupStr.toString().indexOf("{") >= 0 &&
                    stringTokenizer.hasMoreTokens()) {
                    secondGroupStr.append(stringTokenizer.nextToken("}"));
                    secondGroupStr.append(stringTokenizer.nextToken(")"));
                }

                if (secondGroupStr.length() > 0) {
                    stringTokenizer = new StringTokenizer(secondGroupStr.toString());
                    IGroup secondGroup = null;
                    // A second group is accepted only for percentage summaries, and only when its
                    // group index does not exceed the first group's. A quoted suffix must read
                    // "across hierarchy", ignoring case, which sets the flag; any other quoted
                    // text yields null.
                    if (secondGroupStr.toString().indexOf("{") >= 0) {
                        if(!summaryField.isPercentageSummary())
                            return null;
                        stringTokenizer.nextToken("{");
                        if (stringTokenizer.hasMoreTokens()) {
                            secondGroup = parseGroup(stringTokenizer);
                            if(secondGroup == null)
                            	return null;
                            if(group.getGroupIndex() < secondGroup.getGroupIndex())
                            	return null;
                            summaryField.setSecondGroupForPercentage(secondGroup);
                            if (stringTokenizer.hasMoreTokens()) {
                            	stringTokenizer.nextToken("\"");
                            	if (stringTokenizer.hasMoreTokens())
                            	{
                            		String strSummary = stringTokenizer.nextToken().trim();
                            		if(!strSummary.equalsIgnoreCase("across hierarchy"))
                                    	return null;
                                	else
                                		summaryField.setSummarizedAcrossHierarchy(true);
                            	}
                            }
						}
                    } else {
                    	// With no second group, a pair of distinct quotes must enclose "across
                    	// hierarchy"; a single quote or no quotes leaves the flag unset.
                    	int firstPos = secondGroupStr.toString().indexOf("\"");
                    	int lastPos = secondGroupStr.toString().lastIndexOf("\"");
                        if (firstPos >= 0 && lastPos >= 0 && firstPos != lastPos) {
                            stringTokenizer.nextToken("\"");
                            if(stringTokenizer.hasMoreTokens())
                            {
                            	String strSummary = stringTokenizer.nextToken().trim();
                            	if(!strSummary.equalsIgnoreCase("across hierarchy"))
                                	return null;
                            	else
                            		summaryField.setSummarizedAcrossHierarchy(true);
                            }
                        }
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return summaryField;
    }

    private IGroup parseGroup(StringTokenizer stringTokenizer) throws ReportSDKException {
        // Reads up to '}', strips a leading '{' and re-wraps the name, e.g. "Orders.Region"
        // becomes "{Orders.Region}", before resolving it by formula name. An unknown field yields
        // null.
        GroupController groupController = reportDefController.getDataDefController().getGroupController();
        String groupFieldName = stringTokenizer.nextToken("}").trim();
        if(groupFieldName.startsWith("{"))
            groupFieldName = groupFieldName.substring(groupFieldName.indexOf('{') + 1);
        groupFieldName = new StringBuffer().append("{").append(groupFieldName).append("}").toString();
        IField groupField = reportDefController.getDataDefController().findFieldByFormulaName(groupFieldName);
        if (groupField == null)
            return null;
        String grouCondition;
        FieldValueType valueType = groupField.getType();
        // For value types 9, 15 and 10, a quoted condition must follow, and it is matched
        // case-insensitively against the condition formulas of the field's IDateGroupOptions
        // groups. A missing condition, or no match, yields null; other types defer to
        // GroupController.findGroup.
        if(valueType.value() == 9 || valueType.value() == 15 || valueType.value() == 10)
        {
            stringTokenizer.nextToken("\"");
            if(stringTokenizer.hasMoreTokens())
            {
                grouCondition = stringTokenizer.nextToken().trim();
            } else
            {
                return null;
            }
            for(int count = groupController.indexOfReference(0,groupField); count >= 0; count = groupController.indexOfReference(count + 1,groupField))
            {
                IGroup candidate = groupController.getGroupAt(count);
                if(candidate != null && candidate.getOptions() != null)
                {
                    if(!(candidate.getOptions() instanceof IDateGroupOptions))
                    {
                        continue;
                    }
                    if(grouCondition.equalsIgnoreCase(DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions)candidate.getOptions()).getDateCondition())))
                    {
                        return candidate;
                    }
                }
            }
            return null;
        }
        return groupController.findGroup(groupField);
    }

}
