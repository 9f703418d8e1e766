/*
 * Validates parameter field definitions and applies changes to them: add, insert, modify, replace,
 * remove and setting current values, for the main report and its subreports. Public entry points
 * first run checks, chiefly validateParameterField with its range, default-value and current-value
 * checks, and then wrap the change in an operation object run by the data-definition or
 * report-definition controller. Subreport parameters are cached as SubreportParameterInfo entries
 * in the controller's property bag, keyed by report name. collectParameterFields fills that cache
 * through registerSubreportBags, and setCurrentValues and syncSubreportValues read and update it.
 * The locale captured at construction picks every error message and number or date format.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConstantValue;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.ParameterSortMethod;
import com.dranetor.sdk.occa.report.data.ParameterSortOrder;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.PropertyBags;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKInvalidParameterFieldCurrentValueException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;

public class ParameterFieldController
{
  /**
   * Owning controller; every read or write of parameter fields, the property bag and the documents
   * goes through it.
   */
  private DataDefController dataDefController = null;
  /**
   * Read once in the constructor, so a later locale change on the controller is not seen here.
   */
  private java.util.Locale locale = null;

  private static final int ZERO = 0;
  /**
   * Upper limit accepted for the minimum and maximum string lengths checked in validateRange.
   */
  private static final int MAX_STRING_LENGTH = 65534;
  /**
   * Default bounds and allowed range for numeric minimum and maximum values in validateRange.
   */
  private static final double MAX_FLOAT = 3.4028234663852886E38D;
  private static final double MIN_FLOAT = - MAX_FLOAT;
  /**
   * Millisecond offsets from the epoch that are turned into MIN_DATE and MAX_DATE through the
   * calendars below.
   */
  private static final long MIN_DATE_MILLIS = -6847776000000l;
  private static final long MAX_DATE_MILLIS = 253402156800000l;

  /**
   * Static initializers run in source order, so the block that sets these calendars runs before
   * MIN_DATE and MAX_DATE read them.
   */
  private static java.util.Calendar minDateCalendar = java.util.Calendar.getInstance();
  private static java.util.Calendar maxDateCalendar = java.util.Calendar.getInstance();
  static {
    minDateCalendar.setTimeInMillis(MIN_DATE_MILLIS);
    maxDateCalendar.setTimeInMillis(MAX_DATE_MILLIS);
  }

  private static final java.util.Date MIN_DATE = minDateCalendar.getTime();

  private static final java.util.Date MAX_DATE = maxDateCalendar.getTime();

  /**
   * Package-private, so instances come only from code in this package that passes the owning
   * DataDefController.
   */
  ParameterFieldController( DataDefController controller )
  {
    dataDefController = controller;
    locale = dataDefController.getLocale();
  }

  ///
  ///Add a parameter with specified definition.
  /////@param field a parameter field object
  /////@return the index of the added parameter field
  ///
  public int add( IParameterField field ) throws ReportSDKException
  {
    // Calls beforeAdd on the controller and then passes false as the checked flag, whereas
    // addFieldChecked skips beforeAdd and passes true.
    dataDefController.beforeAdd();
    return addFieldInternal( field, false );
  }

  /**
   * Same path as add but without the beforeAdd call; the true flag is forwarded as the second
   * argument of executeCommand.
   */
  int addFieldChecked( IParameterField field ) throws ReportSDKException
  {
    return addFieldInternal( field, true );
  }

  /**
   * The checks run in a fixed order: null input, then the subreport name, then duplicates, then
   * validateParameterField. Only then is the operation built, so a rejected field never reaches
   * executeCommand. The returned index is whatever the operation reports after it runs.
   */
  int addFieldInternal( IParameterField field, boolean checked )
    throws ReportSDKException
  {
    if ( field == null ) {
      throw new java.lang.NullPointerException();
    }

    // Inside a subreport, the field's report name must equal the document name, ignoring case; a
    // null name is rejected the same way.
    if ( dataDefController.isSubreport() ) {
      String name = field.getReportName();
      if ( ( name == null ) || ( !name.equalsIgnoreCase( dataDefController.getDocumentName() ) ) ) {
        Object params[] = { name };
        ReportSDKException.throwReportSDKException( -2147213275, SDKResourceManager.getStringWithParams( "Error_SubreportNotFound", locale, params ) );
      }
    }

    // Duplicates are detected by formula form through indexOfField, so two fields whose formula
    // forms differ only in case are treated as the same field.
    if ( indexOfField( field ) >= 0 ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213307, SDKResourceManager.getString( "Error_ParameterFieldExist", locale ) );
    }

    // Passing a null origin makes validateParameterField apply the new-field rules, including the
    // rule that the parameter type value must be 0.
    validateParameterField( field, null );

    AddParameterFieldOperation op = new AddParameterFieldOperation();
    op.setController( dataDefController );
    op.setParameterField( -1, field );
    dataDefController.getReportDefController().executeCommand( op, checked );
    return ( op.getResultIndex() );
  }

  /**
   * Inserts either the database procedure parameter with the same formula form, as that very
   * object, or a deep clone of the given field. Either way the browse field is replaced by the
   * field the data definition resolves. An unresolvable browse field raises an exception before
   * anything is inserted.
   */
  int insertField( int p, IParameterField field ) throws ReportSDKException
  {
    if ( field == null ) {
      throw new java.lang.IllegalArgumentException();
    }

    // Only parameter types 1 and 2 can match here, because findProcedureParameter returns null for
    // all other types.
    IParameterField tempField = (IParameterField) findProcedureParameter( field );
    if ( tempField == null ) {
      tempField = (IParameterField) ( (IClone) field ).clone( true );
    }

    IField browse = tempField.getBrowseField();
    if ( browse != null ) {

      IField resolvedBrowser = dataDefController.resolveField( browse );
      if ( resolvedBrowser == null ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ParameterfieldBrowsefieldNotFound", locale ) );
      }
      tempField.setBrowseField( resolvedBrowser );
    }

    return insertFieldAt( dataDefController.dataDefinition.getParameterFields(), p, tempField );
  }

  /**
   * Clamps an invalid position to the end of the list. With 3 fields, position 5 or -1 becomes 3,
   * an append, while position 1 inserts at index 1. The index actually used is returned.
   */
  private int insertFieldAt( Fields fields, int position, IParameterField field )
  {
    int count = fields.size();
    if ( position < 0 || position > count ) {
      position = count;
    }
    fields.add( position, field );
    return position;
  }

  /**
   * True only when a root property bag exists and holds an entry under the given report name.
   */
  private boolean hasSubreportBag( String name )
  {
    PropertyBag bag = dataDefController.getPropertyBag();
    if ( ( bag != null ) && ( (SubreportParameterInfo) bag.get( name ) != null ) ) return true;
    return false;
  }

  /**
   * Processes the bags returned by the parameter-info request. Each bag must hold ReportName,
   * ParameterFields and a non-null IsOnDemandSubreport Boolean, which is read even for the main
   * report. A bag with an empty name is the main report: its fetched values are copied onto this
   * definition's parameter fields. When cacheFields is false, subreport bags are skipped entirely.
   */
  private void registerSubreportBags( PropertyBags infoBags, boolean cacheFields )
  {
    int i = 0, n = infoBags.size();
    PropertyBag bag;
    String name;
    Fields subFields;
    boolean isOnDemand;
    for ( i = 0; i < n; i++ ) {
      bag = infoBags.get( i );
      name = (String) bag.get( "ReportName" );
      subFields = (Fields) bag.get( "ParameterFields" );
      isOnDemand = ( (java.lang.Boolean) bag.get( "IsOnDemandSubreport" ) ).booleanValue();
      if ( name == null || name.length() == 0 ) {
        // applyCurrentValues copies each field of its second argument onto the matching field of
        // its first, so here the fetched values flow into the main definition.
        applyCurrentValues( dataDefController.getDataDefinition().getParameterFields(), subFields );
        continue;
      }

      if ( cacheFields ) {
        PropertyBag rootBag = dataDefController.getPropertyBag();
        // The first fetch stores the fetched Fields list itself as the cache entry; later fetches
        // copy their values onto the cached fields, so earlier references to those fields stay
        // valid.
        SubreportParameterInfo subInfo = (SubreportParameterInfo) rootBag.get( name );
        if ( subInfo == null ) {
          subInfo = new SubreportParameterInfo( subFields, isOnDemand );
          rootBag.put( name, subInfo );
        }
        else {
          applyCurrentValues( subInfo.getParameterFields(), subFields );
        }

        IReportClientDocument doc = dataDefController.getReportClientDocument();

        // Inside a subreport document the fetched values go to this definition's own parameters;
        // otherwise the main document is told to update the named subreport.
        if ( doc instanceof SubreportClientDocument ) {
          applyCurrentValues( dataDefController.getDataDefinition().getParameterFields(), subFields );
        }
        else {
          ( (ReportClientDocument) doc ).updateSubreportParameters( name, subFields );
        }

      }
    }
  }

  /**
   * A negative index fails without a lookup. Otherwise the entry at that position must exist and
   * be an IParameterField, or the not-found exception is raised.
   */
  private void verifyParameterExists( int p ) throws ReportSDKException
  {
    IField paramAt = null;
    if ( p > -1 ) paramAt = dataDefController.getDataDefinition().getParameterFields().getField( p );
    if ( paramAt == null || ! ( paramAt instanceof IParameterField ) ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213310, SDKResourceManager.getString( "Error_ParameterNotFound", locale ) );
    }
  }

  /**
   * Checks a field's minimum and maximum for its value type. Values in the first case group are
   * converted to doubles, with a missing bound defaulting to MIN_FLOAT or MAX_FLOAT, and must lie
   * in that range with min not above max. For example, min "10" and max "5" fail the final order
   * check. Types not listed are not checked.
   */
  private void validateRange( FieldValueType type, Object min, Object max ) throws ReportSDKException
  {
    double dmin = MIN_FLOAT, dmax = MAX_FLOAT;

    switch ( type.value() ) {
      case 7:
      case 6:
      case 5:
      case 3:
      case 4:
      case 2:
      case 0:
      case 1:
        try {
          if ( min != null ) dmin = FieldHelper.getDoubleValueFromObject( min );
        }
        catch ( java.lang.NumberFormatException nfe ) {
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getString( "Error_ParameterMinValueIncompatible", locale ) );
        }
        try {
          if ( max != null ) dmax = FieldHelper.getDoubleValueFromObject( max );
        }
        catch ( java.lang.NumberFormatException nfe ) {
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getString( "Error_ParameterMaxValueIncompatible", locale ) );
        }
        if ( dmin < MIN_FLOAT || dmin > MAX_FLOAT ) {
          java.text.NumberFormat nf = java.text.NumberFormat.getInstance( locale );
          Object[] params = { nf.format( MIN_FLOAT ), nf.format( MAX_FLOAT ) };
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getStringWithParams( "Error_ParameterInvalidMinValue", locale, params ) );
        }
        if ( dmax < MIN_FLOAT || dmax > MAX_FLOAT ) {
          java.text.NumberFormat nf = java.text.NumberFormat.getInstance( locale );
          Object[] params = { nf.format( MIN_FLOAT ), nf.format( MAX_FLOAT ) };
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getStringWithParams( "Error_ParameterInvalidMaxValue", locale, params ) );
        }

        if ( dmin > dmax ) {
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getString( "Error_ParameterMinGTMax", locale ) );
        }
        break;
      // Dates: a bound that is not a java.util.Date ends validation silently, and time-only values
      // get no range check at all.
      case 15:
      case 9:
      case 10:
        java.util.Date dtmin = MIN_DATE, dtmax = MAX_DATE;

        if ( min != null ) {
          if ( ! ( min instanceof java.util.Date ) ) return;
          dtmin = (java.util.Date) min;
        }

        if ( max != null ) {
          if ( ! ( max instanceof java.util.Date ) ) return;
          dtmax = (java.util.Date) max;
        }

        if ( type == FieldValueType.timeField ) return;

        if ( dtmin.before( MIN_DATE ) || dtmin.equals( MAX_DATE ) ) {
          java.text.DateFormat df = java.text.DateFormat.getDateInstance( java.text.DateFormat.LONG, locale );
          Object[] params = { df.format( MIN_DATE ), df.format( MAX_DATE ) };
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getStringWithParams( "Error_ParameterInvalidMinValue", locale, params ) );
        }
        // before and after are strict, so a maximum equal to MIN_DATE or MAX_DATE is accepted.
        if ( dtmax.before( MIN_DATE ) || dtmax.after( MAX_DATE ) ) {
          java.text.DateFormat df = java.text.DateFormat.getDateInstance( java.text.DateFormat.LONG, locale );
          Object[] params = { df.format( MIN_DATE ), df.format( MAX_DATE ) };
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getStringWithParams( "Error_ParameterInvalidMaxValue", locale, params ) );
        }
        if ( dtmin.after( dtmax ) ) {
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getString( "Error_ParameterMinGTMax", locale ) );
        }
        break;
      // Here min and max are string lengths, defaulting to 0 and MAX_STRING_LENGTH. The order
      // check runs first, so min -1 with max 5 passes it and then fails the range check. Min 10
      // with max 70000 fails only the max check.
      case 11:
        long lmin = ( long ) ZERO;
        long lmax = ( long ) MAX_STRING_LENGTH;
        try {
          if ( min != null ) lmin = FieldHelper.getLongValueFromObject( min );
        }
        catch ( java.lang.NumberFormatException nfe ) {
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getString( "Error_ParameterMinValueIncompatible", locale ) );
        }
        try {
          if ( max != null ) lmax = FieldHelper.getLongValueFromObject( max );
        }
        catch ( java.lang.NumberFormatException nfe ) {
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getString( "Error_ParameterMaxValueIncompatible", locale ) );
        }

        if ( lmin > lmax ) {
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getString( "Error_ParameterMinGTMax", locale ) );
        }
        if ( lmin < (long) ZERO || lmin > (long) MAX_STRING_LENGTH ) {
          java.text.NumberFormat nf = java.text.NumberFormat.getInstance( locale );
          Object[] params = { nf.format( (long) ZERO ), nf.format( (long) MAX_STRING_LENGTH ) };
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getStringWithParams( "Error_ParameterInvalidMinValueStr", locale, params ) );
        }
        if ( lmax < (long) ZERO || lmax > (long) MAX_STRING_LENGTH ) {
          java.text.NumberFormat nf = java.text.NumberFormat.getInstance( locale );
          Object[] params = { nf.format( (long) ZERO ), nf.format( (long) MAX_STRING_LENGTH ) };
          ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getStringWithParams( "Error_ParameterInvalidMaxValueStr", locale, params ) );
        }

        break;
      default:
        break;
    }
  }

  /**
   * With a null origin the field is treated as new; otherwise it is a replacement for origin, and
   * most definition properties must stay as they were. newType stays true only for new fields or
   * when origin's type value is 0. When it is false, value type, length, range kind and the
   * multi-value and null flags are all locked. Sort order and sort method are locked for every
   * modification.
   */
  private void validateParameterField( IParameterField field, IParameterField origin ) throws ReportSDKException
  {

    // For an origin of parameter type 3, any difference other than current values is rejected
    // before any other check.
    if ( origin != null && origin.getParameterType().value() == 3 && ! equalsIgnoringValues( field, origin ) ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CannotModifyConnectionParameters", locale ) );

    }

    String fieldName = field.getName();
    if ( origin != null ) {
      // Renaming is refused, but a change only in letter case is allowed because the comparison
      // ignores case.
      if ( fieldName.compareToIgnoreCase( origin.getName() ) != 0 ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterNameNotAllowed", locale ) );
      }
    }
    else if ( fieldName.length() == 0 ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_NullParameterFieldName", locale ) );
    }

    if ( ! DataDefController.isValidFieldName( fieldName ) ) {
      ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getString( "Error_InvalidFieldName", locale ) );
    }

    boolean newType = true;
    ParameterFieldType paramType = field.getParameterType();
    if ( origin != null ) {
      ParameterFieldType originType = origin.getParameterType();
      if ( originType.value() != paramType.value() ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterTypeNotAllowed", locale ) );
      }
      newType = originType.value() == 0;

      String fieldReportName = field.getReportName();
      String originReportName = origin.getReportName();
      // The report name is compared case-sensitively, and only when both names are non-null; if
      // either is null the check is skipped.
      if ( fieldReportName != null && originReportName != null && fieldReportName.compareTo( originReportName ) != 0 ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterReportNameNotAllowed", locale ) );
      }
    }
    else if ( paramType.value() != 0 ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidParameterType", locale ) );
    }

    FieldValueType fieldTypeFromField = field.getType();

    if ( ! newType ) {
      if ( origin.getType() != fieldTypeFromField ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterFieldTypeNotAllowed", locale ) );
      }
      if ( origin.getLength() != field.getLength() ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterFieldLengthNotAllowed", locale ) );
      }
    }
    else if ( ! isSupportedType( fieldTypeFromField ) ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidParameterType", locale ) );
    }

    ParameterValueRangeKind valueRangeKind = field.getValueRangeKind();

    if ( ! newType ) {
      if ( origin.getValueRangeKind() != valueRangeKind ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterRangeKindNotAllowed", locale ) );
      }

    }
    else {

      // For new or type-0 fields, range kinds 0 and 1 are always accepted, kind 2 requires
      // allowMultiValue, and any other kind is rejected.
      switch ( valueRangeKind.value() ) {
        case 1:
        case 0:
          break;
        case 2:
          if ( ! field.getAllowMultiValue() ) {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_WrongValueRangeKind", locale ) );
          }
          break;
        default:
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidValueRangeKind", locale ) );
          break;
      }
    }

    if ( ! newType ) {

      if ( origin.getAllowMultiValue() != field.getAllowMultiValue() ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterAllowMultiValueNotallowed", locale ) );
      }

      if ( origin.getAllowNullValue() != field.getAllowNullValue() ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterAllowNullValueNotAllowed", locale ) );
      }

    }

    IField browse = field.getBrowseField();
    if ( browse != null ) {
      // The browse field's value type must be compatible with the parameter's value type according
      // to FieldHelper.
      if ( ! FieldHelper.isValueTypeCompatible( browse.getType(), fieldTypeFromField ) ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidParameterfieldBrowsefieldType", locale ) );
      }

    }

    // The minimum and maximum are unwrapped from their discrete-value holders; a missing holder
    // leaves the bound null, which the checks below treat as unbounded.
    Object min = null, max = null;
    IParameterFieldDiscreteValue pfdvmin = field.getMinimumValue(), pfdvmax = field.getMaximumValue();
    if ( pfdvmin != null ) min = pfdvmin.getValue();
    if ( pfdvmax != null ) max = pfdvmax.getValue();

    // The range is checked before default and current values, so those values are compared against
    // bounds already known to be valid.
    validateRange( fieldTypeFromField, min, max );

    validateDefaultValues( fieldTypeFromField, field.getDefaultValues(), min, max );
    Values currentValues = field.getCurrentValues();
    validateCurrentValues( fieldTypeFromField, valueRangeKind, currentValues, min, max, field.getAllowNullValue() );

    ParameterSortOrder defaultValueSortOrder = field.getDefaultValueSortOrder();
    // This lock uses origin != null rather than newType, so even a type-0 parameter cannot change
    // its sort order once it exists.
    if ( origin != null && defaultValueSortOrder != origin.getDefaultValueSortOrder() ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterDefaultValueSortOrderNotAllowed", locale ) );
    }
    switch ( defaultValueSortOrder.value() ) {
      case 0:
      case 5:
      case 6:
      case 4:
      case 3:
      case 2:
      case 1:
        break;
      default:
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidDefaultValueSortOrder", locale ) );
        break;
    }

    ParameterSortMethod defaultValueSortMethod = field.getDefaultValueSortMethod();
    if ( origin != null && defaultValueSortMethod != origin.getDefaultValueSortMethod() ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ChangeParameterDefaultValueSortMethodNotAllowed", locale ) );
    }
    switch ( defaultValueSortMethod.value() ) {
      case 1:
      case 0:
        break;
      default:
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidDefaultValueSortMethod", locale ) );
        break;
    }
  }

  /**
   * Full check of current values, including range-kind and type-convertibility rules.
   */
  private void validateCurrentValues( FieldValueType type, ParameterValueRangeKind kind, Values values, Object min, Object max, boolean isNullableValue ) throws ReportSDKException
  {
    validateCurrentValuesImpl( type, kind, values, min, max, isNullableValue, false );
  }

  /**
   * Checks each current value against the value type, the range kind, the bounds and the null
   * flag. With ignoreValueType true, used when updateParameterField has no existing field, the
   * range-kind and convertibility checks are skipped but the bound checks still run. A null values
   * list passes.
   */
  private void validateCurrentValuesImpl( FieldValueType type, ParameterValueRangeKind kind, Values values, Object min, Object max, boolean isNullableValue, boolean ignoreValueType ) throws ReportSDKException
  {
    if ( values == null ) return;
    int count = values.size();
    for ( int i = 0; i < count; i++ ) {
      IValue child = values.getValue( i );
      Object value;
      if ( !isNullableValue && null == child ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CurrentValueNotCompatible", locale ) );
      }

      // Range values are rejected when the range kind value is 1; discrete values are rejected
      // when it is 0.
      if ( child instanceof IParameterFieldRangeValue ) {
        if ( ! ignoreValueType && kind.value() == 1 ) {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ParameterCannotHaveRangeCurrentValue", locale ) );
        }

        IParameterFieldRangeValue rv = (IParameterFieldRangeValue) child;
        RangeValueBoundType ut, lt;

        ut = rv.getUpperBoundType();
        lt = rv.getLowerBoundType();

        // Lower bound type 1 or 2 needs a begin value, which may be null only for string fields,
        // and that value must pass the convertibility and bound checks. Type 0 means no lower
        // bound; anything else is invalid.
        switch ( lt.value() ) {
          case 2:
          case 1:
            value = rv.getBeginValue();
            if ( value == null && type != FieldValueType.stringField ) {
              ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CurrentValueNotCompatible", locale ) );
            }
            if ( value != null ) {
              if ( ignoreValueType == false && ! FieldHelper.isValueTypeConvertible( type, value ) ) {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CurrentValueNotCompatible", locale ) );
              }

            }
            validateValueBounds( type, value, min, max, false );
            break;
          case 0:
            break;
          default:
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidParameterCurrentValueBoundType", locale ) );
        }

        // Upper bound types are handled like the lower ones. With lower 1 and upper 0 the value
        // passes; with both 0 the code falls into default and throws.
        switch ( ut.value() ) {
          case 2:
          case 1:
            value = rv.getEndValue();
            if ( value == null && type != FieldValueType.stringField ) {
              ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CurrentValueNotCompatible", locale ) );
            }
            if ( value != null ) {
              if ( ignoreValueType == false && ! FieldHelper.isValueTypeConvertible( type, value ) ) {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CurrentValueNotCompatible", locale ) );
              }

            }
            validateValueBounds( type, value, min, max, false );
            break;
          case 0:
            // an open upper bound is only valid when the lower bound is set
            if ( lt.value() != 0 ) break;
          default:
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidParameterCurrentValueBoundType", locale ) );
        }

      }
      else {
        value = null;
        if ( ! ignoreValueType && kind.value() == 0 ) {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ParameterCannotHaveDiscreteCurrentValue", locale ) );
        }

        // Only constant and discrete values are accepted as discrete entries; any other IValue
        // raises an invalid-current-value error.
        if ( child instanceof IConstantValue ) value = ( (IConstantValue) child ).getValue();
        else if ( child instanceof IParameterFieldDiscreteValue ) value = ( (IParameterFieldDiscreteValue) child ).getValue();
        else ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidParameterCurrentValue", locale ) );

        if ( value != null ) {
          if ( ! ignoreValueType && ! FieldHelper.isValueTypeConvertible( type, value ) ) {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CurrentValueNotCompatible", locale ) );
          }
        }
        else if ( ! isNullableValue ) {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CurrentValueNotCompatible", locale ) );
        }

        validateValueBounds( type, value, min, max, false );
        continue;
      }
    }
  }

  /**
   * Each default value must be a constant or discrete value. It may be null only for string
   * fields, must be convertible to the field type, and must pass the bound checks with
   * default-value messages. The range kind and the null flag play no part here.
   */
  private void validateDefaultValues( FieldValueType type, Values values, Object min, Object max ) throws ReportSDKException
  {

    if ( values == null ) return;
    int count = values.size();
    for ( int i = 0; i < count; i++ ) {
      IValue child = values.getValue( i );
      Object value = null;
      if ( child instanceof IConstantValue ) value = ( (IConstantValue) child ).getValue();
      else if ( child instanceof IParameterFieldDiscreteValue ) value = ( (IParameterFieldDiscreteValue) child ).getValue();
      else ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_InvalidParameterDefaultValue", locale ) );

      if ( value == null && type != FieldValueType.stringField ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_DefaultValueNotCompatible", locale ) );
      }
      if ( value != null && ! FieldHelper.isValueTypeConvertible( type, value ) ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_DefaultValueNotCompatible", locale ) );
      }

      validateValueBounds( type, value, min, max, true );
    }
  }

  /**
   * Compares one value against min and then max, choosing the comparison by the kind of value.
   * Null or String values compare their length, with null counting as 0, against the bound read as
   * a long. Numeric values compare as doubles, and Dates compare as dates. For example, min 3 with
   * value "ab" gives length 2, which is below 3, so the too-short error is raised. Values of any
   * other kind are not checked.
   */
  private void validateValueBounds( FieldValueType type, Object value, Object min, Object max, boolean isDefaultValue ) throws ReportSDKException
  {

    boolean tooSmall = false, tooBig = false, incompatible = false;
    if ( min != null ) {

      // A length violation throws here directly; the flags below are used only by the numeric and
      // date branches.
      if ( value == null || value instanceof String ) {
        try {
          long lmin = FieldHelper.getLongValueFromObject( min );
          long lvalue = 0;
          if ( value != null ) lvalue = ( (String) value ).length();
          if ( lvalue < lmin ) {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( isDefaultValue ? "Error_ParameterDefaultValueTooShort" : "Error_ParameterCurrentValueTooShort", locale ) );
          }
        }
        catch ( java.lang.NumberFormatException nfe ) {
          incompatible = true;
        }

      }
      else if ( FieldHelper.isNumericType( FieldHelper.getFieldValueTypeFromObject( value ) ) ) {
        try {
          double dmin = FieldHelper.getDoubleValueFromObject( min );
          double dvalue = FieldHelper.getDoubleValueFromObject( value );
          if ( dvalue < dmin ) tooSmall = true;
        }
        catch ( java.lang.NumberFormatException nfe ) {
          incompatible = true;
        }
      }
      else if ( value instanceof java.util.Date ) {
        // A date value is compared only with a Date bound; a bound of any other type marks the
        // pair incompatible.
        if ( min instanceof java.util.Date ) {
          java.util.Date valueDate = (java.util.Date) value, minDate = (java.util.Date) min;
          // For time fields only hours, minutes and seconds are compared, so 08:00 on one day is
          // below a minimum of 09:00 on any day.
          if ( type == FieldValueType.timeField ) {
            tooSmall = new java.sql.Time( valueDate.getHours(), valueDate.getMinutes(), valueDate.getSeconds() ).before( new java.sql.Time( minDate.getHours(), minDate.getMinutes(), minDate.getSeconds() ) );

          }
          else tooSmall = valueDate.before( minDate );
        }
        else incompatible = true;
      }

      if ( incompatible ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( isDefaultValue ? "Error_ParameterDefaultValueMinValueIncompatible" : "Error_ParameterCurrentValueMinValueIncompatible", locale ) );
      }
      if ( tooSmall ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( isDefaultValue ? "Error_ParameterDefaultValueTooSmall" : "Error_ParameterCurrentValueTooSmall", locale ) );
      }
    }
    incompatible = false;
    if ( max != null ) {

      if ( value == null || value instanceof String ) {
        try {
          long lmax = FieldHelper.getLongValueFromObject( max );
          long lvalue = 0;
          if ( value != null ) lvalue = ( (String) value ).length();
          if ( lvalue > lmax ) {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( isDefaultValue ? "Error_ParameterDefaultValueTooLong" : "Error_ParameterCurrentValueTooLong", locale ) );
          }
        }
        catch ( java.lang.NumberFormatException nfe ) {
          incompatible = true;
        }

      }
      else if ( FieldHelper.isNumericType( FieldHelper.getFieldValueTypeFromObject( value ) ) ) {
        try {
          double dmax = FieldHelper.getDoubleValueFromObject( max );
          double dvalue = FieldHelper.getDoubleValueFromObject( value );
          if ( dvalue > dmax ) tooBig = true;
        }
        catch ( java.lang.NumberFormatException nfe ) {
          incompatible = true;
        }
      }
      else if ( value instanceof java.util.Date ) {
        if ( max instanceof java.util.Date ) {
          java.util.Date valueDate = (java.util.Date) value, maxDate = (java.util.Date) max;
          if ( type == FieldValueType.timeField ) {
            tooBig = new java.sql.Time( valueDate.getHours(), valueDate.getMinutes(), valueDate.getSeconds() ).after( new java.sql.Time( maxDate.getHours(), maxDate.getMinutes(), maxDate.getSeconds() ) );

          }
          else tooBig = valueDate.after( maxDate );
        }
        else incompatible = true;
      }

      if ( incompatible ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( isDefaultValue ? "Error_ParameterDefaultValueMaxValueIncompatible" : "Error_ParameterCurrentValueMaxValueIncompatible", locale ) );

      }
      if ( tooBig ) {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( isDefaultValue ? "Error_ParameterDefaultValueTooBig" : "Error_ParameterCurrentValueTooBig", locale ) );
      }
    }
  }

  /**
   * Appends references to the source fields, not copies, onto the target list. With no filter
   * every field is appended; otherwise only fields the filter accepts. Capacity is reserved up
   * front for the worst case of copying every field.
   */
  private void copyFields( Fields targetFields, Fields copyFromField, ICopyFieldFilter copyFieldFilter )
  {
    int fromFieldSize = copyFromField.size();

    if ( fromFieldSize > 0 ) {
      // ensure the capacity on the target with current size of target plus the current size of from.
      targetFields.ensureCapacity( targetFields.size() + fromFieldSize );
    }

    for ( int i = 0; i < fromFieldSize; i++ ) {
      IField field = copyFromField.getField( i );

      if ( copyFieldFilter != null ) {
        if ( copyFieldFilter.NeedCopyField( field ) ) {
          targetFields.add( field );
        }
      }
      else {
        targetFields.add( field );
      }
    }
  }

  /**
   * Returns the first parameter, across all procedure tables in the database, whose formula form
   * matches the input's ignoring case. Only parameter types 1 and 2 are searched, and an empty
   * formula form returns null.
   */
  private IField findProcedureParameter( IParameterField inputField )
  {
    if ( inputField == null ) return null;
    int pt = inputField.getParameterType().value();
    if ( pt != 1 && pt != 2 ) return null;

    String sourceLongName = inputField.getFormulaForm();

    if ( 0 == sourceLongName.length() ) return null;
    Tables tables = dataDefController.getDatabase().getTables();
    int i = 0, j = 0, n = tables.size();

    for ( i = 0; i < n; i++ ) {
      ITable table = tables.getTable( i );
      if ( table instanceof IProcedure ) {
        IProcedure proc = (IProcedure) table;
        Fields parameters = proc.getParameters();
        int m = parameters.size();
        for ( j = 0; j < m; j++ ) {
          IField field = parameters.getField( j );
          if ( field.getFormulaForm().compareToIgnoreCase( sourceLongName ) == 0 ) {

            return field;
          }
        }

      }
    }
    return null;
  }

  /**
   * Looks up the field by formula form in the main definition's parameter list; a null field or an
   * empty formula form returns -1 without searching.
   */
  int indexOfField( IParameterField field )
  {
    if ( field == null ) return -1;

    String formLongName = field.getFormulaForm();
    if ( formLongName.length() == 0 ) return -1;

    return dataDefController.dataDefinition.getParameterFields().find( formLongName, FieldDisplayNameType.formulaName, locale );
  }

  /**
   * Only database fields are searched. The search starts at start, so start 2 skips indices 0 and
   * 1, and returns the first parameter whose browse field areEqualFields reports as equal.
   * Otherwise it returns -1.
   */
  int indexOfBrowseField( int start, IField browseField )
  {
    if ( browseField instanceof IDBField ) {
      Fields fields = dataDefController.dataDefinition.getParameterFields();
      int i = start, count = fields.size();
      IField field;
      for ( i = start; i < count; i++ ) {
        field = fields.getField( i );
        if ( field instanceof IParameterField ) {
          if ( DataDefinitionHelper.areEqualFields( browseField, ( (IParameterField) field ).getBrowseField() ) ) {
            return i;
          }
        }
      }
    }
    else return -1;
    return -1;
  }

  /**
   * Reads only the cached subreport info and matches by field name, not formula form. It returns
   * null when the report is not cached or has no such field.
   */
  private IParameterField findCurrentParameter( String reportName, String fieldName )
  {
    IParameterField field = null;
    PropertyBag bag = dataDefController.getPropertyBag();
    SubreportParameterInfo info = (SubreportParameterInfo) bag.get( reportName );
    if ( info == null ) return null;

    int index = info.getParameterFields().find( fieldName, FieldDisplayNameType.fieldName, locale );
    if ( index >= 0 ) {
      field = (IParameterField) info.getParameterFields().getField( index );
    }

    return field;
  }

  /**
   * Casts the entry at the index, so a field of another kind at that index raises
   * ClassCastException.
   */
  IParameterField getParameterField( int parameterIndex )
  {
    return (IParameterField) dataDefController.dataDefinition.getParameterFields().getField( parameterIndex );
  }

  private int indexOfParameter( IParameterField field ) throws ReportSDKException
  {
    return indexOfField( field );
  }

  /**
   * Retries the collection exactly once for the one error code tested here; a second failure, or
   * any other error code, propagates to the caller.
   */
  Fields getParameterFields2( PropertyBag infoOptions ) throws ReportSDKException
  {
    try {
      return collectParameterFields( infoOptions );
    }
    catch ( ReportSDKException e ) {
      if ( e.errorCode() == -2147217382 ) {
        return collectParameterFields( infoOptions );
      }
      throw e;
    }
  }

  /**
   * Builds the list of parameter fields the caller asked for. The All option, if present, wins
   * over Options, and the default is ALL. A request to the server is made only when the fetch
   * rules below allow it. A fetch that is not unconditional returns the fetched fields directly.
   * Otherwise the result is assembled from this definition and the cached subreport infos, so the
   * cache must already hold what is asked for.
   */
  private Fields collectParameterFields( PropertyBag infoOptions ) throws ReportSDKException
  {

    int fetch = 0;
    boolean fetchUnConditionally = false;
    boolean includeOnDemandSubreport = false;
    String subName = "";
    Fields fields = new Fields();
    ParameterInfoOptions options = ParameterInfoOptions.ALL;

    if ( infoOptions != null ) {
      java.lang.Boolean Bool = (java.lang.Boolean) infoOptions.get( "All" );
      if ( Bool != null ) {
        options = Bool.booleanValue() ? ParameterInfoOptions.ALL : ParameterInfoOptions.DEFAULT;
      }
      else {
        options = (ParameterInfoOptions) infoOptions.get( "Options" );
        if ( options == null ) {
          options = ParameterInfoOptions.ALL;
        }
      }
      Bool = (java.lang.Boolean) infoOptions.get( "IncludeOndemandSubreport" );
      if ( Bool != null ) includeOnDemandSubreport = Bool.booleanValue();
      subName = (String) infoOptions.get( "ReportName" );
      if ( subName == null ) subName = "";

    }

    boolean hasLoaded = dataDefController.isFlagBitTwoSet();
    boolean modifyingSteadyState = dataDefController.isChanging();
    boolean isOverSubreports = dataDefController.isFlagBitEightSet();
    // DEFAULT and UNFILTERED fetch whenever the controller is changing, parameters have loaded, or
    // the flag-eight bit is set.
    if ( options == ParameterInfoOptions.DEFAULT || options == ParameterInfoOptions.UNFILTERED ) {
      fetch = ( modifyingSteadyState || hasLoaded || isOverSubreports ) ? 1 : 0;
    }
    else if ( subName.length() != 0 ) {
      if ( hasLoaded == false ) {
        Object[] params = { subName };
        ReportSDKException.throwReportSDKException( -2147213275, SDKResourceManager.getStringWithParams( "Error_SubreportNotFound", locale, params ) );

      }
      if ( hasSubreportBag( subName ) == false ) fetch = 1;
    }
    else {
      // All main-report parameters are refetched only after loading and while nothing is dirty;
      // otherwise the local copies are used.
      if ( hasLoaded == true && dataDefController.isDirty() == false ) fetch = 1;
    }

    if ( fetch != 0 ) {
      boolean includeRequested = includeOnDemandSubreport;
      // Options other than DEFAULT and UNFILTERED force an unconditional fetch that includes
      // on-demand subreports, so the whole cache is refreshed.
      if ( options != ParameterInfoOptions.DEFAULT && options != ParameterInfoOptions.UNFILTERED ) {
        fetchUnConditionally = true;
        includeRequested = true;
      }

      PropertyBag infoRequest = new PropertyBag();
      infoRequest.putBooleanValue( "All", fetchUnConditionally );
      infoRequest.put( "ReportName", subName );
      infoRequest.putBooleanValue( "IncludeOndemandSubreport", includeRequested );
      PropertyBag result = (PropertyBag) dataDefController.sendRequest( 211, 0, infoRequest ).getResultObj();

      PropertyBags infoBags = (PropertyBags) result.get( "ParameterInfos" );
      registerSubreportBags( infoBags, fetchUnConditionally );

      // Only an unconditional fetch of every report marks parameters as loaded, which later
      // changes the fetch rules and the filter choice below.
      if ( fetchUnConditionally == true && subName.length() == 0 ) {
        dataDefController.setParametersLoaded( true );
      }
      if ( fetchUnConditionally == false ) {
        int i = 0, bagCount = infoBags.size();
        PropertyBag bag;
        Fields subFields;
        ICopyFieldFilter copyFieldFilter = null;
        if ( options == ParameterInfoOptions.DEFAULT ) {
          copyFieldFilter = new DefaultCopyFieldFilter();
        }
        for ( i = 0; i < bagCount; i++ ) {
          bag = infoBags.get( i );
          subFields = (Fields) bag.get( "ParameterFields" );
          copyFields( fields, subFields, copyFieldFilter );
        }

        // A filtered fetch returns the union of every returned bag's fields, passing them through
        // DefaultCopyFieldFilter only for DEFAULT.
        return (Fields) fields.clone( true );
      }

    }

    ICopyFieldFilter copyFieldFilter = null;

    // Option value 1 always filters. Values 2 and 3 filter only while the controller is neither
    // changing nor loaded. Any other value copies every field.
    switch ( options.value() ) {
      case 1:
        copyFieldFilter = new DefaultCopyFieldFilter();
        break;
      case 2:
        if ( ! modifyingSteadyState && ! hasLoaded ) {
          copyFieldFilter = new NonDataFieldFilter();
        }
        break;
      case 3:
        if ( ! modifyingSteadyState && ! hasLoaded ) {
          copyFieldFilter = new ExcludeFieldFilter();
        }
        break;
      default:
        break;

    }

    if ( subName.length() > 0 ) {
      SubreportParameterInfo info = (SubreportParameterInfo) dataDefController.getPropertyBag().get( subName );
      if ( info == null ) {
        Object[] params = { subName };
        ReportSDKException.throwReportSDKException( -2147213275, SDKResourceManager.getStringWithParams( "Error_SubreportNotFound", locale, params ) );
      }
      else {
        copyFields( fields, info.getParameterFields(), copyFieldFilter );
      }
    }
    else {
      copyFields( fields, dataDefController.getDataDefinition().getParameterFields(), copyFieldFilter );

      PropertyBag bag = dataDefController.getPropertyBag();
      // Every value in the root bag is cast to SubreportParameterInfo, so the bag must hold
      // nothing else. On-demand subreports are skipped unless the caller asked for them.
      for ( Object item : bag.keySet() ) {
        SubreportParameterInfo info = (SubreportParameterInfo) bag.get( item );
        if ( includeOnDemandSubreport == false && info.isOnDemand() ) continue;
        copyFields( fields, info.getParameterFields(), copyFieldFilter );
      }
    }

    return (Fields) fields.clone( true );
  }

  /**
   * Accepts value type values 0 through 11 and 15; any other value returns false.
   */
  private boolean isSupportedType( FieldValueType fieldTypeFromField )
  {
    boolean isSupported = false;
    switch ( fieldTypeFromField.value() ) {
      case 15:
      case 11:
      case 9:
      case 10:
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        isSupported = true;
    }

    return isSupported;
  }

  ///
  ///Indicate whether the specified field type is supported as a parameter.
  /////@param type a FieldValueType object
  /////@return true if the type is supported
  ///
  public boolean isValidType( FieldValueType type )
  {
    return isSupportedType( type );
  }

  ///
  ///Modify a parameter field based on the new specified definition.
  /////@param parameterIndex a parameter field index
  /////@param field a parameter field object
  /////@throws ReportSDKException
  ///
  public void modify( int parameterIndex, IParameterField field ) throws ReportSDKException
  {
    // Existence is checked before the null check, so a bad index raises not-found even when the
    // field is null.
    verifyParameterExists( parameterIndex );
    if ( field == null ) throw new java.lang.NullPointerException();

    IParameterField originField = null;
    originField = (IParameterField) dataDefController.getDataDefinition().getParameterFields().getField( parameterIndex );

    validateParameterField( field, originField );

    // When only current values differ, a value-change operation is used. A linked parameter, one
    // with the 4 bit of usage set, also clears the report linking state first. Any definition
    // change uses the structure-change operation instead.
    if ( equalsIgnoringValues( originField, field ) ) {

      if ( originField instanceof ParameterField ) {
        if ( ( ( (ParameterField) originField ).getUsage() & 4 ) != ZERO ) {
          dataDefController.setReportLinkingState( false );
        }

      }

      dataDefController.beforeValueChange();

      ModifyParameterFieldOperation op = new ModifyParameterFieldOperation();
      op.setController( dataDefController );
      op.setParameterField( parameterIndex, field );
      dataDefController.executeCommand( op, false );

    }
    else {
      dataDefController.beforeStructureChange();
      ModifyParameterFieldNoDataOperation op = new ModifyParameterFieldNoDataOperation();
      op.setController( dataDefController );
      op.setParameterField( parameterIndex, field );
      dataDefController.executeCommand( op, false );
    }
  }

  ///
  ///Modify a parameter field by replacing it with another one.
  /////@param field a parameter field object in the report
  /////@param origin a parameter field object with new definition
  /////@throws ReportSDKException
  ///
  public void modify( IParameterField field, IParameterField origin ) throws ReportSDKException
  {

    // field only locates the existing parameter, and origin carries the new definition. A
    // main-report match goes through the index-based modify. Otherwise the field must name a
    // report and is updated as a subreport parameter.
    int parameterIndex = -1;

    parameterIndex = indexOfParameter( field );
    if ( parameterIndex >= 0 ) {
      modify( parameterIndex, origin );
    }
    else {
      // beforeValueChange runs before the report-name test, so it is called even when the call
      // ends in the not-found exception.
      dataDefController.beforeValueChange();

      String fieldReportName = field.getReportName();
      if ( fieldReportName != null && fieldReportName.length() > 0 ) {

        updateParameterField( field, origin );
      }
      else {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213310, SDKResourceManager.getString( "Error_ParameterNotFound", locale ) );
      }

    }
  }

  /**
   * Overwrites the stored parameter in place with copyTo, keeping existing references to it valid.
   * A clone taken first keeps the old definition so the report-definition controller can swap
   * references from old to new. A null pf changes nothing. An out-of-range index raises
   * IllegalArgumentException.
   */
  void replaceField( int p, IParameterField pf ) throws ReportSDKException
  {
    Fields fields = dataDefController.dataDefinition.getParameterFields();
    if ( p < 0 || p >= fields.size() ) throw new java.lang.IllegalArgumentException();
    IParameterField orgField = (IParameterField) fields.get( p );
    IParameterField clonedField = (IParameterField) ( (IClone) orgField ).clone( true );
    if ( pf != null ) {
      ( (IClone) pf ).copyTo( orgField, true );
      IField browse = orgField.getBrowseField();

      // The copied browse field is resolved against this data definition and the 4 bit of usage is
      // cleared; an unresolvable browse field raises an exception after the copy has already been
      // applied.
      if ( browse != null ) {
        IField resolvedBrowse = dataDefController.resolveField( browse );
        if ( resolvedBrowse == null ) {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_ParameterfieldBrowsefieldNotFound", locale ) );
        }
        orgField.setBrowseField( resolvedBrowse );

        if ( orgField instanceof ParameterField ) {
          ParameterField pfi = (ParameterField) orgField;
          pfi.setUsage( pfi.getUsage() & ~4 );
        }
      }

      ReportDefController controller = dataDefController.getReportDefController();

      if ( ! controller.isReadOnly() ) {
        // References are replaced only for writable reports, and only when the definition, not
        // just the current values, changed.
        if ( ! equalsIgnoringValues( clonedField, pf ) ) {
          controller.replaceField( clonedField, pf );
        }
      }
    }
  }

  /**
   * With no existing field, for example a subreport parameter not yet cached, only the current
   * values are checked and range-kind and type checks are skipped. Otherwise the full validation
   * runs against the existing field before the update operation is executed.
   */
  private void updateParameterField( IParameterField child, IParameterField newDefinition ) throws ReportSDKException
  {
    if ( child == null ) {
      validateCurrentValuesImpl( newDefinition.getType(), newDefinition.getValueRangeKind(), newDefinition.getCurrentValues(), newDefinition.getMinimumValue(), newDefinition.getMaximumValue(), newDefinition.getAllowNullValue(), true );

    }
    else validateParameterField( newDefinition, child );

    UpdateParameterFieldOperation op = new UpdateParameterFieldOperation();
    op.setController( dataDefController );
    op.setParameterFields( child, newDefinition );
    dataDefController.executeCommand( op, false );
  }

  /**
   * Copies the current values from info into the cached subreport copy, if any. It then clears that copy's
   * usage bit 4 and passes info on to the main document. A null field or a null info returns
   * early.
   */
  void syncSubreportValues( IParameterField field, IParameterField info )
  {
    if ( field == null ) return;

    String reportName = field.getReportName();
    // The cached lookup happens before the null check on info, so a null info still costs a lookup
    // but changes nothing.
    IParameterField localFieldCopy = findCurrentParameter( reportName, field.getName() );
    if ( info == null ) return;
    if ( localFieldCopy != null ) ( (IClone) info.getCurrentValues() ).copyTo( localFieldCopy.getCurrentValues(), true );

    if ( localFieldCopy instanceof ParameterField ) {
      ParameterField pfi = (ParameterField) localFieldCopy;
      pfi.setUsage( pfi.getUsage() & ~4 );
    }
    ReportClientDocument doc = (ReportClientDocument) dataDefController.getReportClientDocument();
    if ( doc != null ) {

      // updateSubreportParameters takes a Fields list, so the single field is wrapped in one.
      Fields fields = new Fields();
      fields.add( info );
      doc.updateSubreportParameters( reportName, fields );
    }
    return;
  }

  /**
   * Compares two fields with current values ignored by clearing both values lists, calling
   * hasContent and then restoring them. Both arguments are mutated during the call. Passing the
   * same object twice works, because its values are saved before and restored after.
   */
  private boolean equalsIgnoringValues( IParameterField p1, IParameterField p2 )
  {
    Values p1Values = p1.getCurrentValues();
    Values p2Values = p2.getCurrentValues();
    p1.setCurrentValues( null );
    p2.setCurrentValues( null );
    boolean isEqual = ( (IClone) p1 ).hasContent( p2 );
    p1.setCurrentValues( p1Values );
    p2.setCurrentValues( p2Values );
    return isEqual;
  }

  ///
  ///Remove a parameter field with specified index.
  /////@param parameterIndex a parameter field index
  /////@throws ReportSDKException
  ///
  public void remove( int parameterIndex ) throws ReportSDKException
  {
    // beforeStructureChange runs before the index is verified, so it is called even when removal
    // fails as not-found.
    dataDefController.beforeStructureChange();
    verifyParameterExists( parameterIndex );
    removeAt( parameterIndex, false );
  };

  ///
  ///Remove a parameter field.
  /////@throws ReportSDKException
  /////@param field a parameter field
  ///
  public void remove( IParameterField field ) throws ReportSDKException
  {

    // The field is located by formula form in the main report only; subreport parameters are not
    // found here.
    dataDefController.beforeStructureChange();
    int parameterIndex = -1;
    parameterIndex = indexOfParameter( field );
    if ( parameterIndex < 0 ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213310, SDKResourceManager.getString( "Error_ParameterNotFound", locale ) );
    }

    removeAt( parameterIndex, false );
  }

  /**
   * Passes true as isAlreadyChecked, which skips the subreport link scan and is forwarded to
   * executeCommand; no beforeStructureChange call is made.
   */
  void removeParameterChecked( IParameterField parameterField ) throws ReportSDKException
  {
    int index = indexOfParameter( parameterField );
    if ( index < 0 ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213310, SDKResourceManager.getString( "Error_ParameterNotFound", locale ) );
    }
    removeAt( index, true );
  }

  /**
   * Result-field entries and references to the parameter are removed before the remove operation
   * runs. Writable reports go through the report-definition controller; read-only ones only drop
   * references in the data definition. A missing field raises IllegalArgumentException.
   */
  void removeAt( int parameterIndex, boolean isAlreadyChecked ) throws ReportSDKException
  {
    IParameterField field = getParameterField( parameterIndex );
    if ( field == null ) throw new IllegalArgumentException();

    checkSubreportLinks( field, isAlreadyChecked );

    ReportDefController cont = dataDefController.getReportDefController();
    if ( ! cont.isReadOnly() ) {

      int fieldIndex = dataDefController.getResultFieldController().indexOf( field );
      if ( fieldIndex >= 0 ) {
        cont.getReportObjectController().removeResultFieldAt( fieldIndex );
      }
      cont.updateFieldReferences( field );
    }
    else {
      dataDefController.removeFieldReferences( field );
    }

    RemoveParameterFieldOperation op = new RemoveParameterFieldOperation();
    op.setController( dataDefController );
    op.setParameterIndex( parameterIndex );
    dataDefController.getReportDefController().executeCommand( op, isAlreadyChecked );
  }

  /**
   * Only parameters of type value 0 may be removed, and this check runs even when isAlreadyChecked
   * is true. Inside a subreport, every subreport link in the main document is scanned, and any
   * link naming this parameter blocks removal.
   */
  private void checkSubreportLinks( IParameterField field, boolean isAlreadyChecked ) throws ReportSDKException
  {
    if ( field.getParameterType().value() != 0 ) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147213303, SDKResourceManager.getString( "Error_CannotRemoveDataSourceParameterField", locale ) );
    }

    if ( isAlreadyChecked || dataDefController == null || dataDefController.isSubreport() == false ) return;

    SubreportClientDocument subDoc = (SubreportClientDocument) dataDefController.getReportClientDocument();
    ReportClientDocument doc = subDoc.getClientDocument();

    SubreportController subCont = doc.getSubreportController();
    ReportObjects subObjs = doc.getReportDefController().getReportObjectController().getReportObjectsByKind( ReportObjectKind.subreport );

    for ( int i = 0; i < subObjs.size(); i++ ) {
      SubreportObject subObj = (SubreportObject) subObjs.getReportObject( i );
      SubreportLinks links = subCont.getSubreportLinks( subObj.getSubreportName() );
      for ( int j = 0; j < links.size(); j++ ) {
        ISubreportLink link = links.getSubreportLink( j );
        if ( ! ( link.getLinkedParameterName() == null || link.getLinkedParameterName().length() == 0 ) ) {
          // A temporary field named after the link lets its formula form be compared with the
          // parameter's, ignoring case, in the same format.
          IParameterField tempField = new ParameterField();
          tempField.setName( link.getLinkedParameterName() );
          if ( tempField.getFormulaForm().equalsIgnoreCase( field.getFormulaForm() ) ) {
            Object[] arg = { field.getDisplayName( FieldDisplayNameType.shortName, subDoc.getLocale() ) };
            ReportSDKException.throwReportSDKException( -2147213303, SDKResourceManager.getStringWithParams( "Error_SubreportLinkExisting", subDoc.getLocale(), arg ) );
          }
        }
      }
    }
  }

  /**
   * Removes directly from the list, with no validation, link check or reference cleanup.
   */
  void removeFromFields( int index )
  {
    dataDefController.dataDefinition.getParameterFields().remove( index );
  }

  ///
  ///Set the current values of specified parameter.
  /////@param subreportName report name of subreport, empty string for main report
  /////@param name parameter name
  /////@param values parameter's current values
  /////@throws ReportSDKException
  ///
  public void setCurrentValues( String subreportName, String name, Object[] values ) throws ReportSDKException
  {

    // beforeValueChange runs even when values is empty, and an empty array then returns without
    // change.
    dataDefController.beforeValueChange();

    if ( values.length == 0 ) return;

    IParameterField runnerField = null;

    // Main report: the parameter is found by field name, cloned, its values cleared and rebuilt,
    // and then applied through modify, which locates it again by formula form.
    if ( subreportName == null || subreportName.length() == 0 ) {
      Fields fields = dataDefController.dataDefinition.getParameterFields();
      int index = fields.find( name, FieldDisplayNameType.fieldName, locale );
      if ( index < 0 ) {
        ReportSDKInvalidParameterFieldCurrentValueException.throwInvalidParameterFieldCurrentValueException( -2147213310, SDKResourceManager.getString( "Error_FieldNotFound", locale ) );
      }

      IParameterField origin = (IParameterField) fields.get( index );
      IParameterField copy = (IParameterField) ( (IClone) origin ).clone( true );
      copy.getCurrentValues().clear();

      // A Values element replaces the whole list and drops anything added before it. An IValue is
      // appended as is, and any other object is wrapped in a discrete value. For example, {5, "x"}
      // yields two discrete values.
      for ( Object i : values ) {
        if ( i instanceof Values ) copy.setCurrentValues( (Values) i );
        else if ( i instanceof IValue ) copy.getCurrentValues().add( (IValue) i );
        else {
          ParameterFieldDiscreteValue dv = new ParameterFieldDiscreteValue();
          dv.setValue( i );
          copy.getCurrentValues().add( (IValue) dv );
        }
      }
      modify( origin, copy );

      return;
    }

    // Subreport: the cached parameter is cloned or, if absent, a new field carrying only name and
    // report name is built; updateParameterField then validates only values when nothing was
    // cached.
    runnerField = findCurrentParameter( subreportName, name );
    IParameterField copy = null;

    if ( runnerField != null ) {
      copy = (IParameterField) ( (IClone) runnerField ).clone( true );
    }
    else {
      copy = new ParameterField();

      copy.setName( name );
      copy.setReportName( subreportName );

    }

    for ( Object i : values ) {
      if ( i instanceof Values ) copy.setCurrentValues( (Values) i );
      else if ( i instanceof IValue ) copy.getCurrentValues().add( (IValue) i );
      else {
        ParameterFieldDiscreteValue dv = new ParameterFieldDiscreteValue();
        dv.setValue( i );
        copy.getCurrentValues().add( (IValue) dv );
      }
    }

    updateParameterField( runnerField, copy );
  }

  ///
  ///Set the current value of specified parameter.
  /////@param name parameter name
  /////@param subreportName report name of subreport, empty string for main report
  /////@param value parameter's current value
  /////@throws ReportSDKException
  ///
  public void setCurrentValue( String subreportName, String name, double value ) throws ReportSDKException
  {
    // Boxes the double and passes it on as a one-element value array.
    setCurrentValue( subreportName, name, new Double( value ) );
  }

  ///
  ///Set the current value of specified parameter.
  /////@param name parameter name
  /////@param subreportName report name of subreport, empty string for main report
  /////@param value parameter's current value
  /////@throws ReportSDKException
  ///
  public void setCurrentValue( String subreportName, String name, Object value ) throws ReportSDKException
  {
    // Wraps the single value so setCurrentValues handles it, including a Values or IValue
    // argument.
    setCurrentValues( subreportName, name, new Object[] { value } );
  }

  ///
  ///Check whether the specified string is a valid parameter name under the specified subreport name.
  /////@param name parameter name
  /////@param subreportName report name of subreport, empty string for main report
  /////@return true if the name is valid
  ///
  public boolean isValidString( String name, String subreportName )
  {
    // Delegates wholly to ParameterNameValidator.isValid.
    return ParameterNameValidator.isValid( name, subreportName );
  }

  /**
   * Copies each field of to onto the field in from with the same formula form, so data flows from
   * the second argument into the first. A null to list does nothing.
   */
  void applyCurrentValues( Fields from, Fields to )
  {
    if ( to == null ) return;
    int i = 0, count = to.size();
    for ( i = 0; i < count; i++ ) {
      IParameterField field = (IParameterField) to.getField( i );
      IField copyTo = from.getField( from.find( field.getFormulaForm(), FieldDisplayNameType.formulaName, locale ) );
      ( (IClone) field ).copyTo( copyTo, true );
    }
  }

}
