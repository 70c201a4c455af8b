/*
 * Callback contract whose one void method receives a Results value, the same shape as the fail
 * callback.
 */
package com.selmelia.jalvilio.android.interfaces;

import com.selmelia.jalvilio.android.entity.Results;

public interface AsyncTaskSuccessCallback
{
    void successCallback(Results results);
}
