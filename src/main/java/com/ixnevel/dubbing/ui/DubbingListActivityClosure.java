package com.ixnevel.dubbing.ui;

import android.app.ProgressDialog;

import zty.composeaudio.Tool.Interface.ComposeAudioCallback;

/**
 * Receives audio-compose callbacks for a DubbingListActivity and owns closing the given progress
 * dialog once composing succeeds.
 */
class DubbingListActivityClosure implements ComposeAudioCallback {
    final DubbingListActivity dubbingListActivity;
    final ProgressDialog dialog;

    DubbingListActivityClosure(DubbingListActivity dubbingListActivity, ProgressDialog dialog) {
        this.dubbingListActivity = dubbingListActivity;
        this.dialog = dialog;
    }

    @Override
    public void updateComposeProgress(int composeProgress) {
        // The progress value is ignored; the message stays fixed.
        dialog.setMessage("合成中...");
    }

    @Override
    public void composeSuccess(String composePath) {
        dubbingListActivity.setGoDubbingEnable(true);
        dialog.dismiss();
        // The composed file path must be stored before starting the preview, which reads it from
        // the entity.
        dubbingListActivity.mVideoDubbingEntity.saveComposePath = composePath;
        DubbingPreviewListActivity.startActivity(dubbingListActivity, dubbingListActivity.mVideoDubbingEntity);

    }

    @Override
    public void composeFail() {

    }
}
