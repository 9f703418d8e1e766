package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.common.io.StreamReader;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.DisplayNameSource;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.totaller.Totaller;

import java.io.IOException;

/**
 * Gives layout and serialization code access to the report definition. The owner is null until
 * setOwner is called.
 */
public class LayoutContext
{
    private ReportDefinitionView report;
    private Totaller owner;
    private final boolean enabled;
    
    public LayoutContext(final ReportDefinitionView report, final boolean enabled) {
        this.report = null;
        this.owner = null;
        this.report = report;
        this.enabled = enabled;
    }
    
    public void setOwner(final Totaller owner) {
        this.owner = owner;
    }
    
    public Totaller getOwner() {
        return this.owner;
    }
    
    public FieldDefinition2 getFieldDefinition(final StreamReader reader) throws ReportException, SerializationException {
        return this.report.getFormatProperties().readField(reader);
    }
    
    /**
     * Returns the report object with id n, typed as CrossTabBase.
     */
    public CrossTabBase getFormula(final short n) {
        return this.report.getObjectById(n);
    }
    
    public void writeField(final FieldDefinition2 fieldDefinition2, final StreamAdapter streamAdapter) throws IOException {
        this.report.getFormatProperties().writeField(fieldDefinition2, streamAdapter);
    }
    
    public int getSummaryIndex(final CrossTabReportObject crossTabReportObject) {
        return this.report.getCrossTabIndex(crossTabReportObject);
    }
    
    /**
     * Position in the data definition's display name sources. getSortField maps such a position
     * back to the source.
     */
    public int getIndexOf(final DisplayNameSource displayNameSource) {
        return this.report.getDataDefinition().getDisplayNameSources().indexOf(displayNameSource);
    }
    
    /**
     * n must be a valid position in that list.
     */
    public DisplayNameSource getSortField(final int n) {
        return this.report.getDataDefinition().getDisplayNameSources().get(n);
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
}
