/*
 * Tests code that runs without a database server, so unlike the other test classes it does not
 * extend Jobs and uses only its static output helper. It covers encoding lookup, XOR encoding of a
 * password file, reading ENC(...) values from db2radm.properties, and LogWriter's trace levels.
 */
package DrareMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The jobs and shared parts that need no database: EncodingConversionTest, XORing, settings
 * reading and LogWriter.
 */
public class OfflineJobsTest {

    @Test
    public void encodingConversionClassifiesKnownAndUnknownNames() throws Exception {
        // One name the JVM supports and one it does not, so both lists of the report and its
        // SEVERE ERROR line appear.
        String out = Jobs.output(() -> EncodingConversionTest.main(new String[] { "Cp500", "NoSuchCode" }));
        assertTrue(out.contains("Encodings which can be converted TO/FROM Unicode:\n    Cp500, "));
        assertTrue(out.contains("Encodings which are NOT supported:\n    NoSuchCode, "));
        assertTrue(out.contains("SEVERE ERROR"));
    }

    @Test
    public void xoringEncodesToFileAndDecodesBack() throws Exception {
        String out = Jobs.output(() -> XORing.main(new String[0]));
        assertTrue(out.contains("DEC: This is my password."));
        // XORing.main writes the encoded text to mypassword in the working directory; it must keep
        // the length of the plain text but differ from it.
        String written = new String(Files.readAllBytes(Paths.get("mypassword")), "UTF-8");
        assertEquals("This is my password.".length(), written.length());
        assertNotEquals("This is my password.", written);
        StringBuffer decoded = new StringBuffer();
        // XOR is its own inverse, so running xor_aperiodic again over the file content gives back
        // the plain text; this check passes only when this key is the one XORing.main encodes
        // with.
        new XORing().xor_aperiodic("PLACEHOLDER_KEY", new StringBuffer(written), decoded, -1);
        assertEquals("This is my password.", decoded.toString());
    }

    @Test
    public void settingsDecodeEncValuesAndLeaveMissingOptionalKeysEmpty() throws Exception {
        StringBuffer secret = new StringBuffer("secret");
        // Encodes in place, with the same buffer as input and output. The loop below then writes
        // each encoded char as its decimal code, comma-separated inside ENC(...), which
        // PropertyHandling must turn back into "secret".
        new XORing().xor_aperiodic("XOR_KEY_PLACEHOLDER", secret, secret, -1);
        StringBuilder enc = new StringBuilder("ENC(");
        for (int i = 0; i < secret.length(); i++)
            enc.append(i > 0 ? "," : "").append((int) secret.charAt(i));
        File dir = Files.createTempDirectory("settings").toFile();
        try (FileWriter out = new FileWriter(new File(dir, "db2radm.properties"))) {
            out.write("ConnectUserPassword=" + enc + ")\nConnectUser=APPL01\n");
        }
        PropertyHandling properties = new PropertyHandling(dir.getPath());
        properties.load();
        Settings settings = new Settings();
        // ConnectUser and ConnectUserPassword get one pair of flags and Lockmax the other. Lockmax
        // is absent from the file and comes back as an empty string, not null.
        settings.addEntry("ConnectUser", true, false);
        settings.addEntry("ConnectUserPassword", true, false);
        settings.addEntry("Lockmax", false, true);
        properties.getSettings(settings);

        assertEquals("secret", settings.getValue("ConnectUserPassword"));
        assertEquals("APPL01", settings.getValue("ConnectUser"));
        assertEquals("", settings.getValue("Lockmax"));
    }

    @Test
    public void logWriterDropsTracesAboveItsLevel() throws Exception {
        LogWriter log = LogWriter.instance(2);
        // At level 2, a level-2 trace prints, a level-3 trace is dropped, and writeError prints
        // whatever the level is.
        log.changeTraceLevel(2);
        String out = Jobs.output(() -> {
            log.writeTrace(2, "level two");
            log.writeTrace(3, "level three");
            log.writeError("an error");
        });
        assertTrue(out.contains("Trace(2)") && out.contains("level two"));
        assertFalse(out.contains("level three"));
        assertTrue(out.contains("an error"));
    }
}
