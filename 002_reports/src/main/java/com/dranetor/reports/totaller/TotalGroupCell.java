package com.dranetor.reports.totaller;

public class TotalGroupCell {
}
