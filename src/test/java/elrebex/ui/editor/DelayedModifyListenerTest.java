package elrebex.ui.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/** A pattern field's delayed action: it runs for the last edit, also for one made while it runs. */
class DelayedModifyListenerTest {

    @Test
    void anEditWhileTheActionRunsIsActedOnToo() throws Exception {
        CountDownLatch runs = new CountDownLatch(2);
        AtomicReference<DelayedModifyListener> listener = new AtomicReference<>();
        // The action edits again only on its first run; the latch needs a second run, and only
        // that edit can cause it.
        listener.set(new DelayedModifyListener(() -> {
            if (runs.getCount() == 2) {
                listener.get().modifyText(null); // the user types again
            }
            runs.countDown();
        }));
        // A 10 ms delay keeps the test short; the five-second wait is only an upper bound.
        listener.get().setDelay(10);
        listener.get().modifyText(null);
        assertTrue(runs.await(5, TimeUnit.SECONDS), "the action ran for the second edit");
    }
}
