package com.dranetor.reports.reportdefinition.events;

import com.dranetor.reports.reportdefinition.TextObject2;

/**
 * A report object modified, as told to the document.
 */
public class ObjectChangeEvent extends com.dranetor.reports.common.ChangeSource
{
    public final TextObject2 textObject;

    public ObjectChangeEvent(TextObject2 textObject)
    {
        this.textObject = textObject;
    }
}
