package com.dranetor.reports.common;

/** An object named without regard to case; callers only cast to it. */
public class CaseNamed {
}
