/*
 * Push-to-talk button. onTouchEvent maps DOWN to startRecord, MOVE to a hint saying whether
 * releasing will send, and UP or CANCEL to stopRecord. startRecord creates the output file and
 * MediaRecorder and notes the start time. stopRecord measures the length, stops and releases the
 * recorder, then either hands the file to the listener or deletes it. recorder is non-null only
 * between a successful start and the next stop.
 */
package com.raldetra.shicai.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * 按住说话: 按下开始用 MediaRecorder 录音到缓存目录的 .amr 文件, 松开结束并把时长(秒)和文件路径
 * 交给 AudioRecordFinishListener。手指滑出按钮后松开, 或录音不足 1 秒, 则作废。
 */
public class AudioRecordButton extends Button {
	private static final float MIN_SECONDS = 1f;
	private AudioRecordFinishListener finishListener;
	private MediaRecorder recorder;
	private File file;
	private long startTime;

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setAudioRecordFinishListener(AudioRecordFinishListener listener) {
		finishListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			setText(isInside(event) ? "松开 结束" : "松开手指, 取消发送");
			break;
		case MotionEvent.ACTION_UP:
			stopRecord(isInside(event));
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRecord(false);
			break;
		}
		// Always consumes the event, so this view keeps receiving MOVE and UP for the whole press.
		return true;
	}

	private boolean isInside(MotionEvent event) {
		// Bounds are in the view's own coordinates, so a finger dragged above the button gives a
		// negative y and counts as outside.
		return event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight();
	}

	private void startRecord() {
		// Falls back to the internal cache when getExternalCacheDir returns null. The current
		// millisecond in the name gives each recording a new file.
		File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir()
				: getContext().getCacheDir();
		file = new File(dir, "voice" + System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, output format, encoder and file, then
			// prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// Timing starts only after start() succeeds, so setup time is not counted in the
			// length.
			startTime = System.currentTimeMillis();
			setText("松开 结束");
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the recorder is released and set to null, so the following UP or
			// CANCEL finds no recorder and returns early.
			releaseRecorder();
			Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRecord(boolean send) {
		setText("按住 说话");
		if (recorder == null) {
			return;
		}
		// Measured before stopping. For example, 850 ms gives 0.85 s, which is below MIN_SECONDS,
		// so the recording is discarded.
		float seconds = (System.currentTimeMillis() - startTime) / 1000f;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时 stop 会失败
			ok = false;
		}
		releaseRecorder();
		// A send of 1 s or more goes to the listener and keeps the file. A send under 1 s shows a
		// toast and deletes the file. A cancel or a failed stop deletes it silently.
		if (ok && send && seconds < MIN_SECONDS) {
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
		}
		if (ok && send && seconds >= MIN_SECONDS) {
			if (finishListener != null) {
				// The file is not deleted after delivery; the listener receives its path and the
				// recording stays on disk.
				finishListener.onFinish(seconds, file.getAbsolutePath());
			}
		} else {
			file.delete();
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public interface AudioRecordFinishListener {
		void onFinish(float second, String filePath);
	}
}
