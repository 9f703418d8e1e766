package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;

/**
 * Decides which parameter fields a parameter info request returns.
 */
interface ICopyFieldFilter
{
    boolean NeedCopyField(IField field);
}
