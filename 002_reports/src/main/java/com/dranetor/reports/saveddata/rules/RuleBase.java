package com.dranetor.reports.saveddata.rules;

public class RuleBase {
}
