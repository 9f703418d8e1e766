package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;

/**
 * The base of the report sections: a component that tells its listeners of its changes. It keeps
 * no saved state of its own, so its part of the saved form (writeBase/readBase) is empty.
 */
public abstract class ReportComponent extends ChangeNotifier {
    /** The component leaves the model: it drops its listeners. */
    public void dispose() {
        removeAllListeners();
    }

    public void writeBase(ObjectWriter writer) {
    }

    public void readBase(RecordReader reader, Object formulaContext) {
    }
}
