package com.sun.jme.toolkit.ui.wma;

import com.sun.jme.emulator.events.spi.EventManagerSpi;
import com.sun.jme.toolkit.ui.util.LocalizedAction;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.Message;
import com.sun.jme.toolkit.wmatool.api.MessagePart;
import com.sun.jme.toolkit.wmatool.api.SMS;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage.EncodingType;
import com.sun.jme.toolkit.wmatool.impl.MMSImpl;
import com.sun.jme.toolkit.wmatool.impl.SMSImpl;
import com.sun.jme.toolkit.wmatool.impl.SimpleMessage;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClientBridge;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClientBridge.WMAInboxAccessor;
import com.sun.kvem.midp.io.j2se.wma.client.WmaClient;
import com.sun.kvem.midp.io.j2se.wma.client.WmaClient.IncomingMessageAction;
import com.sun.kvem.midp.io.j2se.wma.client.WmaClient.MMSMessageTransfer;
import com.sun.kvem.midp.io.j2se.wma.client.WmaClient.MessageListener;
import com.sun.kvem.midp.io.j2se.wma.client.WmaClient.MessageTransfer;
import com.sun.kvem.midp.io.j2se.wma.client.WmaClient.SMSMessageTransfer;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Provides WMA Inbox UI with support on incoming WMA messages.
 * 
 */
