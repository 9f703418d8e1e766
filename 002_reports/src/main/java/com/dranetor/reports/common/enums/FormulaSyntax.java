package com.dranetor.reports.common.enums;

/**
 * The syntax a formula is written in; the primary syntax is 0. Each constant has a code, its place
 * in this list counting from 0, which is what the saved formats keep.
 */
public enum FormulaSyntax {
    primaryCastSyntax, secondaryCastSyntax;

    public int value() {
        return ordinal();
    }
}
