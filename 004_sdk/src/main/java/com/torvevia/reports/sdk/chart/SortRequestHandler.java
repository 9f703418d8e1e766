/*
 * Turns SDK sort requests (add, modify, remove, reorder) into report-definition commands and runs
 * them through executeCommand from ReportObjectHandler. Add, modify and remove each validate the
 * object name and read a non-negative position. When committed is true they edit the record sort
 * list with ChangeSortFieldsCommand at that position; otherwise they build a
 * UnifiedGroupSortCommand at position + 1, with top-N options where they apply. buildSortItem
 * resolves the requested field and direction into a SortField. A CrystalException caught while
 * building or running a command is rethrown as SdkException with a fixed code.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ChangeSortFieldsCommand;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.TopNGroupOptions;
import com.dranetor.reports.reportdefinition.SortOptionsBase;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.UnifiedGroupSortCommand;
import com.dranetor.reports.reportdefinition.TopNSortOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ITopNSort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulaType;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulas;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.ArrayList;
import java.util.List;

public class SortRequestHandler extends ReportObjectHandler {
	/**
	 * Only way to get an instance, since the constructor is private; it just wraps the given
	 * document.
	 */
	public static SortRequestHandler create(ReportDocument reportDef)
			throws CrystalException {
		SortRequestHandler sortReqHandler = new SortRequestHandler(reportDef);
		return sortReqHandler;
	}
	
	private SortRequestHandler(ReportDocument reportDef)
			throws CrystalException {
		super(reportDef);
	}

	/**
	 * Reads the group options of the group area pair at pos from the current report definition;
	 * the index is not checked here.
	 */
	private GroupOptions2 getSummaryAt(int pos) {
		ReportDefinition de = reportDef.getReportDefinition();
		GroupOptions2 summary = de.getGroupAreaPair(pos).getGroupOptions();
		return summary;
	}
	
	
	/**
	 * Returns null unless sort is an ITopNSort whose sort field is an ISummaryField. When a
	 * summary is given, the new options start from its existing sort options, so settings not
	 * overwritten below carry over.
	 */
	static SortOptionsBase createTopNSort(ReportDocument reportDef,
			ISort sort, GroupOptions2 summary) {
		if ((sort instanceof ITopNSort) == false) {
			return null;
		}
		ITopNSort topNsort = (ITopNSort) sort;
		if ((topNsort.getSortField() instanceof ISummaryField) == false) {
			return null;
		}
		TopNGroupOptions result = null;
		FieldManagerBase fieldManager = 
			reportDef.getReportDefinition().getFieldManager();
		// With no summary, the sort is built from the field manager alone.
		if (summary == null) {
			result = new TopNSortOptions(fieldManager);
		} else {
			result = new TopNSortOptions(summary.getSortOptions(), fieldManager);
		}
		int topDirection = topNsort.getDirection().value();
		switch (topDirection) {
		case 0:
		case 1:
			// plain ascending/descending: no group count, no percentage
			result.setTopNCount(0);
			result.setTopPercentageValue(0.0);
			break;
		// Top or bottom N groups, for example direction value 5 with NIndividualGroups 3 gives
		// count 3, percentage 0.0 and the value formula not treated as a percentage.
		case 4:
		case 5:
			result.setTopNCount(topNsort.getNIndividualGroups());
			result.setTopPercentageValue(0.0);
			result.setTopNValueFormulaForPercentage(false);
			break;
		// Top or bottom percentage: the count is zeroed and the percentage value is taken from the
		// sort, with the value formula marked as a percentage.
		case 6:
		case 7:
			result.setTopNCount(0);
			result.setTopPercentageValue(topNsort.getPercentageValue());
			result.setTopNValueFormulaForPercentage(true);
			break;
		default:
			logger.error("The sort direction is invalid");
			throw new IllegalArgumentException();
		}
		// These three settings are copied for every accepted direction, including the plain
		// ascending and descending cases.
		result.setDiscardOtherGroups(topNsort.getDiscardOthers());
		result.setWithTies(topNsort.getWithTies());
		result.setOtherGroupName(topNsort.getNotInTopBottomName());

		// The count formula stays null when the sort has no condition formulas or no topNCount
		// entry, and that null is still passed to setTopNValueFormula.
		Formula countFormula = null;
		TopNConditionFormulas TopNFormulas = topNsort.getConditionFormulas();
		if( TopNFormulas != null){
		
			IDataConditionFormula cf = TopNFormulas.getFormula(TopNConditionFormulaType.topNCount);
			if( cf != null )
				countFormula = new Formula(cf.getText(), EnumConverter.toFormulaSyntax(cf.getSyntax()), EnumConverter.toFormulaNullTreatment(cf.getFormulaNullTreatment()));

		}
		result.setTopNValueFormula(countFormula);
		
			
		return (SortOptionsBase) result;
	}
	
	
	/**
	 * True only for values 4 to 7, the same top and bottom values that createTopNSort handles with
	 * counts or percentages; 0 and 1 give false.
	 */
	private static boolean isTopNDirection(SortDirection sdConst){
		  return      sdConst.value() == 4 
			   	   || sdConst.value() == 6
                   || sdConst.value() == 5
                   || sdConst.value() == 7;
	}
	
	/**
	 * Non-top-N directions go through EnumConverter; values 4 and 6 map to FieldKind.topN, and 5 and 7 map
	 * to FieldKind.bottomN.
	 */
	static FieldKind toSortOrder(SortDirection direction) {
		FieldKind sortOrder = null;
		if( !(isTopNDirection(direction)) )
			sortOrder = EnumConverter.toSortDirection(direction);
		else if( direction.value() == 4  
	          || direction.value() == 6 )
			sortOrder = FieldKind.topN;
		else
			sortOrder = FieldKind.bottomN;
		return sortOrder;
	}

	
  /**
   * A summary field is built as a summary on the group area pair at position, so position is used
   * as a group index here; any other field is looked up by its formula form. The definition is
   * paired with the order from toSortOrder.
   */
  private SortField buildSortItem(ISort sort, int position)
  {
    IField sortField = sort.getSortField();
    SortDirection direction = sort.getDirection();
    FieldDefinition2 formula = (FieldDefinition2) null;

    ReportDefinition gridElements = reportDef.getReportDefinition();
    FieldManagerBase fieldManager = gridElements.getFieldManager();

    if ((sortField instanceof ISummaryField)) {
      formula = FieldSummaryEditor.createSummary(gridElements.getGroupAreaPair(position), fieldManager, (ISummaryField)sortField);
    }
    else {
      formula = fieldManager.lookupFieldByName(sortField.getFormulaForm());
    }
    return new SortField(formula, toSortOrder(direction));
  }

	/**
	 * Committed requests insert into the record sort list at position; uncommitted ones go to the
	 * group sort at position + 1.
	 */
	public void addObject(AddObjectRequest addRequest,
			String objectName, boolean committed)
			throws CrystalException {
		validateName(objectName);

		ISort sort = (ISort) addRequest.getReqObject();

		int position = addRequest.getPosition();
		Assert.check(position >= 0);

		SortField sortItem = buildSortItem(sort, position);

		Command action = null;
		try {
			if( committed ){
				action = ChangeSortFieldsCommand.insertSortField(reportDef,sortItem, position);
			} else {
				SortOptionsBase topNsort = null;
				IField sortField = sort.getSortField();
				// A summary field must come with an ITopNSort, checked by the assert, because
				// createTopNSort returns null for any other sort.
				if (sortField instanceof ISummaryField) {
					Assert.check( sort instanceof ITopNSort );
					GroupOptions2 summary = getSummaryAt(position);
					topNsort = createTopNSort(reportDef, sort, summary);
				}
				// The unified command receives position + 1, while the committed branch passes
				// position unchanged.
				action = UnifiedGroupSortCommand.create(reportDef, position +1, sortItem, topNsort);
			}

	        executeCommand(action);
		} catch (CrystalException e) {
			throw new SdkException(null, "", e, -2147213300);			
		}
	}

	/**
	 * The new sort and the index it replaces are read from the request's property bag under the
	 * ModifyGeneric keys.
	 */
	public void modifyObject(ModifyObjectRequest modifyReq, String objectName,  boolean committed)
			throws CrystalException {
		validateName(objectName);
		PropertyBag props = (PropertyBag) modifyReq.getReqObject();

		ISort sort = (ISort) props.get("ModifyGeneric_NewObject");
		int position = props
				.getIntValue("ModifyGeneric_OldIndex");

		Assert.check(position >= 0);

		SortField sortItem = buildSortItem(sort, position);

		Command action = null;
		try {
			if( committed ){
				action = ChangeSortFieldsCommand.replaceSortField(reportDef, sortItem, position);
			} else {
				SortOptionsBase topNsort = null;
				IField sortField = sort.getSortField();
				SortDirection direction = sort.getDirection();
				// Unlike addObject, a summary sort set to noSort gets no top-N options, so null is
				// passed to the command and the top-N assert is skipped.
				if (sortField instanceof ISummaryField
						&& direction != SortDirection.noSort) {
					Assert.check( sort instanceof ITopNSort );
					GroupOptions2 summary = getSummaryAt(position);
					topNsort = createTopNSort(reportDef, sort, summary);
				}
				action = UnifiedGroupSortCommand.create(reportDef, position +1, sortItem, topNsort);
			}

	     	executeCommand(action);
		} catch (CrystalException e) {
			throw new SdkException(null, "", e,
					-2147213300);
		}
	}

	public void removeObject(RemoveObjectRequest removeReq,
			String objectName, boolean committed)
			throws CrystalException {
		validateName(objectName);
		int position = removeReq.getPosition();
		Assert.check(position >= 0);

		Command action = null;
		try {
			if( committed ){
				action = ChangeSortFieldsCommand.removeSortField(reportDef, position);
			} else {
				// The sort item for removal is rebuilt from the summary's own formula form with
				// the no-sort order and no top-N data.
				GroupOptions2 summary = getSummaryAt(position);
				// The group's condition field stands in for the sort field being removed.
				FieldDefinition2 summaryFormulaForm = summary.getConditionField();
			 	FieldKind sortOrder = toSortOrder(SortDirection.noSort);
			 	SortField sortItem = new SortField(summaryFormulaForm, sortOrder);
				action = UnifiedGroupSortCommand.create(reportDef, position +1, sortItem, null);
			}

	     	executeCommand(action);
		} catch (CrystalException e) {
			throw new SdkException(null, "", e,
					-2147213300);
		}
	}


  /**
   * Reordering has no committed flag and always rewrites the whole record sort list through
   * ChangeSortFieldsCommand.
   */
  public void reorderObject(ReorderObjectRequest reorderReq, String objectName)
    throws CrystalException
  {
    validateName(objectName);

    int targetPosition = reorderReq.getTargetPosition();
    int sourcePosition = reorderReq.getSourcePosition();

    // The list is built without the moved item, so targetPosition indexes the shortened list; for
    // example count 4, source 1, target 3 gives [0,2,3] and then [0,2,3,1].
    List list = new ArrayList();
    ReportDefinition gridElements = reportDef.getReportDefinition();

    SortField itemToMove = gridElements.getRecordSortField(sourcePosition);

    int count = gridElements.getRecordSortCount();
    for (int i = 0; i < count; i++) {
      if (i != sourcePosition)
      {
        list.add(gridElements.getRecordSortField(i));
      }
    }
    // ArrayList.add throws IndexOutOfBoundsException when targetPosition is greater than count -
    // 1, the size of the shortened list.
    list.add(targetPosition, itemToMove);
    // Holds whenever sourcePosition lies within the list, since one item is skipped and then added
    // back.
    Assert.check(list.size() == count);
    try {
      Command action = ChangeSortFieldsCommand.sortRecords(reportDef, list);
      executeCommand(action);
    } catch (CrystalException e) {
      throw new SdkException(null, "", e, -2147213300);
    }
  }
}
