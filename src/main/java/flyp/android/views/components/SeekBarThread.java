/*
 * A background thread that moves a SeekBar forward one step each second while the retriever
 * reports PLAYING or RECORDING. Each step is posted to the bar's UI thread. The loop ends when
 * stopThread clears the running flag and the bar, or when the audio state leaves those two values.
 */
package flyp.android.views.components;

import android.widget.SeekBar;

import flyp.android.logging.Log;
import flyp.android.util.audio.AudioState;

public class SeekBarThread extends Thread {

	private final static String TAG = "SeekBarThread";
	
	private volatile SeekBar seekBar;
	private AudioStateRetriever retriever;
	private volatile boolean running;
	private int progress;
	private Log log;
	
	public SeekBarThread(SeekBar seekBar, AudioStateRetriever retriever) {
		this.seekBar = seekBar;
		this.retriever = retriever;
		log = Log.getInstance();
		// The first posted step sets progress to 1, then 2, and so on, one per second.
		progress = 0;

		log.d(TAG, "SeekBarThread created with seekbar: " + seekBar);
	}

	private void sleep() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// An interrupt is only logged and does not end the loop; stopThread ends it.
			log.d(TAG, "caught: " + e, e);
		}
	}
	
	public void stopThread() {
		running = false;
		seekBar = null;
	}
	
	@Override
	public void run() {
		this.running = true;
		
		// The first step comes about one second after the thread starts.
		sleep();

		// The running flag and the state are both checked on every pass, so stopThread takes
		// effect within one sleep.
		while (running && (retriever.getAudioState() == AudioState.PLAYING
				|| retriever.getAudioState() == AudioState.RECORDING)) {

			// Posted because views may only be changed on the UI thread. The step keeps its own
			// bar: stopThread may clear the field before a posted step runs.
			final SeekBar bar = seekBar;
			if (bar == null) {
				break;
			}
			bar.post(new Runnable() {
				public void run() {
					bar.setProgress(++progress);
					log.d(TAG, "posting Seekbar progress: " + progress + " size: " + bar.getMax());
				}
			});
			
			sleep();
		}
	}
	
	public interface AudioStateRetriever {
		public AudioState getAudioState();
	}
}
