package com.sun.jme.toolkit;

import java.io.File;
import java.nio.file.Paths;
import java.security.KeyStore;

/** Makes a PKCS12 keystore with keytool: alias "signer", RSA key, store and key password "secret". */
public class ToolsTestKeystore {
    public static File create(File dir) throws Exception {
        File file = new File(dir, "test.p12");
        // Uses the keytool of the running JDK. inheritIO shows its output in the test log, and the
        // certificate is valid for 30 days.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                "-keypass", "secret", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=Test Signer", "-validity", "30").inheritIO().start();
        // A non-zero exit means no usable keystore was written.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return file;
    }

    public static KeyStore load(File file) throws Exception {
        // The store type is detected from the file; the same password opens the store.
        return KeyStore.getInstance(file, "secret".toCharArray());
    }
}
