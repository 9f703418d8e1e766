package com.dranetor.reports.totaller.crosstab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.OutputStream2;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TreeBaseTest
{
    private static InputStream2 saved(TreeBase tree) throws Exception
    {
        OutputStream2 out = new OutputStream2();
        tree.save(out);
        byte[] bytes = new byte[(int) out.length()];
        out.seek(0);
        out.read(bytes);
        return new InputStream2(new ByteArrayInputStream(bytes));
    }

    @Test
    public void savedEntriesAreReadBackInOrder() throws Exception
    {
        TreeBase tree = new TreeBase();
        tree.append(new byte[] { 1, 2, 3, 4 });
        tree.commit();
        tree.append(new byte[] { 9 });

        TreeBase loaded = new TreeBase();
        loaded.load(saved(tree));

        assertEquals(2, loaded.getCount());
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, loaded.getEntry(0));
        assertArrayEquals(new byte[] { 9 }, loaded.getEntry(1));
    }

    @Test
    public void loadReplacesEntriesAndDropsPendingOnes() throws Exception
    {
        TreeBase source = new TreeBase();
        source.append(new byte[] { 7 });

        TreeBase tree = new TreeBase();
        tree.append(new byte[] { 1 });
        tree.commit();
        tree.append(new byte[] { 2 });
        tree.load(saved(source));

        assertEquals(1, tree.getCount());
        assertArrayEquals(new byte[] { 7 }, tree.getEntry(0));
    }
}
