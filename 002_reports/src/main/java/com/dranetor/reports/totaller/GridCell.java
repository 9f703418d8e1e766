package com.dranetor.reports.totaller;

public class GridCell {
}
