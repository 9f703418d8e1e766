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
    
    ValueRange getStartValue(final int p0, final int p1);
    
    ValueRange getEndValue(final int p0, final int p1);
    
    FieldValue getValueAt(final int p0);
    
    FieldValue getDefaultValue(final int p0);
    
    FieldValue getValueFor(final int p0, final int p1, final int p2);
    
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
