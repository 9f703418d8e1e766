package com.dranetor.reports.totaller.runningtotal;

public class RunningTotalState {
}
