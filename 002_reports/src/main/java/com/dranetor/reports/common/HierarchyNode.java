package com.dranetor.reports.common;

/** The base of the data engine's sections; the sections themselves hold their members. */
public abstract class HierarchyNode {
}
