/*
 * Progress-monitored job that applies the profile's file action to a list of media items and
 * splits the outcome into succeeded and skipped entries. Items are ordered by original capture
 * date before processing. After run, getMovedCount gives the number of successes and
 * getSkippedFiles gives the failed entries.
 */
package elrebex.ui.main;

import elrebex.model.ErrorEntry;
import elrebex.model.MediaItem;
import elrebex.model.Profile;
import elrebex.model.enums.FileAction;
import elrebex.model.tag.SharedTag;
import elrebex.ui.i18n.GuiMessages;

import java.lang.reflect.InvocationTargetException;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class FileSortTask implements IRunnableWithProgress
{
    private final Profile profile;

    private List<MediaItem> files;
    
    private List<ErrorEntry> skippedFiles;

    private int movedCount;

    public FileSortTask(Profile profile, List<MediaItem> list)
    {
        this.profile = Objects.requireNonNull(profile, "Profile must be non null");
        // Null items are dropped and the rest are sorted by ORIGINAL_DATETIME; an item without
        // that date counts as LocalDateTime.MIN, so undated items come first.
        this.files = Objects.requireNonNull(list, "Files list must be non null")
                .stream()
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(item -> item.getDateTag(SharedTag.ORIGINAL_DATETIME).orElse(LocalDateTime.MIN)))
                .collect(Collectors.toList());
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        try {
            // An empty list, or a profile without a file action, returns early; the finally block
            // still calls done, movedCount stays 0 and getSkippedFiles yields an empty Optional.
            if (files.isEmpty())
                return;
            int size = files.size();
            FileAction action = profile.getFileOperation();
            if (action == null) {
                return;
            }
            // select picks the progress text for the action's kind and falls back to an empty
            // message.
            String message = FileAction.select(action,
                    () -> GuiMessages.format("Elrebex.sort.progress.copying"),
                    () -> GuiMessages.format("Elrebex.sort.progress.renaming"),
                    () -> GuiMessages.format("Elrebex.sort.progress.moving")).orElse("");
            monitor.beginTask(message, size);
            // The callback gets a name for each item and advances the monitor by one, so with the
            // item count as the total the bar is full once every item has reported.
            Map<Boolean, List<ErrorEntry>> opResult = action.getOperation().apply(files, f -> {
                        monitor.subTask(f);
                        monitor.worked(1);
                    })
                    .stream()
                    .collect(Collectors.partitioningBy(ErrorEntry::isSuccess));

            // For example, 5 items with 3 successes and 2 failures leave files with 3 items,
            // movedCount at 3 and 2 skipped entries.
            files = opResult.getOrDefault(Boolean.TRUE, Collections.emptyList()).stream()
                    .map(ErrorEntry::getItem)
                    .toList();

            movedCount = files.size();
            skippedFiles = opResult.getOrDefault(Boolean.FALSE, Collections.emptyList());
        }
        catch (Exception e) {
            // Every exception here is wrapped, InterruptedException included, and its message is
            // carried over.
            throw new InvocationTargetException(e, e.getMessage());
        }
        finally {
            monitor.done();
        }
    }

    public int getMovedCount()
    {
        return movedCount;
    }
    
    public Optional<List<ErrorEntry>> getSkippedFiles()
    {
        return Optional.ofNullable(skippedFiles);
    }
}
