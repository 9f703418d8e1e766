package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.common.calculation.CalculationException;
import com.dranetor.reports.common.calculation.CalcDescriptor;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.dataengine.DataProcessor;
import com.dranetor.reports.dataengine.EvaluationContext;
import com.dranetor.reports.dataengine.RecordFilter;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ObjectValueSource;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.GenericObject;
import com.dranetor.reports.reportdefinition.UnlinkedObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.formulafunctions.builtin.FormulaFunction;
import com.dranetor.reports.totaller.Totaller;

import java.util.List;

/**
 * Formatting context that binds a report definition to its data processor
 * and dispatches report objects to their specialized formatters.
 **/
public class ReportObjectFormatter extends com.dranetor.reports.reportdefinition.FormulaFieldSource implements FormatContext
{

	/**
	 * The definition being formatted. getDocument returns it, withDataOptions reuses it, and
	 * dispatchFormat resolves object names through its object registry.
	 */
	protected final ReportDefinitionView reportObject;
	/**
	 * Target of every data query. It is set once per instance: either created by EvaluationContext
	 * in the protected constructor, or handed in by the private one for subreports and option
	 * copies.
	 */
	protected final DataProcessor dataProcessor;

	/**
	 * Stays DataRequest.DEFAULT whenever a constructor receives null options.
	 */
	protected DataRequest dataOptions = DataRequest.DEFAULT;

	/**
	 * Create a ReportObjectFormatter that is paginated and fits to page.
	 */
	public static FormatContext createDefault(ReportDefinitionView reportObject, DataRequest dataOptions) throws com.dranetor.reports.formatter.formatter.FormatterException 
	{
		// Uses paginated = true, fitToPage = true and queryDetailLevel = false.
		return new ReportObjectFormatter(reportObject, dataOptions, true, true, false);
	}
	
	/**
	 * Create a ReportObjectFormatter to process the report
	 */
	public static FormatContext create(
		ReportDefinitionView reportObject,
		DataRequest dataOptions,
		boolean paginated,
		boolean fitToPage
	) throws com.dranetor.reports.formatter.formatter.FormatterException {
		return new ReportObjectFormatter(reportObject, dataOptions, paginated, fitToPage, false);
	}
	

    /**
     * Create a ReportObjectFormatter to process the report
     */
    public static FormatContext createWithFlags(
            ReportDefinitionView reportObject,
            DataRequest dataOptions,
            boolean paginated,
            boolean fitToPage,
            boolean queryDetailLevel
    ) throws com.dranetor.reports.formatter.formatter.FormatterException {
        return new ReportObjectFormatter(reportObject, dataOptions, paginated, fitToPage, queryDetailLevel);
    }

	protected ReportObjectFormatter(ReportDefinitionView reportObject,
							        DataRequest dataOptions,
							        boolean paginated,
							        boolean fitToPage,
							        boolean queryDetailLevel) throws com.dranetor.reports.formatter.formatter.FormatterException {
		// The definition is checked before any processor is built, so a null never reaches
		// EvaluationContext.
		if (reportObject == null) throw new IllegalArgumentException();
		this.reportObject = reportObject;

		if (dataOptions != null) {
			this.dataOptions = dataOptions;
		}
		
		try {
			// Passes this.dataOptions rather than the argument, so a null argument reaches the
			// processor as DEFAULT. The paginated and fitToPage flags are not kept on this object;
			// isPaginated and isFitToPage read them back from the processor's flags.
			this.dataProcessor = EvaluationContext.create( this.dataOptions, reportObject, paginated, fitToPage, queryDetailLevel );
		}
		catch (DataEngineException be) {
			// Construction failures are logged and rethrown wrapped, so callers of the factory
			// methods only see FormatterException.
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}
	// wraps an already created data processor
	private ReportObjectFormatter(ReportDefinitionView reportObject,
							      DataRequest dataOptions,
							      DataProcessor dataProcessor) {

		if (reportObject == null) throw new IllegalArgumentException();
		this.reportObject = reportObject;

		if (dataOptions != null) {
			this.dataOptions = dataOptions;
		}
		
		// No paginated or fitToPage flags are passed here, so paging and fitting behaviour comes
		// entirely from the processor that is handed in.
		CommonUtil.Assert.check(dataProcessor != null);
		this.dataProcessor = dataProcessor;
	}

	/**
	 * Formatting entry point
	 */
	public FormatResult format(FormatState formatState, 
							   PageFormatOptions pageFormatOptions) throws com.dranetor.reports.formatter.formatter.FormatterException {

		// The processor itself is passed in the CellRange position, so the whole data range of
		// this context is formatted.
		return formatDefinition(dataProcessor, formatState, pageFormatOptions);
	}
    
    /**
     * Looks up the section the data currently stands on and gives it, together with this context
     * and the cell range, to a SectionObjectFormatter. The page that formatter returns is cast to
     * FormatResult.
     */
    private FormatResult formatDefinition(CellRange cellRange,
                                          FormatState formatState, 
                                          PageFormatOptions pageFormatOptions)  throws com.dranetor.reports.formatter.formatter.FormatterException {
		             
		ReportSection reportSection;
		try {
			reportSection = getDataSource();
		}
		catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}		

		return (FormatResult) SectionObjectFormatter.create( 
				reportSection, 
				this, 
				cellRange, 
				formatState						
			).format(pageFormatOptions);
	}

