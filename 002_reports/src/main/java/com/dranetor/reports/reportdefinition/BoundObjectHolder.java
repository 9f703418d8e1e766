package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipSize;

/**
 * What a frame or embedded field style is bound to: its frame style (target), its text format
 * (field value) and its extent (binding).
 */
public class BoundObjectHolder
{
    private FrameStyle target;
    private TextFormat fieldValue;
    private TwipSize binding;

    public FrameStyle getTarget()
    {
        return target;
    }

    public void setTarget(FrameStyle target)
    {
        this.target = target;
    }

    public TextFormat getFieldValue()
    {
        return fieldValue;
    }

    public void setField(TextFormat fieldValue)
    {
        this.fieldValue = fieldValue;
    }

    public TwipSize getBinding()
    {
        return binding;
    }

    public void setBinding(TwipSize binding)
    {
        this.binding = binding;
    }
}
