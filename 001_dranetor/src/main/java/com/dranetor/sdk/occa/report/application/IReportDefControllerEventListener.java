package com.dranetor.sdk.occa.report.application;

import java.util.EventListener;

/**
 * Told of the changes a report definition controller makes, before ("-ing") and after ("-ed").
 */
public interface IReportDefControllerEventListener extends EventListener
{
    void onAdding(ReportDefEvent event);

    void onAdded(ReportDefEvent event);

    void onChanging(ReportDefEvent event);

    void onChanged(ReportDefEvent event);

    void onMoving(ReportDefEvent event);

    void onMoved(ReportDefEvent event);

    void onRemoving(ReportDefEvent event);

    void onRemoved(ReportDefEvent event);
}
