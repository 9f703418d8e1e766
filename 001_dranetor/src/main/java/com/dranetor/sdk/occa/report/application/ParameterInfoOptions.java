package com.dranetor.sdk.occa.report.application;

/**
 * Which parameter infos the server returns: all of them (0), the default ones (1), or all without
 * filtering (4). 2 and 3 select only the report's own or only the data source's parameters.
 */
public final class ParameterInfoOptions
{
    public static final ParameterInfoOptions ALL = new ParameterInfoOptions(0);
    public static final ParameterInfoOptions DEFAULT = new ParameterInfoOptions(1);
    public static final ParameterInfoOptions UNFILTERED = new ParameterInfoOptions(4);

    private final int value;

    private ParameterInfoOptions(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
