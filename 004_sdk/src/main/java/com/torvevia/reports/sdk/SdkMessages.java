package com.torvevia.reports.sdk;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * The messages of the in-process server side (bundle com.torvevia.reports.sdk.SdkMessages). An
 * SdkException keeps this factory and its message key; the text is looked up when it is asked for,
 * and a key the bundle lacks stands for itself.
 */
public final class SdkMessages
{
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.torvevia.reports.sdk.SdkMessages");

    private SdkMessages()
    {
    }

    public static CrystalResourcesFactory getInstance()
    {
        return FACTORY;
    }
}
