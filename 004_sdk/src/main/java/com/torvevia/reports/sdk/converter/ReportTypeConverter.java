/*
 * Translates values from the engine's report-definition, query, formula and value types into the
 * SDK's enums and objects. Most methods read an integer from the source with getCode(), value(),
 * intValue() or ordinal() and switch on it to pick a constant. Apart from
 * toCrossTabChartOrientation, each switch-based converter logs an error and throws
 * IllegalArgumentException when it meets a code it does not list; a null source object fails with
 * NullPointerException at the getter. The two apply methods copy cross-tab settings onto SDK style
 * and group-format objects, and toJavaValue turns a field value into a plain Java object, using a
 * time zone for dates and times. The only shared state is a static logger set once at class load,
 * so callers need no particular order of calls.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.WindowsMetafileImage;
import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.BooleanOutputType;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.WindowsDefaultType;
import com.dranetor.reports.common.enums.YearType;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.queryengine.LinkOperator;
import com.dranetor.reports.reportdefinition.AxisKind;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.PrintDirection;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.DateTimeConversion;
import com.dranetor.reports.reportdefinition.GroupDefinition;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.RenderMode;
import com.dranetor.reports.reportdefinition.CrossTabSettings;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SortMethod;
import com.dranetor.reports.reportdefinition.GridElement;
import com.dranetor.reports.reportdefinition.ParameterKind;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.FieldLinkOperator;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.ParameterSortOrder;
import com.dranetor.sdk.occa.report.data.RunningTotalEvaluateConditionType;
import com.dranetor.sdk.occa.report.data.RunningTotalResetConditionType;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.TableJoinEnforced;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.data.UnsupportedFeatureType;
import com.dranetor.sdk.occa.report.definition.AMPMFormat;
import com.dranetor.sdk.occa.report.definition.Alignment;
import com.dranetor.sdk.occa.report.definition.BooleanOutputFormat;
import com.dranetor.sdk.occa.report.definition.CrossTabChartOrientation;
import com.dranetor.sdk.occa.report.definition.CurrencyPositionFormat;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.DateCalendarType;
import com.dranetor.sdk.occa.report.definition.DateEraType;
import com.dranetor.sdk.occa.report.definition.DateOrder;
import com.dranetor.sdk.occa.report.definition.DateSystemDefaultType;
import com.dranetor.sdk.occa.report.definition.DateTimeOrder;
import com.dranetor.sdk.occa.report.definition.DayFormat;
import com.dranetor.sdk.occa.report.definition.DayOfWeekEnclosure;
import com.dranetor.sdk.occa.report.definition.DayOfWeekPosition;
import com.dranetor.sdk.occa.report.definition.DayOfWeekType;
import com.dranetor.sdk.occa.report.definition.DetailPrintDirection;
import com.dranetor.sdk.occa.report.definition.HourFormat;
import com.dranetor.sdk.occa.report.definition.HyperlinkType;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.LineSpacingType;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.MinuteFormat;
import com.dranetor.sdk.occa.report.definition.MonthFormat;
import com.dranetor.sdk.occa.report.definition.NegativeType;
import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.definition.ReadingOrder;
import com.dranetor.sdk.occa.report.definition.ReportStyle;
import com.dranetor.sdk.occa.report.definition.RoundingType;
import com.dranetor.sdk.occa.report.definition.SecondFormat;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.definition.TextFormat;
import com.dranetor.sdk.occa.report.definition.TextRotationAngle;
import com.dranetor.sdk.occa.report.definition.TimeBase;
import com.dranetor.sdk.occa.report.definition.YearFormat;
import com.dranetor.sdk.occa.report.document.ConvertDateTimeType;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.dranetor.sdk.occa.report.formulaservice.FormulaSyntaxes;
import com.dranetor.sdk.occa.report.formulaservice.FormulaValueType;
import com.dranetor.sdk.occa.report.lib.ByteArray;

import java.awt.Color;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Holds only static converters and the static logger; there is no per-call state, so the methods
 * can be called in any order.
 */
public class ReportTypeConverter
{
   /**
    * The only state in the class. It is assigned in the static block and never reassigned, and
    * every failing converter writes to it before throwing.
    */
   private static Logger logger = null;
   
   static
   {
      // The category is a fixed string rather than ReportTypeConverter.class, so these errors
      // follow that other logger's level and appenders.
      logger = Logger.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");
   }
   
   /**
    * Private and empty so the class cannot be instantiated from outside; callers use the static
    * methods.
    */
   private ReportTypeConverter()
   {

   }
   
   /**
    * Public mapping from a ValueType code to a FieldValueType. Several codes share a result: 6 and
    * 16 both give numberField, 4 and 17 both give int32sField, and 5 and 18 both give int32uField,
    * so the result cannot be turned back into a unique code.
    */
   public static FieldValueType toFieldValueType(com.dranetor.reports.common.value.ValueType valueType)
   {
      switch(valueType.getCode())
      {
         case(8): 
            return FieldValueType.booleanField;
         case(7): 
            return FieldValueType.currencyField;
         case(6): 
         case(16): 
            return FieldValueType.numberField;
         case(9): 
            return FieldValueType.dateField;
         case(15): 
            return FieldValueType.dateTimeField;
         case(10): 
            return FieldValueType.timeField;
         case(0): 
            return FieldValueType.int8sField;
         case(1): 
            return FieldValueType.int8uField;
         case(2): 
            return FieldValueType.int16sField;
         case(3): 
            return FieldValueType.int16uField;
         case(4): 
            return FieldValueType.int32sField;
         case(5): 
            return FieldValueType.int32uField;
         case(17): 
            return FieldValueType.int32sField;
         case(11): 
            return FieldValueType.stringField;
         case(13): 
            return FieldValueType.persistentMemoField;
         case(14): 
            return FieldValueType.blobField;
         case(18): 
            return FieldValueType.int32uField;
         case(255): 
            return FieldValueType.unknownField;
         default: 
         {
            // The thrown exception carries no message, so this log line is the only description of
            // what failed; the converters below follow the same pattern.
            logger.error("Failed to convert ValueType to FieldValueType");
            throw new IllegalArgumentException();
         }
      }  
   }
       
   /**
    * Package-private like most converters here, so only code in the same package can call it.
    * Codes 0, 1 and 2 map one to one and anything else throws.
    */
   static ConvertDateTimeType toConvertDateTimeType(DateTimeConversion dateTimeType)
   {
      switch(dateTimeType.getCode())
      {
         case(0):
            return ConvertDateTimeType.toString;
         case(1):
            return ConvertDateTimeType.toDate;
         case(2):
            return ConvertDateTimeType.keepDateTimeType;
         default:
         {
            logger.error("Cannot convert unknown ConvertDateTime type");
            throw new IllegalArgumentException();
         }
      }

   } 
   
   static ReportStyle toReportStyle(RenderMode style)
   {
      return ReportStyle.none;
   } 
    
