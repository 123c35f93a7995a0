/*
 * Runs the command-line entry point with its console output captured, and checks that every
 * translated resource bundle has the same keys as its base bundle. run swaps System.out or
 * System.err for a buffer, calls Elrebex.main and restores both streams in finally, so output from
 * later tests reaches the real console again.
 */
package elrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.jupiter.api.Test;

import elrebex.model.enums.Language;
import elrebex.profile2.AppConstants;

class ElrebexTest {

    /**
     * errors selects which stream is captured: true captures standard error, where the
     * unknown-option message appears, and false captures standard output; the other stream stays
     * the real one.
     */
    private static String run(boolean errors, String... args) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (PrintStream capture = new PrintStream(buffer, true)) {
            System.setOut(errors ? out : capture);
            System.setErr(errors ? capture : err);
            Elrebex.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString();
    }

    @Test
    void commandLineHelpVersionAndWrongOption() {
        ResourceBundle cli = ResourceBundle.getBundle("elrebex.messages.cli");
        String help = run(false, "--help");
        assertTrue(help.contains(cli.getString("cli.default.directories.description")), help);
        assertTrue(help.contains(cli.getString("cli.default.files.description")), help);
        // When the first and last positions are equal, "Usage:" occurs at most once in the help
        // text.
        assertEquals(help.indexOf("Usage:"), help.lastIndexOf("Usage:"), "usage printed once");

        assertEquals(AppConstants.VERSION, run(false, "--version").strip());

        assertTrue(run(true, "--bogus").contains("Unknown option: '--bogus'"));
    }

    /**
     * Loads a properties resource from the classpath and returns only its keys; the texts
     * themselves are not compared.
     */
    private static Set<Object> keys(String resource) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = ElrebexTest.class.getResourceAsStream(resource)) {
            properties.load(in);
        }
        return properties.keySet();
    }

    @Test
    void eachOfferedLanguageHasEveryTextOfTheBaseBundles() throws IOException {
        for (String bundle : List.of("ui/messages/gui", "ui/messages/separators", "messages/applicationMessages", "messages/tags", "messages/cli")) {
            Set<Object> base = keys("/elrebex/" + bundle + ".properties");
            for (Language language : Language.values()) {
                // English is skipped because it uses the base file. Every other language needs a
                // file named with its locale's language code, so for language "fr" the gui bundle
                // is ui/messages/gui_fr.properties.
                if (language != Language.ENGLISH) {
                    String translated = "/elrebex/" + bundle + "_" + language.getLocale().getLanguage() + ".properties";
                    // Comparing whole key sets fails on a missing key as well as on an extra one.
                    assertEquals(base, keys(translated), translated);
                }
            }
        }
    }
}
