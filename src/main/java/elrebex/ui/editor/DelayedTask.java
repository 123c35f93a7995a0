package elrebex.ui.editor;

import java.util.TimerTask;

/**
 * Implements the delayed action.
 * 
 * @see DelayedModifyListener
 */
final class DelayedTask extends TimerTask {
	private DelayedModifyListener owner;

	public DelayedTask(DelayedModifyListener owner, DelayedModifyListener listener) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Runs on the timer thread, not the UI thread. The timer is cancelled afterwards, which
		// ends its thread.
		owner.action.run();
		owner.timer.cancel();
	}
}
