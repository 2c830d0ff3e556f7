package fi.elvelix.a1.system.utils;

import javax.microedition.io.file.FileConnection;

/**
 * The platform's file connection: a JSR-75 FileConnection, as returned by IConnector.open for file: URLs.
 */
public interface IFileConnection extends FileConnection {
}
