package elrebex.ui.editor;

import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Allows a modify listener to be called delayed, the delay preventing to fire
 * actions that are called concurrently and are very expensive.
 */
public class DelayedModifyListener implements ModifyListener {
	private int delayMillis = 300;

	Runnable action;

	Timer timer;

	private final ReentrantLock lock = new ReentrantLock();

	public DelayedModifyListener(Runnable action) {
		this.action = action;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Edits made while runExclusive runs do not schedule the action.
		if (lock.isLocked()) {
			return;
		}

		// Each edit cancels the pending timer, so the action runs only once, after delayMillis
		// with no further edits.
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		timer.schedule(new DelayedTask(this, this), delayMillis);
	}

	public void setDelay(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	/**
	 * Runs r only if no other exclusive run is in progress; null is ignored.
	 */
	public void runExclusive(Runnable r) {
		if (r == null || !lock.tryLock()) {
			return;
		}

		try {
			r.run();

		} finally {
			lock.unlock();
		}
	}
}
