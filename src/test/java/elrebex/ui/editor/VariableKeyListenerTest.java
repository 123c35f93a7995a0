package elrebex.ui.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Whether a typed '%' opens the tag picker: only outside a tag, whatever literal text stands before. */
class VariableKeyListenerTest {

    /**
     * isOutsideVariable is checked on the text alone.
     */
    private final VariableKeyListener listener = new VariableKeyListener(null);

    @Test
    void percentOpensATagOnlyOutsideOne() {
        // Outside means every '%' before the cursor has been closed; literal text before it does
        // not matter.
        assertTrue(listener.isOutsideVariable(""));
        assertTrue(listener.isOutsideVariable("IMG_"));
        assertTrue(listener.isOutsideVariable("IMG_%year%_"));
        assertFalse(listener.isOutsideVariable("%year"));
        assertFalse(listener.isOutsideVariable("IMG_%year"));
        assertFalse(listener.isOutsideVariable("%year%_%month"));
    }
}
