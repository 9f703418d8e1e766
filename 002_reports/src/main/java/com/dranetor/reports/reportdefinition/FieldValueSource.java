/*
 * Gives read access to field values arranged by row, column and level, with counts of columns,
 * rows, pages, groups, sections and sorts, and start and end value ranges per level and row.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FieldValue;

public interface FieldValueSource
{
    int getColumnCount();
    
    int getRowCount();
    
    int getPageCount();
    
    int getGroupCount();
    
    int getSectionCount();
    
    int getSortCount();
    
    ValueRange getStartValue(final int level, final int row);
    
    ValueRange getEndValue(final int level, final int row);
    
    FieldValue getValueAt(final int row);
    
    FieldValue getDefaultValue(final int row);
    
    FieldValue getValueFor(final int row, final int column, final int level);
    
    /**
     * Holds a value together with an offset and a length; all three fields are final and set only
     * by the constructor.
     */
    public static final class ValueRange
    {
        public final FieldValue value;
        public final int offset;
        public final int length;
        
        public ValueRange(final FieldValue value, final int offset, final int length) {
            this.value = value;
            this.offset = offset;
            this.length = length;
        }
    }
}
