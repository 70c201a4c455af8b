/* Stand-in for the SingSound speech-scoring SDK (com.xs): the engine's listener. */
package com.xs;

import org.json.JSONObject;

/**
 * The base of the scoring engine, with the listener it reports to.
 */
public abstract class BaseSingEngine {

    /**
     * Told what the engine does: ready, recording begun, volume and audio while recording, recording stopped, the
     * result, the end of a request, playback done.
     */
    public interface ResultListener {
        void onBegin();

        void onResult(JSONObject result);

        /**
         * The end of a request (code 0 when scored); not called when an OnEndCallback is set.
         */
        @Deprecated
        void onEnd(int code, String msg);

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onRecordingBuffer(byte[] buffer, int length);

        void onRecordLengthOut();

        void onReady();

        void onPlayCompeleted();

        void onRecordStop();
    }
}
