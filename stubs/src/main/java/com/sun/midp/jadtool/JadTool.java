// Stand-in for the JAD signing tool: signs a MIDlet suite's JAD by the MIDP 2.0 rules with a key and certificate from a keystore.
package com.sun.midp.jadtool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * jadtool addcert | addjarsig | showcert: puts the signer's certificate chain into the JAD as
 * MIDlet-Certificate-&lt;chain&gt;-&lt;n&gt; (base64 DER, signer first, a self-signed root left
 * out), the JAR's SHA1withRSA signature as MIDlet-Jar-RSA-SHA1 (base64), and lists the
 * certificates a JAD holds. The JAD is UTF-8 text of "Name: value" lines. An error is printed to
 * stderr and main returns, as it runs inside the container, where System.exit would block.
 */
public class JadTool {
    private static final String CERT_PREFIX = "MIDlet-Certificate-";
    private static final String JAR_SIGNATURE = "MIDlet-Jar-RSA-SHA1";

    private static final String USAGE = "Usage: jadtool <command> [options]\n"
            + "Commands:\n"
            + "  help        prints this text\n"
            + "  addcert     puts the certificate chain of -alias into the JAD\n"
            + "              (-jad, -alias, -keystore, -storepass, [-chain], [-out])\n"
            + "  addjarsig   puts the JAR's signature, made with the key of -alias, into the JAD\n"
            + "              (-jad, -alias, -keystore, -storepass, [-keypass], [-jar], [-out])\n"
            + "  showcert    prints the certificates the JAD holds (-jad)\n"
            + "Options:\n"
            + "  -jad <file>        the JAD to read\n"
            + "  -out <file>        the JAD to write (default: the JAD read)\n"
            + "  -keystore <file>   keystore (default: property default.keystore, else ~/.keystore)\n"
            + "  -storepass <pw>    keystore password\n"
            + "  -alias <name>      the signer's alias in the keystore\n"
            + "  -keypass <pw>      the signer's key password (default: -storepass)\n"
            + "  -chain <n>         certificate chain number (default: 1)\n"
            + "  -jar <file>        the JAR (default: MIDlet-Jar-URL beside the JAD)\n";

    public static void main(String[] args) {
        try {
            run(args);
        } catch (Exception e) {
            System.err.println("jadtool: " + e.getMessage());
        }
    }

