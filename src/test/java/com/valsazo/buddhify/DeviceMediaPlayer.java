package com.valsazo.buddhify;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player, where Robolectric's differs: start() on a playing player changes
 * nothing (the shadow restarts its clock from the last pause), the prepared listener hears of
 * prepare() (the shadow's event is dropped by a pause before the looper runs it), and prepare()
 * after stop() starts the track again from the beginning.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

	@RealObject
	private MediaPlayer player;

	@Override
	@Implementation
	protected void prepare() {
		super.prepare();
		setCurrentPosition(0);
		if (getOnPreparedListener() != null) {
			getOnPreparedListener().onPrepared(player);
		}
	}

	@Override
	@Implementation
	protected void start() {
		if (getState() != State.STARTED) {
			super.start();
		}
	}
}