	/**
	 * Generic format request.  Dispatches to specialized formatters.
	 */
	public FormattedPage formatObject( Object reportObject, 
						 			   FormatState formatState,
						 			   PageFormatOptions pageFormatOptions) throws com.dranetor.reports.formatter.formatter.FormatterException {
		// Always uses the context's own processor as the cell range. A caller that needs a
		// narrower range calls dispatchFormat directly.
		if ( dataProcessor == null ) throw new FormatterException(	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		return dispatchFormat(reportObject, dataProcessor, formatState, pageFormatOptions);
	}

	public FormattedPage dispatchFormat(Object reportObject, 					    	
						 	   CellRange cellRange,
							   FormatState formatState,
							   PageFormatOptions pageFormatOptions) throws com.dranetor.reports.formatter.formatter.FormatterException {

		// A null object and a section object both mean "format the whole report definition" at the
		// current data position.
		if (reportObject == null || reportObject instanceof ReportSection) {
			return formatDefinition(cellRange, formatState, pageFormatOptions);
		}

		// Only unlinked subreports take this branch. Linked ones continue to the checks below.
		if ( reportObject instanceof SubreportObject 
		     && !((SubreportObject)reportObject).isLinkedObject() ) {
		     
			SubreportObject subreport = (SubreportObject) reportObject;
			ReportDefinition rd = subreport.getReportDefinition();
		
			DataProcessor responseSet;
			try {
				// Always asks for the page-boundary variant (true). createForSubreport lets its
				// caller choose that flag instead.
				responseSet = this.dataProcessor.forSubreport(subreport, true);
			}
			catch ( DataEngineException be) {
				FormatLogger.logException(be);
				throw new FormatterException(be);
			}
	
			// A null child processor means there is nothing to format for this subreport, so null
			// is returned rather than an exception.
			if ( responseSet == null ) {
				// not an error
				return null;
			}
			
			boolean hasRecords = responseSet.hasRecords();
			SubreportProperties subreportSettings = subreport.getSubreportLinks();
			// A blank subreport is dropped only when all three hold: no records, suppress-if-blank
			// set, and paginated output. For example, an empty subreport with suppress-if-blank in
			// unpaginated output is still formatted.
			if (!hasRecords 
				&& subreportSettings.isSuppressIfBlank()
				&& isPaginated()) {
					return null;
			}

			ReportObjectFormatter subreportFormatter = null;
			if (responseSet != null) {
				// The child context uses the subreport's own definition with default options. It
				// shares nothing with this one except the processor derived from it.
				subreportFormatter = new ReportObjectFormatter(
						rd, 
						DataRequest.DEFAULT, 
						responseSet );
			}
			// The subreport formatter receives the parent's current data position. Looking it up
			// can itself throw FormatterException.
			return SubreportFormatter2.create(
				cellRange,
				subreportFormatter,
				formatState.getFlags(),
				subreport,
				this.getCurrentPosition()
			).format(pageFormatOptions);
		}
		// Unlinked objects need both a field value source and an object value source before
		// formatting. A failure fetching either one aborts the whole request.
		if ( reportObject instanceof UnlinkedObject ) {
			ReportObject unlinked = (ReportObject) reportObject;
			FieldValueSource fieldValueSource = null;
			ObjectValueSource objectValueSource = null;
			try {
				fieldValueSource = this.dataProcessor.getValueSource(unlinked);
				objectValueSource = this.dataProcessor.getObjectValueSource((UnlinkedObject) unlinked);
			}
			catch (DataEngineException be) {
				FormatLogger.logException(be);
				throw new FormatterException(be);
			}
			return new UnlinkedObjectFormatter(unlinked,
											   cellRange,
											   this.getDataMode(),
											   formatState,
											   fieldValueSource,
											   objectValueSource		
				).format(pageFormatOptions);
		}

		// Cross-tabs and OLAP grids share this path. Each needs a field value source, and
		// createFormatter chooses which grid formatter to use.
		if ( reportObject instanceof CrossTabReportObject
			 || reportObject instanceof com.dranetor.reports.reportdefinition.OlapGridObject ) {
			ReportObject reportObj = (ReportObject) reportObject;
			FieldValueSource fieldValueSource = null;
			try {
				fieldValueSource = this.dataProcessor.getValueSource(reportObj);									  
			}
			catch (DataEngineException be) {
				FormatLogger.logException(be);
				throw new FormatterException(be);
			}

			return createFormatter((CrossTabBase)reportObj,
				   cellRange,
				   this.getDataMode(),
				   formatState,
				   this,
				   fieldValueSource
			).format(pageFormatOptions);
		}
		// Any other report object is fitted into the cell range using only the data mode; no value
		// source is fetched.
		if (reportObject instanceof ReportObject) {
			ReportObject reportObj = (ReportObject) reportObject;
			return new ObjectFitFormatter(
				reportObj,
				cellRange,
				this.getDataMode(),
				formatState			
			).format(pageFormatOptions);
		}

		// a name is resolved to the report object it refers to
		if (reportObject instanceof String) {
			// Resolves the name through the definition's object registry, which is cast to
			// CommonSupport.
			String reportObjectName = (String) reportObject;
    		Object dialogObject = ((com.dranetor.reports.common.CommonSupport) this.reportObject.getObjectRegistry()).findObject(reportObjectName);
			// An unknown name gives the same ObjectTypeNotSupported error as an unsupported object
			// type.
			if (dialogObject == null) {
				throw new FormatterException(
					FormatterResources.getFactory(),
					"ObjectTypeNotSupported");
			}
			// The found object goes back through formatObject, so it is dispatched by its real
			// type. It is formatted against this context's own processor, not the cell range
			// passed into this call.
			return formatObject( dialogObject, formatState, pageFormatOptions);
		}

		// Reached by any object that is not null, a section, a report object or a String.
		throw new FormatterException(
			FormatterResources.getFactory(),
			"ObjectTypeNotSupported");
	}

	private GridObjectFormatter createFormatter(CrossTabBase crossTab,
	                                     CellRange cellRange,
	                                     com.dranetor.reports.dataengine.DataMode dataMode,
	                                     FormatState formatState,
	                                     FormatContext formatContext,
	                                     FieldValueSource fieldValueSource) {
	                                     
		// OLAP grids with content that is not plain and empty get their own formatter
		if (
			crossTab instanceof OlapGridObject
			&& !(
				((OlapGridObject) crossTab).getGridContent2().getKind() == com.dranetor.reports.reportdefinition.GenericObject.Kind.PLAIN
				&& ((OlapGridObject) crossTab).getGridContent2().getCount() <= 0
			)
		)
		{
			// Receives the context as a separate parameter, so the grid formatter can query data
			// through this instance.
			return new OlapGridFormatter(
				(OlapGridObject)crossTab,
				cellRange,
				dataMode,
				formatState,
				formatContext,
				fieldValueSource
			);
		}
			
		// Reached by every non-OLAP cross-tab and by OLAP grids whose content is PLAIN with a
		// count of zero or less. For example, a PLAIN grid with count 0 lands here, while a PLAIN
		// grid with count 3 would have gone to OlapGridFormatter.
		return new CrossTabFormatter(
			crossTab,
			cellRange,
			dataMode,
			formatState,
			formatContext,
			fieldValueSource 
		);		

		
	}

	/**
	 * Reports whether the processor has a next record. Processor errors are logged and wrapped.
	 */
	public boolean hasMoreRecords() throws com.dranetor.reports.formatter.formatter.FormatterException {
		if (dataProcessor == null) {
			throw new com.dranetor.reports.formatter.formatter.FormatterException(
				FormatterResources.getFactory(), 
				"UnexpectedFormattingError"
			);
		}
		try {
			return dataProcessor.hasNextRecord();
		}
		catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
		
	}

	/**
	 * Paired with isAtLastRecord by isFirstPageOnly, and used on its own by isPageEmpty.
	 */
	public boolean isAtFirstRecord() throws FormatterException {
		if (dataProcessor == null) {
			throw new com.dranetor.reports.formatter.formatter.FormatterException(
				FormatterResources.getFactory(), 
				"UnexpectedFormattingError"
			);
		}
		try {
			return dataProcessor.isAtFirst();
		}
		catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
		
	}

	public boolean isAtLastRecord() throws FormatterException {
		if (dataProcessor == null) {
			throw new FormatterException(
				FormatterResources.getFactory(), 
				"UnexpectedFormattingError"
			);
		}
		try {
			return dataProcessor.isAtLast();
		}
		catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
		
	}

	/**
	 * If no processor is present, the assertion is raised and DataMode.NONE is returned as the
	 * fallback value.
	 */
	public DataMode getDataMode() {
		if (dataProcessor == null) {
			CommonUtil.Assert.check(false, "dataProcessor == null");
			return DataMode.NONE;
		}
		return this.dataProcessor.getDataMode();
	}
	
	/**
	 * Backs isSectionEmpty; false is the fallback when no processor is present.
	 */
	public boolean hasData() {
		if (dataProcessor == null) {
			CommonUtil.Assert.check(false, "dataProcessor == null");
			return false;
		}
		return this.dataProcessor.hasData();
	}

	/**
	 * Asks whether the processor can handle the given data mode. Errors are logged and wrapped
	 * like the other checks.
	 */
	public boolean isProcessable(DataMode forDataMode) throws FormatterException {
		if ( dataProcessor == null ) {
			throw new FormatterException (
				FormatterResources.getFactory(), 
				"UnexpectedFormattingError" 
			);
		}
		
		try {
			return dataProcessor.isProcessable(forDataMode);
		}
		catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}


	/**
	 * Unlike the navigation methods, these accessors throw DataEngineException directly instead of
	 * wrapping it.
	 */
	public IndexPath getFieldValues() throws DataEngineException
	{
		if ( dataProcessor == null ) throw new DataEngineException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		return dataProcessor.getFieldValues();
	}
	

	public DataPosition getPosition() throws DataEngineException 
	{
		if ( dataProcessor == null ) throw new DataEngineException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		return dataProcessor.getPosition();
	}

	
	public IndexPath getDetailValues() throws DataEngineException 
	{
		if ( dataProcessor == null ) throw new DataEngineException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		return dataProcessor.getDetailValues();
	}
	
	
	/**
	 * Applies an index path value to the processor, optionally advancing the data, up to
	 * lastRecordNumber. Errors are wrapped without being logged.
	 */
	public boolean applyValue(IndexPath value, boolean advanceData, int lastRecordNumber) throws FormatterException
	{
		if ( dataProcessor == null ) throw new FormatterException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		try {
			return dataProcessor.applyValue(value, advanceData, lastRecordNumber);
		} catch (DataEngineException be) {
			throw new FormatterException(be);
		} 
	}

	
	
	/**
	 * Looks up a value path by name. Errors are wrapped without being logged.
	 */
	public IndexPath getValueByName(String name) throws FormatterException
	{
		if ( dataProcessor == null ) throw new FormatterException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		try {
			return dataProcessor.getValueByName(name);
		} catch (DataEngineException be) {
			throw new FormatterException(be);
		} 
	}

	/**
	 * Maps a record number to its index path. Errors are wrapped without being logged.
	 */
	public IndexPath getRecordPath(int recordNumber) throws FormatterException
	{
		if ( dataProcessor == null ) throw new FormatterException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		try {
			return dataProcessor.getRecordPath(recordNumber);
		} catch (DataEngineException be) {
			throw new FormatterException(be);
		} 
	}

	
	
	public String getName() throws DataEngineException 
	{
		if ( dataProcessor == null ) throw new DataEngineException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		return dataProcessor.getName();
	}


	/**
	 * Installs a record filter on this context's processor. Contexts built from derived processors
	 * are affected only if those processors share state with it.
	 */
	public void setFilter(RecordFilter filter) throws FormatterException {
		if ( dataProcessor == null ) throw new FormatterException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		try {
			dataProcessor.setFilter(filter);
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}	
	}


	/**
	 * Same child construction as the subreport branch of dispatchFormat, but the caller chooses
	 * forPageBoundary and there is no blank-suppression check.
	 */
	public FormatContext createForSubreport(SubreportObject subreport,
										    boolean forPageBoundary) 
												throws FormatterException 
	{
		if ( dataProcessor == null ) throw new FormatterException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		
		DataProcessor subreportProcessor;
		try {
			subreportProcessor = dataProcessor.forSubreport(subreport, forPageBoundary);
			return new ReportObjectFormatter(
				subreport.getReportDefinition(), 
				DataRequest.DEFAULT,					           
				subreportProcessor );
		}
		catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}

	}
	
	
	/**
	 * Keeps the same definition but derives a new processor with the given options. The new
	 * context records dataOption, and a null value leaves it at DEFAULT.
	 */
	public FormatContext withDataOptions(DataRequest dataOption) throws FormatterException
	{
		if ( dataProcessor == null ) throw new FormatterException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		
		DataProcessor processor;
		try {
			processor = dataProcessor.createWithOptions(dataOption);
			return new ReportObjectFormatter(
				reportObject, 
				dataOption,
				processor);
		}
		catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}


