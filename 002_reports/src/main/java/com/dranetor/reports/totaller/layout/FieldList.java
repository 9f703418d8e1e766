package com.dranetor.reports.totaller.layout;

public class FieldList {
}
