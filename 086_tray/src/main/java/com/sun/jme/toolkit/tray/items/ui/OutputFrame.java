/*
 * Swing window that lists log4j events as logger, level and message rows and keeps the newest row
 * in view. The inner appender receives events on the logging thread and queues each row onto the
 * Swing event thread. When the table resizes because rows were added, the view scrolls to the
 * bottom unless scrollDownBlock is set. Scrollbar presses and wheel moves set or clear that flag,
 * so a user reading older rows is not pulled down.
 */
package com.sun.jme.toolkit.tray.items.ui;

import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class OutputFrame extends JFrame {
    private OutputFrameAppender appender = new OutputFrameAppender();
    /**
     * True while the user has scrolled away from the bottom; suppresses automatic scrolling to new
     * rows.
     */
    private boolean scrollDownBlock = false;
    private JTextField findField;
    private JTable table;
    private JScrollPane tableScrollPane;

    public OutputFrameAppender getAppender() {
        return appender;
    }

    public OutputFrame() {
        initComponents();
        findField.setVisible(false);
        tableScrollPane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // All three handlers lock the same scrollbar object around reading and writing
                // scrollDownBlock.
                synchronized (tableScrollPane.getVerticalScrollBar()) {
                    scrollDownBlock = true;
                }
            }

            public void mouseReleased(MouseEvent e) {
                synchronized (tableScrollPane.getVerticalScrollBar()) {
                    JScrollBar bar = tableScrollPane.getVerticalScrollBar();
                    // Releasing only unblocks if the thumb ends at the bottom: with maximum 1000
                    // and visible amount 200, a value of 800 or more counts as bottom.
                    if (bar.getValue() >= bar.getMaximum() - bar.getVisibleAmount()) {
                        scrollDownBlock = false;
                    }
                }
            }
        });
        tableScrollPane.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                synchronized (tableScrollPane.getVerticalScrollBar()) {
                    JScrollBar bar = tableScrollPane.getVerticalScrollBar();
                    // Each wheel move recomputes the flag from the current position, so wheeling
                    // back to the bottom resumes following.
                    scrollDownBlock = bar.getValue() < bar.getMaximum() - bar.getVisibleAmount();
                }
            }
        });
        // Growing the table is taken as the signal that rows arrived; when not blocked, the bar
        // jumps to maximum minus visible amount, the lowest reachable value.
        table.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                synchronized (tableScrollPane.getVerticalScrollBar()) {
                    if (scrollDownBlock) {
                        return;
                    }
                    JScrollBar bar = tableScrollPane.getVerticalScrollBar();
                    bar.setValue(bar.getMaximum() - bar.getVisibleAmount());
                }
            }
        });
    }

    private void initComponents() {
        tableScrollPane = new JScrollPane();
        table = new JTable();
        findField = new JTextField();

        tableScrollPane.setPreferredSize(new Dimension(900, 700));

        // Starts empty with three String columns, none editable; rows come only from the appender.
        table.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    ToolkitResources.getString("TRAY.OUTPUT.LOGGER"), ToolkitResources.getString("TRAY.OUTPUT.LEVEL"), ToolkitResources.getString("TRAY.OUTPUT.MESSAGE")
                }
        ) {
            Class[] types = new Class[]{
                java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean[]{
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        table.setColumnSelectionAllowed(true);
        tableScrollPane.setViewportView(table);

        table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(0).setPreferredWidth(100);
        // The level column is held to at most 50 pixels; logger and message share the rest.
        table.getColumnModel().getColumn(1).setMinWidth(0);
        table.getColumnModel().getColumn(1).setPreferredWidth(50);
        table.getColumnModel().getColumn(1).setMaxWidth(50);
        table.getColumnModel().getColumn(2).setPreferredWidth(500);

        getContentPane().add(tableScrollPane, BorderLayout.CENTER);
        // findField is added below the table but hidden by the constructor.
        getContentPane().add(findField, BorderLayout.PAGE_END);
        pack();
    }

    /**
     * Log4j appender feeding this frame's table; it ignores layouts and error handlers and has
     * nothing to release on close.
     */
    private class OutputFrameAppender implements Appender {

        private Filter filterChain;
        private Filter lastFilter;
        /**
         * The default name is the simple class name until setName replaces it.
         */
        private String appenderName = OutputFrameAppender.class.getSimpleName();

        /**
         * Filters form a singly linked list; lastFilter tracks the tail so appending is constant
         * time.
         */
        public void addFilter(Filter newFilter) {
            if (filterChain == null) {
                filterChain = newFilter;
                lastFilter = newFilter;
            } else {
                lastFilter.setNext(newFilter);
                lastFilter = newFilter;
            }
        }

        public Filter getFilter() {
            return filterChain;
        }

        public void clearFilters() {
            lastFilter = null;
            filterChain = null;
        }

        public void close() {
        }

        public void doAppend(LoggingEvent loggingEvent) {
            // Only the head filter's decide result is checked here: DENY drops the event, and any
            // other answer adds the row.
            if (filterChain != null) {
                if (filterChain.decide(loggingEvent) == Filter.DENY) {
                    return;
                }
            }
            // Rows are added on the Swing event thread, not the logging thread.
            final DefaultTableModel model = (DefaultTableModel) table.getModel();
            // Values are extracted on the logging thread, so the queued task holds only strings,
            // not the event.
            final Object[] row = new Object[]{
                        loggingEvent.getLoggerName(), loggingEvent.getLevel().toString(), loggingEvent.getRenderedMessage()
                    };
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    model.addRow(row);
                }
            });
        }

        public void setErrorHandler(ErrorHandler errorHandler) {

        }

        public ErrorHandler getErrorHandler() {
            return null;
        }

        public void setLayout(Layout layout) {

        }

        public Layout getLayout() {
            return null;
        }

        /**
         * Returning false tells log4j no layout is needed, matching the null getLayout.
         */
        public boolean requiresLayout() {
            return false;
        }

        public String getName() {
            return appenderName;
        }

        public void setName(String s) {
            appenderName = s;
        }
    }
}
