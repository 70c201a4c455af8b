/*
 * Callback for the start-test request of TestPaperActivity. On success it closes the loading
 * dialog and, when switching question, stops recording on a new thread if needed before calling
 * startSwitch on the main thread, then calls notifyTotalTimeThread. On failure it disposes the
 * activity's shared subscriptions and shows the failure dialog.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.util.Log;

import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.utils.DialogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class TestPaperActivityClosure4 implements ObserverCallback<String> {
    final TestPaperActivity activity;
    /**
     * When false, onSuccess skips the switch chain and only closes the dialog, logs and calls
     * notifyTotalTimeThread.
     */
    final boolean isSwitchQuestion;
    final int categoryId;

    TestPaperActivityClosure4(final TestPaperActivity activity, boolean isSwitchQuestion, int categoryId) {
        this.activity = activity;
        this.isSwitchQuestion = isSwitchQuestion;
        this.categoryId = categoryId;
    }

    @Override
    public void onSuccess(String testPagerEntity) {
        DialogUtils.closeLoadingDialog();
        Log.w("TestPaperActivity", "startTestTask onSuccess: " + testPagerEntity);
        if (isSwitchQuestion) {
            // Category 106 stops the recording off the main thread before switching
            activity.mCompositeDisposable.add(Observable.just(categoryId).observeOn(Schedulers.newThread()).doOnNext(num -> {
                if (num == 106) {
                    activity.dingStopRecord();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(num -> activity.startSwitch(false, false)));
        }
        // Runs as soon as the chain is subscribed, not after startSwitch, because the chain first
        // hands off to a new thread.
        activity.notifyTotalTimeThread();
    }

    @Override
    public void onFailure(String code, String message, boolean isHttpError) {
        Log.d("TestPaperActivity", "startTestTask onFailure: " + code + "  message: " + message);
        activity.mCompositeDisposable.dispose();
        DialogUtils.closeLoadingDialog();
        activity.submitTPinfoFailureDialog(code, isHttpError);
    }
}
