package com.dranetor.sdk.prompting.report;

/**
 * Prepares the info providers that prompting loads from the server.
 */
public class PromptingInfoProviderFactory {
	/** Gives provider the session token of the user it prompts for. */
	public static void setEnterpriseToken(PromptingInfoProvider provider, String token) {
		provider.setEnterpriseToken(token);
	}
}
