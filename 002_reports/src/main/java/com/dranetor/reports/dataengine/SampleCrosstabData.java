/*
 * Serves a fixed table of sales figures, with colors as rows and countries as columns, where the
 * columns are reported as pages. The three fields given to the constructor are matched by
 * identity: the value field reads the table entry, the color field reads the row's color, and the
 * country field reads the column's country. Any other field is passed to the wrapped cell range.
 * getCellRange wraps one position in a FormulaFieldSource that reads through getFieldValueAt.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.FormulaFieldSource;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluation.FormulaFunction;

/**
 * A sample implementation of the FieldValueSource interface that serves fixed
 * sales values by color and country.
 *
 */
class SampleCrosstabData implements FieldValueSource
{
    private final static String[] COUNTRIES   = new String[] {"Canada" , "Mexico"   , "USA"};
    private final static String[] COLORS      = new String[] {"blue"   , "green"    , "orange"   , "red"};
    /**
     * Rows follow the COLORS order and columns follow the COUNTRIES order. For example,
     * SALES_VALUES[1][2] is green in the USA, 12.9.
     */
    private final static double[][] SALES_VALUES =
    {
                           //          Canada  , Mexico  ,    USA
                           new double[] {  0.0  ,   1.0   ,   1.5   },    // blue
                           new double[] {  3.5  ,  -9.6   ,  12.9   },    // green
                           new double[] {  7.1  ,  -0.6   ,   1.1   },    // orange
                           new double[] {  5.5  ,   1.9   ,   8.8   },    // red
    };

    /**
     * Fields are compared with == in containsField and getFieldValueAt, so only these exact
     * instances match.
     */
    private final FieldDefinition2 valueField;
    private final FieldDefinition2 colorField;
    private final FieldDefinition2 countryField;

    /**
     * Answers every field that is not one of the three sample fields.
     */
    private final CellRange cellRange;

    /**
     * Constructs a SampleCrosstabData instance with the specified CellRange instance and fields. 
     *
     * @param cellRange
     * @param valueField
     * @param colorField
     * @param countryField
     */
    public SampleCrosstabData(
        CellRange cellRange,
        FieldDefinition2 valueField,
        FieldDefinition2 colorField,
        FieldDefinition2 countryField)
    {
        this.cellRange = cellRange;
        this.valueField = valueField;
        this.colorField = colorField;
        this.countryField = countryField;
  
        // The second check looks only at the first row's length, so the other rows are assumed to
        // have the same width.
        Assert.isTrue(COLORS.length == SALES_VALUES.length);
        Assert.isTrue(COUNTRIES.length == SALES_VALUES[0].length);
    }

    /**
     * The returned source captures row and col, and each call builds a new source.
     */
    public CellRange getCellRange(final int row, final int col)
    {
        return new FormulaFieldSource()
        {
            public FieldValue getFieldValue(FieldDefinition2 field) throws FieldException
            {
                return getFieldValueAt(field, row, col);
            }

            public boolean containsField(FieldDefinition2 field) throws FieldException
            {
                // A null field is reported as absent here, while getFieldValueAt throws a
                // NullPointerException for it.
                if (field == null)
                {
                    return false;
                }
                return (field == valueField || field == colorField || field == countryField);
            }

            public FieldValue evaluateFunction(FormulaFunction function)
            {
                Assert.isTrue(false);
                return null;
            }
        };
    }

    public FieldValue getFieldValueAt(FieldDefinition2 field, int row, int col)
        throws FieldException
    {
        if (field == null)
        {
            throw new NullPointerException();
        }
        else if (field == valueField)
        {
            // The value field has a single index, 0, which matches getGroupCount returning 1.
            return getValueFor(row, col, 0);
        }
        else if (field == colorField)
        {
            // Only the upper bound is checked here; a negative row fails at the array access with
            // ArrayIndexOutOfBoundsException.
            if (row >= getRowCount())
            {
                throw new IndexOutOfBoundsException();
            }
            return StringValue.fromString(COLORS[row]);
        }
        else if (field == countryField)
        {
            // Countries are columns of the table, so col is bounded by the page count, which is 3.
            if (col >= getPageCount())
            {
                throw new IndexOutOfBoundsException();
            }
            return StringValue.fromString(COUNTRIES[col]);
        }

        return cellRange.getFieldValue(field);
    }

    public FieldDefinition2 getFieldAt(int row, int col, int index)
    {
        // Every valid position holds the same value field; group index 0 is the only valid index.
        if (row >= getRowCount() || col >= getPageCount() || index >= getGroupCount())
        {
            throw new IndexOutOfBoundsException();
        }
        return valueField;
    }

    public int getColumnCount()
    {
        return 2;
    }

    public int getRowCount()
    {
        return SALES_VALUES.length;
    }

    public int getPageCount()
{
        return SALES_VALUES[0].length;
    }

    public int getGroupCount()
    {
        return 1;
    }

    public int getSectionCount()
    {
        return 1;
    }
    public int getSortCount()
    {
        return 1;
    }    

    /**
     * The group index selects a color, and the range starts and ends at that index. For example,
     * group 2 gives "orange" over 2..2.
     */
    public FieldValueSource.ValueRange getStartValue(int section, int group)
    {
        if (section >= getSectionCount() || group >= getRowCount())
        {
            throw new IndexOutOfBoundsException();
        }
        return new FieldValueSource.ValueRange(StringValue.fromString(COLORS[group]), group, group);
    }

    /**
     * The group index selects a country. For example, group 0 gives "Canada" over 0..0.
     */
    public FieldValueSource.ValueRange getEndValue(int section, int group)
    {
        if (section >= getSortCount() || group >= getPageCount())
        {
            throw new IndexOutOfBoundsException();
        }
    
        return new FieldValueSource.ValueRange(StringValue.fromString(COUNTRIES[group]), group, group);
    }
    
    /**
     * Reads one table entry. For example, row 2 and col 1 give orange in Mexico, -0.6.
     */
    public FieldValue getValueFor(int row, int col, int index)
    {
        if (row >= getRowCount() || col >= getPageCount() || index >= getGroupCount())
        {
            throw new IndexOutOfBoundsException();
        }
        return NumberValue.fromDouble(SALES_VALUES[row][col]);
    }

    public FieldValue getValueAt(int i) 
    {
        return null;
    }    
    
    public FieldValue getDefaultValue(int i) 
    {
        return null;
    }

}
