// Stand-in for the device runtime's OdtVersion object: the tooling agent's protocol version, the release's odt-version.
package devicehost;

import com.sun.jme.remoting.Version;
import com.sun.jme.remoting.VersionProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class OdtVersionProvider implements VersionProvider {

    /** The first line of /com/sun/jme/services/odt-version that is no comment. */
    public Version getVersion() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                OdtVersionProvider.class.getResourceAsStream("/com/sun/jme/services/odt-version")))) {
            String line = in.readLine();
            while (line.trim().length() == 0 || line.startsWith("#")) {
                line = in.readLine();
            }
            return new Version(line.trim());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
