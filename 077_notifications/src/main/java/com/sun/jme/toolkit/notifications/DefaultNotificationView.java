/*
 * Concrete notification view that shows an icon and a word-wrapped, read-only text area above
 * Select and Dismiss buttons, which call the inherited select and dismiss. start fills the default
 * icon and label arrays. handleNotification then picks the icon, text and title by notification
 * type, preferring the notification's own icon and label over the defaults. The owner container,
 * set by the hosting frame, receives the title and all visibility changes, so it must be set
 * before the view is shown.
 */
package com.sun.jme.toolkit.notifications;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class DefaultNotificationView extends AbstractNotificationView {

    private static final Logger LOGGER = Logger.getLogger(DefaultNotificationView.class);
    /**
     * Window or container that hosts this view; setVisible and setTitle act on it instead of on
     * this component.
     */
    private Container owner;
    private JTextArea notificationLabel;
    private JLabel labelIcon;
    private JButton select;
    private JButton dismiss;
    /**
     * Both arrays are indexed by type in the order call, email, im, mms, reminder, sms, user,
     * matching the switch in handleNotification, and hold nothing until start runs.
     */
    private ImageIcon[] icons = new ImageIcon[7];
    private String[] labels = new String[7];
    /**
     * Holds the title when the owner is not a Frame.
     */
    private String messageTitle = "";

    /** Positions and initialisation */
    public DefaultNotificationView() {
        labelIcon = new JLabel();
        JPanel labelPanel = new JPanel();
        notificationLabel = new JTextArea();
        notificationLabel.setLineWrap(true);
        notificationLabel.setWrapStyleWord(true);
        // Matching the panel background makes the text area read as a label rather than an input
        // field.
        notificationLabel.setBackground(labelPanel.getBackground());
        notificationLabel.setEditable(false);
        select = new JButton(new AbstractAction("Select") {

            public void actionPerformed(ActionEvent e) {
                select();
            }
        });

        dismiss = new JButton(new AbstractAction("Dismiss") {

            public void actionPerformed(ActionEvent e) {
                dismiss();
            }
        });

        /* Place layouts*/
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setLayout(new BorderLayout());
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.setBorder(BorderFactory.createTitledBorder(messageTitle));
        // Fixed preferred size that the frame's pack uses to size the window.
        labelPanel.setPreferredSize(new Dimension(280, 120));

        /**Setting GridBag layout and constraints for it*/
        labelPanel.setLayout(new GridBagLayout());
        // The grid has two columns weighted 1 to 5, so extra width goes mostly to the text column;
        // empty panels fill rows 0 and 2 around the icon and text in row 1.
        GridBagConstraints c0 = new GridBagConstraints();
        c0.gridx = 0;
        c0.gridy = 0;
        c0.weightx = 1.0;
        c0.anchor = GridBagConstraints.NORTHWEST;
        c0.fill = GridBagConstraints.BOTH;
        c0.insets = new Insets(0, 0, 0, 0);
        labelPanel.add(new JPanel(), c0);
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 1;
        c1.gridy = 0;
        c1.weightx = 5.0;
        c1.gridwidth = GridBagConstraints.REMAINDER;
        c1.anchor = GridBagConstraints.NORTHWEST;
        c1.fill = GridBagConstraints.BOTH;
        c1.insets = new Insets(0, 0, 0, 0);
        labelPanel.add(new JPanel(), c1);
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 1;
        c2.weightx = 1.0;
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.fill = GridBagConstraints.BOTH;
        // Indents the icon 8 pixels from the left border.
        c2.insets = new Insets(0, 8, 0, 0);
        labelPanel.add(labelIcon, c2);
        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 1;
        c3.gridy = 1;
        c3.weightx = 5.0;
        c3.gridwidth = GridBagConstraints.REMAINDER;
        c3.anchor = GridBagConstraints.NORTHWEST;
        c3.fill = GridBagConstraints.BOTH;
        // Keeps 12 pixels between text and icon and 8 pixels from the right border.
        c3.insets = new Insets(0, 12, 0, 8);
        labelPanel.add(notificationLabel, c3);
        GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 0;
        c4.gridy = 2;
        c4.weightx = 1.0;
        c4.anchor = GridBagConstraints.NORTHWEST;
        c4.fill = GridBagConstraints.BOTH;
        c4.insets = new Insets(0, 0, 0, 0);
        labelPanel.add(new JPanel(), c4);
        GridBagConstraints c5 = new GridBagConstraints();
        c5.gridx = 1;
        c5.gridy = 2;
        c5.weightx = 5.0;
        c5.gridwidth = GridBagConstraints.REMAINDER;
        c5.anchor = GridBagConstraints.NORTHWEST;
        c5.fill = GridBagConstraints.BOTH;
        c5.insets = new Insets(0, 0, 0, 0);
        labelPanel.add(new JPanel(), c5);
        add(labelPanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // Glue before the buttons pushes Select and Dismiss to the right edge, with a 4-pixel
        // strut between them.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(select);
        buttonPanel.add(Box.createHorizontalStrut(4));
        buttonPanel.add(dismiss);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**Here we implement loading labels and icons by default */
    public void start() {
        // Icon loading logs its own failures, while an IOException while reading labels is only
        // logged here, so the view still runs with whatever defaults were filled.
        loadDefaultNotificationIcons(icons);
        try {
            loadDefaultNotificationLabels(labels);
        } catch (IOException e) {
            LOGGER.warn("Can't load default notification labels.", e);
        }
    }

    public Container getOwner() {
        return owner;
    }

    public void setOwner(Container owner) {
        this.owner = owner;
    }

    /**
     * Shows the icon, label and title for the notification type,
     * falling back to the default icon and label when the notification has none.
     */
    @Override
    public void handleNotification(Notification notification) {
        super.handleNotification(notification);
        // A null notification leaves the current display unchanged.
        if (notification == null)
            return;
        // Non-selectable notifications hide both buttons, so the user cannot select or dismiss
        // them from this view.
        if (notification.isSelectable()) {
            select.setVisible(true);
            dismiss.setVisible(true);
        } else {
            select.setVisible(false);
            dismiss.setVisible(false);
        }
        // Example: an SMS with a null icon and label "" shows icons[5] and labels[5] and titles
        // the owner "SMS"; a type not listed leaves icon, text and title unchanged but still
        // repaints.
        switch (notification.getType()) {
            case CALL_TYPE:
                labelIcon.setIcon(notification.getIcon() == null ? icons[0] : notification.getIcon());
                notificationLabel.setText((notification.getLabel() == null || notification.getLabel().length() == 0 ? labels[0] : notification.getLabel()));
                setTitle("Call");
                break;
            case EMAIL_TYPE:
                labelIcon.setIcon(notification.getIcon() == null ? icons[1] : notification.getIcon());
                notificationLabel.setText(notification.getLabel() == null || notification.getLabel().length() == 0 ? labels[1] : notification.getLabel());
                setTitle("E-mail");
                break;
            case IM_TYPE:
                labelIcon.setIcon(notification.getIcon() == null ? icons[2] : notification.getIcon());
                notificationLabel.setText(notification.getLabel() == null || notification.getLabel().length() == 0 ? labels[2] : notification.getLabel());
                setTitle("Instant message");
                break;
            case MMS_TYPE:
                labelIcon.setIcon(notification.getIcon() == null ? icons[3] : notification.getIcon());
                notificationLabel.setText(notification.getLabel() == null || notification.getLabel().length() == 0 ? labels[3] : notification.getLabel());
                setTitle("MMS");
                break;
            case REMINDER_TYPE:
                labelIcon.setIcon(notification.getIcon() == null ? icons[4] : notification.getIcon());
                notificationLabel.setText(notification.getLabel() == null || notification.getLabel().length() == 0 ? labels[4] : notification.getLabel());
                setTitle("Reminder");
                break;
            case SMS_TYPE:
                labelIcon.setIcon(notification.getIcon() == null ? icons[5] : notification.getIcon());
                notificationLabel.setText(notification.getLabel() == null || notification.getLabel().length() == 0 ? labels[5] : notification.getLabel());
                setTitle("SMS");
                break;
            case USER_TYPE:
                labelIcon.setIcon(notification.getIcon() == null ? icons[6] : notification.getIcon());
                notificationLabel.setText(notification.getLabel() == null || notification.getLabel().length() == 0 ? labels[6] : notification.getLabel());
                setTitle("User");
                break;
            default:
                break;
        }
        repaint();
    }

    /**
     * A Frame owner shows the title in its title bar; any other owner, or none, only has it stored
     * in messageTitle.
     */
    private void setTitle(String title) {
        if (owner instanceof Frame) {
            ((Frame) owner).setTitle(title);
        } else
            messageTitle = title;

    }

    @Override
    public void setVisible(boolean visible) {
        // Shows or hides the whole owner window, not just this component, so setOwner must have
        // been called first.
        getOwner().setVisible(visible);
        if (visible)
            getOwner().repaint();
        LOGGER.trace("Set view visible: " + visible);
    }

}
