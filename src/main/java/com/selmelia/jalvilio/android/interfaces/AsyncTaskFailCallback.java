/*
 * Callback contract whose one void method receives a Results value.
 */
package com.selmelia.jalvilio.android.interfaces;

import com.selmelia.jalvilio.android.entity.Results;

public interface AsyncTaskFailCallback
{
    void failCallback(Results results);
}
