package com.dranetor.reports.recordcontentmodel;

/** Border and background of a record content object. */
public interface IRCMAdornments {

}
