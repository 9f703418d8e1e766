package com.torvevia.reports.sdk;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * A failure of a server-side request: a message key of a resources factory with its arguments, an
 * optional cause and the result code the client is given. Without a factory the message is the
 * cause's (or the key itself); without a code the request failed in the engine (-2147215357).
 */
public class SdkException extends CrystalException
{
    private static final long serialVersionUID = 1L;

    /** The code an engine failure is reported with when no other code is given. */
    public static final int ENGINE_FAILURE = -2147215357;

    private final CrystalResourcesFactory factory;
    private final String key;
    private final Object[] arguments;
    private final int errorCode;

    public SdkException(CrystalResourcesFactory factory, String key)
    {
        this(factory, key, null, null, ENGINE_FAILURE);
    }

    public SdkException(CrystalResourcesFactory factory, String key, int errorCode)
    {
        this(factory, key, null, null, errorCode);
    }

    public SdkException(CrystalResourcesFactory factory, String key, Object argument)
    {
        this(factory, key, new Object[] { argument }, null, ENGINE_FAILURE);
    }

    public SdkException(CrystalResourcesFactory factory, String key, Object[] arguments)
    {
        this(factory, key, arguments, null, ENGINE_FAILURE);
    }

    public SdkException(CrystalResourcesFactory factory, String key, Throwable cause)
    {
        this(factory, key, null, cause, ENGINE_FAILURE);
    }

    public SdkException(CrystalResourcesFactory factory, String key, Object[] arguments, int errorCode)
    {
        this(factory, key, arguments, null, errorCode);
    }

    public SdkException(CrystalResourcesFactory factory, String key, Object[] arguments, Throwable cause)
    {
        this(factory, key, arguments, cause, ENGINE_FAILURE);
    }

    public SdkException(CrystalResourcesFactory factory, String key, Throwable cause, int errorCode)
    {
        this(factory, key, null, cause, errorCode);
    }

    public SdkException(CrystalResourcesFactory factory, String key, Object[] arguments, Throwable cause, int errorCode)
    {
        super(factory, key, cause);
        this.factory = factory;
        this.key = key;
        this.arguments = arguments;
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getMessage()
    {
        return getMessage(Locale.getDefault());
    }

    /**
     * The message in the given locale, with the arguments filled in.
     */
    public String getMessage(Locale locale)
    {
        if (factory == null || key == null || key.length() == 0)
        {
            Throwable cause = getCause();
            if (cause != null && cause.getMessage() != null)
                return cause.getMessage();
            return key;
        }
        if (arguments == null)
            return factory.getResources(locale).loadString(key);
        return factory.getResources(locale).loadMessage(key, arguments);
    }
}
