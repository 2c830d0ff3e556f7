/*
 * Gives access to a jar's manifest and entries without keeping the file open between calls. The
 * constructor reads the manifest and entry names once and closes the jar. Each data or length
 * request reopens the jar, reads what it needs and closes it. getEntryURL builds jar URLs whose
 * handler serves entries through the inner connection class, which reads the whole entry into a
 * byte array for each stream.
 */
package com.sun.jme.toolkit.bootstrap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

class NotLockableJarFile {
    private File jarFilePointer;
    private Manifest manifest;
    /**
     * Snapshot taken at construction; hasEntry answers only from this set, so later changes to the
     * file are not reflected here.
     */
    private Set<String> jarEntryNames = new HashSet<String>();

    public NotLockableJarFile(File jarFilePointer) throws IOException {
        this.jarFilePointer = jarFilePointer;
        // The finally block closes the jar even when reading entries fails; the manifest is null
        // when the jar has none.
        JarFile jarFile = new JarFile(jarFilePointer);
        try {
            this.manifest = jarFile.getManifest();
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                this.jarEntryNames.add(jarEntry.getName());
            }
        } finally {
            jarFile.close();
        }
    }

    /**
     * Copies the stream into memory and always closes the given stream, even on failure; the
     * buffer keeps single-byte reads off the underlying stream.
     */
    private byte[] getData(InputStream input)
    throws IOException {
        try {
            BufferedInputStream bis = new BufferedInputStream(input);
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            int i;
            while ((i = bis.read()) != -1) {
                result.write(i);
            }
            return result.toByteArray();
        } finally {
            input.close();
        }
    }

    public boolean hasEntry(String name) {
        return this.jarEntryNames.contains(name);
    }

    public Manifest getManifest() {
        return this.manifest;
    }

    /**
     * Synchronized per instance. A null name throws IOException and an unknown name throws
     * FileNotFoundException, both before the jar is opened.
     */
    public synchronized byte[] getData(String name)
    throws IOException {
        if (name == null) {
            throw new IOException("no entry name specified");
        }
        if (!hasEntry(name)) {
            throw new FileNotFoundException("JAR entry " + name + " not found in " + this.jarFilePointer.getName());
        }
        JarFile jarFile = new JarFile(this.jarFilePointer);
        try {
            // The whole entry comes back as one array, so memory use grows with entry size.
            return getData(jarFile.getInputStream(jarFile.getEntry(name)));
        } finally {
            jarFile.close();
        }
    }

    public synchronized long getEntryLength(String name)
    throws IOException {
        // A null name stands for the jar itself and returns its file length.
        if (name == null) {
            return getJarFilePointer().length();
        }
        if (!hasEntry(name)) {
            // An unknown entry gives -1; getSize can also return -1 when the jar does not record
            // the size.
            return -1L;
        }
        JarFile jarFile = new JarFile(this.jarFilePointer);
        try {
            return jarFile.getEntry(name).getSize();
        } finally {
            jarFile.close();
        }
    }

    public File getJarFilePointer() {
        return this.jarFilePointer;
    }

    public URL getEntryURL(String name) {
        if ((name == null) || (!hasEntry(name))) {
            return null;
        }
        try {
            return new URL("jar", "", -1, getJarFilePointer().toURI().toURL() +
                           "!/" + name,
                           new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL theURL) throws IOException {
                    return new InMemoryJarEntryURLConnection(theURL);
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                    return openConnection(u);
                }
            });
        } catch (MalformedURLException e) {
        }
        // A null or unknown name, or a malformed URL, all give null.
        return null;
    }

    /**
     * A connection for one URL that answers from the enclosing instance's name set and reading
     * methods instead of opening the jar through the URL.
     */
    private class InMemoryJarEntryURLConnection extends URLConnection {
        private Permission permission;
        private String contentType;
        private String entryName = null;

        InMemoryJarEntryURLConnection(URL url) throws IOException {
            super(url);
            String theFile = url.getFile();
            int sep = theFile.indexOf("!/");
            // The entry name is the text after the first "!/"; for file:/x/y.jar!/a/b.txt it is
            // a/b.txt. Without "!/", or with nothing after it, entryName stays null, meaning the
            // jar as a whole.
            if ((sep >= 0) && (sep + 2 != theFile.length())) {
                this.entryName = theFile.substring(sep + 2);
            }
        }

        @Override
        public Permission getPermission()
        throws IOException {
            if (this.permission == null) {
                // Read permission on the jar's absolute path, created on first request and reused.
                this.permission = new FilePermission(NotLockableJarFile.this.getJarFilePointer().getAbsolutePath(), "read");
            }
            return this.permission;
        }

        @Override
        public void connect()
        throws IOException {
            if (!this.connected) {
                // A null entry name passes; only a named entry that the jar lacks fails.
                if ((this.entryName != null) && (!NotLockableJarFile.this.hasEntry(this.entryName))) {
                    throw new FileNotFoundException("JAR entry " + this.entryName + " not found in " + NotLockableJarFile.this.getJarFilePointer().getPath());
                }
                this.connected = true;
            }
        }

        @Override
        public InputStream getInputStream()
        throws IOException {
            InputStream iS;
            // Each call reads the full entry again; a null or unknown entry name gives null
            // instead of a stream.
            if ((this.entryName != null) && (NotLockableJarFile.this.hasEntry(this.entryName))) {
                byte[] data = NotLockableJarFile.this.getData(this.entryName);
                iS = data == null ? null : new ByteArrayInputStream(data);
            } else {
                iS = null;
            }
            return iS;
        }

        @Override
        public int getContentLength() {
            try {
                // Goes through getEntryLength, so a null entry reports the jar's file length; any
                // IOException reports -1.
                return (int) NotLockableJarFile.this.getEntryLength(this.entryName);
            } catch (IOException e) {
            }
            return -1;
        }

        @Override
        public Object getContent()
        throws IOException {
            connect();
            return super.getContent();
        }

        @Override
        public String getContentType()
        {
            // Computed once and cached. Order: the jar as a whole is "x-java/jar"; otherwise sniff
            // the entry's first bytes, then guess from the name, then fall back to
            // "content/unknown". Sniffing errors are ignored and fall through.
            if (this.contentType == null) {
                if (this.entryName == null) {
                    this.contentType = "x-java/jar";
                } else {
                    BufferedInputStream iS = null;
                    try {
                        connect();
                        iS = new BufferedInputStream(getInputStream());
                        this.contentType = guessContentTypeFromStream(iS);
                    } catch (IOException e) {
                    } finally {
                        if (iS != null) {
                            try {
                                iS.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                if (this.contentType == null) {
                    this.contentType = guessContentTypeFromName(this.entryName);
                }
                if (this.contentType == null) {
                    this.contentType = "content/unknown";
                }
            }
            return this.contentType;
        }
    }
}
