// Stand-in for the ME key store tool: copies public keys from a keystore into the ME key store that the device uses to verify signed suites.
package com.sun.midp.mekeytool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mekeytool import | list | delete over the ME key store, a UTF-8 text file with one key a line:
 * owner, domain, not-before and not-after (ms), enabled, and the base64 X.509 encoding of the
 * public key, separated by tabs. The store and keystore default to the default.mekeystore and
 * default.keystore properties. getExitStatus gives 0 after success, 1 after an error.
 */
public class MEKeyTool {
    private static final String USAGE = "Usage: mekeytool <command> [options]\n"
            + "Commands:\n"
            + "  help      prints this text\n"
            + "  import    copies the public key of -alias's certificate into the ME key store\n"
            + "            (-alias, [-keystore], [-storepass], [-domain], [-mestore])\n"
            + "  list      prints the keys of the ME key store ([-mestore])\n"
            + "  delete    removes a key (-number <n> | -owner <name>, [-mestore])\n"
            + "Options:\n"
            + "  -mestore <file>    ME key store (default: property default.mekeystore)\n"
            + "  -keystore <file>   keystore to import from (default: property default.keystore)\n"
            + "  -storepass <pw>    keystore password\n"
            + "  -alias <name>      alias of the certificate in the keystore\n"
            + "  -domain <name>     security domain of the key: manufacturer, operator or\n"
            + "                     identified_third_party (default)\n"
            + "  -number <n>        number of the key as listed\n"
            + "  -owner <name>      owner of the key as listed\n";

    private static int exitStatus;

    public static void main(String[] args) {
        exitStatus = 0;
        try {
            run(args);
        } catch (Exception e) {
            System.err.println("mekeytool: " + e.getMessage());
            exitStatus = 1;
        }
    }

    public int getExitStatus() {
        return exitStatus;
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
        File store = new File(option(options, "-mestore", "default.mekeystore"));
        if (args[0].equals("import")) {
            importKey(store, options);
        } else if (args[0].equals("list")) {
            List<String[]> keys = read(store, false);
            for (int i = 0; i < keys.size(); i++) {
                String[] key = keys.get(i);
                System.out.println("Key " + (i + 1) + "\n  Owner: " + key[0]
                        + "\n  Valid from " + new Date(Long.parseLong(key[2])) + " to " + new Date(Long.parseLong(key[3]))
                        + "\n  Security domain: " + key[1] + "\n  Enabled: " + key[4]);
            }
            if (keys.isEmpty()) {
                System.out.println("The ME key store holds no keys.");
            }
        } else if (args[0].equals("delete")) {
            List<String[]> keys = read(store, false);
            int index = options.containsKey("-number") ? Integer.parseInt(options.get("-number")) - 1
                    : indexOf(keys, option(options, "-owner", null));
            if (index < 0 || index >= keys.size()) {
                throw new IllegalArgumentException("no such key in the ME key store");
            }
            keys.remove(index);
            write(store, keys);
        } else {
            throw new IllegalArgumentException("unknown command: " + args[0] + "\n" + USAGE);
        }
    }

    private static String option(Map<String, String> options, String name, String property) {
        String value = options.get(name);
        if (value == null && property != null) {
            value = System.getProperty(property);
        }
        if (value == null && (name.equals("-mestore") || name.equals("-keystore"))) {
            throw new IllegalArgumentException(name + " is missing and " + property + " is not set");
        }
        return value;
    }

    private static int indexOf(List<String[]> keys, String owner) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i)[0].equals(owner)) {
                return i;
            }
        }
        return -1;
    }

    private static void importKey(File store, Map<String, String> options) throws Exception {
        File file = new File(option(options, "-keystore", "default.keystore"));
        if (!file.isFile()) {
            throw new IOException("keystore " + file + " does not exist");
        }
        String alias = options.get("-alias");
        if (alias == null) {
            throw new IllegalArgumentException("-alias is missing");
        }
        String storepass = options.get("-storepass");
        KeyStore keystore;
        try {
            keystore = KeyStore.getInstance(file, storepass == null ? null : storepass.toCharArray());
        } catch (IOException e) {
            throw new IOException("cannot load keystore " + file + ": " + e.getMessage(), e);
        }
        X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);
        if (certificate == null) {
            throw new IllegalArgumentException("alias " + alias + " is not in the keystore");
        }
        List<String[]> keys = read(store, true);
        String owner = certificate.getSubjectX500Principal().getName();
        if (indexOf(keys, owner) >= 0) {
            throw new IllegalArgumentException("the ME key store already holds a key of " + owner);
        }
        keys.add(new String[] {owner, options.getOrDefault("-domain", "identified_third_party"),
                String.valueOf(certificate.getNotBefore().getTime()), String.valueOf(certificate.getNotAfter().getTime()),
                "true", Base64.getEncoder().encodeToString(certificate.getPublicKey().getEncoded())});
        write(store, keys);
    }

    private static List<String[]> read(File store, boolean mayBeMissing) throws IOException {
        List<String[]> keys = new ArrayList<String[]>();
        if (!store.isFile()) {
            if (mayBeMissing) {
                return keys;
            }
            throw new IOException("ME key store " + store + " does not exist");
        }
        for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8)) {
            if (line.length() > 0) {
                keys.add(line.split("\t"));
            }
        }
        return keys;
    }

    private static void write(File store, List<String[]> keys) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] key : keys) {
            text.append(String.join("\t", key)).append('\n');
        }
        if (store.getAbsoluteFile().getParentFile() != null) {
            store.getAbsoluteFile().getParentFile().mkdirs();
        }
        Files.write(store.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
