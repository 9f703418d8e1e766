/*
 * Adds no state or behavior: its constructor hands the element, the change kind and the data
 * straight to ElementChangeEvent, giving a paragraph's change its own type.
 */
package com.dranetor.reports.reportdefinition.events;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.reportdefinition.ParagraphElement;

/**
 * The element change a paragraph fires (see ElementChangeEvent).
 */
public class ElementChangeInfo extends ElementChangeEvent
{
    public ElementChangeInfo(ParagraphElement element, ChangeEvent changeType, Object data)
    {
        super(element, changeType, data);
    }
}
