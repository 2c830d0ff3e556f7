package com.sun.jme.toolkit.jadtool;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.ToolsTestKeystore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JadToolWrapperTest {
    @TempDir File dir;

    /** Runs the tool through the wrapper; gives stdout and stderr together. */
    private String run(String... args) throws Exception {
        JadToolWrapper wrapper = new JadToolWrapper();
        wrapper.setArguments(new ArrayList<String>(Arrays.asList(args)));
        CountDownLatch latch = new CountDownLatch(1);
        wrapper.setShutdownLatch(latch);
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        // This is set after setOut, so stderr shares the redirected stream.
        System.setErr(System.out);
        try {
            wrapper.start();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals(0, latch.getCount());
        return bytes.toString();
    }

    @Test
    void signsTheJadAndShowsItsCertificate() throws Exception {
        File ks = ToolsTestKeystore.create(dir);
        File jar = new File(dir, "app.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
            out.putNextEntry(new ZipEntry("App.class"));
            out.write(new byte[] {(byte) 0xCA, (byte) 0xFE});
        }
        File jad = new File(dir, "app.jad");
        Files.write(jad.toPath(), ("MIDlet-Name: App\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\nMIDlet-Jar-URL: app.jar\n"
                + "MIDlet-Jar-Size: " + jar.length() + "\n").getBytes());
        File signed = new File(dir, "signed.jad");
        // addcert writes a new JAD via -out. Without -out, addjarsig updates the signed JAD in
        // place.
        run("addcert", "-jad", jad.getPath(), "-out", signed.getPath(), "-keystore", ks.getPath(), "-storepass", "secret", "-alias", "signer");
        run("addjarsig", "-jad", signed.getPath(), "-keystore", ks.getPath(), "-storepass", "secret", "-alias", "signer");

        Properties attributes = new Properties();
        // Properties accepts ": " as a separator, so JAD lines load as key and value.
        attributes.load(new java.io.FileReader(signed));
        assertEquals("app.jar", attributes.getProperty("MIDlet-Jar-URL"));
        KeyStore keystore = ToolsTestKeystore.load(ks);
        Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode(attributes.getProperty("MIDlet-Certificate-1-1"))));
        assertEquals(keystore.getCertificate("signer"), certificate);
        // The JAR signature is SHA1withRSA over the whole JAR file, checked with the certificate
        // stored in the JAD.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(certificate);
        verifier.update(Files.readAllBytes(jar.toPath()));
        assertTrue(verifier.verify(Base64.getDecoder().decode(attributes.getProperty("MIDlet-Jar-RSA-SHA1"))));

        String shown = run("showcert", "-jad", signed.getPath());
        assertTrue(shown.startsWith("Certificate 1-1:\n  Subject: CN=Test Signer\n"), shown);

        // None of the three failing runs below may change the signed JAD.
        byte[] before = Files.readAllBytes(signed.toPath());
        assertTrue(run("addjarsig", "-jad", signed.getPath(), "-keystore", ks.getPath(), "-storepass", "secret", "-alias", "nobody")
                .startsWith("jadtool: alias nobody has no private key"));
        assertTrue(run("addcert", "-jad", signed.getPath(), "-keystore", ks.getPath(), "-storepass", "wrong", "-alias", "signer")
                .contains("password was incorrect"));
        assertTrue(run("addjarsig", "-jad", signed.getPath(), "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "wrong",
                "-alias", "signer").startsWith("jadtool: wrong key password"));
        assertArrayEquals(before, Files.readAllBytes(signed.toPath()));
    }
}
