/*
 * Wraps an optional VideoPlayerView and forwards playback, visibility and path calls to it. Each
 * forwarding method does nothing when no view is attached, and the two path getters return an
 * empty string in that case. Callers can therefore use it before setPlayerView, or after
 * setPlayerView(null).
 */
package com.selmelia.jalvilio.android.video;

public class VideoPlayerModel {
    private VideoPlayerView playerView;
    
    public void setPlayBtnVisible(int status){
        if(playerView != null){
            playerView.setPlayBtnVisible(status);
        }
    }
    
    public void setBackGroundVisible(int status){
        if(playerView != null){
            playerView.setBackgroundVisible(status);
        }
    }
    
    public void stopVideo(){
        if(playerView != null){
            playerView.stopVideo();
        }
    }
    
    public void pauseVideo(){
        if(playerView != null){
            playerView.pauseVideo();
        }
    }
    /**
     * Delegates to the video view's own resume. resumePlay, by contrast, shows the thumbnail again
     * and restarts through playVideo.
     */
    public void resume(){
        if(playerView != null){
            playerView.resume();
        }
    }
    
    public void setVideoPath(String videoThumbnailPath,String videoPath){
        if(playerView != null){
            playerView.setVideoPath(videoThumbnailPath, videoPath);
        }
    }
    
    /**
     * Returns "" instead of null when no view is attached. With a view attached it returns
     * whatever path that view holds, which is null if setVideoPath never ran.
     */
    public String getVideoPath(){
        if(playerView != null){
           return playerView.getVideoPath();
        }
        return "";
    }
    
    public String getThumbnailPath(){
        if(playerView != null){
            return playerView.getVideoThumbnailPath();
         }
         return "";
     }
    
    public void playVideo(){
        if(playerView != null){
            playerView.playVideo();
        }
    }

    public void resumePlay() {
        if (playerView != null) {
            playerView.resumePlay();
        }
    }
    
    public VideoPlayerView getPlayerView() {
        return playerView;
    }

    public void setPlayerView(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

}
