package com.dranetor.reports.common;

/** The base of the elements of a paragraph; the elements themselves hold their members. */
public abstract class ModelObject {
}