    private static void run(String[] args) throws Exception {
        if (args.length == 0 || args[0].equals("help")) {
            System.out.println(USAGE);
            return;
        }
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 1; i < args.length; i += 2) {
            if (!args[i].startsWith("-") || i + 1 == args.length) {
                throw new IllegalArgumentException("option without value: " + args[i] + "\n" + USAGE);
            }
            options.put(args[i], args[i + 1]);
        }
        File jad = new File(required(options, "-jad"));
        Map<String, String> attributes = readJad(jad);
        if (args[0].equals("showcert")) {
            showCertificates(attributes);
            return;
        }
        if (args[0].equals("addcert")) {
            addCertificates(attributes, loadKeyStore(options), required(options, "-alias"),
                    Integer.parseInt(option(options, "-chain", "1")));
        } else if (args[0].equals("addjarsig")) {
            String jar = options.get("-jar");
            if (jar == null) {
                jar = new File(jad.getAbsoluteFile().getParentFile(), required(attributes, "MIDlet-Jar-URL")).getPath();
            }
            addJarSignature(attributes, loadKeyStore(options), required(options, "-alias"),
                    option(options, "-keypass", required(options, "-storepass")), new File(jar));
        } else {
            throw new IllegalArgumentException("unknown command: " + args[0] + "\n" + USAGE);
        }
        writeJad(new File(option(options, "-out", jad.getPath())), attributes);
    }

    private static String required(Map<String, String> values, String name) {
        String value = values.get(name);
        if (value == null) {
            throw new IllegalArgumentException(name + " is missing");
        }
        return value;
    }

    private static String option(Map<String, String> values, String name, String defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : value;
    }

    private static KeyStore loadKeyStore(Map<String, String> options) throws IOException, GeneralSecurityException {
        String name = option(options, "-keystore", System.getProperty("default.keystore",
                System.getProperty("user.home") + File.separator + ".keystore"));
        File file = new File(name);
        if (!file.isFile()) {
            throw new IOException("keystore " + name + " does not exist");
        }
        try {
            return KeyStore.getInstance(file, required(options, "-storepass").toCharArray());
        } catch (IOException e) {
            throw new IOException("cannot load keystore " + name + ": " + e.getMessage(), e);
        }
    }

    private static void addCertificates(Map<String, String> attributes, KeyStore keystore, String alias, int chain)
            throws GeneralSecurityException {
        Certificate[] certificates = keystore.getCertificateChain(alias);
        if (certificates == null && keystore.isCertificateEntry(alias)) {
            certificates = new Certificate[] {keystore.getCertificate(alias)};
        }
        if (certificates == null) {
            throw new IllegalArgumentException("alias " + alias + " is not in the keystore");
        }
        int count = certificates.length;
        if (count > 1 && isSelfSigned(certificates[count - 1])) {
            count--;
        }
        String prefix = CERT_PREFIX + chain + "-";
        for (Iterator<String> names = attributes.keySet().iterator(); names.hasNext();) {
            if (names.next().startsWith(prefix)) {
                names.remove();
            }
        }
        for (int i = 0; i < count; i++) {
            attributes.put(prefix + (i + 1), Base64.getEncoder().encodeToString(certificates[i].getEncoded()));
        }
    }

    private static boolean isSelfSigned(Certificate certificate) {
        X509Certificate x509 = (X509Certificate) certificate;
        return x509.getSubjectX500Principal().equals(x509.getIssuerX500Principal());
    }

    private static void addJarSignature(Map<String, String> attributes, KeyStore keystore, String alias,
            String keypass, File jar) throws IOException, GeneralSecurityException {
        PrivateKey key;
        try {
            key = (PrivateKey) keystore.getKey(alias, keypass.toCharArray());
        } catch (UnrecoverableKeyException e) {
            throw new IllegalArgumentException("wrong key password for alias " + alias);
        }
        if (key == null) {
            throw new IllegalArgumentException("alias " + alias + " has no private key in the keystore");
        }
        if (!jar.isFile()) {
            throw new IOException("JAR " + jar + " does not exist");
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(Files.readAllBytes(jar.toPath()));
        attributes.put(JAR_SIGNATURE, Base64.getEncoder().encodeToString(signature.sign()));
    }

    private static void showCertificates(Map<String, String> attributes) throws GeneralSecurityException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        int shown = 0;
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            if (!attribute.getKey().startsWith(CERT_PREFIX)) {
                continue;
            }
            byte[] der = Base64.getDecoder().decode(attribute.getValue());
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(new java.io.ByteArrayInputStream(der));
            StringBuilder fingerprint = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(der)) {
                fingerprint.append(fingerprint.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            System.out.println("Certificate " + attribute.getKey().substring(CERT_PREFIX.length()) + ":\n"
                    + "  Subject: " + certificate.getSubjectX500Principal() + "\n"
                    + "  Issuer: " + certificate.getIssuerX500Principal() + "\n"
                    + "  Serial number: " + certificate.getSerialNumber().toString(16) + "\n"
                    + "  Valid from " + certificate.getNotBefore() + " to " + certificate.getNotAfter() + "\n"
                    + "  SHA-1 fingerprint: " + fingerprint);
            shown++;
        }
        if (shown == 0) {
            System.out.println("The JAD holds no certificates.");
        }
    }

    private static Map<String, String> readJad(File jad) throws IOException {
        if (!jad.isFile()) {
            throw new IOException("JAD " + jad + " does not exist");
        }
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (String line : Files.readAllLines(jad.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                attributes.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return attributes;
    }

    private static void writeJad(File jad, Map<String, String> attributes) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            text.append(attribute.getKey()).append(": ").append(attribute.getValue()).append('\n');
        }
        Files.write(jad.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
