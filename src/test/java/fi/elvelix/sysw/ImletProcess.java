package fi.elvelix.sysw;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Runs a test's main in a MIDP host process of its own: the module's flash copied, the console log at debug level.
 */
public final class ImletProcess {

	private ImletProcess() {
	}

	/** @return the process's output, once it has ended (killed after 90 s) */
	public static String run(Class<?> main) throws Exception {
		// A fresh directory per run, so runs never share or change the built flash.
		Path fs = Files.createTempDirectory("imlet-fs");
		Path flash = Path.of("target/module-fs");
		try (Stream<Path> files = Files.walk(flash)) {
			// Files.walk yields each directory before its contents, so parents exist before their
			// files. REPLACE_EXISTING lets the root map onto the existing temp directory.
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, fs.resolve(flash.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.createDirectories(fs.resolve("a:/log"));
		Files.writeString(fs.resolve("a:/log/sysw-log.properties"), "<int>-2ecb6b53: 2\n");
		File out = fs.resolve("host.log").toFile();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dmodule.product=EHS5", "-Dmodule.fs=" + fs, main.getName()).redirectErrorStream(true).redirectOutput(out).start();
		// After 90 s the process is killed; whatever it printed until then is still returned.
		if (!p.waitFor(90, TimeUnit.SECONDS)) {
			p.destroyForcibly().waitFor();
		}
		return Files.readString(out.toPath());
	}
}
