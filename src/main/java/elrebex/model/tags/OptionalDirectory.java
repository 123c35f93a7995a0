/*
 * Wraps a metadata-extractor directory and turns each typed lookup by key into an Optional, so a
 * missing value becomes empty instead of null. The read methods fetch a value by tag key; the
 * consume methods pass a present value to a callback and return this for chaining. The tag
 * builders in this package read directory values through it.
 */
package elrebex.model.tags;

import com.drew.lang.Rational;
import com.drew.metadata.Directory;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

public class OptionalDirectory<T extends Directory>
    {
        /**
         * Never empty, because the constructor rejects null, so every read depends only on whether
         * the key holds a value.
         */
        private Optional<T> directory;

        public OptionalDirectory(T directory)
            {
                this.directory = Optional.of(Objects.requireNonNull(directory, "Directory must be non null"));
            }

        public static <T extends Directory> OptionalDirectory<T> of(T directory)
            {
                return new OptionalDirectory<>(directory);
            }

        public Optional<T> getDirectory()
            {
                return directory;
            }

        /**
         * Same as consumeInteger, but hands the value to an IntConsumer, unboxing it.
         */
        public OptionalDirectory<T> consumeInt(int key, IntConsumer whenPresent)
            {
                readInteger(key).ifPresent(whenPresent::accept);
                return this;
            }

        public OptionalDirectory<T> consumeDescription(int key, Consumer<String> whenPresent)
            {
                // Blank descriptions are skipped and present ones are stripped, so the callback
                // never sees leading or trailing whitespace.
                readDescription(key).filter(Predicate.not(String::isBlank)).map(String::strip).ifPresent(whenPresent::accept);
                return this;
            }

        public OptionalDirectory<T> consumeBytes(int key, Consumer<byte[]> whenPresent)
            {
                readBytes(key).ifPresent(whenPresent);
                return this;
            }

        public OptionalDirectory<T> consumeLong(int key, Consumer<Long> whenPresent)
            {
                readLong(key).ifPresent(whenPresent);
                return this;
            }

        @SafeVarargs
        public final OptionalDirectory<T> consumeDates(int key, Consumer<LocalDateTime>... whenPresent)
            {
                // The date is read and converted once, then passed to each callback in order; with
                // no callbacks, nothing happens.
                readDate(key).ifPresent(v -> {
                    for (Consumer<LocalDateTime> c : whenPresent)
                        {
                            c.accept(v);
                        }
                });
                return this;
            }

        public OptionalDirectory<T> consumeDate(int key, Consumer<LocalDateTime> whenPresent)
            {
                readDate(key).ifPresent(whenPresent);
                return this;
            }

        public OptionalDirectory<T> consumeDouble(int key, Consumer<Double> whenPresent)
            {
                readDouble(key).ifPresent(whenPresent);
                return this;
            }

        public OptionalDirectory<T> consumeBoolean(int key, Consumer<Boolean> whenPresent)
            {
                readBoolean(key).ifPresent(whenPresent);
                return this;
            }

        public <E> OptionalDirectory<T> consumeList(int key, Consumer<List<E>> whenPresent)
            {
                this.<E>readList(key).ifPresent(whenPresent);
                return this;
            }

        public OptionalDirectory<T> consumeInteger(int key, Consumer<Integer> whenPresent)
            {
                readInteger(key).ifPresent(whenPresent);
                return this;
            }

        public OptionalDirectory<T> consumeTrimmedString(int key, Consumer<String> whenPresent)
            {
                // Example: "  abc " reaches the callback as "abc", while a string of only spaces
                // never reaches it.
                readString(key).filter(Predicate.not(String::isBlank)).map(String::strip).ifPresent(whenPresent);
                return this;
            }

        public OptionalDirectory<T> consumeRational(int key, Consumer<Rational> whenPresent)
            {
                readRational(key).ifPresent(whenPresent);
                return this;
            }

        public Optional<String> readString(int key)
            {
                // Optional.map turns a null from the directory, as for a key it does not hold,
                // into an empty Optional.
                return this.directory.map(d -> d.getString(key));
            }

        public Optional<Rational> readRational(int key)
            {
                return this.directory.map(d -> d.getRational(key));
            }

        public Optional<String> readDescription(int key)
            {
                return this.directory.map(d -> d.getDescription(key));
            }

        public Optional<Integer> readInteger(int key)
            {
                return this.directory.map(d -> d.getInteger(key));
            }

        public Optional<Long> readLong(int key)
            {
                // The Object getters return null when the value is absent, which gives empty here
                // rather than a default such as 0.
                return this.directory.map(d -> d.getLongObject(key));
            }

        public Optional<Double> readDouble(int key)
            {
                return this.directory.map(d -> d.getDoubleObject(key));
            }

        public Optional<Boolean> readBoolean(int key)
            {
                return this.directory.map(d -> d.getBooleanObject(key));
            }

        public Optional<byte[]> readBytes(int key)
            {
                return this.directory.map(d -> d.getByteArray(key));
            }

        public <E> Optional<List<E>> readList(int key)
            {
                // The stored value is cast to List without checking its element types. A value
                // that is not a List throws ClassCastException, and a missing key gives empty.
                return this.directory.map(d -> {
                    List<?> objects = (List<?>) d.getObject(key);
                    @SuppressWarnings("unchecked")
                    List<E> list = (List<E>) objects;
                    return list;
                });
            }

        public Optional<LocalDateTime> readDate(int key)
            {
                // The library reads a time without a zone in the default time zone, and the
                // instant is converted back through the same default zone. So a wall-clock time
                // stored as 03:04:05 comes back as 03:04:05.
                return this.directory.map(d -> d.getDate(key, TimeZone.getDefault())).map(Date::toInstant)
                        .map(i -> i.atZone(ZoneId.systemDefault())).map(ZonedDateTime::toLocalDateTime);
            }
    }
