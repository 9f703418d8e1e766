package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.io.ByteCodec;
import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.OutputStream2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An index of byte entries kept in order of appending. Saved as the entry count followed by each
 * entry's length and bytes; load reads that form back.
 */
public class TreeBase {
    /** The ordinal found by the last search (subclasses try it first). */
    protected int cursor;
    private final List entries = new ArrayList();
    /** Entries appended since the last commit. */
    private final List pending = new ArrayList();
    private int blockSize;
    private int recordCount;

    /** The number of entries a block holds. */
    void setBlockSize(int size) {
        blockSize = size;
    }

    int getBlockSize() {
        return blockSize;
    }

    /** The number of records the entries describe. */
    void setRecordCount(int count) {
        recordCount = count;
    }

    int getRecordCount() {
        return recordCount;
    }

    /** The number of entries, committed or not. */
    int getCount() {
        return entries.size() + pending.size();
    }

    byte[] getEntry(int index) {
        if (index < entries.size()) {
            return (byte[]) entries.get(index);
        }
        return (byte[]) pending.get(index - entries.size());
    }

    /** Appends a copy of the entry. */
    void append(byte[] entry) {
        pending.add(entry.clone());
    }

    /** Makes the appended entries part of the index. */
    void commit() {
        entries.addAll(pending);
        pending.clear();
    }

    void save(OutputStream2 out) throws IOException {
        commit();
        byte[] word = new byte[4];
        ByteCodec.writeInt32(entries.size(), word, 0);
        out.write(word);
        for (int i = 0; i < entries.size(); i++) {
            byte[] entry = (byte[]) entries.get(i);
            ByteCodec.writeInt32(entry.length, word, 0);
            out.write(word);
            out.write(entry);
        }
    }

    /** Replaces the entries by those saved at the stream's position. */
    void load(InputStream2 in) throws IOException {
        entries.clear();
        pending.clear();
        cursor = 0;
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            byte[] entry = new byte[in.readInt()];
            in.readFully(entry);
            entries.add(entry);
        }
    }
}