	/**
	 * The datasource
	 */
	public RecordSetSource getDataContext()
	{
		return this.dataProcessor.getDataContext();
	}
	
	/**
	 * formatDefinition and isFirstOfSection both read the current section through this method.
	 */
	public ReportSection getDataSource() throws DataEngineException
	{
		return this.dataProcessor.getDataSource();
	}
	
	/**
	 * Decides from the processor's view of the data whether the object can be formatted.
	 */
	public boolean canFormat(ReportObject reportObject) throws FormatterException
	{
		try {
			return dataProcessor.canFormat(reportObject);
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}		
	}


	/**
	 * Uses the static EvaluationContext check, so the answer depends only on the object and the
	 * cell range, not on this context's processor.
	 */
	public boolean checkFormattable(ReportObject reportObject,
	                                CellRange cellRange) throws FormatterException {

		try {
			return EvaluationContext.isRelevant(reportObject, cellRange);
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}		
	}
	
	/**
	 * Asks the processor whether its data is used up. Errors are logged and wrapped.
	 */
	public boolean isExhausted() throws FormatterException
	{

		if ( dataProcessor == null ) throw new FormatterException (	
			FormatterResources.getFactory(), 
			"UnexpectedFormattingError" 
		);
		
		try {	
			return dataProcessor.isExhausted();
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}

	/**
	 * The limit is passed through unchanged; any interpretation of it belongs to the processor.
	 */
	public void setFilterWithLimit(RecordFilter filter, 
								   int recordLimit) throws FormatterException {
		try {
			dataProcessor.setFilterWithLimit(filter, recordLimit);
		} catch (DataEngineException e) {
			FormatLogger.logException(e);
			throw new FormatterException(e);
		}	
	}

	/**
	 * The missing-processor case raises FieldException here, matching this method's declared
	 * exception type.
	 */
	public FormulaValue getFormulaValue(
														FieldDefinition fieldDef) throws FieldException 
	{
		if (dataProcessor == null ) throw new FieldException(
			FormatterResources.getFactory(),
			"UnexpectedFormattingError" 
		);

		return dataProcessor.getFormulaValue(fieldDef);
	}

	public FormulaValue evaluateFormulaFunction(FormulaFunction ff)
	{
		return dataProcessor.evaluateFormulaFunction(ff);
	}

	/**
	 * A CalculationException from the processor propagates without wrapping or logging.
	 */
	public void aggregateValues(CalcDescriptor onCalc, 
			                    IndexPath value, 
			                    int aggregateStyle, 
			                    int ratioType, 
			                    int[] activeReports) throws CalculationException
	{
		dataProcessor.aggregateValues(onCalc, value, aggregateStyle, ratioType, activeReports);
	}

	public Totaller getTotaller(IndexPath key)
		throws DataEngineException
	{
		if (dataProcessor == null ) throw new DataEngineException(
			FormatterResources.getFactory(),
			"UnexpectedFormattingError" 
		);
		
		return dataProcessor.getTotaller(key);
	}
	
	/**
	 * Looks up a totaller by record position, detail position and report number rather than by
	 * index path.
	 */
	public Totaller getTotallerAt(int recordPosition,
						   int detailPosition,
						   int reportNumber)
		throws DataEngineException
	{
		if (dataProcessor == null ) throw new DataEngineException(
			FormatterResources.getFactory(),
			"UnexpectedFormattingError" 
		);
		
		return dataProcessor.getTotallerAt(recordPosition, detailPosition, reportNumber);
	}

	/*
	 * When fitting to page, size and layout limits are lifted; without
	 * pagination every section starts on a new page.
	 */
	public FormatState createLayout(FormatterContext formatterContext,
									TwipSize newMaxSpace,
									boolean newFormatted,
									int newNumberAcross,
									int newAcrossDirection,
									Boundary newObjectBoundary,
									Boundary newSectionBoundary,
									boolean newMarked,
									boolean newSuppressed,
									List anchorList,
									boolean newNewPageBefore)
	{
		// Example: with fitToPage true and paginated false, a request with 5 across, marked false
		// and newNewPageBefore false still gets MAX_SIZE, 1 across, direction 1, marked and
		// suppressed true, and a new page before. Only the boundaries, anchors and the formatted
		// flag pass through unchanged.
		return new FormatState(
			formatterContext,
			isFitToPage() ? TwipSize.MAX_SIZE : newMaxSpace , // max size
			newFormatted,
			isFitToPage() ? 1 : newNumberAcross, // count across
			isFitToPage() ? 1 : newAcrossDirection, // across down
			newObjectBoundary,
			newSectionBoundary,
			isFitToPage() ? true : newMarked, // marked
			isFitToPage() ? true : newSuppressed, // suppressed
			anchorList, // anchor points
			isPaginated() ? newNewPageBefore : true // new page before 
		);						   
	}
	
	public FormatState createLayoutWithMaxLines(FormatterContext formatterContext,
												TwipSize newMaxSpace,
												boolean newFormatted,
												int newNumberAcross,
												int newAcrossDirection,
												Boundary newObjectBoundary,
												Boundary newSectionBoundary,
												boolean newMarked,
												boolean newSuppressed,
												int newMaxLines,
												List anchorList,
												boolean newNewPageBefore)
	{
		// Same overrides as createLayout, and fit-to-page also lifts the line limit to
		// Integer.MAX_VALUE. For example, newMaxLines 3 becomes unlimited when fitting.
		return new FormatState(
			formatterContext,
			isFitToPage() ? TwipSize.MAX_SIZE : newMaxSpace , // max size
			newFormatted,
			isFitToPage() ? 1 : newNumberAcross, // count across
			isFitToPage() ? 1 : newAcrossDirection, // across down
			newObjectBoundary,
			newSectionBoundary,
			isFitToPage() ? true : newMarked, // marked
			isFitToPage() ? true : newSuppressed, // suppressed
			isFitToPage() ? Integer.MAX_VALUE : newMaxLines,
			anchorList, // anchor points
			isPaginated() ? newNewPageBefore : true  // new page before
		);						   
	}

	public FormatState createLayoutFull(FormatterContext formatterContext,
										TwipSize newMaxSpace,
										boolean newFormatted,
										int newNumberAcross,
										int newAcrossDirection,
										Boundary newObjectBoundary,
										Boundary newSectionBoundary,
										boolean newMarked,
										boolean newSuppressed,
										int newMaxLines,
										List anchorList,
										boolean newNewGroup,
										boolean newNewPageBefore)
	{

		// Same overrides as createLayoutWithMaxLines. newNewGroup is always passed through
		// unchanged.
		return new FormatState(
			formatterContext,
			isFitToPage() ? TwipSize.MAX_SIZE : newMaxSpace , // max size
			newFormatted,
			isFitToPage() ? 1 : newNumberAcross, // count across
			isFitToPage() ? 1 : newAcrossDirection, // across down
			newObjectBoundary,
			newSectionBoundary,
			isFitToPage() ? true : newMarked, // marked
			isFitToPage() ? true : newSuppressed, // suppressed
			isFitToPage() ? Integer.MAX_VALUE : newMaxLines,
			anchorList, // anchor points
			newNewGroup,
			isPaginated() ? newNewPageBefore : true  // new page before		
		);
	}


	public boolean isPaginated() {
		// Read from the processor on every call, so a subreport context reports its own
		// processor's flags, not those of its parent.
		return dataProcessor.getFlags().paginated;
	}
	
	public boolean isFitToPage() {
		return dataProcessor.getFlags().fitToPage;
	}
	



	/**
	 * Paging is ignored exactly when the output is unpaginated.
	 */
	public boolean isPagingIgnored() {
		return !isPaginated();
	}

	/** A subreport starts its own report offset, on the page context of its container. */
	public FormatState createSubreportState(FormatterContext subreportContext, TwipSize size, boolean measureOnly, int pageOffset, boolean horizontalPage, Boundary previousState, Boundary sectionState, Boundary pagingState, boolean newPageBefore, int width, List anchors, Object pageContext) {
		// The width argument replaces the horizontal size while size.cy is kept. For example,
		// width 7200 with size.cy 5000 gives TwipSize(7200, 5000) unless fit-to-page replaces it
		// with MAX_SIZE. previousState becomes the object boundary, pagingState the section
		// boundary, and sectionState is stored afterwards as topState.
		FormatState state = createLayout(subreportContext, new TwipSize(width, size.cy), true, 1, 1, previousState, pagingState, false, false, anchors, newPageBefore);
		// These fields are set after createLayout, so the fit-to-page and pagination overrides
		// never touch them.
		state.measureOnly = measureOnly;
		state.pageOffset = pageOffset;
		state.horizontalPage = horizontalPage;
		state.topState = sectionState;
		state.pageContext = pageContext;
		return state;
	}

	/** Cells are formatted unlimited in size; the grid formatter cuts them. */
	public FormatState createFormatState(Object printContext, Object pageContext, boolean minimal, Object outputContext, Object resourceContext, Boundary previousObject, Boundary parentObject, boolean atPageTop, FormatterContext layoutContext, Object renderMode, boolean showAllFields) {
		// Starts from unlimited size, one across, no boundaries and a fresh anchor list.
		// newPageBefore false still becomes true when the output is unpaginated.
		FormatState state = createLayout(layoutContext, TwipSize.MAX_SIZE, true, 1, 1, null, null, false, false, new java.util.ArrayList(), false);
		// The print, page, output and render contexts are stored on the state as given; this class
		// never reads them.
		state.printContext = printContext;
		state.pageContext = pageContext;
		state.minimal = minimal;
		state.outputContext = outputContext;
		state.resourceContext = resourceContext;
		state.previousObject = previousObject;
		state.parentObject = parentObject;
		state.atPageTop = atPageTop;
		state.renderMode = renderMode;
		state.showAllFields = showAllFields;
		return state;
	}

	public ReportDefinitionView getDocument() {
		return reportObject;
	}

	// The record and section instance questions are the data processor's.
	public com.dranetor.reports.dataengine.RowKey getCursor() {
		return dataProcessor.getCursor();
	}

	public CursorSource getCursorSource() {
		return dataProcessor.getCursorSource();
	}

	/** The section instance is laid out suppressed: the section the data stands on (or its area) is suppressed. */
	public boolean isFirstOfSection() throws FormatterException {
		try {
			// Processor errors while fetching the current section are logged and wrapped.
			return getDataSource().isSuppressed();
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}

	public int getPageNumber() {
		return dataProcessor.getPageNumber();
	}

	public com.dranetor.reports.common.IndexPath getIndexPath() {
		return dataProcessor.getIndexPath();
	}

	public com.dranetor.reports.totaller.CrossTabTotals getCrossTab(com.dranetor.reports.common.IndexPath indexPath) {
		return dataProcessor.getCrossTab(indexPath);
	}

	public Object getRowCursor() {
		return dataProcessor.getRowCursor();
	}

	public com.dranetor.reports.dataengine.RowKey getSecondary() {
		return dataProcessor.getSecondary();
	}

	public boolean isRepeatingPage() {
		return dataProcessor.isRepeatingPage();
	}

	public boolean isNullValueGrid() {
		return dataProcessor.isNullValueGrid();
	}

	/** Nothing was formatted on the page yet: the data still stands at its first record. */
	public boolean isPageEmpty() throws FormatterException {
		// Can throw the same missing-processor error as isAtFirstRecord.
		return isAtFirstRecord();
	}

	/**
	 * Uses the processor's hasData query, while isObjectEmpty uses hasRecords. The two are
	 * separate processor questions.
	 */
	public boolean isSectionEmpty() {
		return !hasData();
	}

	public boolean isObjectEmpty() {
		return !dataProcessor.hasRecords();
	}

	public com.dranetor.reports.common.value.FieldValue evaluate(com.dranetor.reports.reportdefinition.ReportFormula formula) throws FieldException {
		try {
			return dataProcessor.evaluate(formula);
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FieldException(be);
		}
	}

	/** The value of a field at the data's current position. */
	public com.dranetor.reports.common.value.FieldValue getFieldValue(com.dranetor.reports.reportdefinition.FieldDefinition2 field) throws FieldException {
		return dataProcessor.getFieldValue(field);
	}

	public DataPosition getCurrentPosition() throws FormatterException {
		try {
			// Converts getPosition's DataEngineException into a logged FormatterException.
			// dispatchFormat relies on this when it passes the position to a subreport formatter.
			return getPosition();
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}

	public void setStartingPosition(com.dranetor.reports.dataengine.RecordRange range, int pageOffset) throws FormatterException {
		try {
			// Positions the processor at the start of the range with the given page offset. Errors
			// are logged and wrapped.
			dataProcessor.setStartingPosition(range, pageOffset);
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}

	public boolean containsPosition(com.dranetor.reports.dataengine.RecordPosition position) throws FormatterException {
		try {
			return dataProcessor.containsPosition(position);
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}

	public com.dranetor.reports.dataengine.RecordPosition nextPosition() throws FormatterException {
		try {
			// Advances to and returns the processor's next position. Errors are logged and
			// wrapped.
			return dataProcessor.nextPosition();
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}

	/** All the data is formatted on the first page: the first record is the last one. */
	public boolean isFirstPageOnly() throws FormatterException {
		// If the first check is false or throws, the last-record check does not run.
		return isAtFirstRecord() && isAtLastRecord();
	}

	public void writeRecordLocation(com.dranetor.reports.common.serialization.ObjectWriter writer, com.dranetor.reports.common.IndexPath path, int pageN, int numPages, int[] horizontalPages) throws com.dranetor.reports.common.serialization.SerializationException {
		// Serialization exceptions from the processor propagate unchanged.
		dataProcessor.writeRecordLocation(writer, path, pageN, numPages, horizontalPages);
	}

	public com.dranetor.reports.dataengine.DataRecord getDataRecord() {
		return dataProcessor.getDataRecord();
	}

	public com.dranetor.reports.common.IndexPath getPositionPath() throws DataEngineException {
		return dataProcessor.getPositionPath();
	}

	public void setDataSource(com.dranetor.reports.dataengine.ObjectKey dataSource) throws FormatterException {
		try {
			// Switches the processor to another data source by key. Errors are logged and wrapped.
			dataProcessor.setDataSource(dataSource);
		} catch (DataEngineException be) {
			FormatLogger.logException(be);
			throw new FormatterException(be);
		}
	}
}
