package elrebex.mapping;

import com.drew.metadata.Directory;

import elrebex.model.tags.GenericTagBuilder;

/**
 * Generic TagMapper implementation with a pre-defined converter function
 * that just wraps the directory in the DirectoryTagBuilder implementation.
 */
public abstract class DirectoryTagMapper<D extends Directory> extends ConvertingTagMapper<D, GenericTagBuilder<D>> {
    
    /**
     * Uses GenericTagBuilder::of, which wraps the directory without pulling any extra data from
     * the item.
     */
    public DirectoryTagMapper(Class<D> directoryClass) {
        super(directoryClass, GenericTagBuilder::of);
    }
}
