/*
 * Immutable version value whose ordering is field by field. equals and hashCode agree with
 * compareTo, so versions work as map keys and sort in file-format order.
 */
package com.dranetor.reports.common;

/**
 * The version of a report file (major.minor.build). Files are read from major version 10 on and
 * written as CURRENT. Versions order by major, then minor, then build.
 */
public final class FileVersion implements Comparable<FileVersion> {
    public static final FileVersion CURRENT = new FileVersion(11, 0, 0);

    private final int major;
    private final int minor;
    private final int build;

    /**
     * The build number is 0 here.
     */
    public FileVersion(int major, int minor) {
        this(major, minor, 0);
    }

    public FileVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }

    public int getBuild() {
        return this.build;
    }

    /**
     * The first field that differs decides: 10.9.9 comes before 11.0.0 because the majors differ.
     */
    public int compareTo(FileVersion other) {
        if (this.major != other.major) {
            return Integer.compare(this.major, other.major);
        }
        if (this.minor != other.minor) {
            return Integer.compare(this.minor, other.minor);
        }
        return Integer.compare(this.build, other.build);
    }

    public boolean equals(Object o) {
        // Two versions are equal exactly when major, minor and build all match.
        return o instanceof FileVersion && compareTo((FileVersion) o) == 0;
    }

    public int hashCode() {
        // Equal versions always get equal hashes, which keeps hashCode consistent with equals.
        return (this.major * 31 + this.minor) * 31 + this.build;
    }

    /**
     * For example, CURRENT prints as "11.0.0".
     */
    public String toString() {
        return this.major + "." + this.minor + "." + this.build;
    }
}
