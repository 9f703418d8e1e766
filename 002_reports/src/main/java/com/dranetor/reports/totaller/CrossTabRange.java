package com.dranetor.reports.totaller;

public class CrossTabRange {
}
