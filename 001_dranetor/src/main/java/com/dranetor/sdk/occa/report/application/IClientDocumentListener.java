package com.dranetor.sdk.occa.report.application;

import java.util.EventListener;

/**
 * Told of the changes and saves of a client document.
 */
public interface IClientDocumentListener extends EventListener
{
    void changing(ClientDocumentEvent event);

    void changed(ClientDocumentEvent event);

    void advancedChanged(AdvancedClientDocumentEvent event);

    /**
     * Asked before a save; true cancels it.
     */
    boolean cancelSave(ClientDocumentEvent event);

    void saving(ClientDocumentEvent event);

    void saved(ClientDocumentEvent event);
}
