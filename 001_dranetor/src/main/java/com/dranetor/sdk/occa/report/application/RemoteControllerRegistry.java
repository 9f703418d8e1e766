package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RemoteController;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote controllers registered with a report definition controller, and the document that
 * controller (the owner) is attached to.
 */
class RemoteControllerRegistry
{
    BaseController owner;
    private final List controllers = new ArrayList();

    void attach(IReportClientDocument document)
    {
        if(owner != null)
            owner.setDocument(document);
    }

    void detach(IReportClientDocument document)
    {
        if(owner != null && owner.getAttachedDocument() == document)
            owner.setDocument(null);
    }

    void register(RemoteController controller)
    {
        if(!controllers.contains(controller))
            controllers.add(controller);
    }

    void unregister(RemoteController controller)
    {
        controllers.remove(controller);
    }
}
