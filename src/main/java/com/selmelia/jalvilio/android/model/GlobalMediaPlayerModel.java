/*
 * Eagerly created singleton that holds one MediaPlayer, built when the class loads; getInstance
 * and getPlayer always return those same objects, so all callers share one player.
 */
package com.selmelia.jalvilio.android.model;

import android.media.MediaPlayer;

public class GlobalMediaPlayerModel {

	private final static GlobalMediaPlayerModel instance = new GlobalMediaPlayerModel();

	private final MediaPlayer player;

	private GlobalMediaPlayerModel() {
		player = new MediaPlayer();
	}

	public static GlobalMediaPlayerModel getInstance() {
		return instance;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

}
