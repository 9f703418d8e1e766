package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.VariableSizeObject;

/**
 * Defines the state of report object visibility. There are three
 * visibility states:
 *
 * <ul>
 *    <li><b>VISIBLE_ALWAYS</b> - the object is always visible (opposite of 'never' visible)</li>
 *    <li><b>VISIBLE_NEVER</b> - the object is never visible (opposite of 'always' visible)</li>
 *    <li><b>VISIBLE_CONDITIONAL</b> - the visibility of the object changes dynamically</li>
 * </ul>
 */
public class VisibilityState
{

   public static final int VISIBLE_ALWAYS      = 0;
   public static final int VISIBLE_NEVER       = 1;
   public static final int VISIBLE_CONDITIONAL = 2;

   /**
    * These are the only instances fromValue returns for known values. The class does not override
    * equals, so comparisons are by identity.
    */
   public static final VisibilityState ALWAYS      = new VisibilityState(VISIBLE_ALWAYS);
   public static final VisibilityState NEVER       = new VisibilityState(VISIBLE_NEVER);
   public static final VisibilityState CONDITIONAL = new VisibilityState(VISIBLE_CONDITIONAL);

   private final int value;

   /**
    * Prevent others from constructing instances of this class.
    */
   private VisibilityState(int value)
   {
      this.value = value;
   }

   /**
    * Factory method that constructs 'VisibilityState' instances based on known state constants.
    */
   public static VisibilityState fromValue(int state)
   {
      switch (state)
      {
         case VISIBLE_ALWAYS: return ALWAYS;
         case VISIBLE_NEVER: return NEVER;
         case VISIBLE_CONDITIONAL: return CONDITIONAL;
      }

      // An unrecognized value trips the assertion. The fallback instance is not identical to any
      // of the three constants.
      Assert.isTrue(false);
      return new VisibilityState(state);
   }

   /**
    * Checks whether the specified int value is a valid/recognizable visibility state value.
    */
   public static boolean isValidValue(int state)
   {
      switch (state)
      {
         case VISIBLE_ALWAYS:
         case VISIBLE_NEVER:
         case VISIBLE_CONDITIONAL:
            return true;
      }

      return false;
   }

   /**
    * Returns the value of this visibility state.
    */
   public int getValue()
   {
      return value;
   }

   /**
    * Returns a string representation of this visibility state.
    */
   public String toString()
   {
      switch (value)
      {
         case VISIBLE_ALWAYS: return "alwaysVisible";
         case VISIBLE_NEVER: return "neverVisible";
         case VISIBLE_CONDITIONAL: return "conditionallyVisible";
      }

      Assert.isTrue(false);
      // Reachable only for an instance built by the fallback in fromValue.
      return "";
   }

   /**
    * Calculates and returns the visibility state for the given report object.
    */
   public static VisibilityState forReportObject(ReportObject object)
   {
      // get report object property object
      ReportObjectProperties properties = object.getObjectProperties();

      // check conditional suppression first
      if (!ReportFormula.isNullOrInvalid(properties.getSuppressFormula()))
      {
         // A valid suppression formula takes precedence over the suppressed flag, so an object
         // that has both is CONDITIONAL, not NEVER.
         return CONDITIONAL;
      }

      // check unconditional suppression after (to account for the case of a conditionally suppressed object)
      if (properties.isSuppressed())
      {
         return NEVER;
      }

      // check for suppression formula in case of field objects
      if (object instanceof FieldObject)
      {
         FieldProperties fieldProps = ((FieldObject)object).getFormulaSet();

         // get the field value type
         ValueType valueType = object.getFieldDefinition().getValue();
         NumericFieldProperties font = null;
         // Only text and numeric fields check their format properties. For other value types, font
         // stays null and this check is skipped.
         if (fieldProps != null && valueType.isText())
         {
            font = fieldProps.getTextProperties();
         }
         else if (fieldProps != null && valueType == ValueType.NUMERIC)
         {
            font = fieldProps.getFontProperties();
         }

         // A field whose font is flagged as suppressed counts as CONDITIONAL here, not NEVER, and
         // so does one with a valid suppress formula.
         if ((font != null) && (font.getSuppressIfZero() || !ReportFormula.isNullOrInvalid(font.getSuppressIfZeroFormula())))
         {
            return CONDITIONAL;
         }
      }

      // check for duplicate suppression in case of field objects, or the size flag of other objects
      boolean isConditional = false;
      if (object instanceof FieldObject)
      {
         FieldProperties fieldProps = ((FieldObject)object).getFormulaSet();

         // dup suppression can be checked directly
         if (fieldProps != null)
         {
            // Suppressing duplicates, whether by flag or by a valid formula, makes visibility
            // depend on the data.
            isConditional = fieldProps.isSuppressIfDuplicate() || !ReportFormula.isNullOrInvalid(fieldProps.getSuppressIfDuplicateFormula());
         }
      }
      else if (object instanceof VariableSizeObject)
      {
         isConditional = ((VariableSizeObject)object).isSizeConditional();
      }

      if (isConditional)
      {
         return CONDITIONAL;
      }

      // embedded subreport links make the visibility conditional
      if ((object instanceof SubreportObject) && ((SubreportObject)object).getSubreportLinks().isEmbedded())
      {
         // An embedded-linked subreport is CONDITIONAL even when no suppression applies.
         return CONDITIONAL;
      }

      // pass back the always visible value for all other cases
      return ALWAYS;
   }

}
