/*
 * Runs a directory copy or delete on a worker thread while a modal dialog shows a progress bar,
 * the current file name and a Cancel button. copyDir and deleteDir reset the fields, set the
 * state, start the worker and then block in setVisible(true) until the worker calls finish, which
 * hides the dialog; only then is result returned. The worker first asks DirectoryHelper for a
 * total (bytes for copying, files for deleting). The helper then reports back through
 * updateProgress, which turns each report into a percentage of that total. Cancel only marks the
 * state as interrupted, and the next progress callback passes that on to the helper.
 */
package com.sun.kvem.fileconnection;

import com.sun.kvem.midp.DirectoryHelper;
import com.sun.kvem.util.ActionReflector;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class DirectoryOperation extends JDialog implements DirectoryHelper.ProgressListener {
    /**
     * Longest path tail, in characters, that cutPath keeps for the label before it adds a leading
     * ellipsis.
     */
    private final int MAX_PATH_LEN = 60;

    /**
     * IDLE means no worker is running. COPYING and DELETING choose how updateProgress computes the
     * percentage, and INTERRUPTED makes the next callback stop the helper.
     */
    private enum State {IDLE, COPYING, DELETING, INTERRUPTED};
    /**
     * Returned by copyDir and deleteDir: SUCCESS when the helper returns true, ABORT when it
     * returns false, FAILURE when it throws. CANCEL is the starting value and is also set when the
     * size count returns -1.
     */
    public enum Result {SUCCESS, FAILURE, CANCEL, ABORT};

    private final DirectoryHelper dirHelper = new DirectoryHelper();
    private JLabel label;
    private JProgressBar progress;
    /**
     * Total the percentage is taken against; it stays 0 while the worker is still measuring, which
     * makes updateProgress skip updates.
     */
    private long count;
    private Result result;
    private State state;
    private String failure;
    /**
     * Leading path part that cutPath strips from displayed file names; set with hidePathPrefix
     * before an operation starts.
     */
    private String hiddenPathPrefix;

    /**
     * Builds the modal dialog owned by parent, registers itself as the helper's progress listener
     * and centres itself over parent's bounds, so parent must not be null.
     */
    public DirectoryOperation(JFrame parent) {
        super(parent, true);
        dirHelper.registerProgressListener(this);
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        label = new JLabel();
        panel.add(label, BorderLayout.NORTH);
        progress = new JProgressBar();
        Dimension dim = new Dimension(400, 30);
        progress.setPreferredSize(dim);
        panel.add(progress, BorderLayout.CENTER);
        state = State.IDLE;
        final String title = ToolkitResources.getString("CANCEL") ;	
        JButton cancelBtn = new JButton();
        ToolkitResources.setLocalizedText(cancelBtn, title);
        cancelBtn.setToolTipText(ToolkitResources.getString("CANCEL_HELP") );
        cancelBtn.setActionCommand("cancel");
        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        btnPanel.add(cancelBtn);
        panel.add(btnPanel, BorderLayout.SOUTH);
        cancelBtn.addActionListener(new ActionReflector(this));
        getContentPane().add(panel);
        pack();
        setResizable(false);
        Rectangle rc = parent.getBounds();
        Point center = new Point(rc.x + rc.width / 2, rc.y + rc.height / 2);
        Dimension size = getSize();
        setLocation(center.x - size.width / 2, center.y - size.height / 2);
        // If the worker finishes before the modal dialog is on screen, the setVisible(false) in
        // finish comes too early to close it. windowOpened then sees IDLE and hides the dialog, so
        // that setVisible(true) in copyDir or deleteDir can return.
        addWindowListener(new WindowListener(){

            public void windowOpened(WindowEvent e) {
                synchronized(this) {
                     if (state == State.IDLE) {
                         setVisible(false);
                         return;
                     }
                 }
             }
            public void windowClosing(WindowEvent e) {}
            public void windowClosed(WindowEvent e) {}
            public void windowIconified(WindowEvent e) {}
            public void windowDeiconified(WindowEvent e) {}
            public void windowActivated(WindowEvent e) {}
            public void windowDeactivated(WindowEvent e) {}
        });
    }

    /**
     * With no worker running this just closes the dialog. Otherwise it only sets INTERRUPTED: the
     * worker stops at its next progress callback, and the dialog stays open until finish runs.
     */
    public synchronized void cancel()  {
        if (state == State.IDLE) {
            setVisible(false);
        } else {
            state = State.INTERRUPTED;
        }
    }

    public void hidePathPrefix(String path) {
        hiddenPathPrefix = path;
    }

    /**
     * Strips hiddenPathPrefix and the separator after it, and keeps only a tail if more than
     * MAX_PATH_LEN characters remain. For a 100-character path the separator search starts at
     * index 40, and a separator at 45 gives "..." plus the last 55 characters; with no separator
     * there, the last 60 characters are kept.
     */
    private String cutPath(String path) {
        int offset = 0;
        if (hiddenPathPrefix != null && hiddenPathPrefix.length() > 0) {
            if (path.startsWith(hiddenPathPrefix)) {
                offset = hiddenPathPrefix.length();
                if (path.charAt(offset) == File.separatorChar) {
                    offset++;
                }
            }
        }
        if (path.length() - offset > MAX_PATH_LEN) {
            int idx = path.indexOf(File.separator, path.length() - MAX_PATH_LEN);
            if (idx > 0) {
                return "..." + path.substring(idx);
            }
            return "..." + path.substring(path.length() - MAX_PATH_LEN);
        }
        return path.substring(offset);
    }

    /**
     * Progress callback from DirectoryHelper, synchronized with cancel and finish so that it reads
     * the current state.
     */
    public synchronized void updateProgress(final DirectoryHelper.ProgressData data) {
        if (state == State.INTERRUPTED) {
            dirHelper.interrupt();
            return;
        }
        // The total is not known yet, and dividing by it would fail.
        if (count == 0) {
            return;
        }
        label.setText(cutPath(data.getCurrentFile()));
        int done = 0;
        switch (state) {
            case COPYING:
                // Percent of bytes copied, e.g. 250 of 1000 bytes gives 25. The multiplication is
                // done in long before the cast.
                done = (int)(data.getBytes()*100 / count);
                break;
            case DELETING:
                // Percent of files deleted out of the counted total.
                done = (int)(data.getFilesCount()*100 / count);
                break;
        }
        // Skips the update when the whole-number percentage has not moved.
        if (progress.getValue() != done) {
            progress.setValue(done);
        }
    }

    /**
     * Copies source to target and returns only once the dialog is hidden, because setVisible(true)
     * blocks on a modal dialog.
     */
    public Result copyDir(final String source, final String target) {
        result = Result.CANCEL;
        setTitle(ToolkitResources.getString("FILE_CONN.COPYING_DIRECTORY"));
        label.setText(ToolkitResources.getString("FILE_CONN.GETTING_SIZE"));
        progress.setValue(0);
        count = 0;
        // Set under the lock, so that a later cancel sees a busy state and interrupts the worker
        // instead of just hiding the dialog.
        synchronized (this) {
            state = State.COPYING;
        }
        Thread t = new Thread(new Runnable(){
            public void run() {
                // Total bytes to copy. A result of -1 ends the run as CANCEL without copying
                // anything.
                count = dirHelper.getDirSize(source);
                if (count == -1) {
                    result = Result.CANCEL;
                    finish();
                    return;
                }
                try {
                    boolean ok = dirHelper.copyDir(source, target);
                    if (ok) {
                        result = Result.SUCCESS;
                        label.setText(ToolkitResources.getString("FILE_CONN.DONE"));
                        progress.setValue(100);
                    } else {
                        result = Result.ABORT;
                    }
                } catch (Exception ex) {
                    result = Result.FAILURE;
                    failure = ex.getMessage();
                    finish();
                    return;
                }
                finish();
            }
        });
        t.start();
        // Blocks here until finish or windowOpened hides the dialog.
        setVisible(true);
        return result;
    }

    /**
     * Same flow as copyDir, but the total is a file count, and progress counts deleted files.
     */
    public Result deleteDir(final String dir) {
        result = Result.CANCEL;
        setTitle(ToolkitResources.getString("FILE_CONN.DELETING_DIRECTORY"));
        label.setText(ToolkitResources.getString("FILE_CONN.GETTING_SIZE"));
        progress.setValue(0);
        count = 0;
        synchronized (this) {
            state = State.DELETING;
        }
        Thread t = new Thread(new Runnable(){
            public void run() {
                count = dirHelper.getFilesCount(dir);
                if (count == -1) {
                    result = Result.CANCEL;
                    finish();
                    return;
                }
                try {
                    boolean ok = dirHelper.deleteDir(dir);
                    if (ok) {
                        result = Result.SUCCESS;
                        label.setText(ToolkitResources.getString("FILE_CONN.DONE"));
                        progress.setValue(100);
                    } else {
                        result = Result.ABORT;
                    }
                } catch (Exception ex) {
                    result = Result.FAILURE;
                    failure = ex.getMessage();
                    finish();
                    return;
                }
                finish();
            }
        });
        t.start();
        setVisible(true);
        return result;
    }

    /**
     * Called by the worker on every exit path. Returning to IDLE lets windowOpened hide a dialog
     * that opens afterwards, and makes a later cancel just close it.
     */
    private synchronized void finish() {
        state = State.IDLE;
        setVisible(false);
    }
}
