/*
 * Builds candidate file names by appending the separator and a zero-padded counter to a fixed base
 * name. Each call to next or nextName uses the current counter once and then increments it, so
 * repeated calls give successive numbers.
 */
package elrebex.support;

import elrebex.model.Profile;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterator that adds a counter to the base file name. */
public class NameIterator implements Iterator<String> {

	private int counter;
	private String baseName;
	private final Profile profile;
	private final String separator;

	public NameIterator(Profile profile, String separator, String baseName) {
		this.baseName = baseName;
		// Counting starts at 0 when the profile creates directories and at 1 otherwise.
		this.counter = profile.isCreateDirectories() ? 0 : 1;
		this.profile = profile;
		this.separator = separator;
	}

	@Override
	public boolean hasNext() {
		return counter <= 100000;
	}

	public String nextName() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return buildName();
	}

	private String buildName() {
		return new StringBuilder(baseName).append(separator).append(ValueFormatter.formatZeroPadded(counter++, profile.getCounterDigits())).toString();
	}

	@Override
	public String next() {
		return nextName();
	}

}
