package com.dranetor.reports.common;

/** The base of the field definitions that tell their listeners of their changes. */
public abstract class ChangeBroadcaster extends ChangeNotifier {
}
