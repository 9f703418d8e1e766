package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.layout.FieldList;
import com.dranetor.reports.totaller.layout.LevelLayout;
import com.dranetor.reports.totaller.totals.SummarySpec;

import java.util.List;

/**
 * Keeps the most recent node of each level and hands the totals of a level node to the
 * node of the level that each of its summary fields summarizes.
 */
class TotalUpdater
{
    /**
     * One slot per level, null until a node of that level has been distributed.
     */
    private com.dranetor.reports.totaller.totals.LevelTotals[] levelTotals = null;
    private int levelCount = 0;

    TotalUpdater( FieldList options )
    {
        this.levelCount = options.getLevelCount();
        levelTotals = new com.dranetor.reports.totaller.totals.LevelTotals[this.levelCount];
    }

    /**
     * The node handed the totals is whichever node of the summarized level was distributed last,
     * so nodes must be distributed parent before child. This node's own slot is filled before the
     * loop, so a summary on its own level is handed this node itself.
     */
    void distribute( LevelNode tDetail )
        throws TotallerException
    {
        // pick up this details level.
        int iLevel = tDetail.getGroupSpec().getLevel();
        //      update the reference of this group level
        levelTotals[iLevel] = tDetail;
        // iterate through the summary fields specified on the child
        LevelLayout childLayout = tDetail.getGroupSpec();
        Assert.check( childLayout != null );
        List sumSpecs = childLayout.getSummarySpecs();
        int specCount = sumSpecs.size();

        for ( int iSpec = 0; iSpec < specCount; iSpec++ )
        {
            // get the sum field
            SummarySpec s = (SummarySpec)sumSpecs.get( iSpec );
            // The index passed on is the field's position in the child layout, not the loop
            // position.
            SummaryField2 sf = s.getField();
            // pick up the level on which this sum field summarizes
            int sumLevel = sf.getSummaryLevel();
            // pick up this sum field's index on the child layout
            int index = childLayout.indexOf( sf );
            // update the parent
            tDetail.getTotalStore().updateParent( index, tDetail, levelTotals[sumLevel] );
        }
    }
}
