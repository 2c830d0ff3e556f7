/*
 * Adapts a javax.microedition.io.file.FileConnection to the IFileConnection interface that
 * FileUtil works through. The constructor casts the given Connection once and keeps it. Every
 * operation, including toString, equals and hashCode, is forwarded to that wrapped connection with
 * no added state or checks. close() closes the connection and then drops the reference, so the
 * wrapper is single-use: any later call fails with a NullPointerException instead of the
 * platform's closed-connection error.
 */
package fi.elvelix.a1.system.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

public class FileConnectionJava implements IFileConnection {
	
	/**
	 * The single wrapped connection. It is set once in the constructor and cleared only by
	 * close().
	 */
	private FileConnection m_fc;

	public FileConnectionJava(Connection connection) {
		// Throws ClassCastException if the connection is not a FileConnection, so a wrong
		// connection type fails at construction rather than on first use.
		m_fc = (FileConnection) connection;
	}
	
	/**
	 * @see javax.microedition.io.Connection#close()
	 */
	public void close() throws IOException {
		m_fc.close();
		// The reference is dropped only after close() returns normally; if close throws, the field
		// still holds the connection.
		m_fc = null;
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#availableSize()
	 */
	public long availableSize() {
		return m_fc.availableSize();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#canRead()
	 */
	public boolean canRead() {
		return m_fc.canRead();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#canWrite()
	 */
	public boolean canWrite() {
		return m_fc.canWrite();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#create()
	 */
	public void create() throws IOException {
		m_fc.create();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#delete()
	 */
	public void delete() throws IOException {
		m_fc.delete();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#directorySize(boolean)
	 */
	public long directorySize(boolean includeSubDirs) throws IOException {
		return m_fc.directorySize(includeSubDirs);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#exists()
	 */
	public boolean exists() {
		return m_fc.exists();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#fileSize()
	 */
	public long fileSize() throws IOException {
		return m_fc.fileSize();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#getName()
	 */
	public String getName() {
		return m_fc.getName();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#getPath()
	 */
	public String getPath() {
		return m_fc.getPath();
	}
	
	/**
	 * @see javax.microedition.io.file.FileConnection#getURL()
	 */
	public String getURL() {
		return m_fc.getURL();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#isDirectory()
	 */
	public boolean isDirectory() {
		return m_fc.isDirectory();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#isHidden()
	 */
	public boolean isHidden() {
		return m_fc.isHidden();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#isOpen()
	 */
	public boolean isOpen() {
		return m_fc.isOpen();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#lastModified()
	 */
	public long lastModified() {
		return m_fc.lastModified();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#list()
	 */
	public Enumeration list() throws IOException {
		// FileUtil.delete appends each returned entry name to the parent path to build child
		// paths, so the names are used as relative names.
		return m_fc.list();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#list(java.lang.String, boolean)
	 */
	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		return m_fc.list(filter, includeHidden);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#mkdir()
	 */
	public void mkdir() throws IOException {
		m_fc.mkdir();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#openDataInputStream()
	 */
	public DataInputStream openDataInputStream() throws IOException {
		return m_fc.openDataInputStream();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#openDataOutputStream()
	 */
	public DataOutputStream openDataOutputStream() throws IOException {
		return m_fc.openDataOutputStream();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#openInputStream()
	 */
	public InputStream openInputStream() throws IOException {
		return m_fc.openInputStream();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#openOutputStream()
	 */
	public OutputStream openOutputStream() throws IOException {
		return m_fc.openOutputStream();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#openOutputStream(long)
	 */
	public OutputStream openOutputStream(long byteOffset) throws IOException {
		// The offset is passed through unchanged; FileUtil uses it to start writing at a given
		// byte position in saveAsBytes and getOutputStream.
		return m_fc.openOutputStream(byteOffset);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#rename(java.lang.String)
	 */
	public void rename(String newName) throws IOException {
		m_fc.rename(newName);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#setFileConnection(java.lang.String)
	 */
	public void setFileConnection(String name) throws IOException {
		m_fc.setFileConnection(name);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#setHidden(boolean)
	 */
	public void setHidden(boolean hidden) throws IOException {
		m_fc.setHidden(hidden);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#setReadable(boolean)
	 */
	public void setReadable(boolean readable) throws IOException {
		m_fc.setReadable(readable);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#setWritable(boolean)
	 */
	public void setWritable(boolean writable) throws IOException {
		m_fc.setWritable(writable);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#totalSize()
	 */
	public long totalSize() {
		return m_fc.totalSize();
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#truncate(long)
	 */
	public void truncate(long byteOffset) throws IOException {
		m_fc.truncate(byteOffset);
	}

	/**
	 * @see javax.microedition.io.file.FileConnection#usedSize()
	 */
	public long usedSize() {
		return m_fc.usedSize();
	}
	
	public String toString() {
		// After close() this throws NullPointerException, like every other method here.
		return m_fc.toString();
	}
	
	public boolean equals(Object obj) {
		// Compares the wrapped connection with the argument exactly as passed, so the result
		// depends on the wrapped object's equals and not on this wrapper.
		return m_fc.equals(obj);
	}
	
	public int hashCode() {
		// Returns the hash code of the wrapped connection, the same object that equals delegates
		// to.
		return m_fc.hashCode();
	}
}
