package com.dranetor.reports.dataengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

/** Parameter sets used as keys of cached data. */
public class ParameterCacheKeyTest
{
    /** A set that ignores the shared-variable snapshot finds the cached set it equals. */
    @Test
    public void parametersIgnoringTheSnapshotFindTheirEqualInAHashSet() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        DataSourceParameters cached = new DataSourceParameters(document, null);
        DataSourceParameters ignoring = new DataSourceParameters(document, null);
        ignoring.setSharedVarSnapshot(new SharedVariables.Snapshot());
        ignoring.setIgnoreSharedVarSnapshot(true);
        assertEquals(cached, ignoring);

        Set cache = new HashSet();
        cache.add(cached);
        assertTrue(cache.contains(ignoring));
    }
}
