/*
 * Returns true when newValue should replace oldValue in a tag.
 */
package elrebex.model.tags;

@FunctionalInterface
public interface ValueOverride<T>
    {
        public boolean override(T oldValue, T newValue);
    }
