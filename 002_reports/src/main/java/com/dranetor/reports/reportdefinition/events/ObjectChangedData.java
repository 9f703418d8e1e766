package com.dranetor.reports.reportdefinition.events;

import com.dranetor.reports.reportdefinition.TextObject2;

/**
 * A report object changed, as told to the document.
 */
public class ObjectChangedData extends com.dranetor.reports.common.ChangeSource
{
    public final TextObject2 textObject;

    public ObjectChangedData(TextObject2 textObject)
    {
        this.textObject = textObject;
    }
}
