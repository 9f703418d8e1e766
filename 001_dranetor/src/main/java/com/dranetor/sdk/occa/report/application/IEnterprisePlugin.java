package com.dranetor.sdk.occa.report.application;

/**
 * A plug-in through which a document reaches an enterprise system; the database controller of a
 * document created with one is given it.
 */
public interface IEnterprisePlugin
{
}
