package com.dranetor.reports.recordcontentmodel;

/** The formatted text of a record content object. */
public interface IRCMFormattedTextContent {
}
