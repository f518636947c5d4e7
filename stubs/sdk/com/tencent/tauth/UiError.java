/*
 * Stand-in for the QQ login SDK (com.tencent.tauth), not served by any registry here: only the
 * members this SDK calls. The error IUiListener.onError receives; the SDK's listeners read
 * nothing from it, so it only carries a code and a message.
 */
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
