/*
 * Five typed constants with int codes 0 to 4, which value() returns. Because the class is final
 * and its constructor private, these are the only instances, so callers can compare them with ==.
 */
package com.dranetor.sdk.occa.report.application;

/**
 * The kinds of document content an AdvancedClientDocumentEvent reports.
 */
public final class ClientDocumentChangeType
{
    public static final ClientDocumentChangeType reportDefinition = new ClientDocumentChangeType(0);
    public static final ClientDocumentChangeType reportOptions = new ClientDocumentChangeType(1);
    public static final ClientDocumentChangeType printOptions = new ClientDocumentChangeType(2);
    public static final ClientDocumentChangeType summaryInfo = new ClientDocumentChangeType(3);
    public static final ClientDocumentChangeType designerProperties = new ClientDocumentChangeType(4);

    private final int value;

    private ClientDocumentChangeType(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
