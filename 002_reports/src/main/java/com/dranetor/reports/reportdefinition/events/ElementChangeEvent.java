package com.dranetor.reports.reportdefinition.events;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.reportdefinition.ParagraphElement;

/**
 * A change of an element of a paragraph (its kind and data), passed on to the text object that
 * holds the paragraph.
 */
public class ElementChangeEvent
{
    private final ParagraphElement element;
    private final ChangeEvent changeType;
    private final Object data;

    public ElementChangeEvent(ParagraphElement element, ChangeEvent changeType, Object data)
    {
        this.element = element;
        this.changeType = changeType;
        this.data = data;
    }

    public ParagraphElement getElement()
    {
        return element;
    }

    public ChangeEvent getChangeType()
    {
        return changeType;
    }
}