   /**
    * Reads value() rather than getCode(). Codes 0 to 5 run in order useDefault, left,
    * horizontalCenter, right, justified and decimal.
    */
   static Alignment toAlignment(com.dranetor.reports.common.enums.AlignmentType type)
   {
      switch(type.value())
      {
         case(0): 
            return Alignment.useDefault;
         case(1): 
            return Alignment.left;
         case(2): 
            return Alignment.horizontalCenter;
         case(3): 
            return Alignment.right;
         case(4): 
            return Alignment.justified;
         case(5): 
            return Alignment.decimal;
         default:
         { 
            logger.error("Failed to convert horizontal alignment types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Codes 6 and 9 both give HyperlinkType.undefined, so those two source kinds can no longer be
    * told apart after conversion. Code 10 gives reportObjectDisabled, and 11 and 12 give the
    * absolute and relative report-object kinds.
    */
   static HyperlinkType toHyperlinkType(ReportObjectProperties.HyperlinkType type)
   {
      switch(type.value())
      {
         case(4): 
            return HyperlinkType.websiteFieldValue;
         case(0): 
            return HyperlinkType.website;
         case(2): 
            return HyperlinkType.html;
         case(7): 
            return HyperlinkType.drilldown;
         case(5): 
            return HyperlinkType.emailFieldValue;
         case(1): 
            return HyperlinkType.email;
         case(6): 
            return HyperlinkType.undefined;
         case(8): 
            return HyperlinkType.reportObject;
         case(10): 
            return HyperlinkType.reportObjectDisabled;
         case(3): 
            return HyperlinkType.crystalReport;
         case(11): 
            return HyperlinkType.reportObjectAbsolute;
         case(12): 
            return HyperlinkType.reportObjectRelative;
         case(9): 
            return HyperlinkType.undefined;
         default: 
         {
            logger.error("Failed to convert Hyperlink types");
            throw new IllegalArgumentException();
         }
      }  
   }
    
   /**
    * Accepts only codes 0 to 4: 0 noLine, 1 singleLine, 2 doubleLine, 3 dashedLine and 4
    * dottedLine. The parameter is fully qualified because the SDK LineStyle returned here has the
    * same simple name.
    */
   static LineStyle toLineStyle(com.dranetor.reports.common.enums.LineStyle style)
   {
      switch(style.value())
      {
         case(3): 
            return LineStyle.dashedLine;
         case(4): 
            return LineStyle.dottedLine;
         case(2): 
            return LineStyle.doubleLine;
         case(0): 
            return LineStyle.noLine;
         case(1): 
            return LineStyle.singleLine;
         default: 
         {
            logger.error("Failed to convert LineStyle enums");
            throw new IllegalArgumentException();
         }
      } 
   }
    
   /**
    * Takes a raw angle in degrees instead of an enum. Only 0, 90 and 270 match exactly, with no
    * reduction modulo 360, so 180, 360 or -90 all throw.
    */
   static TextRotationAngle toTextRotationAngle(int angle)
   {
      switch(angle)
      {
         case(0): 
            return TextRotationAngle.rotate0;
         case(90): 
            return TextRotationAngle.rotate90;
         case(270): 
            return TextRotationAngle.rotate270;
         default: 
         {
            logger.error("Failed to convert rotation value");
            throw new IllegalArgumentException();
         }
      }  
   }
    
   /**
    * Maps the nineteen codes 0 to 18 one to one; for example 0 gives sum, 1 average, 6 count and
    * 12 weightedAvg. The parameter is fully qualified because the SDK SummaryOperation returned
    * has the same simple name.
    */
   static SummaryOperation toSummaryOperation(com.dranetor.reports.reportdefinition.SummaryOperation operation)
   {
      switch(operation.getCode())
      {
         case(1):
            return SummaryOperation.average;
         case(10):
            return SummaryOperation.correlation;
         case(6):
            return SummaryOperation.count;
         case(11):
            return SummaryOperation.covariance; 
         case(9):
            return SummaryOperation.distinctCount;
         case(4):
            return SummaryOperation.maximum;
         case(13):
            return SummaryOperation.median;    
         case(5):
            return SummaryOperation.minimum;
         case(17):
            return SummaryOperation.mode;
         case(15):
            return SummaryOperation.nthLargest;
         case(18):
            return SummaryOperation.nthMostFrequent;
         case(16):
            return SummaryOperation.nthSmallest;
         case(14):
            return SummaryOperation.percentile;
         case(8):
            return SummaryOperation.popStandardDeviation;
         case(7):
            return SummaryOperation.popVariance;
         case(3):
            return SummaryOperation.standardDeviation;
         case(0):
            return SummaryOperation.sum;
         case(2):
            return SummaryOperation.variance;
         case(12):
            return SummaryOperation.weightedAvg;
         default: 
         {
            logger.error("Failed to convert summary operations");
            throw new IllegalArgumentException();
         }
      }  
   }

   /**
    * The evaluate and reset conditions read the same RunningTotalCondition.Kind codes, but 0 means
    * every record here and never in the reset mapping.
    */
   static RunningTotalEvaluateConditionType toRunningTotalEvaluateConditionType(RunningTotalCondition.Kind condition)
   {
      switch(condition.value())
      {
         case(0): 
            return RunningTotalEvaluateConditionType.foreachrecord;
         case(1): 
            return RunningTotalEvaluateConditionType.onchangeoffield;
         case(2): 
            return RunningTotalEvaluateConditionType.onchangeofgroup;
         case(3): 
            return RunningTotalEvaluateConditionType.useformula;
         default:
         {
            logger.error("Unable to convert running total reset condition types");
            throw new IllegalArgumentException();
         }
      }
   }

   /**
    * Codes 1 to 3 give the same change-of-field, change-of-group and formula constants as
    * toRunningTotalEvaluateConditionType, so a condition converted both ways differs only for code
    * 0.
    */
   static RunningTotalResetConditionType toRunningTotalResetConditionType(RunningTotalCondition.Kind condition)
   {
      switch(condition.value())
      {
         case(0): 
            return RunningTotalResetConditionType.never;
         case(1): 
            return RunningTotalResetConditionType.onchangeoffield;
         case(2): 
            return RunningTotalResetConditionType.onchangeofgroup;
         case(3): 
            return RunningTotalResetConditionType.useformula;
         default:
         {
            logger.error("Unable to convert running total reset condition types");
            throw new IllegalArgumentException();
         }
      }
   } 
   
   /**
    * Only codes 0, 2 and 3 are mapped, to report, stored-procedure and connection parameters; code
    * 1 or any other value is logged and rejected.
    */
   static ParameterFieldType toParameterFieldType(ParameterKind type)
   {
      switch(type.getCode())
      {
         case(3): 
            return ParameterFieldType.connectionParameter;
         case(0): 
            return ParameterFieldType.reportParameter;
         case(2): 
            return ParameterFieldType.storedProcedureParameter;
         default: 
         {
            logger.error("Failed to convert Parameter field types");
            throw new IllegalArgumentException();
         }
      }   
   }
    
   /**
    * Switches on ordinal() rather than a stored code, so the result follows the position of the
    * constant within SortMethod. Positions 0 to 6 give noSort, alphabetical ascending and
    * descending, numerical ascending and descending, then datetime ascending and descending, and a
    * change in SortMethod's constant order would change which ParameterSortOrder comes back.
    */
   static ParameterSortOrder toParameterSortOrder(SortMethod sortOrder)
   {
      switch(sortOrder.ordinal())
      {
         case(1): 
            return ParameterSortOrder.alphabeticalAscending;
         case(2): 
            return ParameterSortOrder.alphabeticalDescending;
         case(5): 
            return ParameterSortOrder.datetimeAscending;
         case(6): 
            return ParameterSortOrder.datetimeDescending;
         case(0): 
            return ParameterSortOrder.noSort;
         case(3): 
            return ParameterSortOrder.numericalAscending;
         case(4): 
            return ParameterSortOrder.numericalDescending;
         default: 
         {
            logger.error("Failed to convert SortMethod types");
            throw new IllegalArgumentException();
         }
      }  
   }
    
   /**
    * Only two codes are known: 1 gives FormulaSyntax.basic and 0 gives the other listed syntax;
    * any other code throws.
    */
   static FormulaSyntax toFormulaSyntax(FormulaInfo.Syntax syntax)
   {
      switch(syntax.value())
      {
         case(1): 
            return FormulaSyntax.basic;
         case(0): 
            return FormulaSyntax.crystal;
         default: 
         {
            logger.error("Failed to convert formula syntax types");
            throw new IllegalArgumentException();
         }
      }  
   }

   /**
    * Public. A null array gives null rather than an empty collection, and an empty array gives an
    * empty FormulaSyntaxes. Elements are converted in array order, so the result keeps the input's
    * order, and one unknown element throws out of the loop, so the caller gets no partly filled
    * collection.
    */
   static public FormulaSyntaxes toFormulaSyntaxes(FormulaInfo.Syntax[] syntaxes)
   {
      if (syntaxes == null)
      {
         return(null);
      }
      FormulaSyntaxes formulaSyntaxes = new FormulaSyntaxes();
      for(int i = 0; i < syntaxes.length; i++)
      {
         formulaSyntaxes.add(ReportTypeConverter.toFormulaSyntax(syntaxes[i]));
      }
      return(formulaSyntaxes);
   }
   
   /**
    * Codes 1 and 2 both give asDefaultValue, so the two cannot be told apart after conversion;
    * only code 0 gives asException.
    */
   static FormulaNullTreatment toFormulaNullTreatment(FormulaInfo.NullTreatment nullTreatment)
   {
      switch(nullTreatment.value())
      {
         case(0): 
            return FormulaNullTreatment.asException;
         case(1): 
            return FormulaNullTreatment.asDefaultValue;
         case(2): 
            return FormulaNullTreatment.asDefaultValue;
         default: 
         {
            logger.error("Failed to convert NullTreatment types");
            throw new IllegalArgumentException();
         }
      }  
   } 
    
   /**
    * Public. Each scalar type and its array, range and range-array forms has its own exact code;
    * for example 9 gives date, 8201 dateArray, 4105 dateRange and 12297 dateRangeArray. Codes are
    * matched literally with no arithmetic on them, so any code missing from the list throws, even
    * one close to a listed code.
    */
   static public FormulaValueType toFormulaValueType(com.dranetor.reports.common.value.FormulaValueType type)
   {
      switch(type.getCode())
      {
         case(8200): 
            return FormulaValueType.booleanArray;
         case(8): 
            return FormulaValueType.bool;
         case(8199): 
            return FormulaValueType.currencyArray;
         case(7): 
            return FormulaValueType.currency;
         case(12295): 
            return FormulaValueType.currencyRangeArray;
         case(4103): 
            return FormulaValueType.currencyRange;
         case(8201): 
            return FormulaValueType.dateArray;
         case(9): 
            return FormulaValueType.date;
         case(12297): 
            return FormulaValueType.dateRangeArray;
         case(4105): 
            return FormulaValueType.dateRange;
         case(8207): 
            return FormulaValueType.dateTimeArray;
         case(15): 
            return FormulaValueType.dateTime;
         case(12303): 
            return FormulaValueType.dateTimeRangeArray;
         case(4111): 
            return FormulaValueType.dateTimeRange;
         case(8198): 
            return FormulaValueType.numberArray;
         case(6): 
            return FormulaValueType.number;
         case(12294): 
            return FormulaValueType.numberRangeArray;
         case(4102): 
            return FormulaValueType.numberRange;
         case(8203): 
            return FormulaValueType.stringArray;
         case(11): 
            return FormulaValueType.string;
         case(12299): 
            return FormulaValueType.stringRangeArray;
         case(4107): 
            return FormulaValueType.stringRange;
         case(8202): 
            return FormulaValueType.timeArray;
         case(10): 
            return FormulaValueType.time;
         case(12298): 
            return FormulaValueType.timeRangeArray;
         case(4106): 
            return FormulaValueType.timeRange;
         case(8447): 
            return FormulaValueType.unknownArray;
         case(255): 
            return FormulaValueType.unknown;
         case(12543): 
            return FormulaValueType.unknownRangeArray;
         case(4351): 
            return FormulaValueType.unknownRange;	
         default: 
         {
            logger.error("Failed to convert FormulaValueType types");
            throw new IllegalArgumentException();
         } 
      }
   }
   
   /**
    * Only the four exact codes 1, 2, 4 and 8 are accepted, giving notEnforced, from, to and both;
    * any other value, such as 0, 3 or 6, is logged and rejected.
    */
   static TableJoinEnforced toTableJoinEnforced(com.dranetor.reports.queryengine.JoinEnforcement enforced)
   {
      switch(enforced.getCode())
      {
         
         case(1): 
            return TableJoinEnforced.notEnforced;
         case(2): 
            return TableJoinEnforced.from;
         case(4): 
            return TableJoinEnforced.to;
         case(8): 
            return TableJoinEnforced.both;
         default: 
         {
            logger.error("Failed to convert TableJoinEnforced operators");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Ten exact codes map to join operators, from 1 for innerJoin up to 512 for tableRelationJoin;
    * every other value throws.
    */
   static TableJoinOperator toTableJoinOperator(com.dranetor.reports.queryengine.JoinOperator operator)
   {
      switch(operator.getCode())
      {
         case(32):
            return TableJoinOperator.crossJoin;
            
         case(8):
            return TableJoinOperator.fullOuterJoin;
            
         case(1):
            return TableJoinOperator.innerJoin;
            
         case(2):
            return TableJoinOperator.leftOuterJoin;
            
         case(64):
            return TableJoinOperator.parallelJoin;
            
         case(256):
            return TableJoinOperator.productJoin;
            
         case(4):
            return TableJoinOperator.rightOuterJoin;
            
         case(128):
            return TableJoinOperator.seriesJoin;
            
         case(512):
            return TableJoinOperator.tableRelationJoin;
            
         case(16):
            return TableJoinOperator.unionJoin;
            
         default: 
         { 
            logger.error("Failed to convert table join operators");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Twelve exact codes are accepted. 1 and 2 give the and and or links, 4 to 128 give the
    * comparisons from equal up to greater-or-equal, and 256 to 2048 give the plus, minus, multiply
    * and divide links.
    */
   static FieldLinkOperator toFieldLinkOperator(LinkOperator operator)
   {
      switch(operator.getCode())
      {
         case(512):
            return FieldLinkOperator.minusLink;
         case(256):
            return FieldLinkOperator.plusLink;
         case(1024):
            return FieldLinkOperator.multiplyLink;
         case(2048):
            return FieldLinkOperator.divideLink;
         case(4):
            return FieldLinkOperator.equalLink;
         case(128):
            return FieldLinkOperator.greaterOrEqualLink;
         case(64):
            return FieldLinkOperator.greaterThanLink;
         case(32):
            return FieldLinkOperator.lessOrEqualLink;
         case(16):
            return FieldLinkOperator.lessThanLink;
         case(8):
            return FieldLinkOperator.notEqualLink;
         case(1):
            return FieldLinkOperator.andLink;
         case(2):
            return FieldLinkOperator.orLink;
         default: 
         {
            logger.error("Failed to convert link operators");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Reads a FieldKind code as a sort direction: 0 gives ascending and 1 descending, and both 2
    * and 3 become noSort, so a caller cannot tell afterwards which of those two it started from.
    */
   static SortDirection toSortDirection(FieldKind direction)
   {
      switch(direction.getCode())
      {
         case(0):
            return SortDirection.ascendingOrder;
         case(1):
            return SortDirection.descendingOrder;
         case(2):
            return SortDirection.noSort;
         case(3):
            return SortDirection.noSort;
         default:
         {
            logger.error("Failed to convert sort directions");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * A null valueType fails both reference checks and so reaches the combined table at the end
    * instead of throwing. Index 8, for example, gives second for any type other than DATE or TIME,
    * but throws under both of those.
    */
   static DateCondition toDateCondition(com.dranetor.reports.common.value.ValueType valueType, int index)
   {
      // The value type is compared by reference against the shared ValueType constants. Under
      // ValueType.DATE the index picks only among the eight date conditions, and 8 or above throws.
      if (valueType == com.dranetor.reports.common.value.ValueType.DATE)
      {
         switch(index)
         {
            case(7):
               return DateCondition.annually;                  
            case(2):
               return DateCondition.biweekly;
            case(0):
               return DateCondition.daily;
            case(4):
               return DateCondition.monthly;                  
            case(5):
               return DateCondition.quarterly;               
            case(6):
               return DateCondition.semiannually;
            case(3):
               return DateCondition.semimonthly;
            case(1):
               return DateCondition.weekly;
            default:   
            {
               logger.error("Failed to convert date conditions");
               throw new IllegalArgumentException();
            }
        }
      }
      else if (valueType == com.dranetor.reports.common.value.ValueType.TIME)
      {
         // Under ValueType.TIME the index range 0 to 3 picks time conditions. So index 0 means
         // second here but daily under ValueType.DATE.
         switch(index)
         {
            case(0):
               return DateCondition.second;
            case(1):
               return DateCondition.minute;
            case (2):
               return DateCondition.hour;
            case(3):
               return DateCondition.amPm;
            default:   
            {
               logger.error("Failed to convert time conditions");
               throw new IllegalArgumentException();  
            }
        }
      }
      // For any other value type, the date conditions keep indices 0 to 7 and the time conditions
      // follow at 8 to 11. So minute is 9 here but 1 under ValueType.TIME.
      switch(index)
      {
         case(7):
            return DateCondition.annually;                  
         case(2):
            return DateCondition.biweekly;
         case(0):
            return DateCondition.daily;
         case(4):
            return DateCondition.monthly;                  
         case(5):
            return DateCondition.quarterly;               
         case(6):
            return DateCondition.semiannually;
         case(3):
            return DateCondition.semimonthly;
         case(1):
            return DateCondition.weekly;         
         case(8):
            return DateCondition.second;
         case(9):
            return DateCondition.minute;
         case (10):
            return DateCondition.hour;
         case(11):
            return DateCondition.amPm;
         default:   
         {
            logger.error("Failed to convert dateTime conditions");
            throw new IllegalArgumentException();
         }
      }
   }
   
   /**
    * Codes 0, 1 and 2 give standard, RTF and HTML text in that order; other codes throw.
    */
   static TextFormat toTextFormat(StringFieldProperties.TextInterpretationType type)
   {
      switch(type.value())
      {
         case(2):
            return TextFormat.HTMLText;
         case(1):
            return TextFormat.RTFText;
         case(0):
            return TextFormat.standardText;
         default:   
         { 
            logger.error("Failed to convert text interpretation types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Five codes map to output formats: 0 trueOrFalse, 1 TOrF, 2 yesOrNo, 3 YOrN and 4 oneOrZero.
    */
   static BooleanOutputFormat toBooleanOutputFormat(BooleanOutputType type)
   {
      switch(type.value())
      {
         case(4):
            return BooleanOutputFormat.oneOrZero;
         case(1):
            return BooleanOutputFormat.TOrF;
         case(0):
            return BooleanOutputFormat.trueOrFalse;
         case(3):
            return BooleanOutputFormat.YOrN;
         case(2):
            return BooleanOutputFormat.yesOrNo;
         default:
         {
            logger.error("Failed to convert boolean output types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives useLongDate, 1 useShortDate and 2 notUsingDefaults; any other value throws.
    */
   static DateSystemDefaultType toDateSystemDefaultType(WindowsDefaultType type)
   {
      switch(type.value())
      {
         case(2):
            return DateSystemDefaultType.notUsingDefaults;
         case(0):
            return DateSystemDefaultType.useLongDate;
         case(1):
            return DateSystemDefaultType.useShortDate;
         default:  
         { 
            logger.error("Failed to convert system default types");
            throw new IllegalArgumentException();   
         }
      }  
   }
        
   /**
    * Only two positions exist: 0 leading and 1 trailing.
    */
   static DayOfWeekPosition toDayOfWeekPosition(com.dranetor.reports.common.enums.DayOfWeekPosition position)
   {
      switch(position.value())
      {
         case(0):
            return DayOfWeekPosition.leadingPosition;
         case(1):
            return DayOfWeekPosition.trailingPosition;
         default:  
         {
            logger.error("Failed to convert day of week position types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives shortType, 1 longType and 2 noType, the same short, long, none order used by the
    * era and year converters below.
    */
   static DayOfWeekType toDayOfWeekType(com.dranetor.reports.common.enums.DayOfWeekType type)
   {
      switch(type.value())
      {
         case(1):
            return DayOfWeekType.longType;
         case(2):
            return DayOfWeekType.noType;
         case(0):
            return DayOfWeekType.shortType;
         default:  
         {
            logger.error("Failed to convert day of week types");
            throw new IllegalArgumentException();
         }
       } 
    }
        
   /**
    * Code 0 gives yearMonthDay, 1 dayMonthYear and 2 monthDayYear.
    */
   static DateOrder toDateOrder(com.dranetor.reports.common.enums.DateOrder order)
   {
      switch(order.value())
      {
         case(1):
            return DateOrder.dayMonthYear;
         case(2):
            return DateOrder.monthDayYear;
         case(0):
            return DateOrder.yearMonthDay;
         default:  
         {
            logger.error("Failed to convert date order types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Accepts codes 1 to 12 only, so 0 or anything above 12 throws. For example 3 gives
    * japaneseCalendar and 9 gives gregorianMEFrenchCalendar.
    */
   static DateCalendarType toDateCalendarType(CalendarType type)
   {
      switch(type.value())
      {
         case(1):
            return DateCalendarType.gregorianCalendar;
         case(2):
            return DateCalendarType.gregorianUSCalendar;
         case(8):
            return DateCalendarType.hebrewCalendar;
         case(6):
            return DateCalendarType.hijriCalendar;
         case(3):
            return DateCalendarType.japaneseCalendar;
         case(5):
            return DateCalendarType.koreanCalendar;
         case(4):
            return DateCalendarType.taiwaneseCalendar;
         case(7):
            return DateCalendarType.thaiCalendar;         
         case(9):
            return DateCalendarType.gregorianMEFrenchCalendar;           
         case(10):
            return DateCalendarType.gregorianArabicCalendar;           
         case(11):
            return DateCalendarType.gregorianXlitEnglishCalendar;                      
         case(12):
            return DateCalendarType.gregorianXlitFrenchCalendar;                            
         default:
         {
            logger.error("Failed to convert calendar types");
            throw new IllegalArgumentException();
         }
      }  
   }
   
   /**
    * Code 0 gives shortEra, 1 longEra and 2 noEra.
    */
   static DateEraType toDateEraType(EraType type)
   {
      switch(type.value())
      {
         case(1):
            return DateEraType.longEra;
         case(2):
            return DateEraType.noEra;
         case(0):
            return DateEraType.shortEra;
         default:  
         {
            logger.error("Failed to convert date era types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives shortYear, 1 longYear and 2 noYear.
    */
   static YearFormat toYearFormat(YearType type)
   {
      switch(type.value())
      {
         case(1):
            return YearFormat.longYear;
         case(2):
            return YearFormat.noYear;
         case(0):
            return YearFormat.shortYear;
         default:
         {
            logger.error("Failed to convert Year formats");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Codes 0 to 4 give numeric, leading-zero numeric, short, long and no month in that order.
    */
   static MonthFormat toMonthFormat(MonthType type)
   {
      switch(type.value())
      {
         case(1):
            return MonthFormat.leadingZeroNumericMonth;
         case(3):
             return MonthFormat.longMonth;
         case(4):
            return MonthFormat.noMonth;
         case(0):
            return MonthFormat.numericMonth;
         case(2):
            return MonthFormat.shortMonth;
         default:
         {
            logger.error("Failed to convert month formats");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives numericDay, 1 leadingZeroNumericDay and 2 noDay.
    */
   static DayFormat toDayFormat(DayType type)
   {
      switch(type.value())
      {
         case(1):
            return DayFormat.leadingZeroNumericDay;
         case(2):
            return DayFormat.noDay;
         case(0):
            return DayFormat.numericDay;
         default:
         {
            logger.error("Failed to convert day formats");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Codes 1 and 3 give parentheses and square brackets, 2 and 4 give the FW forms of the same two
    * enclosures, and 0 gives none.
    */
   static DayOfWeekEnclosure toDayOfWeekEnclosure(com.dranetor.reports.common.enums.DayOfWeekEnclosure enclosure)
   {
      switch(enclosure.value())
      {
         case(2):
            return DayOfWeekEnclosure.inFWParentheses;
         case(4):
            return DayOfWeekEnclosure.inFWSquareBrackets;
         case(1):
            return DayOfWeekEnclosure.inParentheses;
         case(3):
            return DayOfWeekEnclosure.inSquareBrackets;
         case(0):
            return DayOfWeekEnclosure.none;
         default:
         {
            logger.error("Failed to convert day of week enclosure");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives dateThenTime, 1 timeThenDate, 2 dateOnly and 3 timeOnly.
    */
   static DateTimeOrder toDateTimeOrder(com.dranetor.reports.common.enums.DateTimeOrder order)
   {
      switch(order.value())
      {
         case(2):
            return DateTimeOrder.dateOnly;
         case(0):
            return DateTimeOrder.dateThenTime;
         case(3):
            return DateTimeOrder.timeOnly;
         case(1):
            return DateTimeOrder.timeThenDate;
         default:
         {
            logger.error("Failed to convert date time formats");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Only two codes: 0 gives before and 1 gives after.
    */
   static AMPMFormat toAMPMFormat(AMPMType type)
   {
      switch(type.value())
      {
         case(1):
            return AMPMFormat.after;
         case(0):
            return AMPMFormat.before;
         default:
         {
            logger.error("Failed to convert AMPM type");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives numericHour, 1 noLeadingZeroNumericHour and 2 noHour; the minute and second
    * converters below use the same order.
    */
   static HourFormat toHourFormat(HourType type)
   {
      switch(type.value())
      {
         case(2):
            return HourFormat.noHour;
         case(1):
            return HourFormat.noLeadingZeroNumericHour;
         case(0):
            return HourFormat.numericHour;
         default:
         {
            logger.error("Failed to convert hour type");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   static MinuteFormat toMinuteFormat(MinuteType type)
   {
      switch(type.value())
      {
         case(1):
            return MinuteFormat.noLeadingZeroNumericMinute;
         case(2):
            return MinuteFormat.noMinute;
         case(0):
            return MinuteFormat.numericMinute;
         default:
         {
            logger.error("Failed to convert minute type");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   static SecondFormat toSecondFormat(SecondType type)
   {
      switch(type.value())
      {
         case(1):
            return SecondFormat.noLeadingZeroNumericSecond;
         case(2):
            return SecondFormat.noSecond;
         case(0):
            return SecondFormat.numericSecond;
         default:
         {
            logger.error("Failed to convert seconds type");
            throw new IllegalArgumentException();
         }
      }  
   }
   
   /**
    * Code 0 gives the twelve-hour base and 1 the twenty-four-hour base. The parameter is fully
    * qualified because the SDK TimeBase returned has the same simple name.
    */
   static TimeBase toTimeBase(com.dranetor.reports.common.enums.TimeBase base)
   {
      switch(base.value())
      {
         case(0):
            return TimeBase.TwelveHour;
         case(1):
            return TimeBase.TwentyFourHour;
         default:
         {
            logger.error("Failed to convert time bases type");
            throw new IllegalArgumentException();
         }
      }  
   }
     
   /**
    * Even codes give the outside-negative placements and odd codes the inside ones: 0 leading
    * outside, 1 leading inside, 2 trailing outside and 3 trailing inside.
    */
   static CurrencyPositionFormat toCurrencyPositionFormat(CurrencyPosition position)
   {
      switch(position.value())
      {
         case(1):
            return CurrencyPositionFormat.leadingCurrencyInsideNegative;
         case(0):
            return CurrencyPositionFormat.leadingCurrencyOutsideNegative;
         case(3):
            return CurrencyPositionFormat.trailingCurrencyInsideNegative;
         case(2):
            return CurrencyPositionFormat.trailingCurrencyOutsideNegative;
         default:
         {
            logger.error("Failed to convert currency position formats");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives noSymbol, 1 fixedSymbol and 2 floatingSymbol.
    */
   static CurrencySymbolType toCurrencySymbolType(CurrencySymbol symbol)
   {
      switch(symbol.value())
      {
         case(1):
            return CurrencySymbolType.fixedSymbol;
         case(2):
            return CurrencySymbolType.floatingSymbol;
         case(0):
            return CurrencySymbolType.noSymbol;
         default:
         {
            logger.error("Failed to convert currency symbol types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives notNegative, 1 leadingMinus, 2 trailingMinus and 3 bracketed.
    */
   static NegativeType toNegativeType(com.dranetor.reports.common.enums.NegativeType type)
   {
      switch(type.value())
      {
         case(3):
            return NegativeType.bracketed;
         case(1):
            return NegativeType.leadingMinus;
         case(0):
            return NegativeType.notNegative;
         case(2):
            return NegativeType.trailingMinus;
         default:
         {
            logger.error("Failed to convert negative types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Accepts codes 1 to 17 only, so code 0 throws. The codes rise from the finest rounding to the
    * coarsest, with 1 giving tenBillionth, 11 unit and 17 million; for example 9 gives
    * roundToHundredth.
    */
   static RoundingType toRoundingType(com.dranetor.reports.common.enums.RoundingType type)
   {
      switch(type.value())
      {
         case(2):
            return RoundingType.roundToBillionth;
         case(13):
            return RoundingType.roundToHundred;
         case(3):
            return RoundingType.roundToHundredMillionth;
         case(16):
            return RoundingType.roundToHundredThousand;
         case(6):
            return RoundingType.roundToHundredThousandth;
         case(9):
            return RoundingType.roundToHundredth;
         case(17):
            return RoundingType.roundToMillion;
         case(5):
            return RoundingType.roundToMillionth;
         case(12):
            return RoundingType.roundToTen;
         case(1):
            return RoundingType.roundToTenBillionth;
         case(4):
            return RoundingType.roundToTenMillionth;
         case(15):
            return RoundingType.roundToTenThousand;
         case(7):
            return RoundingType.roundToTenThousandth;
         case(10):
            return RoundingType.roundToTenth;
         case(14):
            return RoundingType.roundToThousand;
         case(8):
            return RoundingType.roundToThousandth;
         case(11):
            return RoundingType.roundToUnit;
         default:
         {
            logger.error("Failed to convert numeric rounding types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives leftToRight and 1 rightToLeft.
    */
   static ReadingOrder toReadingOrder(ReadingOrderType type)
   {
      switch(type.value())
      {
         case(0):
            return ReadingOrder.leftToRight;
         case(1):
            return ReadingOrder.rightToLeft;
         default:
         {
            logger.error("Failed to convert reading order types");
            throw new IllegalArgumentException();
         }
      }  
   }
        
   /**
    * Code 0 gives multipleSpacing and 1 exactSpacing. toLineSpacing below uses the same source
    * type to decide how to read the spacing number.
    */
   static LineSpacingType toLineSpacingType(com.dranetor.reports.common.enums.LineSpacingType type)
   {
      switch(type.value())
      {
         case(1):
            return LineSpacingType.exactSpacing;
         case(0):
            return LineSpacingType.multipleSpacing;
         default:
         {
            logger.error("Failed to convert line spacing types");
            throw new IllegalArgumentException();
         }
      }  
   }
   
   static double toLineSpacing(com.dranetor.reports.common.enums.LineSpacingType type, int value)
   {
      double result = (double)value;
      
      if (type == com.dranetor.reports.common.enums.LineSpacingType.multiple)
      {
         result = com.dranetor.reports.reportdefinition.Paragraph.toDouble(value);
      }
      
      return(result);
   }
      
   /**
    * Code 0 gives acrossThenDown and 1 downThenAcross; any other code throws.
    */
   static DetailPrintDirection toDetailPrintDirection(PrintDirection direction)
   {
      switch(direction.getCode())
      {
         case(0):
            return DetailPrintDirection.acrossThenDown;
         case(1):
            return DetailPrintDirection.downThenAcross;
         default:
         {
            logger.error("Failed to convert detail printing directions");
            throw new IllegalArgumentException();
         }
      }  
   }
      
   //crosstab
     
   static void applyCrossTabStyle(CrossTabSettings settings, ICrossTabStyle style)
   {
      // An indent is switched on only when its size is above zero, so 0 or a negative size
      // disables it, while the raw size is still copied into the style on the next lines.
      style.enableIndentColumnLabels(settings.getColumnLabelIndent() > 0);
      style.enableIndentRowLabels(settings.getRowLabelIndent() > 0);
      
      style.setColumnLabelIndentHeight(settings.getColumnLabelIndent());
      style.setRowLabelIndentWidth(settings.getRowLabelIndent());
      
      style.setColumnTotalsOnTop(settings.isColumnTotalsOnTop());
      style.setRowTotalsOnLeft(settings.isRowTotalsOnLeft());

      style.setKeepColumnsTogether(settings.isKeepTogether());
      style.setRepeatRowLabels(settings.isEnabled(AxisKind.AxisDirection.REPEAT_ROW_LABELS));

      style.setSuppressColumnGrandTotals(settings.isColumnTotalSuppressed());
      style.setSuppressRowGrandTotals(settings.isRowTotalSuppressed());
      
      // Empty columns come from the SUPPRESS_COLUMNS flag read through isEnabled, while empty rows
      // come from isSuppressWhenEmpty, so the two settings are read from different places on
      // CrossTabSettings.
      style.setSuppressEmptyColumns(settings.isEnabled(AxisKind.AxisDirection.SUPPRESS_COLUMNS));
      style.setSuppressEmptyRows(settings.isSuppressWhenEmpty());
      
      style.setShowSummaryLabels(settings.showsSummaryLabels());
      
      // The chain below ORs six settings: gridlines show when any of INNER_HORIZONTAL,
      // INNER_VERTICAL, ROW_SEPARATOR, COLUMN_SEPARATOR, ROW_LABEL_SEPARATOR or
      // COLUMN_LABEL_SEPARATOR is enabled.
      // Once one returns true, the later getters are not called.
      boolean showGridLines = (settings.isEnabled(AxisKind.AxisDirection.INNER_HORIZONTAL) || settings.isEnabled(AxisKind.AxisDirection.INNER_VERTICAL));
      if (!(showGridLines))
      {
         showGridLines = (settings.isEnabled(AxisKind.AxisDirection.ROW_SEPARATOR));
      }
      if (!(showGridLines))
      {
         showGridLines = (settings.isEnabled(AxisKind.AxisDirection.COLUMN_SEPARATOR));
      }
      if (!(showGridLines))
      {
         showGridLines = (settings.isEnabled(AxisKind.AxisDirection.ROW_LABEL_SEPARATOR));
      }
      if ((showGridLines) || settings.isEnabled(AxisKind.AxisDirection.COLUMN_LABEL_SEPARATOR))
      {
         showGridLines = true;
      }
      // The style gets one combined flag, so it cannot tell which of the six settings switched
      // gridlines on.
      style.setShowGridlines(showGridLines);
   }
            
   static SummarizedFieldDirection toSummarizedFieldDirection(FieldGrid.ArrangementType direction)
   {
      // Only HORIZONTAL maps to horizontal. Every other value, null included, becomes vertical.
      if(direction == FieldGrid.ArrangementType.HORIZONTAL)
      {
         return SummarizedFieldDirection.horizontal;
      }
      else
      {
         return SummarizedFieldDirection.vertical;
      }
   }

   static void applyCrossTabGroupFormat(GridElement group, ICrossTabGroupFormat format)
   {
      // group.getFormatState() must be a GroupDefinition, or the cast throws ClassCastException.
      GroupOptions2 groupFormat = ((GroupDefinition)group.getFormatState()).getGroup();
      format.enableSuppressLabel(groupFormat.isSuppressRowColumnLabels());
      format.enableSuppressSubtotal(groupFormat.isSuppressRowColumnTotals());
      // A null group color becomes fully transparent white through withDefaultColor, so the format
      // never receives null as its background.
      format.setBackgroundColor(withDefaultColor(group.getColor()));
   }

   /**
    * With both false, values 0 and 2 give firstRow and 1 and 3 give firstColumn; with both true
    * each value has its own result, for example 2 gives mixedRowColumn. Any other value returns
    * noData without logging or throwing, unlike the other switch converters here.
    */
   static CrossTabChartOrientation toCrossTabChartOrientation(ValueGridOrientation chartType, boolean both)
   {
      switch (chartType.intValue())
      {
         case(0):
            if (both)
            {
               return CrossTabChartOrientation.bothRows;
            }
            return CrossTabChartOrientation.firstRow;
            
         case (1):
            if (both)
            {
               return CrossTabChartOrientation.bothColumns;
            }
            return CrossTabChartOrientation.firstColumn;
            
         case (2):
            if (both)
            {
               return CrossTabChartOrientation.mixedRowColumn;
            }
            return CrossTabChartOrientation.firstRow;
            
         case (3):
            if (both)
            {
               return CrossTabChartOrientation.mixedColumnRow;
            }
            return CrossTabChartOrientation.firstColumn;
            
         default:
            return CrossTabChartOrientation.noData;
      }
   }
   
   /**
    * A non-null color is returned as the same reference. Only null is replaced, and each such call
    * builds a new Color with alpha 0.
    */
   static Color withDefaultColor(Color color)
   {
      if (color == null)
      {
         // use transparent white
         return new Color(255, 255, 255, 0);
      }
      return color;
   }
   
   /**
    * Returns the stored formula text unchanged, except for a summary whose order type is
    * descending, which gets one extra argument added.
    */
   static String toFormulaText(FieldDefinition2 formula)
   {
      String result = formula.getFormulaForm();
      
      // The cast to SummaryField happens only after isSummary() returns true, so other formulas are
      // never cast.
      if (formula.isSummary() && ((SummaryField)formula).getOrderType().isDescending())
      {
         // summary across a hierarchy: insert the "across hierarchy"
         // argument before the closing parenthesis
         StringBuffer buffer = new StringBuffer();
         buffer.append(result);
         // Drops the last character, which must be the closing parenthesis, and rebuilds it after
         // the new argument, so Sum ({t.a}, {t.b}) becomes Sum ({t.a}, {t.b}, "across hierarchy").
         // Whatever the last character is gets removed, so the text has to end in ')' for the
         // result to keep its shape.
         buffer.deleteCharAt(buffer.length() - 1);
         buffer.append(", ");
         buffer.append("\"");
         buffer.append("across hierarchy");
         buffer.append("\")");
         result = buffer.toString();
      }
      return(result);
   }
   
   /**
    * Code 0 gives landscape, 1 portrait and 2 useDefault; any other code throws.
    */
   static PaperOrientation toPaperOrientation(com.dranetor.reports.common.enums.PrintOrientation orientation)
   {
      switch(orientation.getCode())
      {
         case(2):
            return PaperOrientation.useDefault;
         case(0):
            return PaperOrientation.landscape;
         case(1):
            return PaperOrientation.portrait;
         default:
         { 
            logger.error("Failed to convert detail printing directions");
            throw new IllegalArgumentException();  
         }
      }  
   }
      
   /**
    * Public. The value-type code picks the Java type, and each branch casts crystalValue to the
    * value subclass for its code, so a value whose class disagrees with its code fails with
    * ClassCastException. The time zone is used only for date and time codes, where null means the
    * JVM default zone, and a null value gives null.
    */
   static public Object toJavaValue(com.dranetor.reports.common.value.FieldValue crystalValue, TimeZone timeZone)
   {
      if (crystalValue == null)
      {
         return (null);
      }
      else
      {
         switch(crystalValue.getValueType().getCode())
         {
            // Codes 0 to 5 all become Integer through getInt, and codes 17 and 18 become Long
            // through getLong; the boxed type comes from the code, not from the size of the
            // number.
            case(0):
            case(1):
            case(2):
            case(3):
            case(4):
            case(5):
               return(new Integer(((NumericValue)crystalValue).getInt()));
            case(17):
            case(18):
                return(new Long(((NumericValue)crystalValue).getLong()));
            // Codes 6, 7 and 16, which toFieldValueType sends to number and currency fields, all
            // become Double.
            case(6):
            case(7):
            case 16:
               return(new Double(((NumericValue)crystalValue).getDouble()));
            case 9:
               DateValue dateValue = (DateValue)crystalValue;
               // A new GregorianCalendar starts at the current instant. The zone is set first so
               // that the field values set below are read as local time in that zone.
               Calendar dateCalendar = new GregorianCalendar();
               dateCalendar.setTimeZone((timeZone == null ? TimeZone.getDefault(): timeZone));
               dateCalendar.set(dateCalendar.YEAR, dateValue.getYear());
               // Calendar months count from 0, so the month here is lowered by one: month 3
               // becomes Calendar.MARCH, whose value is 2.
               dateCalendar.set(dateCalendar.MONTH, dateValue.getMonth() - 1);
               dateCalendar.set(dateCalendar.DAY_OF_MONTH, dateValue.getDay());
               // The time fields are cleared so the Date marks the start of that day in the chosen
               // zone; without these lines it would keep the current time of day.
               dateCalendar.set(dateCalendar.HOUR_OF_DAY, 0);
               dateCalendar.set(dateCalendar.MINUTE, 0);
               dateCalendar.set(dateCalendar.SECOND, 0);
               dateCalendar.set(dateCalendar.MILLISECOND, 0);
               return(dateCalendar.getTime());
            case(10):
               TimeValue timeValue = (TimeValue)crystalValue;
               // Only time fields are set, so the date part stays today's date in the chosen zone,
               // taken from the calendar's current instant.
               Calendar timeCalendar = new GregorianCalendar();
               timeCalendar.setTimeZone((timeZone == null ? TimeZone.getDefault(): timeZone));
               timeCalendar.set(timeCalendar.HOUR_OF_DAY, timeValue.getHours());
               timeCalendar.set(timeCalendar.MINUTE, timeValue.getMinutes());
               timeCalendar.set(timeCalendar.SECOND, timeValue.getWholeSeconds());
               // Nanoseconds are cut to milliseconds by integer division, which drops the
               // remainder: 123456789 ns gives 123 ms.
               timeCalendar.set(timeCalendar.MILLISECOND, (int)(timeValue.getNanoseconds() / (long)1000000) );
               return(timeCalendar.getTime());
            case(15):
               DateTimeValue dateTimeValue = (DateTimeValue)crystalValue;
               Calendar dateTimeCalendar = new GregorianCalendar();
               dateTimeCalendar.setTimeZone((timeZone == null ? TimeZone.getDefault(): timeZone));
               // A missing date part is replaced with DateValue.now(), and a missing time part
               // below with TimeValue.now(), so a value with only a date gets the current time of
               // day rather than midnight.
               DateValue date = ((dateTimeValue.getDateValue() == null) ? DateValue.now() : dateTimeValue.getDateValue());
               dateTimeCalendar.set(dateTimeCalendar.YEAR, date.getYear());
               dateTimeCalendar.set(dateTimeCalendar.MONTH, date.getMonth() - 1);
               dateTimeCalendar.set(dateTimeCalendar.DAY_OF_MONTH, date.getDay());
               TimeValue timeValue2 = ((dateTimeValue.getTimeValue() == null) ? TimeValue.now() : dateTimeValue.getTimeValue());
               dateTimeCalendar.set(dateTimeCalendar.HOUR_OF_DAY, timeValue2.getHours());
               dateTimeCalendar.set(dateTimeCalendar.MINUTE, timeValue2.getMinutes());
               dateTimeCalendar.set(dateTimeCalendar.SECOND, timeValue2.getWholeSeconds());
               dateTimeCalendar.set(dateTimeCalendar.MILLISECOND, (int)(timeValue2.getNanoseconds() / (long)1000000) );
               return(dateTimeCalendar.getTime());
            case(8):
               // Returns the shared Boolean constants rather than new instances.
               return((((BooleanValue)crystalValue).getBoolean())?Boolean.TRUE:Boolean.FALSE);
            case 11:
            // Codes 11 and 13 both become String; new String gives a distinct object with the same
            // characters.
            case 13:
               return(new String (((StringValue)crystalValue).getString()));
            case(14):
               // Code 14 wraps the blob's bytes in the SDK ByteArray type.
               com.dranetor.reports.common.value.BlobValue byteArray = ((com.dranetor.reports.common.value.BlobValue)crystalValue);
               return(new ByteArray(byteArray.getBytes()));
            default: 
            {
               logger.error("Failed to convert CrystalValue");
               throw new IllegalArgumentException();
            }
        }
     }
   }
       
   /**
    * Checks the image type in order CrystalImage, EnhancedMetafileImage, WindowsMetafileImage. A
    * null image or any other type gives unknown rather than throwing.
    */
   static public PictureType toPictureType(ICrystalImage image)
   {
      if (image instanceof CrystalImage)
      {
         return PictureType.bitmap;
      }
      else
      {
         if (image instanceof com.dranetor.reports.common.EnhancedMetafileImage)
         {
            return PictureType.emf;
         }
         else
         {
            if (image instanceof WindowsMetafileImage)
            {
               return PictureType.wmf;
            }
            else
            {
               return PictureType.unknown;
            }
         }
      }
   }  
   
   /**
    * Codes 0 to 16 each map to a distinct UnsupportedFeatureType, seventeen in all; any other code
    * is logged and rejected.
    */
   static UnsupportedFeatureType toUnsupportedFeatureType(com.dranetor.reports.common.enums.UnsupportedFeature feature)
   {
      switch(feature.getCode())
      {
         case(10):
            return UnsupportedFeatureType.alerts;
         case(5):
            return UnsupportedFeatureType.chartsCrosstabOrGroup;
         case(4):
            return UnsupportedFeatureType.chartsChartTexturesAndPictures;
         case(13):
            return UnsupportedFeatureType.commandTables;
         case(6):
            return UnsupportedFeatureType.data;
         case(11):
            return UnsupportedFeatureType.dynamicCascadingPrompts;
         case(1):
            return UnsupportedFeatureType.fieldObjectsSqlExpressionFields;
         case(7):
            return UnsupportedFeatureType.geographicMaps;
         case(3):
            return UnsupportedFeatureType.objectPropertiesLockSizePosition;
         case(2):
            return UnsupportedFeatureType.objectPropertiesReadOnly;
         case(8):
            return UnsupportedFeatureType.oleObjects;
         case(12):
            return UnsupportedFeatureType.originalOrderGrouping;
         case(16):
            return UnsupportedFeatureType.readOnlyReport;
         case(14):
            return UnsupportedFeatureType.reposisObject;
         case(0):
            return UnsupportedFeatureType.reportsWithVBSyntaxFormulas;
         case(9):
            return UnsupportedFeatureType.subreportsReimport;
         case(15):
            return UnsupportedFeatureType.textObjects;
         default:
         {
            logger.error("Failed to convert CrystalValue");
            throw new IllegalArgumentException();
         }
      }
   }   
}
