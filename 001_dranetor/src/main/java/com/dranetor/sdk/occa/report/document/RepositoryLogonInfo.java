/*
 * Empty model object that implements the IRepositoryLogonInfo marker interface.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class RepositoryLogonInfo extends ModelObject implements IRepositoryLogonInfo {

}
