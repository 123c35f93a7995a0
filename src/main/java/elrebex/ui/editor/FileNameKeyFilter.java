package elrebex.ui.editor;

import elrebex.exception.AppException;
import elrebex.support.OperatingSystem;

import java.util.Objects;
import java.util.regex.Pattern;

import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

/**
 * Validates the tag interpolation string as it is typed, it ensures the given
 * key combination does not contain invalid file name characters.
 * 
 * @see OperatingSystem
 */
public class FileNameKeyFilter implements VerifyKeyListener {
	// A pattern that will allow all chars except the invalid file name chars
	private final Pattern allowedPattern;

	/**
	 * Throws AppException at construction if the current operating system cannot be determined.
	 */
	public FileNameKeyFilter() {
		this(OperatingSystem.findCurrent().orElseThrow(
				() -> new AppException("Unable to determine the operating system")));
	}

	protected FileNameKeyFilter(OperatingSystem osType) {
		Objects.requireNonNull(osType, "The OS type must be non null");

		// Builds a negated character class of the invalid characters, so any other single
		// character matches.
		final var patternStr = new StringBuilder("[^");

		// Each character is quoted on its own, so regex metacharacters such as a backslash or
		// bracket are taken literally.
		for (char ch : osType.getInvalidChars()) {
			// Append as escaped text
			patternStr.append(Pattern.quote(String.valueOf(ch)));
		}

		patternStr.append("]+?");
		this.allowedPattern = Pattern.compile(patternStr.toString());
	}

	@Override
	public void verifyKey(VerifyEvent event) {
		if (isRejected(event.character)) {
			event.doit = false;
		}
	}

	/**
	 * Every key event is tested, including control characters; whether they are rejected depends
	 * only on the invalid set of the operating system.
	 */
	protected boolean isRejected(char key) {
		return !allowedPattern.matcher(String.valueOf(key)).matches();
	}
}
