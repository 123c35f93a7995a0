/*
 * Listens for column events on the file tree and, unless suppressed, reads the current visual
 * column order and hands the Tag attached to each column, in display order, to the consumer. The
 * tree is fetched from its supplier on every event, so a replaced tree is picked up.
 */
package elrebex.ui.main;

import elrebex.model.tag.Tag;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Handles storing the column order for the file list table.
 */
final class ColumnOrderListener implements Listener
{
    /**
     * A true value suppresses storing the column order.
     */
    private BooleanSupplier suppressed;
    private Consumer<List<Tag>> columnsConsumer;
    private Supplier<Tree> treeSupplier;

    public ColumnOrderListener(Supplier<Tree> treeSupplier, BooleanSupplier suppressed,
            Consumer<List<Tag>> columnsConsumer)
    {
        this.treeSupplier = treeSupplier;
        this.suppressed = suppressed;
        this.columnsConsumer = columnsConsumer;
    }

    @Override
    public void handleEvent(Event event)
    {
        if (suppressed.getAsBoolean()) return;
        Tree tree = treeSupplier.get();
        // getColumnOrder gives creation indices in display order, so [2, 0, 1] yields the tags of
        // columns 2, 0 and 1, in that order. Each column's data must be a Tag or the cast fails.
        List<Tag> columns = IntStream.of(tree.getColumnOrder())
                .mapToObj(tree::getColumn)
                .map(Widget::getData)
                .map(Tag.class::cast)
                .collect(Collectors.toCollection(LinkedList::new));
        columnsConsumer.accept(columns);
    }
}
