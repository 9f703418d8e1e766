package com.dranetor.reports.dataengine;

public class GroupNameInstance {
}
