package com.dranetor.reports.common;

import java.util.Arrays;

/**
 * An immutable path of indexes down a group tree, one index per group level. Levels count from 1
 * to the depth; level 0 is the root, whose index is always 0. The root path has depth 0.
 * set(int, int) is the one change in place, used while a new path is filled in.
 */
public final class IndexPath {
    public static final IndexPath EMPTY = new IndexPath(new int[0]);
    public static final IndexPath ROOT = EMPTY;

    /** indexes[0] is the root, indexes[level] the index at that level. */
    private final int[] indexes;

    /** A path of the given depth with index 0 at every level. */
    public IndexPath(int depth) {
        this.indexes = new int[depth + 1];
    }

    /** A path whose levels 1..n hold the given indexes. */
    public IndexPath(int[] levelIndexes) {
        this.indexes = new int[levelIndexes.length + 1];
        System.arraycopy(levelIndexes, 0, this.indexes, 1, levelIndexes.length);
    }

    private static IndexPath of(int[] withRoot) {
        IndexPath path = new IndexPath(withRoot.length - 1);
        System.arraycopy(withRoot, 0, path.indexes, 0, withRoot.length);
        return path;
    }

    public int getDepth() {
        return this.indexes.length - 1;
    }

    public int getLength() {
        return getDepth();
    }

    public int getLevelCount() {
        return getDepth();
    }

    public int getLevel() {
        return getDepth();
    }

    public int getLastLevel() {
        return getDepth();
    }

    /** The index at a level, 1..depth; level 0 gives the root's 0. */
    public int getIndex(int level) {
        return this.indexes[level];
    }

    public int get(int level) {
        return getIndex(level);
    }

    public int indexAt(int level) {
        return getIndex(level);
    }

    public int getIndexAt(int level) {
        return getIndex(level);
    }

    public void set(int level, int index) {
        this.indexes[level] = index;
    }

    /** The level indexes 1..depth. */
    public int[] toArray() {
        return Arrays.copyOfRange(this.indexes, 1, this.indexes.length);
    }

    public IndexPath append(int index) {
        int[] longer = Arrays.copyOf(this.indexes, this.indexes.length + 1);
        longer[this.indexes.length] = index;
        return of(longer);
    }

    public IndexPath appendIndex(int index) {
        return append(index);
    }

    public IndexPath childAt(int index) {
        return append(index);
    }

    /** The path of the first depth levels. */
    public IndexPath truncate(int depth) {
        return of(Arrays.copyOf(this.indexes, depth + 1));
    }

    public IndexPath getParent() {
        return truncate(getDepth() - 1);
    }

    /** This path below the given parent path. */
    public IndexPath withParent(IndexPath parent) {
        if (parent == null || parent.getDepth() == 0) {
            return this;
        }
        int[] all = Arrays.copyOf(parent.indexes, parent.indexes.length + getDepth());
        System.arraycopy(this.indexes, 1, all, parent.indexes.length, getDepth());
        return of(all);
    }

    /** The path of the next sibling: the last level's index plus one. */
    public IndexPath next() {
        int[] copy = this.indexes.clone();
        copy[copy.length - 1]++;
        return of(copy);
    }

    /** The path of the previous sibling: the last level's index minus one. */
    public IndexPath previous() {
        int[] copy = this.indexes.clone();
        copy[copy.length - 1]--;
        return of(copy);
    }

    public IndexPath nextSibling() {
        return next();
    }

    public IndexPath previousSibling() {
        return previous();
    }

    /**
     * The order of two paths in the tree walked top down: the first differing level decides, and a
     * path comes before the paths below it.
     */
    public int compareTo(IndexPath other) {
        int n = Math.min(this.indexes.length, other.indexes.length);
        for (int i = 1; i < n; i++) {
            if (this.indexes[i] != other.indexes[i]) {
                return this.indexes[i] < other.indexes[i] ? -1 : 1;
            }
        }
        return Integer.compare(this.indexes.length, other.indexes.length);
    }

    /** Whether the other path is this one or lies below it. */
    public boolean covers(IndexPath other) {
        if (other.indexes.length < this.indexes.length) {
            return false;
        }
        for (int i = 1; i < this.indexes.length; i++) {
            if (this.indexes[i] != other.indexes[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof IndexPath && Arrays.equals(this.indexes, ((IndexPath) o).indexes);
    }

    public int hashCode() {
        return Arrays.hashCode(this.indexes);
    }

    public String toString() {
        return Arrays.toString(toArray());
    }
}
