/*
 * Checks profile names entered in an input dialog, returning an error message or null when the
 * name is accepted.
 */
package elrebex.ui.dialogs;

import elrebex.profile2.ColumnSettings;
import elrebex.model.Profile;
import elrebex.ui.i18n.GuiMessages;

import org.eclipse.jface.dialogs.IInputValidator;

public final class ProfileNameValidator implements IInputValidator {

    private final ColumnSettings settings;

    private final String existingName;

    /**
     * Uses an empty existing name, so any name of three or more characters that a profile already
     * has is rejected.
     */
    public ProfileNameValidator(final ColumnSettings settings) {
        this("", settings);
    }

    public ProfileNameValidator(final String existingName, final ColumnSettings settings) {
        this.existingName = existingName;
        this.settings = settings;
    }

    /**
     * The duplicate check comes first. For example, "ab" held by another profile gives the
     * already-exists message, not the length message.
     */
    @Override
    public String isValid(final String newText) {
        String errorMessage = null;
        // keeping the current name is allowed; names of other profiles and names shorter than 3 characters are not
        if (!existingName.equals(newText) && settings.profilesStream()
                .map(Profile::getProfileName)
                .anyMatch(newText::equals)) {
            errorMessage = GuiMessages.format("ProfileName.label.profileAlreadyExists");
        } else if (newText.length() < 3) {
            errorMessage = GuiMessages.format("ProfileName.label.profileNameLength");
        }
        return errorMessage;
    }

}
