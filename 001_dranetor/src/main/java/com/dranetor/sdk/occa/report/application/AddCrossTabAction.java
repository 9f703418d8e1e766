package com.dranetor.sdk.occa.report.application;

/**
 * Inserts a crosstab object; it is run synchronously, since its grid comes from the server.
 */
class AddCrossTabAction extends AddObjectAction
{
}
