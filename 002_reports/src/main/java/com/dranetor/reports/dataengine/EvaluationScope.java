package com.dranetor.reports.dataengine;

/** The group levels an evaluator covers. */
final class EvaluationScope
{
    private EvaluationScope()
    {
    }

    /** The group level an evaluator is made for. */
    interface Level
    {
        /** The number of group levels above the evaluator's area. */
        int getGroupOffset();

        /** The number of groups on the area's left edge. */
        int getLeftGroupCount();
    }
}
