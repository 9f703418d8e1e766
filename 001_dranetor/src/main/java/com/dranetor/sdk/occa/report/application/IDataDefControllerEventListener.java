package com.dranetor.sdk.occa.report.application;

import java.util.EventListener;

/**
 * Told of the changes a data definition controller makes, before ("-ing") and after ("-ed").
 */
public interface IDataDefControllerEventListener extends EventListener
{
    void onAdding(DataDefControllerEvent event);

    void onAdded(DataDefControllerEvent event);

    void onChanging(DataDefControllerEvent event);

    void onChanged(DataDefControllerEvent event);

    void onMoving(DataDefControllerEvent event);

    void onMoved(DataDefControllerEvent event);

    void onRemoving(DataDefControllerEvent event);

    void onRemoved(DataDefControllerEvent event);
}
