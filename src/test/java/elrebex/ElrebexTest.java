package elrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import elrebex.profile2.AppConstants;

class ElrebexTest {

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
        assertEquals(help.indexOf("Usage:"), help.lastIndexOf("Usage:"), "usage printed once");

        assertEquals(AppConstants.VERSION, run(false, "--version").strip());

        assertTrue(run(true, "--bogus").contains("Unknown option: '--bogus'"));
    }
}