@SuppressWarnings("serial")
public class WMAInbox extends LocalizedAction implements MessageListener,
    WMAInboxAccessor {

  private static final String WMA_INBOX_UI_KEY = "WMA.INBOX";
  private static final String CONTENTS_UI_KEY = "CONTENTS";
  private static final String BINARY_UI_KEY = "BINARY";
  private static final String MULTIPART_UI_KEY = "MULTIPART";
  private static final String TABLE_UI_KEY = "TABLE";
  private static final String MESSAGES_UI_KEY = "MESSAGES";
  private static final String COLUMN_UI_KEY = "COLUMN";
  private static final String BUTTON_UI_KEY = "BUTTON";
  private static final String TOOLTIP_UI_KEY = "TOOLTIP";
  private static final String WIDTH_UI_KEY = "WIDTH";
  private static final String SINGLE_UI_KEY = "SINGLE";
  private static final String PLURAL_UI_KEY = "PLURAL";
  private static final String NOT_DISPLAYABLE_UI_KEY = "NOT_DISPLAYABLE";
  private static final String ENCODING_UI_KEY = "ENCODING";
  private static final String UCS2_UI_KEY = "UCS2";
  private static final String GSM7_UI_KEY = "GSM7";
  private static final String ADDRESS_UI_KEY = "ADDRESS";
  private static final String PARTS_UI_KEY = "PARTS";
  private static final String SAVE_UI_KEY = "SAVE";
  private static final String TITLE_UI_KEY = "TITLE";
  private static final String OVERWRITE_UI_KEY = "OVERWRITE";
  private static final String ERROR_UI_KEY = "ERROR";
  private static final String CLOSE_BUTTON_ID = "CLOSE";
  private static final String CLEAR_BUTTON_ID = "CLEAR";
  
  private static final int BRIDGE_EVENT_INBOX_NEW_MESSAGE = 9000;
  private static final int BRIDGE_EVENT_INBOX_CLEAR = 9001;
  
  private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(750, 500);
  private static final Logger LOGGER = Logger.getLogger(WMAInbox.class);

  private Window parentWindow;
  private WMAClientBridge wmaClientBridge;
  private EventManagerSpi eventBridge;
  private LinkedBlockingQueue<Integer> notificationQueue =
      new LinkedBlockingQueue<Integer>();
  private Thread notificationQueuePollingThread = null;
  private File messagesFileDescriptor;
  private RandomAccessFile messagesFile;
  private JTable messagesTable;
  private JDialog messagesDialog;
  private JButton clearButton;
  
  /*
   * Incoming message viewing subpanel.
   */
  private JPanel viewPanel = new JPanel(new BorderLayout());
  
  /*
   * Incoming MMS parts viewing subpanel.
   */
  private JPanel mmsPartViewPanel = new JPanel(new BorderLayout());
  private JTable partsTable;
  
  private List<WMAMessageHandler> messageHandlers =
      new ArrayList<WMAMessageHandler>();
  
  private File saveDir = new File(System.getProperty("user.home"));
  
  
  /**
   * Position of a divider of a splitter in MMS part viewing panel.
   */
  private int lastMMSSplitterLocation = -1;
  
  
  /**
   * Fetches a text from a UI string in a resource bundle by assembling its key
   * from parts named as specified.
   * 
   * @param path parts to generate a key from
   * 
   * @return a requested text or an empty string if not found
   */
  private String getUiString(String ... path) {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < path.length; i++) {
      if (i > 0) {
        buffer.append(".");
      }
      buffer.append(path[i]);
    }
    try {
      // A missing key gives an empty string, not an exception.
      return ToolkitResources.getBundle().getString(buffer.toString());
    } catch (MissingResourceException e) {
      return "";
    }
  }
  
  
  /**
   * Sets a client bridge instance.
   * @param wmaClientBridge a client bridge to set
   */
  public void setWmaClientBridge(WMAClientBridge wmaClientBridge) {
    this.wmaClientBridge = wmaClientBridge;
    if (wmaClientBridge != null) {
      wmaClientBridge.setInbox(this);
    }
  }
  
  
  /**
   * Sets an event bridge instance.
   * @param eventBridge an event bridge to set
   */
  public void setEventBridge(EventManagerSpi eventBridge) {
    this.eventBridge = eventBridge;
  }
  
  
  /**
   * Starts operation of an inbox.
   */
  public void start() {
    try {
      // Message payloads are kept in this temp file, not in memory; if it cannot be created,
      // messages are still listed but their contents are empty.
      messagesFileDescriptor = File.createTempFile("wma_messages", ".mesdk");
      messagesFile = new RandomAccessFile(messagesFileDescriptor, "rw");
    } catch (IOException e) {
      LOGGER.error("Cannot create messages storage", e);
    }
    
    // Without an event bridge no polling thread starts, and notifications just pile up in the
    // queue.
    if (eventBridge != null) {
      // notificationQueuePollingThread will wait until it is interrupted by
      // it's instance stop() method.
      notificationQueuePollingThread = new Thread(
          new Runnable() {
            public void run() {
              // The loop ends only through interruption; an interrupt during take() re-sets the
              // flag so the while test sees it.
              while (!Thread.currentThread().isInterrupted()) {
                Integer eventID;
                try {
                  eventID = notificationQueue.take();
                } catch (InterruptedException e) {
                  // Restoring the interrupt status is what lets stop() end this thread.
                  Thread.currentThread().interrupt();
                  eventID = null;
                }
                if (eventID != null) {
                  LOGGER.debug(
                      "Notify of WMA Inbox change with code " + eventID);
                  eventBridge.injectSystemEvent(eventID);
                }
              }
            }
          }, "WMA Inbox Notification Thread");
      notificationQueuePollingThread.start();
    }
  }
  
  
  /**
   * Stops inbox opertation.
   */
  public void stop() {
    if (notificationQueuePollingThread != null) {
      notificationQueuePollingThread.interrupt();
    }
    if (messagesDialog != null) {
      messagesDialog.dispose();
    }
    if (messagesFile != null) {
      try {
        messagesFile.close();
      } catch (IOException e) {
        LOGGER.error("Cannot close messages storage", e);
      }
    }
    if (messagesFileDescriptor != null) {
      // If the temp file cannot be deleted now, deletion is retried when the JVM exits.
      if (!messagesFileDescriptor.delete()) {
        messagesFileDescriptor.deleteOnExit();
      }
    }
  }
  

  /**
   * Sets a window which will dialog be a child of.
   * @param parentWindow a window to set
   */
  public void setParentWindow(Window parentWindow) {
    this.parentWindow = parentWindow;
  }
  
  
  /**
   * Creates the entire inbox UI.
   */
  private void createUI() {
    AbstractTableModel messagesTableModel = new AbstractTableModel() {
      @Override
      public String getColumnName(int columnIndex) {
        return getUiString(WMA_INBOX_UI_KEY, TABLE_UI_KEY,
            MESSAGES_UI_KEY, COLUMN_UI_KEY, "" + columnIndex);
      }
      
      @Override
      public Class<?> getColumnClass(int columnIndex) {
        // Column 2 returns Timestamp so the sorter orders by time and not by text.
        return columnIndex == 2 ? Timestamp.class : String.class;
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        // The range check guards against rows the sorter still knows about after a clear.
        if (rowIndex < getRowCount() && rowIndex >= 0) {
          WMAMessageHandler handler = messageHandlers.get(rowIndex);
          switch (columnIndex) {
            case 0:
              return handler.getType();
            case 1:
              return handler.getFromAddress();
            case 2:
              return new Timestamp(handler.getTimestamp());
            case 3:
              return handler.getSubject();
            case 4:
              return handler.getDisplayEncoding();
            case 5:
              return handler.getShortContents();
          }
        }
        return null;
      }

      @Override
      public int getRowCount() {
        return messageHandlers.size();
      }

      @Override
      public int getColumnCount() {
        return 6;
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
      }
    };
    
    final InboxTableCellRenderer readOnlyRowCellRenderer =
        new InboxTableCellRenderer() {
          @Override
          protected boolean isCellReadOnly(int rowIndex, int columnIndex) {
            // Only column 5 of a binary SMS or an MMS is grey, since it shows a summary rather
            // than the actual text.
            return columnIndex == 5 && rowIndex >= 0
                  && rowIndex <= messageHandlers.size()
                  && !messageHandlers.get(
                      rowIndex).isActualShortContentsDisplayed();
          }
    };
    
    // Every cell uses the same renderer, whatever the column class.
    messagesTable = new JTable(messagesTableModel) {
      public TableCellRenderer getCellRenderer(int rowIndex,
          int columnIndex) {
        return readOnlyRowCellRenderer;
      }
    };

    messagesTable.setAutoCreateRowSorter(true);
    // Sorting starts on the timestamp column, ascending.
    messagesTable.getRowSorter().toggleSortOrder(2);
    prepareTable(messagesTable);
    setDefaultColumnWidth(messagesTable, MESSAGES_UI_KEY);

    messagesTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent evt) {
            displaySelectedRowContents();
          }
        });
    
    JScrollPane messagesTableScroller = new JScrollPane(messagesTable);
    messagesTableScroller.setPreferredSize(new Dimension(
        messagesTableScroller.getPreferredSize().width, 100));
    messagesTableScroller.setMinimumSize(messagesTableScroller
        .getPreferredSize());
    
    viewPanel.setMinimumSize(new Dimension(viewPanel.getMinimumSize().width,
        200));
    final JSplitPane contentsSplitPane = new JSplitPane(
        JSplitPane.VERTICAL_SPLIT, true, messagesTableScroller, viewPanel);
    
    // The divider can be set as a fraction only once the pane is shown and sized, so this runs on
    // first display and then removes itself.
    contentsSplitPane.addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent event) {
        contentsSplitPane.setDividerLocation(0.4);
        contentsSplitPane.removeAncestorListener(this);
      }
      
      public void ancestorMoved(AncestorEvent event) {}
      public void ancestorRemoved(AncestorEvent event) {}
    });
    contentsSplitPane.setResizeWeight(0.0);
    
    messagesDialog = new JDialog(parentWindow,
        getUiString(WMA_INBOX_UI_KEY), Dialog.ModalityType.MODELESS);
    
    JPanel buttonsPanel = new JPanel(new GridBagLayout());
    buttonsPanel.setBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0,
                buttonsPanel.getBackground().darker()),
            BorderFactory.createMatteBorder(1, 0, 0, 0,
                buttonsPanel.getBackground().brighter())));
    
    final AbstractAction closeAction = new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        // Closing only hides the dialog, so the table and its state are reused the next time it is
        // shown.
        messagesDialog.setVisible(false);
      }
    };
    
    JRootPane rootPane = messagesDialog.getRootPane();
    rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), closeAction);
    rootPane.getActionMap().put(closeAction, closeAction);

    // With DO_NOTHING_ON_CLOSE set below, the window close button goes through the same hide
    // action as Escape.
    messagesDialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeAction.actionPerformed(null);
      }
    });
    
    JButton closeButton = createButton(CLOSE_BUTTON_ID, closeAction);
    clearButton = createButton(CLEAR_BUTTON_ID, new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Clearing the list and truncating the file happen under the same lock that
        // addMessageHandler uses, so a message arriving meanwhile is either cleared with the rest
        // or added after the truncation.
        synchronized (messageHandlers) {
          messageHandlers.clear();
          try {
            // Truncating the file invalidates every stored offset, which is safe only because all
            // handlers pointing into it were dropped just above.
            messagesFile.setLength(0);
          } catch (IOException e) {
            LOGGER.error("Cannot clear messages file", e);
          }
          // The event goes through the queue so that the polling thread, not the UI thread, calls
          // the event bridge.
          notificationQueue.add(BRIDGE_EVENT_INBOX_CLEAR);
          // Table updates are posted to the event dispatch thread because this lock may be held
          // while no Swing work is allowed elsewhere.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              messagesTable.getRowSorter().allRowsChanged();
              clearButton.setEnabled(false);
            }
            
          });
        }
      }
    });
    // The list may already hold messages received before the dialog was built.
    synchronized (messageHandlers) {
      clearButton.setEnabled(!messageHandlers.isEmpty());
    }
    
    // Both buttons get the wider of the two widths so they line up.
    int buttonWidth = Math.max(clearButton.getPreferredSize().width,
        closeButton.getPreferredSize().width);
    closeButton.setPreferredSize(new Dimension(buttonWidth, closeButton
        .getPreferredSize().height));
    closeButton.setMinimumSize(closeButton.getPreferredSize());
    clearButton.setPreferredSize(new Dimension(buttonWidth, clearButton
        .getPreferredSize().height));
    clearButton.setMinimumSize(clearButton.getPreferredSize());
    
    buttonsPanel.add(clearButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    buttonsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0,
        1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 0, 0, 0), 0, 0));
    buttonsPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0,
            5), 0, 0));
    
    JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.add(contentsSplitPane, new GridBagConstraints(0, 0, 1, 1, 1.0,
        1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
            5, 0, 5), 0, 0));
    mainPanel.add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
            0, 5, 0), 0, 0));
    
    messagesDialog.setContentPane(mainPanel);
    messagesDialog.setResizable(true);
    messagesDialog.setSize(DEFAULT_DIALOG_SIZE);
    messagesDialog.setMinimumSize(DEFAULT_DIALOG_SIZE);
    messagesDialog.setLocationRelativeTo(parentWindow);
    messagesDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  }
  
  
  /**
   * Sets default column width set for a given table.
   * @param table a table with default column widths to set
   * @param tableKey a key in capital letters defining which table to use
   * @param nonResizableColumns optional column indexes which widths should
   * not be changed by a user
   */
  private void setDefaultColumnWidth(JTable table, String tableKey,
      int ... nonResizableColumns) {
    TableColumnModel columnModel = table.getColumnModel();
    for (int column = 0; column < columnModel.getColumnCount(); column++) {
      // Widths come from the resource bundle; a missing key gives an empty string, and parseInt
      // then throws.
      columnModel.getColumn(column).
          setPreferredWidth(Integer.parseInt(getUiString(WMA_INBOX_UI_KEY,
              TABLE_UI_KEY, tableKey, COLUMN_UI_KEY, "" + column,
              WIDTH_UI_KEY)));
    }
    // Varargs is never null when left out; it is an empty array then.
    if (nonResizableColumns != null) {
      for (int column : nonResizableColumns) {
        columnModel.getColumn(column).setResizable(false);
      }
    }
  }
  
  
  /**
   * Sets common look and feel options for a given table.
   * @param table a table instance to set options for
   */
  private void prepareTable(JTable table) {
    table.setAutoCreateColumnsFromModel(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    table.setCellSelectionEnabled(true);
    table.setColumnSelectionAllowed(false);

    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setShowGrid(false);
    table.setRowHeight(table.getRowHeight() + 1);
    table.setShowVerticalLines(true);
    table.setIntercellSpacing(new Dimension(1, 0));
    
    table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
        new HashSet<KeyStroke>(Arrays.asList(new KeyStroke[] {
            KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)
        })));
    
    table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
        new HashSet<KeyStroke>(Arrays.asList(new KeyStroke[] {
            KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK)
        })));
  }
  
  
  /**
   * Displays a contents of a selected table row.
   */
  private void displaySelectedRowContents() {
    try {
      viewPanel.removeAll();
      WMAMessageHandler handler;
      // The selected view row is checked against the list size under the lock so a concurrent
      // clear cannot leave a stale index.
      synchronized (messageHandlers) {
        int rowIndex = messagesTable.getSelectedRow();
        if (rowIndex < 0 || rowIndex >= messageHandlers.size()) {
          return;
        }
        // The view index is converted because the table is sorted by time and view order can
        // differ from arrival order.
        handler = messageHandlers.get(
            messagesTable.convertRowIndexToModel(rowIndex));
      }
      byte[] payload = handler.getPayload();
      JComponent viewComponent = null;
      if (handler instanceof SMSMessageHandler) {
        EncodingType encoding =
            ((SMSMessageHandler) handler).getEncoding();
        String payloadString;
        boolean wrapLines = false;
        // A null encoding marks a binary SMS, shown as space-separated two-digit hex bytes, e.g.
        // bytes 10 and 255 become "0A FF".
        if (encoding == null) {
          StringBuilder buffer = new StringBuilder();
          for (int i = 0; i < payload.length; i++) {
            if (i > 0) {
              buffer.append(" ");
            }
            // Masking with 0xff turns negative bytes into 0..255 before formatting.
            String byteString = Integer.toHexString(payload[i] & 0xff)
                .toUpperCase();
            // Single hex digits are padded so every byte takes exactly two characters.
            if (byteString.length() == 1) {
              buffer.append("0");
            }
            buffer.append(byteString);
          }
          payloadString = buffer.toString();
          // Hex text has no line breaks of its own, so it is wrapped to fit the panel.
          wrapLines = true;
        } else {
          payloadString = SimpleMessage.binaryToText(payload, encoding);
        }
        
        JTextArea textArea = new JTextArea(payloadString);
        textArea.setLineWrap(wrapLines);
        textArea.setFocusable(false);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setFont(viewPanel.getFont());
        
        viewComponent = new JScrollPane(textArea);
      } else if (handler instanceof MMSMessageHandler) {
        viewComponent = createMMSPanel(((MMSMessageHandler) handler));
      }
      if (viewComponent != null) {
        viewPanel.add(viewComponent, BorderLayout.CENTER);
      }
    } finally {
      viewPanel.revalidate();
      viewPanel.repaint();
    }
  }
  
  
  /**
   * Creates a view panel for MMS arguments.
   * @param handler an MMS message to create panel for
   * @return a created MMS contents panel
   */
  private JSplitPane createMMSPanel(MMSMessageHandler handler) {
    MMS mms = handler.getMMS();
    
    JPanel upperPanel = new JPanel(new GridBagLayout());
    for (MMS.AddressType addressType : MMS.AddressType.values()) {
      List<String> addresses = mms.getAddresses(addressType);
      if (addresses == null || addresses.isEmpty()) {
        continue;
      }
      JLabel addressTitle = new JLabel(getUiString(WMA_INBOX_UI_KEY,
          ADDRESS_UI_KEY, addressType.name()));
      addressTitle.setFont(addressTitle.getFont().deriveFont(Font.BOLD));
      upperPanel.add(addressTitle, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
      StringBuilder addressBuffer = new StringBuilder();
      boolean firstAddressProcessed = true;
      for (String address : addresses) {
        if (!firstAddressProcessed) {
          addressBuffer.append(", ");
        }
        firstAddressProcessed = false;
        addressBuffer.append(address);
      }
      JTextArea addressTextArea;
      addressTextArea = new JTextArea(addressBuffer.toString());
      addressTextArea.setEditable(false);
      addressTextArea.setFocusable(false);
      addressTextArea.setOpaque(false);
      addressTextArea.setLineWrap(true);
      addressTextArea.setWrapStyleWord(true);
      addressTextArea.setRows(1);
      addressTextArea.setColumns(1);
      addressTextArea.setFont(addressTitle.getFont().deriveFont(Font.PLAIN));
      JScrollPane addressScroller = new JScrollPane(addressTextArea);
      addressScroller.setBorder(null);
      upperPanel.add(addressScroller,
          new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(5, 5, 0, 5), 0, 0));
    }
    
    final InboxTableCellRenderer cellRenderer = new InboxTableCellRenderer();
    
    // The parts table is built once and reused; later MMS messages only swap its model data.
    if (partsTable == null) {
    
      partsTable = new JTable(new PartsTableModel(mms.getParts())) {
        public TableCellRenderer getCellRenderer(int rowIndex,
            int columnIndex) {
          return cellRenderer;
        }
      };
      
      MouseAdapter partsTableMouseHandler = new MouseAdapter() {
        
        private JButton lastPressedButton = null;
        private JButton lastRolloverButton = null;
        
        // Table cells are only painted, so the real JButton gets no mouse events of its own; they
        // are forwarded here with coordinates moved to the button's center so the press counts as
        // inside it.
        private void forwardMouseEvent(MouseEvent evt) {
          JButton button;
          // A release goes to the button that got the press, even if the mouse has since moved off
          // it, so the button can end its pressed state.
          if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
            button = lastPressedButton;
            lastPressedButton = null;
          } else {
            button = getButton(evt);
          }
          if (button == null) {
            return;
          }
          MouseEvent newEvt = SwingUtilities.convertMouseEvent(partsTable, evt,
              button);
          newEvt.translatePoint(button.getWidth() / 2 - newEvt.getX(), button
              .getHeight() / 2 - newEvt.getY());
          if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
            lastPressedButton = button;
          }
          button.dispatchEvent(newEvt);
          partsTable.repaint();
        }
        
        private JButton getButton(MouseEvent evt) {
          TableColumnModel columnModel = partsTable.getColumnModel();
          Point location = evt.getPoint();
          int columnIndex = columnModel.getColumnIndexAtX(location.x);
          int rowIndex = partsTable.rowAtPoint(location);
          Object value;
          if (rowIndex >= partsTable.getRowCount() || rowIndex < 0 
              || columnIndex >= partsTable.getColumnCount()
              || columnIndex < 0) {
            return null;
          } else {
            value = partsTable.getValueAt(rowIndex, columnIndex);
          }
          if (!(value instanceof JButton)) {
            return null;
          }
          return (JButton) value;
        }
        
        @Override
        public void mouseDragged(MouseEvent evt) {
          JButton button = getButton(evt);
          // While dragging with a button pressed, entered and exited events arm or disarm it, as a
          // real button would behave.
          if (lastPressedButton != null) {
            if (button == lastPressedButton) {
              lastPressedButton.dispatchEvent(new MouseEvent(lastPressedButton,
                  MouseEvent.MOUSE_ENTERED, evt.getWhen(), 0, 0, 0, 0, false));
            } else {
              lastPressedButton
                  .dispatchEvent(new MouseEvent(lastPressedButton,
                      MouseEvent.MOUSE_EXITED, evt.getWhen(), 0, 0, 0, 0, false));
            }
            partsTable.repaint();
          }
        }
        
        @Override
        public void mouseMoved(MouseEvent evt) {
          JButton button = getButton(evt);
          // Rollover only changes when the pointer moves to another cell, so the old button gets
          // an exit event first.
          if (lastRolloverButton != button) {
            mouseExited(evt);
            lastRolloverButton = button;
            if (lastRolloverButton != null) {
              lastRolloverButton.dispatchEvent(new MouseEvent(
                  lastRolloverButton, MouseEvent.MOUSE_ENTERED,
                  evt.getWhen(), 0, 0, 0, 0, false));
              partsTable.repaint();
            }
          }
        }
        
        @Override
        public void mouseEntered(MouseEvent evt) {
          mouseMoved(evt);
        }
        
        @Override
        public void mouseExited(MouseEvent evt) {
          if (lastRolloverButton != null) {
            lastRolloverButton.dispatchEvent(new MouseEvent(lastRolloverButton,
                MouseEvent.MOUSE_EXITED, evt.getWhen(), 0, 0, 0, 0, false));
            lastRolloverButton = null;
            partsTable.repaint();
          }
        }
        
        @Override
        public void mouseReleased(MouseEvent evt) {
          forwardMouseEvent(evt);
        }
        
        @Override
        public void mousePressed(MouseEvent evt) {
          forwardMouseEvent(evt);
        }
        
        @Override
        public void mouseClicked(MouseEvent evt) {
          forwardMouseEvent(evt);
        }
      };
      
      partsTable.addMouseListener(partsTableMouseHandler);
      partsTable.addMouseMotionListener(partsTableMouseHandler);
      
      partsTable.addKeyListener(new KeyAdapter() {
        
        private JButton lastPressedButton;

        private void forwardKeyEvent(KeyEvent evt) {
          // Only a plain Space key activates a button; other keys keep their normal table
          // behavior.
          if (evt.getKeyCode() != KeyEvent.VK_SPACE 
              || evt.getModifiers() != 0) {
            return;
          }
          JButton button = getButton();
          if (evt.getID() == KeyEvent.KEY_RELEASED) {
            // If the selection moved between press and release, the first button is disarmed so it
            // does not fire.
            if (button != lastPressedButton && lastPressedButton != null) {
              lastPressedButton.getModel().setArmed(false);
            }
            button = lastPressedButton;
            lastPressedButton = null;
          } else {
            lastPressedButton = button;
          }
          if (button != null) {
            button.dispatchEvent(evt);
            partsTable.repaint();
          }
        }
        
        private JButton getButton() {
          int rowIndex = partsTable.getSelectedRow();
          int columnIndex = partsTable.getSelectedColumn();
          Object value;
          if (rowIndex >= partsTable.getRowCount() || rowIndex < 0 
              || columnIndex >= partsTable.getColumnCount()
              || columnIndex < 0) {
            return null;
          } else {
            value = partsTable.getValueAt(rowIndex, columnIndex);
          }
          if (!(value instanceof JButton)) {
            return null;
          }
          return (JButton) value;
        }
        
        
        @Override
        public void keyPressed(KeyEvent evt) {
          forwardKeyEvent(evt);
        }

        @Override
        public void keyReleased(KeyEvent evt) {
          forwardKeyEvent(evt);
        }
      });
      
      prepareTable(partsTable);
      // Column 5 holds the save button and is kept at a fixed width.
      setDefaultColumnWidth(partsTable, PARTS_UI_KEY, 5);
      partsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent evt) {
          displaySelectedPartContents();
        }
      });
      partsTable.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent evt) {
          // On focus with nothing selected, the first cell is selected so the keyboard has a
          // target.
          if (partsTable.getSelectedRow() < 0
              && partsTable.getRowCount() > 0) {
            partsTable.getSelectionModel().setSelectionInterval(0, 0);
            partsTable.getColumnModel().getSelectionModel()
                .setSelectionInterval(0, 0);
          }
        }
      });
    } else {
      ((PartsTableModel) partsTable.getModel()).setParts(mms.getParts());
    }
    
    JScrollPane partsScroller = new JScrollPane(partsTable);
    upperPanel.add(partsScroller, new GridBagConstraints(0, GridBagConstraints.RELATIVE,
        2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0));
    partsScroller.setPreferredSize(new Dimension(partsScroller
        .getPreferredSize().width, 70));
    partsScroller.setMinimumSize(partsScroller.getPreferredSize());
    
    mmsPartViewPanel.setMinimumSize(new Dimension(mmsPartViewPanel
        .getMinimumSize().width, 50));
    
    final JSplitPane mmsContentsSplitPane = new JSplitPane(SwingConstants.HORIZONTAL,
        true, upperPanel, mmsPartViewPanel);
    
    // The divider position is saved when the panel leaves the screen and restored for the next
    // MMS, so user resizing lasts across messages.
    mmsContentsSplitPane.addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent event) {
        // Negative means no position has been saved yet, so the divider starts halfway.
        if (lastMMSSplitterLocation < 0) {
          mmsContentsSplitPane.setDividerLocation(0.5);
        } else {
          mmsContentsSplitPane.setDividerLocation(lastMMSSplitterLocation);
          mmsContentsSplitPane.setLastDividerLocation(lastMMSSplitterLocation);
        }
      }
      
      public void ancestorMoved(AncestorEvent event) {}
      public void ancestorRemoved(AncestorEvent event) {
        lastMMSSplitterLocation = mmsContentsSplitPane.getLastDividerLocation();
      }
    });
    mmsContentsSplitPane.setResizeWeight(0.0);
    
    return mmsContentsSplitPane;
  }
  
  
  /**
   * Displays contents of a selected MMS part.
   */
  protected void displaySelectedPartContents() {
    try {
      mmsPartViewPanel.removeAll();
      
      // getPart returns null for an index out of range, which covers the no-selection value of -1.
      MessagePart part = ((PartsTableModel) partsTable.getModel())
              .getPart(partsTable.getSelectedRow());
      if (part == null) {
        return;
      }
      
      String mimeType = part.getMimeType();
      byte[] content = part.getContent();
      JComponent viewComponent = null;
      
      if ("text/plain".equals(mimeType) || "text/html".equals(mimeType)) {
        String encoding = part.getEncoding();
        String textContent = null;
        
        // A part with no declared charset, or one the JVM does not know, is decoded with the
        // platform default.
        if (encoding == null) {
          // Use platform's default encoding
          textContent = new String(content);
        } else {
          try {
            textContent = new String(content, encoding);

          } catch (UnsupportedEncodingException ex) {
            // Use platform's default encoding
            textContent = new String(content);
          }
        }
        
        if ("text/plain".equals(mimeType)) {
          JTextArea textArea = new JTextArea(textContent);
          textArea.setLineWrap(false);
          textArea.setFocusable(false);
          textArea.setEditable(false);
          textArea.setFont(mmsPartViewPanel.getFont());
          viewComponent = textArea;
          
        } else { // HTML
          JEditorPane htmlPane = new JEditorPane(mimeType, textContent);
          htmlPane.setEditable(false);
          htmlPane.setFocusable(false);
          viewComponent = htmlPane;
        }
        
      } else if (mimeType != null && mimeType.startsWith("image/")) {

        ImageIcon imageIcon = new ImageIcon(content);
        // Only images that produced an Image object are shown; anything else falls back to the not
        // displayable label.
        if (imageIcon.getImage() != null) {
          viewComponent = new JLabel(imageIcon);
        }
      }

      if (viewComponent == null) {
        JLabel label = new JLabel(getUiString(WMA_INBOX_UI_KEY, PARTS_UI_KEY,
            NOT_DISPLAYABLE_UI_KEY));
        label.setHorizontalAlignment(JLabel.CENTER);
        viewComponent = label;
      }

      mmsPartViewPanel.add(new JScrollPane(viewComponent),
          BorderLayout.CENTER);
    } finally {
      mmsPartViewPanel.revalidate();
      mmsPartViewPanel.repaint();
    }
  }


  
  /**
   * Verifies whether it is possible to receive an incoming SMS message or not.
   * @param message an incoming SMS to verify
   * @return <code>true</code> if the corresponding port id is not registered, 
   * <code>false</code> otherwise
   */
  private boolean canReceiveSMS(SMSMessageTransfer message) {
    int destPort = message.getDestPort();
    // Port 0 means no port was addressed, so the inbox always takes such a message.
    if (destPort == 0) {
      return true;
    }
    // A message aimed at a port is taken only if it is text and no running application has that
    // port registered; otherwise it is left queued for the application.
    if (wmaClientBridge != null
        && extractTextEncoding(message.getEncoding()) != null) {
      WmaClient client = wmaClientBridge.getClient();
      if (client != null) {
        return !client.isSMSPortRegistered(destPort);
      }
    }
    return false;
  }
  
  
  /**
   * Extracts a text encoding value from a wiring encoding ID.
   * @param encoding an encoding ID to extract from
   * @return corresponding SMS message encoding value or <code>null</code> if 
   * not an text encoding
   */
  private EncodingType extractTextEncoding(String encoding) {
    if ("gsm7bit".equals(encoding)) {
      return EncodingType.GSM7BIT;
    } else if ("ucs2".equals(encoding)) {
      return EncodingType.UCS2;
    } else {
      return null;
    }
  }

  
  /**
   * {@inheritDoc}.
   */
  public IncomingMessageAction acceptIncomingMessage(
      MessageTransfer message) {
    if (message instanceof SMSMessageTransfer) {
      SMSMessageTransfer smsMessage = (SMSMessageTransfer) message;
      if (canReceiveSMS(smsMessage)) {
        SMSImpl smsForParsing = new SMSImpl();
        smsForParsing.setSourcePhoneNumber(smsMessage.getSourceAddress());
        smsForParsing.setSourcePort(smsMessage.getSourcePort());
        smsForParsing.setTimeStamp(smsMessage.getTimestamp());
        smsForParsing.setTextEncoding(
            extractTextEncoding(smsMessage.getEncoding()));
        startMessageReceiving(smsForParsing, smsMessage);
        return IncomingMessageAction.ACCEPTED;
      }
      
    } else if (message instanceof MMSMessageTransfer) {
      MMSMessageTransfer mmsMessage = (MMSMessageTransfer) message;
      // An MMS with an application ID is left to that application; only messages with no target
      // application are taken here.
      if (mmsMessage.getDestAppID() == null) {
        MMSImpl mmsForParsing = new MMSImpl();
        mmsForParsing.setReplyToAppId(mmsMessage.getReplyToAppID());
        mmsForParsing.setSourcePhoneNumber(mmsMessage.getSourceAddress());
        startMessageReceiving(mmsForParsing, mmsMessage);
        return IncomingMessageAction.ACCEPTED;
      }
    }
    
    // Anything the inbox does not take is reported as queued for other receivers.
    return IncomingMessageAction.QUEUED;
  }
  
  
  /**
   * Starts a process of receiving an incoming message and adds the message to
   * a list of received messages after it's receiving is finished.
   * @param messageTransfer an incoming message to receive
   */
  private void startMessageReceiving(final Message msg,
      final MessageTransfer messageTransfer) {
    // Message receiving is implemented in a separate thread so that it does
    // not block a client's thread.
    new Thread(new Runnable() {
          public void run() {
            // receiveMessage may block, so it runs on its own thread and never on the client's.
            byte[] data = messageTransfer.receiveMessage();
            if (data == null) {
              LOGGER.error("Cannot receive message");
              return;
            }
            
            try {
              // An SMS needs no parsing, so its raw bytes are stored as they arrive.
              if (msg instanceof SMS)
              {
                SMS sms = (SMS) msg;
                addMessageHandler(new SMSMessageHandler(
                    sms.getSourcePhoneNumber(), sms.getTimeStamp(),
                    data, sms.getSourcePort(),
                    sms.getTextEncoding()));
              } else if (msg instanceof MMS) {
                MMS mms = (MMS) msg;
                // MMS data is parsed here only to learn its subject and part count; the raw bytes
                // are what gets stored.
                mms.parseData(data);
                addMessageHandler(new MMSMessageHandler(
                    mms.getSourcePhoneNumber(), mms.getTimeStamp(),
                    data, mms.getReplyToAppId(), mms.getSubject(),
                    mms.getParts().size()));
              }
            } catch (IOException e) {
              LOGGER.error("Cannot parse received message", e);
              return;
            }
          }
      }, "WMA Message receiving Thread").start();
  }
  
  
  /**
   * Adds a message handler to the last position in a list of received 
   * messages and notifyes an event bridge.
   * @param handler a handler to add
   */
  private void addMessageHandler(WMAMessageHandler handler) {
    synchronized (messageHandlers) {
      // The new row's model index equals the old size, e.g. with 3 messages already stored the new
      // one gets index 3; it is captured before the add so the posted runnable does not read the
      // list later.
      final int idx = messageHandlers.size();
      messageHandlers.add(handler);
      notificationQueue.add(BRIDGE_EVENT_INBOX_NEW_MESSAGE);
      // Before the dialog is first opened there is no table, so only the list and the notification
      // change.
      if (messagesTable != null) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // The row sorter is told about the insert explicitly; the model itself fires no
            // events.
            messagesTable.getRowSorter().rowsInserted(idx, idx);
            // Selecting the new row shows its contents at once through the selection listener.
            int viewIdx = messagesTable.convertRowIndexToView(idx);
            messagesTable.getSelectionModel().setSelectionInterval(viewIdx, viewIdx);
            messagesTable.scrollRectToVisible(messagesTable.getCellRect(viewIdx, 0, true));
            clearButton.setEnabled(true);
          }
        });
      }
    }
  }
  
  
  /**
   * {@inheritDoc}.
   */
  public void actionPerformed(ActionEvent e) {
    if (messagesDialog == null) {
      createUI();
    }

    if (messagesDialog.isVisible()) {
      messagesDialog.requestFocus();
    } else {
      messagesDialog.setVisible(true);
    }
  }
  
  
  /**
   * Creates a standart dialod button.
   * 
   * @param buttonType a button ID in capital letters to use
   * @param listener a button's action listener
   * 
   * @return a created button
   */
  private JButton createButton(String buttonType, ActionListener listener) {
    JButton button = new JButton();
    ToolkitResources.setLocalizedText(button,
        getUiString(WMA_INBOX_UI_KEY, BUTTON_UI_KEY, buttonType));
    button.setToolTipText(getUiString(WMA_INBOX_UI_KEY, BUTTON_UI_KEY,
        buttonType, TOOLTIP_UI_KEY));
    button.addActionListener(listener);
    return button;
  }
  
  
  /**
   * Stores a message part to a file.
   * @param part an MMS part to store
   */
  private void saveMessagePart(MessagePart part) {
    final String title = getUiString(WMA_INBOX_UI_KEY, PARTS_UI_KEY,
        SAVE_UI_KEY, TITLE_UI_KEY);
    JFileChooser fileChooser = new JFileChooser() {
      @Override
      public void approveSelection() {
        File chosen = getSelectedFile();
        // Saving over an existing file asks first; declining keeps the chooser open.
        if (chosen.exists()) {
          String childMessage = MessageFormat.format(getUiString(
              WMA_INBOX_UI_KEY, PARTS_UI_KEY, SAVE_UI_KEY, OVERWRITE_UI_KEY),
              chosen.getAbsolutePath());
          if (JOptionPane.showConfirmDialog(parentWindow, childMessage,
              title, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
          }
        }
        super.approveSelection();
      }
    };
    fileChooser.setDialogTitle(title);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setCurrentDirectory(saveDir);
    String contentLocation = part.getContentLocation();
    // The suggested name keeps only the last path element of the content location.
    if (contentLocation != null && contentLocation.trim().length() > 0) {
      fileChooser.setSelectedFile(new File(saveDir,
          new File(contentLocation).getName()));
    }
    int choice = fileChooser.showSaveDialog(parentWindow);
    if (choice == JFileChooser.APPROVE_OPTION) {
      File selected = fileChooser.getSelectedFile();
      // The next save starts in the folder used this time.
      saveDir = selected.getParentFile();
      FileOutputStream out = null;
      try {
        try {
          out = new FileOutputStream(selected);
          out.write(part.getContent());
        } finally {
          if (out != null) {
            out.close();
          }
        }
      } catch (IOException e) {
        LOGGER.error("Cannot save message part", e);
        JTextArea errorTextArea = new JTextArea(MessageFormat.format(getUiString(
            WMA_INBOX_UI_KEY, PARTS_UI_KEY, SAVE_UI_KEY, ERROR_UI_KEY),
            e.toString()));
        int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
        int width = errorTextArea.getPreferredSize().width;
        errorTextArea.setFont(viewPanel.getFont());
        errorTextArea.setOpaque(false);
        errorTextArea.setEditable(false);
        errorTextArea.setLineWrap(true);
        errorTextArea.setWrapStyleWord(true);
        // Error text wraps at about seven inches of screen width, e.g. 672 pixels at 96 dpi, or at
        // the text's own width if that is smaller.
        errorTextArea.setSize(new Dimension(Math.min(width, 7 * resolution),
            Integer.MAX_VALUE));
        JOptionPane.showMessageDialog(parentWindow, errorTextArea, title,
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  
  ////////////////////////////////////////////////////////////////////////////
  ///                       WMAInboxAccessor API                           ///
  ////////////////////////////////////////////////////////////////////////////
  
  /**
   * {@inheritDoc}.
   */
  public int getMessagesCount() {
    synchronized (messageHandlers) {
      return messageHandlers.size();
    }
  }
  
  
  /**
   * {@inheritDoc}.
   */
  public String getMessageSignature(int id) {
    synchronized (messageHandlers) {
      // An index out of range gives null rather than an exception.
      if (id < 0 || id >= messageHandlers.size()) {
        return null;
      }
      return messageHandlers.get(id).getSignature();
    }
  }
  
  
  /**
   * {@inheritDoc}.
   */
  public byte[] getMessagePayload(int id) {
    synchronized (messageHandlers) {
      if (id < 0 || id >= messageHandlers.size()) {
        return null;
      }
      return messageHandlers.get(id).getPayload();
    }
  }
  

  
  /**
   * Table cell renderer which allow to differ setups for editable and
   * non-editable cells. It is supposed to visually sign non-editable cells as
   * another cell type.
   */
  private static class InboxTableCellRenderer implements TableCellRenderer {
    
    /**
     * Color of a background of a non-editable cell.
     */
    private static final Color CELL_READONLY_BACKGROUND = 
        new Color(230, 230, 230);

    /**
     * Color of a background of a normal cell.
     */
    private static final Color CELL_NORMAL_BACKGROUND = Color.WHITE;
    
    
    /**
     * Label to paint an empty cell.
     */
    private static final JLabel emptyValueComponent = new JLabel();

    /**
     * Label to paint a simple content (text) cell.
     */
    private static final JLabel cellValueComponent = new JLabel();
    
    
    static {
      emptyValueComponent.setOpaque(true);
      emptyValueComponent.setBackground(null);
      emptyValueComponent.setText("");
      cellValueComponent.setOpaque(true);
      cellValueComponent.setBackground(null);
      cellValueComponent.setIcon(null);
      cellValueComponent.setVerticalAlignment(JLabel.TOP);
    }
    
    
    /**
     * Averages two colours component by component.
     * @param color1 a first colour
     * @param color2 a second colour
     * @return the averaged colour
     */
    private Color averageColors(Color color1, Color color2) {
      // Each channel is the mean of the two, e.g. white 255 and a selection channel of 100 give
      // 177.
      return new Color((color1.getRed() + color2.getRed()) / 2,
          (color1.getGreen() + color2.getGreen()) / 2,
          (color1.getBlue() + color2.getBlue()) / 2);
    }
    
    
    /**
     * Checks wether a given cell is read-only or is allowed to modify.
     * @param rowIndex an index of the cell row in a model
     * @param columnIndex an index of the cell column in a model
     * @return <code>true</code> if the cell is non-editable, <code>false</code>
     * otherwise
     */
    protected boolean isCellReadOnly(int rowIndex, int columnIndex) {
      return false;
    }


    
    /**
     * {@inheritDoc}
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
      JComponent valueComponent = null;
      Color background = table.getBackground();
      Color selectionBackground = table.getSelectionBackground();
      Color foreground = table.getForeground();
      Color cellBackground;
      
      // Null values are always painted grey; otherwise a non-read-only cell gets a selection color
      // blended with white.
      if (value != null) {
        boolean isReadOnly = isCellReadOnly(
            table.convertRowIndexToModel(rowIndex),
            table.convertColumnIndexToModel(columnIndex));
        cellBackground = (isReadOnly ? CELL_READONLY_BACKGROUND
            : CELL_NORMAL_BACKGROUND);
        if (!isReadOnly) {
          selectionBackground = averageColors(cellBackground,
              selectionBackground);
        }
      } else {
        cellBackground = CELL_READONLY_BACKGROUND;
      }
      
      if (isSelected) {
        background = selectionBackground;
        if (value == null) {
          foreground = table.getSelectionForeground();
        }
      } else {
        background = cellBackground;
      }
      
      Border rowBottomBorder;
      // The last row draws its bottom edge in the grid color; other rows blend into the row below.
      if (rowIndex < table.getRowCount() - 1) {
        rowBottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, background);
      } else {
        rowBottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, table.getGridColor());
      }
      
      CompoundBorder rowFrameBorder =
         BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 1, 0, 1, background),
            rowBottomBorder);

      emptyValueComponent.setBorder(rowFrameBorder);
      
      Border borderForOtherComponents =
          BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createMatteBorder(1, 0, 0, 0, table.getGridColor()),
              BorderFactory.createMatteBorder(0, 1, 0, 1, background)),
                  rowBottomBorder);
      
      if (value == null) {
        valueComponent = emptyValueComponent;
        valueComponent.setBorder(borderForOtherComponents);
      } else if (value instanceof JButton) {
        JButton button = (JButton) value;
        button.setHorizontalAlignment(JButton.CENTER);
        // The button is wrapped in a new panel each time so it fills the cell.
        JPanel wrapperPanel = new JPanel(new GridLayout(1, 1));
        wrapperPanel.setBackground(null);
        wrapperPanel.add(button);
        valueComponent = wrapperPanel;
      } else {
        valueComponent = cellValueComponent;
        cellValueComponent.setHorizontalAlignment(
            value instanceof Integer ? JLabel.RIGHT : JLabel.LEFT);
        cellValueComponent.setText(value.toString());
        valueComponent.setBorder(borderForOtherComponents);
      }
      valueComponent.setBackground(background);
      valueComponent.setForeground(foreground);
      // The focused cell gets a black frame, also when it is the only selected cell.
      if (table.isFocusOwner()
          && (hasFocus || 
              ((table.getSelectedRowCount() == 1)
                  && (table.getSelectedRow() == rowIndex)
                  && (table.getSelectedColumnCount() == 1)
                  && (table.getSelectedColumn() == columnIndex)))) {
        valueComponent.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
      }
      return valueComponent;
    }
  }
  
  
  /**
   * Table model to represent and manage MMS message parts.
   */
  private class PartsTableModel extends AbstractTableModel {
    
    /**
     * Map of row indexes to save buttons in corresponding rows.
     */
    private Map<Integer, JButton> saveButtons =
        new HashMap<Integer, JButton>();
    
    
    /**
     * A list of MMS message parts represented by the table.
     */
    private List<MessagePart> parts;

    /**
     * Creates a new model for a given list of parts.
     * @param parts a list of MMS message parts to create model for
     */
    public PartsTableModel(List<MessagePart> parts) {
      this.parts = parts;
    }
    
    
    /**
     * Sets a list of a new message parts to work with.
     * @param parts a list of parts to set
     */
    public void setParts(List<MessagePart> parts) {
      this.parts = parts;
      saveButtons.clear();
      // Buttons are per-row and capture the row index, so they are dropped when the parts list
      // changes.
      fireTableDataChanged();
    }
    
    
    /**
     * Returns a message part at a given row.
     * @param rowIndex an index of a part-defining row
     * @return a corresponding message part or <code>null</code> if there is no
     * part in a such row
     */
    public MessagePart getPart(int rowIndex) {
      return (rowIndex >= 0 && rowIndex < parts.size())
          ? parts.get(rowIndex) : null;
    }
    
    
    /**
     * Returns save button for a message part in a given row.
     * @param rowIndex an index of a part row to get button for
     * @return a save button in a given position
     */
    private synchronized JButton getSaveButton(final int rowIndex) {
      JButton saveButton = saveButtons.get(rowIndex);
      if (saveButton == null) {
        saveButton = new JButton(getUiString(WMA_INBOX_UI_KEY, TABLE_UI_KEY,
            PARTS_UI_KEY, BUTTON_UI_KEY, SAVE_UI_KEY));
        saveButton.setFocusPainted(false);
        saveButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            // The button looks up the part by row when pressed, using the list set at that moment.
            saveMessagePart(parts.get(rowIndex));
          }
        });
        saveButtons.put(rowIndex, saveButton);
      }
      return saveButton;
    }

    @Override
    public String getColumnName(int columnIndex) {
      return getUiString(WMA_INBOX_UI_KEY, TABLE_UI_KEY,
          PARTS_UI_KEY, COLUMN_UI_KEY, "" + columnIndex);
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return String.class;
    }
    
    
    /**
     * Converts a given object to it's string representation.
     * @param target an object to convert
     * @return a string representation of a <code>target</code> object or an
     * empty string if <code>target</code> is <code>null</code>
     */
    private String valueToString(Object target) {
      return target == null ? "" : target.toString();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (rowIndex < getRowCount() && rowIndex >= 0) {
        MessagePart part = parts.get(rowIndex);
        switch (columnIndex) {
          case 0:
            return valueToString(part.getContentId());
          case 1:
            return valueToString(part.getContentLocation());
          case 2:
            return valueToString(part.getEncoding());
          case 3:
            return valueToString(part.getLength());
          case 4:
            return valueToString(part.getMimeType());
          case 5:
            return getSaveButton(rowIndex);
        }
      }
      return null;
    }

    @Override
    public int getRowCount() {
      return parts == null ? 0 : parts.size();
    }

    @Override
    public int getColumnCount() {
      return 6;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }
    
  }
  

  
  /**
   * Message handler implementation for MMS messages.
   */
  private class MMSMessageHandler extends WMAMessageHandler {

    /**
     * An ID of reply-to sender's application.
     */
    private String replyToAppID;

    /**
     * A subject of an MMS message.
     */
    private String subject;
    
    /**
     * Number of parts in a message.
     */
    private int partsCounts;

    /**
     * Creates a new message handler for MMS message.
     * @param senderPhone a phone number of a message sender
     * @param timestamp a message dispatch time
     * @param contents a binary message contents
     * @param replyToAppID an ID of a replied sender's application
     * @param subject a text of a message subject
     * @param partsCounts number of parts in a message
     */
    public MMSMessageHandler(String senderPhone, long timestamp,
        byte[] contents, String replyToAppID, String subject, int partsCounts) {
      super(senderPhone, timestamp, contents);
      this.replyToAppID = replyToAppID;
      this.subject = subject;
      this.partsCounts = partsCounts;
    }

    @Override
    public String getType() {
      return "MMS";
    }

    @Override
    public String getFromAddress() {
      StringBuilder addressBuffer = new StringBuilder("mms://")
          .append(senderPhone);
      // A blank reply-to ID is left out of the address.
      if (replyToAppID != null && !replyToAppID.trim().isEmpty()) {
        addressBuffer.append(":").append(replyToAppID);
      }
      return addressBuffer.toString();
    }

    @Override
    public String getShortContents() {
      return formatUndisplayableValue(
          MessageFormat.format(
            getUiString(WMA_INBOX_UI_KEY, CONTENTS_UI_KEY, MULTIPART_UI_KEY,
                partsCounts == 1 ? SINGLE_UI_KEY : PLURAL_UI_KEY),
                partsCounts));
    }

    @Override
    public boolean isActualShortContentsDisplayed() {
      return false;
    }

    @Override
    public String getSubject() {
      return subject == null ? "" : subject;
    }

    
    /**
     * Creates an MMS message instance from an underlying message contents.
     * @return an MMS instance
     */
    public MMS getMMS() {
      // The MMS is rebuilt from stored bytes each time; if parsing fails, the result has only the
      // header fields set here.
      MMSImpl mms = new MMSImpl();
      mms.setReplyToAppId(replyToAppID);
      mms.setSourcePhoneNumber(senderPhone);
      mms.setSubject(subject);
      mms.setTimeStamp(getTimestamp());
      try {
        mms.parseData(getPayload());
      } catch (IOException e) {
        LOGGER.debug("Cannot parse MMS message contents", e);
      }
      return mms;
    }
    
    @Override
    protected String getSignatureID() {
      return "mms";
    }
    
    @Override
    protected void fillSignature(StringBuilder signatureBuffer) {
      // The reply-to ID is added only when present, so messages that differ only by its absence
      // get different signatures.
      super.fillSignature(signatureBuffer);
      if (replyToAppID != null) {
        signatureBuffer.append('\n').append(replyToAppID);
      }
    }
  }
  
  
  /**
   * SMS message handler implementation.
   */
  private class SMSMessageHandler extends WMAMessageHandler {
    
    /**
     * Sender's port.
     */
    private int senderPort;
    
    /**
     * Message content encoding.
     */
    private EncodingType encoding;
    
    /**
     * Size of the message in bytes.
     */
    private int length;

    /**
     * Creates a new handler.
     * @param senderPhone a phone number of a message sender
     * @param timestamp a message dispatch time
     * @param contents binary content of a message
     * @param senderPort a sender's port to send from and answer to
     * @param encoding a message contents encoding in case of a text message or
     * <code>null</code> for a binary message 
     */
    public SMSMessageHandler(String senderPhone, long timestamp,
        byte[] contents, int senderPort, EncodingType encoding) {
      super(senderPhone, timestamp, contents);
      this.senderPort = senderPort;
      this.encoding = encoding;
      // Length is kept apart because the stored payload may be empty when storage failed.
      this.length = (contents == null ? 0 : contents.length);
    }

    @Override
    public String getType() {
      return "SMS";
    }

    @Override
    public String getFromAddress() {
      StringBuilder addressBuffer = new StringBuilder("sms://")
          .append(senderPhone);
      // Port 0 or below is not shown in the address.
      if (senderPort > 0) {
        addressBuffer.append(":").append(senderPort);
      }
      return addressBuffer.toString();
    }

    @Override
    public boolean isActualShortContentsDisplayed() {
      return encoding != null;
    }

    @Override
    public String getShortContents() {
      if (encoding == null) {
        return formatUndisplayableValue(
            MessageFormat.format(
                getUiString(WMA_INBOX_UI_KEY, CONTENTS_UI_KEY, BINARY_UI_KEY,
                    length == 1 ? SINGLE_UI_KEY : PLURAL_UI_KEY), length));
      } else {
        return SimpleMessage.binaryToText(getPayload(), encoding);
      }
    }
    
    
    /**
     * Returns message contents encoding.
     * @return an encoding of a message or <code>null</code> for binary
     * messages
     */
    public EncodingType getEncoding() {
      return encoding;
    }
    
    @Override
    public String getDisplayEncoding() {
      final String id;
      if (encoding == null) {
        id = BINARY_UI_KEY;
      } else if (EncodingType.GSM7BIT.equals(encoding)) {
        id = GSM7_UI_KEY;
      } else {
        id = UCS2_UI_KEY;
      }
      return getUiString(WMA_INBOX_UI_KEY, ENCODING_UI_KEY, id);
    }
    
    
    @Override
    protected String getSignatureID() {
      return "sms";
    }
    
    @Override
    protected void fillSignature(StringBuilder signatureBuffer) {
      super.fillSignature(signatureBuffer);
      // Port and encoding are part of the signature so that otherwise identical SMS messages from
      // different ports or encodings are told apart.
      signatureBuffer.append('\n').append(senderPort).append('\n');
      if (encoding == null) {
        signatureBuffer.append("binary");
      } else {
        signatureBuffer.append(EncodingType.GSM7BIT.equals(encoding)
            ? "gsm7bit" : "ucs2");
      }
    }
  }
  
  
  /**
   * Message handler which incapsulate a received message and meets common 
   * functionality requirements to display the message.
   */
  private abstract class WMAMessageHandler {
    
    /**
     * Binary contents of a message stored in an underlying file.
     */
    private long contentsPointer;
    
    /**
     * Size of a contents part stored in an underlying file.
     */
    private int contentsLength;
    
    /**
     * Phone number of a message sender.
     */
    protected String senderPhone;
    
    /**
     * A time of messager dispatch.
     */
    private long timestamp;
    

    /**
     * Creates a new message handler instance for a given message specified by
     * a sender's phone, dispatch time and binary contents.
     * 
     * @param senderPhone a sender's phone number of a message
     * @param timestamp a time of a message dispatch
     * @param contents binary contents of a message
     */
    public WMAMessageHandler(String senderPhone, long timestamp,
        byte[] contents) {
      this.senderPhone = senderPhone;
      this.timestamp = timestamp;
      if (contents == null || contents.length == 0
          || messagesFile == null) {
        // Empty or null contents, or a storage file that could not be created in start(), store
        // nothing; such a handler always reports an empty payload.
        contentsLength = 0;
      } else {
        // Handlers may be built on the receiving threads, so appending to the shared file is
        // serialized on it; the offset is taken as the current end so each message's bytes follow
        // the previous ones, e.g. after a 40-byte SMS the next payload starts at offset 40.
        synchronized (messagesFile) {
          try {
            contentsPointer = messagesFile.length();
            contentsLength = contents.length;
            messagesFile.seek(contentsPointer);
            messagesFile.write(contents);
          } catch (IOException e) {
            // A failed write leaves the handler with zero length, so getPayload later returns an
            // empty array instead of reading bytes that were never stored.
            contentsLength = 0;
            LOGGER.error("Cannot store message contents", e);
          }
        }
      }
    }

    /**
     * Fetches a name of a message type.
     * @return a message type name
     */
    public abstract String getType();

    /**
     * Fetches text presentation of a message sender address.
     * @return a textual representation of a message source address
     */
    public abstract String getFromAddress();

    /**
     * Fetches message timestamp.
     * @return time of message dispatch in milliseconds passed from a base era
     */
    public long getTimestamp() {
      return timestamp;
    }

    /**
     * Fetches short contents of a message or a symbolic representation in case
     * of several parts.
     * @return a short contents display string
     */
    public abstract String getShortContents();

    /**
     * Shows if short contents presented by a {@link #getShortContents()}
     * method represents an actual message contents or not.
     * @return <code>true</code> if an actual message contents is presented, 
     * <code>false</code> otherwise
     */
    public abstract boolean isActualShortContentsDisplayed();
    
    
    /**
     * Fetches a message subject.
     * @return a message subject if supported or <code>null</code> otherwise
     */
    public String getSubject() {
      return null;
    }
    
    
    /**
     * Fetches a displayable message encoding.
     * @return an encoding of a message if message contents is textual data 
     * or <code>null</code> if message contents is a binary one
     */
    public String getDisplayEncoding() {
      return null;
    }
    
    
    /**
     * Fetches a signature ID of a message implementation type.
     * @return a signature ID
     */
    protected abstract String getSignatureID();
    
    
    /**
     * Fills a message signature buffer with message signature elements in such
     * way that two messages assigned with a same signature are equal
     * and messages assigned with different signatures not equal.
     * 
     * @param signatureBuffer a buffer to fill with signature elements
     */
    protected void fillSignature(StringBuilder signatureBuffer) {
      // The signature always starts with type, timestamp and sender, each separated by a newline.
      signatureBuffer.append(getSignatureID()).append('\n').append(timestamp)
          .append('\n').append(senderPhone);
    }
    
    
    /**
     * Fetches a signature of a message which allow to check two messages on 
     * equality.
     * 
     * @return a message signature
     * 
     * @see #fillSignature(StringBuilder)
     */
    public String getSignature() {
      StringBuilder signatureBuffer = new StringBuilder();
      fillSignature(signatureBuffer);
      return signatureBuffer.toString();
    }
    
    
    /**
     * Fetches a binary message contents from a backend file storage.
     * @return message contents
     */
    public byte[] getPayload() {
      byte[] contents = null;
      if (contentsLength > 0 && messagesFile != null) {
        // Seek and read must happen together under the file lock, because another thread may move
        // the shared file pointer between them.
        synchronized (messagesFile) {
          try {
            contents = new byte[contentsLength];
            messagesFile.seek(contentsPointer);
            messagesFile.readFully(contents);
          } catch (IOException e) {
            contents = null;
            LOGGER.error("Cannot read stored message contents", e);
          }
        }
      }
      // Callers always get a non-null array, even when nothing was stored or the read failed.
      return contents == null ? new byte[0] : contents;
    }

    
    /**
     * Decorates an undisplayable value with "not displayable" text.
     * @param originalText an original text to decorate
     * 
     * @return a decorated text
     */
    protected String formatUndisplayableValue(String originalText) {
      return MessageFormat.format(
          getUiString(WMA_INBOX_UI_KEY, CONTENTS_UI_KEY,
              NOT_DISPLAYABLE_UI_KEY), originalText);
    }
    
  }
}
