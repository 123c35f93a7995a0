package elrebex.update;

import com.drew.metadata.Directory;

import elrebex.mapping.TagMapper;
import elrebex.model.tags.DirectoryTagBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The tag mappers by the directory class they read; a directory is looked up by its exact class.
 */
class MapperRegistry {

    private final Map<Class<?>, TagMapper<?, ?>> mappers = new HashMap<>();

    MapperRegistry register(TagMapper<?, ?> mapper) {
        // A second mapper for the same directory class replaces the first, so the last
        // registration wins.
        mappers.put(mapper.getDirectoryClass(), mapper);
        return this;
    }

    /**
     * The cast is unchecked: the mapper was registered for the directory's own class.
     */
    @SuppressWarnings("unchecked")
    Optional<TagMapper<Directory, DirectoryTagBuilder<Directory, ?>>> forDirectory(Directory directory) {
        // Only the exact class matches; a subclass of a registered directory class gets an empty
        // Optional.
        return Optional.ofNullable((TagMapper<Directory, DirectoryTagBuilder<Directory, ?>>) mappers.get(directory.getClass()));
    }
}
