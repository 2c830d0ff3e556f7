package fi.elvelix.log;

import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a1.system.utils.IFileConnection;
import fi.elvelix.file.store.ModemConfig;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

/**
 * FileLog <br>
 * Files are created in circle (log1.txt, log2.txt …) <br>
 * Two settings maxFiles, maxFileSize <br>
 * Filesystem stuff Makes write to disk on each write!!
 * 
 * @see IConnector
 * @see IFileConnection
 * 
 */
public final class FileLogger implements LogSink {
  /**
   * Number of log files in the circle, default 3
   */
  public int maxFiles = 3;

  /**
   * Max file size
   */
  public int maxFileSize = 5120;

  /**
   * Uses the platform file driver from ModemConfig.
   */
  public FileLogger(String path, int minLevel) {
    this(ModemConfig.createDriver(), path, minLevel);
  }

  /**
   * 
   * @param path :
   *          Files are created at this path: fLog.cnf stores the index of
   *          the current file, log1.txt, log2.txt ... are the log files
   * @param minLevel lowest level that is written
   */
  private FileLogger(IConnector connector, String path, int minLevel) {
    this.connector = connector;
    this.minLevel = minLevel;
    if (path ==null) {
      throw new IllegalArgumentException("invalid path");
    }
    this.basePath = path;
    if (basePath != null) {
      // At start the stored index is reused without advancing, and the file is appended to.
      output = openFile(nextFileIndex(true), true);
    }
  }

  /**
   * @see LogSink
   */
  public final void log(int level, String logMessage) throws IOException {
    if (level >= minLevel) {
      if (connection.fileSize() > maxFileSize) {
        output.close();
        output = openFile(nextFileIndex(false), false);
      }
      // writeUTF adds a 2-byte length prefix, so the files are not plain text.
      output.writeUTF(logMessage);
      output.flush();
    }
  }

  /**
   * Flush the file output and close connection
   */
  public final void close() {
    if (basePath != null) {
      try {
        output.flush();
        output.close();
        ((Connection) connection).close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Reads the one-byte index from fLog.cnf, advances it except at boot, wraps above maxFiles to 1,
   * and writes it back. With maxFiles 3 the index goes 1, 2, 3, 1.
   */
  private int nextFileIndex(boolean bootTime) {
    IFileConnection fName = null;
    try {
      int next;
      fName = ((IFileConnection) connector.open("file:///" + basePath + "fLog.cnf"));
      if (fName.exists() == false) {
        fName.create();
        next = 1;
      } else {
        InputStream in = fName.openInputStream();
        // The index is stored as a single byte, so it stays in 0 to 255.
        next = in.read();
        if (bootTime == false) {
          next++;
        }
        if (next > maxFiles) {
          next = 1;
        }
        in.close();
      }
      DataOutputStream os = fName.openDataOutputStream();
      os.write(next);
      os.flush();
      os.close();
      ((Connection) fName).close();
      fName = null;
      return next;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fName != null) {
        try {
          ((Connection) fName).close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Reached only after an error; the logger then uses log0.txt.
    return 0;
  }

  /**
   * Closes any previous connection first. An existing file is appended to or truncated, and a new
   * file is created.
   */
  private DataOutputStream openFile(int index, boolean append) {
    try {
      if (connection != null) {
        ((Connection) connection).close();
        connection = null;
      }
      connection = ((IFileConnection) connector.open("file:///" + basePath + "log" + index + ".txt"));
      if (connection.exists() == false) {
        connection.create();
      } else {
        if (append) {
          // Opening at the file size places the stream at the end of the file.
          return new DataOutputStream(connection.openOutputStream(connection.fileSize()));
        } else {
          connection.truncate(0);
        }
      }
      return connection.openDataOutputStream();
    } catch (Exception e) {
      // Wrapped as IOException, then thrown unchecked so the constructor needs no throws clause.
      throw FileLogger.<RuntimeException>rethrowUnchecked(new IOException("log err:" + e));
    }
  }

  // Throws a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
    // The cast is unchecked and erased, so any Throwable passes through.
    throw (T) t;
  }

  private IConnector connector;

  private int minLevel;

  private DataOutputStream output;

  private IFileConnection connection;

  private String basePath;
 
}
