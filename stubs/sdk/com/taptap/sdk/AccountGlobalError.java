/*
 * Stand-in for the TapTap login SDK (com.taptap.sdk.AccountGlobalError), not served by any
 * registry here: only the member this SDK reads (getMessage, read from Kotlin as .message).
 */
package com.taptap.sdk;

/** Why a TapTap sign-in failed. */
public class AccountGlobalError {
    private final String message;

    public AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
