import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.ToolsTestKeystore;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Signature;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenSigHexTest {
    @TempDir File dir;

    @Test
    void writesTheSignatureOfTheAliasCertificateAsHex() throws Exception {
        // The keystore holds the alias "signer" with passwords "secret", matching the arguments
        // below.
        File ks = ToolsTestKeystore.create(dir);
        File sigfile = new File(dir, "out.sig");
        GenSigHex.main(new String[] {"-alias", "signer", "-storepass", "secret", "-keystore", ks.getPath(),
                "-keypass", "secret", "-sigfile", sigfile.getPath()});
        KeyStore keystore = ToolsTestKeystore.load(ks);
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keystore.getCertificate("signer"));
        // The signature covers the encoded certificate of the alias itself.
        verifier.update(keystore.getCertificate("signer").getEncoded());
        String hex = new String(Files.readAllBytes(sigfile.toPath()));
        // The hex must be upper case.
        assertEquals(hex.toUpperCase(), hex);
        assertTrue(verifier.verify(HexFormat.of().parseHex(hex)));
    }
}
