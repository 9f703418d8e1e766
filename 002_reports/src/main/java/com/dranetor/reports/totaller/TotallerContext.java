package com.dranetor.reports.totaller;

public class TotallerContext {
}
