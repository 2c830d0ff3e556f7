import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.ToolsTestKeystore;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Signature;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JseccmdTest {
    @TempDir File dir;

    private static byte[] run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Captures what main prints. The original stream is restored even if main throws.
        System.setOut(new PrintStream(bytes));
        try {
            jseccmd.main(args);
        } finally {
            System.setOut(out);
        }
        return bytes.toByteArray();
    }

    @Test
    void signedCommandInHexCarriesImeiAndAValidSignature() throws Exception {
        File ks = ToolsTestKeystore.create(dir);
        String hex = new String(run("-cmd", "HttpsVerifyOn", "-imei", "123456789012345", "-keystore", ks.getPath(),
                "-storepass", "secret", "-alias", "signer", "-keypass", "secret"));
        byte[] cmd = java.util.HexFormat.of().parseHex(hex);
        // The first two bytes are the total length, low byte first.
        assertEquals(cmd.length, (cmd[0] & 0xff) | (cmd[1] & 0xff) << 8);
        assertArrayEquals(new byte[] {3, 0, 3, 0, 19, 0, 1, 0}, Arrays.copyOfRange(cmd, 2, 10));
        // The IMEI follows as 15 ASCII bytes starting at offset 10.
        assertEquals("123456789012345", new String(cmd, 10, 15));
        // switch parameter (5 bytes), then the signature over id, count and the two parameters before it
        int sig = 10 + 15 + 5;
        assertEquals(6, cmd[sig + 2]);
        // 4 + 30 - 6 = 28 bytes. The first four repeat cmd[2..6), so signed equals cmd[2..30);
        // only the length field is left out.
        byte[] signed = new byte[4 + sig - 6];
        signed[0] = 3; signed[2] = 3;
        System.arraycopy(cmd, 6, signed, 4, sig - 6);
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(ToolsTestKeystore.load(ks).getCertificate("signer"));
        verifier.update(signed);
        // The signature runs from sig + 4 to the end of the output.
        assertTrue(verifier.verify(Arrays.copyOfRange(cmd, sig + 4, cmd.length)));
    }

    @Test
    void untrustedCommandInBinaryHasNoImeiOrSignature() throws Exception {
        File psk = new File(dir, "psk.txt");
        Files.write(psk.toPath(), "id:key".getBytes());
        // Binary output of 21 bytes, whose first two give that length. The file content "id:key"
        // appears as is.
        assertArrayEquals(new byte[] {21, 0, 0, 0x31, 2, 0, 10, 0, 3, 0, 'i', 'd', ':', 'k', 'e', 'y', 5, 0, 9, 0, 1},
                run("-cmd", "SetPSKEntryUntrusted", "-filename", psk.getPath()));
    }

    @Test
    void unknownCommandOrMissingOptionIsRefused() {
        Exception unknown = assertThrows(Exception.class,
                () -> JsecFactory.getInstance().getJsec(new CmdLine(new String[] {"-cmd", "NoSuchCommand"})));
        assertTrue(unknown.getMessage().contains("NoSuchCommand"));
        Exception missing = assertThrows(Exception.class,
                () -> JsecFactory.getInstance().getJsec(new CmdLine(new String[] {"-cmd", "HttpsVerifyOn"})));
        assertEquals("<imei> parameter is missing", missing.getMessage());
    }
}
