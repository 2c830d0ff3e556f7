/*
 * Walks a directory tree to delete it, total its byte size, count its files or copy it, reporting
 * progress to an optional listener. Each public operation resets one shared ProgressData and the
 * interrupt flag, then starts its recursive walk, so two operations running at once on one
 * instance would mix their counts. interrupt() sets a flag that the walks check between files, and
 * during copies after every buffer, making them stop early. The listener receives the same
 * ProgressData object on every update, changed in place.
 */
package com.sun.kvem.midp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryHelper {
    /**
     * Cleared at the start of each public operation and set only by interrupt(); the recursive
     * walks poll it to stop early.
     */
    private boolean interrupt;
    private ProgressListener listener;
    /**
     * One object reused by every operation; a listener keeping a reference sees its values keep
     * changing.
     */
    private ProgressData progress = new ProgressData();

    public void registerProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false without touching the disk when the path is missing or is a plain file;
     * otherwise returns false at the first failed delete or interruption, leaving what remains in
     * place.
     */
    public boolean deleteDir(String fileName) throws IOException {
        File root = new File(fileName);
        if (root.exists() && root.isDirectory()) {
            progress.clear();
            interrupt = false;
            return recursiveDelete(root);
        }
        return false;
    }

    /**
     * Returns -1 when the path is not an existing directory. Example: a directory holding files of
     * 100 and 250 bytes gives 350, and the progress file count ends at 2.
     */
    public long getDirSize(String dirName) {
        File root = new File(dirName);
        if (root.exists() && root.isDirectory()) {
            progress.clear();
            interrupt = false;
            return recursiveGetSize(root);
        }
        return -1;
    }

    public long getFilesCount(String dirName) {
        File root = new File(dirName);
        if (root.exists() && root.isDirectory()) {
            progress.clear();
            interrupt = false;
            return recursiveGetFilesCount(root);
        }
        return -1;
    }

    /**
     * There is no existence check here; a missing source reaches recursiveCopy and raises
     * FileNotFoundException.
     */
    public boolean copyDir(String sourceDirName, String destDirName)
            throws IOException, FileNotFoundException {
        progress.clear();
        interrupt = false;
        return recursiveCopy(new File(sourceDirName), new File(destDirName));
    }

    public void interrupt() {
        interrupt = true;
    }

    private boolean recursiveDelete(File select) throws IOException {
        if (select.isFile()) {
            // The length is read before deleting because a deleted file no longer reports its
            // size.
            long fileLen = select.length();
            progress.addFile(select.getAbsolutePath());
            notifyListener();
            if (interrupt) {
                return false;
            }
            boolean deleted = select.delete();
            if (deleted) {
                // Bytes are added only after a successful delete, so getBytes counts removed bytes
                // while the file count also includes files that failed to delete.
                progress.addBytes(fileLen);
                notifyListener();
            }
            return deleted;
        }
        // Children go first because File.delete fails on a non-empty directory.
        String[] files = select.list();
        for (String fname : files) {
            if (!recursiveDelete(new File(select, fname))) {
                return false;
            }
            if (interrupt) {
                return false;
            }
        }
        return select.delete();
    }

    private long recursiveGetSize(File select) {
        if (select.isFile()) {
            progress.addFile(select.getAbsolutePath());
            notifyListener();
            if (interrupt) {
                return -1;
            } else {
                return select.length();
            }
        } else {
            String[] files = select.list();
            long sumOfSizes = 0;
            for (String fname : files) {
                if (interrupt) {
                    return -1;
                }
                // Child sizes are summed as each subtree returns, so nested directories contribute
                // their full totals.
                sumOfSizes += recursiveGetSize(new File(select, fname));
            }
            return sumOfSizes;
        }
    }

    private long recursiveGetFilesCount(File select)
    {
        if (select.isFile()) {
            progress.addFile(select.getAbsolutePath());
            notifyListener();
            if (interrupt) {
                return -1;
            } else {
                return 1;
            }
        } else {
            String[] files = select.list();
            long countOfFiles = 0;
            for (String fname : files) {
                if (interrupt) {
                    return -1;
                }
                countOfFiles += recursiveGetFilesCount(new File(select, fname));
            }
            return countOfFiles;
        }
    }

    /**
     * dest directories are created with mkdir, which makes one level, so the parent of the
     * top-level destination must already exist; deeper levels are created by earlier steps of this
     * recursion. Files are copied in 1024-byte chunks, each one added to the byte count and
     * reported.
     */
    private boolean recursiveCopy(File source, File dest)
            throws IOException, FileNotFoundException {
        if (interrupt) {
            return false;
        }
        if (source.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdir();
            }
            String[] files = source.list();
            for (String fname : files) {
                // The child's return value is not checked; only the interrupt flag ends the loop
                // early.
                recursiveCopy(new File(source, fname), new File(dest, fname));
                if (interrupt) {
                    return false;
                }
            }
        } else {
            if (!source.exists()) {
                throw new FileNotFoundException(source.getPath());
            }
            progress.addFile(source.getAbsolutePath());
            notifyListener();
            if (interrupt) {
                return false;
            }
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                progress.addBytes(len);
                notifyListener();
                if (interrupt) {
                    in.close();
                    out.close();
                    // The partly written destination file is removed, so an interrupted copy
                    // leaves no truncated file behind.
                    dest.delete();
                    return false;
                }
            }
            in.close();
            out.close();
        }
        return true;
    }

    /**
     * With no registered listener, progress is still counted but not reported.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.updateProgress(progress);
        }
    }

    public interface ProgressListener {
        public void updateProgress(ProgressData data);
    }

    /**
     * Counters shared by all operations: files counts every file reached, bytes counts processed
     * bytes and currentFile names the last file reached.
     */
    public class ProgressData {
        private String currentFile;
        private long bytes;
        private int files;

        public ProgressData() {
            clear();
        }

        public void clear() {
            currentFile = null;
            bytes = 0;
            files = 0;
        }

        public long getBytes() {
            return bytes;
        }

        public int getFilesCount() {
            return files;
        }

        public String getCurrentFile() {
            return currentFile;
        }

        public void addFile(String fileName) {
            this.currentFile = fileName;
            files += 1;
        }

        public void addBytes(long bytesCount) {
            this.bytes += bytesCount;
        }
    }
}
