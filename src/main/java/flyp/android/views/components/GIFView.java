/*
 * Plays an animated image decoded from a file path with the platform Movie class, sizing the view
 * to the image and redrawing it continuously. init must be called first; until then, or if
 * decoding fails, the view measures 0x0 and draws nothing.
 */
package flyp.android.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import flyp.android.logging.Log;

public class GIFView extends View {

	private final static String TAG = "GIFView";
	
	private Movie movie;
	private long movieStart;
	private int width;
	private int height;
	private Log log = Log.getInstance();

	public GIFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(String path) {
		log.d(TAG, "init with: " + path);
		movie = Movie.decodeFile(path);
		width = movie != null ? movie.width() : 0;
		height = movie != null ? movie.height() : 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The parent's measure specs are ignored, so the view's size is always the decoded image's
	    // size.
	    setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		log.d(TAG, "onDraw");
		
	    canvas.drawColor(Color.TRANSPARENT);
	    super.onDraw(canvas);

	    long now = SystemClock.uptimeMillis();
	    // Playback time starts at the first draw.
	    if(movieStart == 0){
	        movieStart = now;
	    }
	    if(movie != null){

	        int dur = movie.duration();
	        // A zero duration, for example from a single frame, becomes 1000 ms so the modulo
	        // below never divides by zero.
	        if(dur == 0){
	            dur = 1000;
	        }
	        // For example, 2500 ms elapsed with a 1000 ms duration gives relTime 500.
	        int relTime = (int)((now - movieStart) % dur);
	        
	        log.d(TAG, "movie.duration: " + movie.duration() + " relTime: " + relTime);
	        
	        movie.setTime(relTime);
	        movie.draw(canvas, 0, 0);
	        // Asking for another draw keeps the animation looping.
	        invalidate();
	    }
	}
}
