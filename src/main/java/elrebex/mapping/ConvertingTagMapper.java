package elrebex.mapping;

import com.drew.metadata.Directory;

import elrebex.model.MediaItem;
import elrebex.model.tags.DirectoryTagBuilder;

import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Generic base class for implementations of TagMapper that use BiFunction
 * instances to pre-populate DirectoryTagBuilder instances with additional
 * data from the MediaItem instance that is processed.
 */
public abstract class ConvertingTagMapper<D extends Directory, DM extends DirectoryTagBuilder<D, DM>>
        implements TagMapper<D, DM> {

    private final Class<D> directoryClass;
    /**
     * Builds the tag builder from a directory and its item; it is fixed once set by the
     * constructor.
     */
    private BiFunction<D, MediaItem, DM> converter;

    public ConvertingTagMapper(Class<D> directoryClass, BiFunction<D, MediaItem, DM> converter) {
        this.directoryClass = Objects.requireNonNull(directoryClass);
        this.converter = Objects.requireNonNull(converter);
    }

    /**
     * Final, so subclasses change behaviour only through populate and the converter they pass in.
     */
    @Override
    public final DM convert(D directory, MediaItem item) {
        return converter.apply(directory, item);
    }

    @Override
    public final Class<D> getDirectoryClass() {
        return directoryClass;
    }
}
