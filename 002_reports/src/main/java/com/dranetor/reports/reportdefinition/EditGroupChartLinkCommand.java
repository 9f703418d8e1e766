/*
 * Links a chart to a run of one or two consecutive report groups. create checks its arguments,
 * builds the command and validates it against the report. applyChanges validates again and then
 * inserts the group range into the chart's node collection.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

public class EditGroupChartLinkCommand extends StreamedCommand
{
    int groupIndex;
    int groupCount;

    public EditGroupChartLinkCommand( ReportDocument document, String commandName, GraphObject graphObject, int groupIndex, int groupCount )
    {
        super( document, commandName, graphObject );
        this.setTarget( graphObject );
        this.groupIndex = groupIndex;
        this.groupCount = groupCount;
    }

    public static Command create( GraphObject graphObject, int groupIndex, int groupCount ) throws InvalidArgumentException
    {
        if ( graphObject == null )
            throw new InvalidArgumentException( );
        // Only one or two groups can be linked.
        if ( groupCount < 1 || groupCount > 2 )
            throw new InvalidArgumentException( ReportDefinitionResources.getFactory( ), "GroupToChartLinkingError" );
        EditGroupChartLinkCommand command = ( new EditGroupChartLinkCommand( graphObject.getReportDocument( ), "LinkChartToReportGroupsCommand", graphObject, groupIndex, groupCount ) );
        command.validateTarget( );
        return command;
    }

    public void validateTarget( ) throws InvalidArgumentException
    {
        ChartValidator.checkSummaryGrid( ( GraphObject ) this.getTarget( ) );
        int groupNumber = this.getReportDefinition( ).getGroupCount( );
        // The last linked group is groupIndex + groupCount - 1. With 3 groups, index 1 and count 2
        // passes because the last is 2, while index 2 and count 2 fails because the last is 3.
        if ( groupIndex < 0 || groupIndex + groupCount - 1 >= groupNumber )
            throw new InvalidArgumentException( ReportDefinitionResources.getFactory( ), "InvalidGroupIndex" );
    }

    protected final void applyChanges( ) throws CrystalException
    {
        // The group count is read again here, so the range is checked against the report as it
        // stands when the change is applied.
        this.validateTarget( );
        ChartDefinitionBase link = ( ( GraphObject ) this.getTarget( ) ).getGraphData( );
        SectionElementCollection collection = ( SectionElementCollection ) link.getChartNode( );
        collection.insertRange( groupIndex, groupCount );
    }
}
