package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.totals.SummarySpec;

/**
 * A summary of a level layout (one of its sections): the summary field, how its values are got
 * (its kind) and, for a matched entry, the level and position of the same summary deeper down.
 */
public class SummaryEntry extends SummarySpec {
    /** How an entry's values are got; the code is what LevelLayout.buildIndexes switches on. */
    public static final class EntryKind {
        /** Computed on its own level. */
        public static final EntryKind DETAIL = new EntryKind(0);
        /** The first of linked copies. */
        public static final EntryKind FIRST = new EntryKind(1);
        /** Of an outer level: not computed. */
        public static final EntryKind OUTER = new EntryKind(2);
        /** Taken from the same summary on a deeper level. */
        public static final EntryKind MATCHED = new EntryKind(3);
        /** Computed by the server. */
        public static final EntryKind PUSHED = new EntryKind(4);

        private final int code;

        private EntryKind(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final SummaryField summaryField;
    private final Object context;
    private EntryKind kind = EntryKind.DETAIL;
    private SummaryField2 matchedField;
    private int matchedLevel;
    private int matchedIndex;
    private int linkedIndex = -1;
    private boolean linked;

    private SummaryEntry(SummaryField summaryField, Object context) {
        this.summaryField = summaryField;
        this.context = context;
    }

    /** A new entry of kind DETAIL for the summary, evaluated in the given context. */
    public static SummaryEntry create(SummaryField summaryField, Object context) {
        return new SummaryEntry(summaryField, context);
    }

    public SummaryField getSummaryField() {
        return summaryField;
    }

    public SummaryField2 getField() {
        return (SummaryField2) summaryField;
    }

    public EntryKind getKind() {
        return kind;
    }

    public void setKind(EntryKind kind) {
        this.kind = kind;
    }

    /** Records where the same summary lies deeper down: its field, level and position there. */
    public void setMatch(SummaryField2 field, int level, int index) {
        this.matchedField = field;
        this.matchedLevel = level;
        this.matchedIndex = index;
    }

    public SummaryField2 getMatchedField() {
        return matchedField;
    }

    public int getMatchedLevel() {
        return matchedLevel;
    }

    public int getMatchedIndex() {
        return matchedIndex;
    }

    public int getLinkedIndex() {
        return linkedIndex;
    }

    public void setLinkedIndex(int linkedIndex) {
        this.linkedIndex = linkedIndex;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    /** A matched entry waits for its deeper level's values. */
    public boolean isPending() {
        return kind == EntryKind.MATCHED;
    }
}
