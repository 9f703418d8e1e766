package com.dranetor.reports.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Changes a rendering hint of a graphics context while it holds a given value (such as the
 * default), until restore puts the old value back.
 */
public final class RenderingHintScope {
    private final Graphics2D graphics;
    private final RenderingHints.Key key;
    private final Object oldValue;

    /** Sets the hint to the new value if it now has the value given as the one to replace. */
    public RenderingHintScope(Graphics2D graphics, RenderingHints.Key key, Object replacedValue, Object newValue) {
        this.graphics = graphics;
        this.key = key;
        this.oldValue = graphics.getRenderingHint(key);
        if (this.oldValue == null || this.oldValue.equals(replacedValue)) {
            graphics.setRenderingHint(key, newValue);
        }
    }

    public void restore() {
        if (this.oldValue != null) {
            this.graphics.setRenderingHint(this.key, this.oldValue);
        } else {
            RenderingHints hints = this.graphics.getRenderingHints();
            hints.remove(this.key);
            this.graphics.setRenderingHints(hints);
        }
    }
}
