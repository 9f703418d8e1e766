package com.dranetor.reports.formatter.formatter.fcm;

/** SKELETON */
public class ModellerFactory {
}
