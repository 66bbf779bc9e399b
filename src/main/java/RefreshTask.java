import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

	private final GameCanvas canvas;

	public RefreshTask(final GameCanvas canvas) {
		super();
		this.canvas = canvas;
	}

	public final void run() {
		canvas.tick();
	}
}
