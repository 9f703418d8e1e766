/*
 * A type with no methods; PromptingUnits implements it.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingFeedback {

}
