package com.dranetor.reports.recordcontentmodel;

/** The field a record content object shows. */
public interface IRCMFieldDefinition {
}
