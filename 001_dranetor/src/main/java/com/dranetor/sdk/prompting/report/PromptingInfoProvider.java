package com.dranetor.sdk.prompting.report;

import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.sdk.prompting.IPromptingInfoProvider;

/**
 * What prompting needs to know of the report server: the session token it reads values with.
 */
public class PromptingInfoProvider extends ModelObject implements IPromptingInfoProvider {
	private String m_EnterpriseToken;

	void setEnterpriseToken(String token) {
		m_EnterpriseToken = token;
	}
}
