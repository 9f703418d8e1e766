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
    }
}
