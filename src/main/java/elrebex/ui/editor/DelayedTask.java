package elrebex.ui.editor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the delayed action.
 * 
 * @see DelayedModifyListener
 */
final class DelayedTask extends TimerTask {
	private DelayedModifyListener owner;

	private final Timer timer;

	public DelayedTask(DelayedModifyListener owner, DelayedModifyListener listener) {
		this.owner = owner;
		timer = owner.timer;
	}

	@Override
	public void run() {
		// Runs on the timer thread, not the UI thread. Its own timer is cancelled afterwards,
		// which ends its thread; a timer started by an edit made meanwhile keeps running.
		owner.action.run();
		timer.cancel();
	}
}
