/*
 * Timer task whose every run tells the given canvas to hide its overlay.
 */
import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

	private final KiteCanvas canvas;

	public RefreshTask(final KiteCanvas canvas) {
		super();
		this.canvas = canvas;
	}

	public final void run() {
		canvas.hideOverlay();
	}
}
