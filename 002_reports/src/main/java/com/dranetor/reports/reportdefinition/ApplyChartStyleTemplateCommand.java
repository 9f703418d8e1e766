package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.MemoryStream;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;

/**
 * A command which applies a chart style template to an unlinked (chart) object.
 */
public class ApplyChartStyleTemplateCommand extends StreamedCommand
{
    /**
     * The array reference itself is kept, so later changes to the caller's array change what apply
     * uses.
     */
    private ApplyChartStyleTemplateCommand(ReportDocument document, GraphObject chart, byte[] template)
    {
        super(document, "ApplyChartStyleTemplateCommand", chart);
        this.styleTemplate = template;
    }


    /**
     * Factory method.
     * 
     * @param chart The unlinked object to which we will apply the style template.
     * @param template A template to apply to the chart.
     * @return the new command
     * @throws CommandException
     */
    public static Command create(
        GraphObject chart, byte[] template) throws CommandException
    {
        // Both arguments must be non-null, or a CommandException with no message is thrown. The
        // document is taken from the chart.
        if ((null != chart) && (null != template))
        {
            return new ApplyChartStyleTemplateCommand(chart.getReportDocument(), chart, template);
        }
        else
        {
            throw new CommandException();
        }
    }

    //
    // Overrides of the base class methods
    //

    /**
     * Apply the new template (properties).
     * 
     * @throws CrystalException
     * @see com.dranetor.reports.reportdefinition.StreamedCommand#apply()
     */
    protected void apply() throws CrystalException
    {
        GraphObject unlinkedObj = (GraphObject)getTarget();
        // Replaces the chart's style properties with those read from the template bytes.
        unlinkedObj.getGraphProperties().fromBytes(this.styleTemplate);
    }

    
    public void validateTarget() throws CommandException
    {
    }
    
    protected void clearTarget()
    {
        // The template reference is dropped before the base class clears the target.
        styleTemplate = null;
        super.clearTarget();
    }

    /** The chart's style is written out before apply, so that undo can read it back. */
    protected void saveState() throws CrystalException
    {
        MemoryStream out = new MemoryStream();
        writeState((ReportObjectBase)getTarget(), new StreamRecordWriter(out, 1792));
        savedState = out.toByteArray();
    }

    protected void restoreState() throws CrystalException
    {
        readState((ReportObjectBase)getTarget(), new StreamRecordReader(new java.io.ByteArrayInputStream(savedState), 1792));
    }
    
    protected void readState(ReportObjectBase target, RecordReader reader) throws SerializationException, ReportException
    {
        ((ChartFieldLabels)target.getArea()).getLabels().read(reader);
    }

    protected void writeState(ReportObjectBase target, ObjectWriter writer) throws SerializationException, ReportException
    {
        ((ChartFieldLabels)target.getArea()).getLabels().write(writer);
    }
        
    protected byte[] styleTemplate;
    private byte[] savedState;
}
