/*
 * Adapts a CheckedRunnable to a JFace progress runnable that shows an indeterminate progress bar.
 * The task runs directly, or through SwtSupport.runChecked when syncExec is set.
 */
package elrebex.ui.editor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import elrebex.functional.CheckedRunnable;
import elrebex.image.SwtSupport;
import lombok.SneakyThrows;

/**
 * Implements background processing and async rendering.
 * 
 * @see CheckedRunnable
 */
public class TaskRunnable implements IRunnableWithProgress {
	private String taskName;

	private CheckedRunnable task;

	private boolean syncExec;

	public TaskRunnable(String taskName, CheckedRunnable runnable) {
		this(taskName, false, runnable);
	}

	public TaskRunnable(String taskName, boolean syncExec, CheckedRunnable runnable) {
		super();
		this.taskName = taskName;
		this.task = runnable;
		this.syncExec = syncExec;
	}

	@Override
	@SneakyThrows
	public void run(IProgressMonitor monitor) {
		try {
			monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);

			if (syncExec) {
				SwtSupport.runChecked(task);

			} else {
				task.run();
			}

		} catch (Exception e) {
			// Wrapping the exception lets BaseWindow.run unwrap the cause, log it and show it.
			throw new InvocationTargetException(e);

		} finally {
			// This runs on success and on failure, so the monitor is always closed.
			monitor.done();
		}
	}
}
