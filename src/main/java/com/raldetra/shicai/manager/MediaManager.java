/*
 * Shares one static player across all callers. playSound creates it on first use or resets the
 * current one, prepares the source asynchronously and starts it in onPrepared. isPause records
 * only pauses made through pause(), so resume restarts just those. release frees the player and
 * clears the field, so the next playSound builds a new one.
 */
package com.raldetra.shicai.manager;

import android.media.MediaPlayer;

/**
 * 语音播放: 全局一个 MediaPlayer, 新的语音替换正在播放的。source 为本地路径或 URL。
 * 没有加载语音时 pause/resume/release 什么也不做。
 */
public class MediaManager {
	private static MediaPlayer mediaPlayer;
	private static boolean isPause;

	public static void playSound(String source, MediaPlayer.OnCompletionListener onCompletionListener) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Resetting on error puts the player back in the idle state, so the next
					// playSound can set a new source.
					mp.reset();
					return false;
				}
			});
		} else {
			// A used player must be reset before setDataSource; the reset also stops whatever was
			// playing.
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			mediaPlayer.setDataSource(source);
			// 网络语音在后台缓冲, 准备好后开始播放
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
			isPause = false;
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.reset();
		}
	}

	public static void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		if (mediaPlayer != null && isPause) {
			mediaPlayer.start();
			isPause = false;
		}
	}

	public static void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPause = false;
	}
}
