package com.dranetor.reports.recordcontentmodel;

/** An object of the record content model (area, section or report object). */
public interface IRCMContentObject {
}
