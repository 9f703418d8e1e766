/*
 * Creates a command tied to one cross-tab object and matches report objects against that
 * cross-tab's name, which is captured when the command is made.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ObjectMatcher;

public final class AggregateCrossTabObjectCommand extends ReportModificationCommand implements ObjectMatcher
{
    private String objectName;

    public static AggregateCrossTabObjectCommand create(CrossTabReportObject crossTab) {
        return new AggregateCrossTabObjectCommand(crossTab);
    }

    private AggregateCrossTabObjectCommand(CrossTabReportObject crossTab) {
        super(crossTab.getDocument().getReportDocument(), "AggregateCrossTabObjectCommand", crossTab, true);
        this.objectName = crossTab.getObjectName();
    }

    public boolean matches(Object candidate) {
        if (candidate != null && candidate instanceof ReportObject) {
            ReportObject reportObject = (ReportObject)candidate;
            String name = reportObject.getObjectName();
            if (name != null && name.equals(this.objectName)) {
                return true;
            } else {
                // A referenced object also matches when its grid content carries the captured
                // name, and an object with a null name can match only this way.
                return reportObject.isReferenced() && reportObject.getGridContent().getObjectName().equals(this.objectName);
            }
        } else {
            return false;
        }
    }

    public final void loadContent() {
    }
}
