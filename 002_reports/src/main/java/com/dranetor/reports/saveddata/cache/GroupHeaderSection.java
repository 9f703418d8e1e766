package com.dranetor.reports.saveddata.cache;

public class GroupHeaderSection {
}
