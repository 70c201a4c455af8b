/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth): told how a QQ request ended. */
package com.tencent.tauth;

/**
 * Told how a share or sign-in through QQ ended.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
