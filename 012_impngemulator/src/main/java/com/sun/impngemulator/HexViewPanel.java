package com.sun.impngemulator;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shows bytes as a hex dump: 16 a line, each line with its offset and the printable characters.
 */
public class HexViewPanel extends JPanel {

    private static final int LINE = 16;

    private final JTextArea text = new JTextArea();

    public HexViewPanel() {
        super(new BorderLayout());
        text.setEditable(false);
        // Monospaced so the hex columns line up, at the current font size.
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, text.getFont().getSize()));
        add(text, BorderLayout.CENTER);
    }

    public void update(byte[] data) {
        StringBuilder dump = new StringBuilder();
        for (int line = 0; line < data.length; line += LINE) {
            StringBuilder chars = new StringBuilder();
            dump.append(String.format("%08X ", line));
            for (int i = line; i < line + LINE; i++) {
                if (i < data.length) {
                    dump.append(String.format(" %02X", data[i] & 0xFF));
                    // Only 0x20 to 0x7E print as themselves. Bytes are signed, so 0x80 and up are
                    // negative and become dots.
                    chars.append(data[i] >= 0x20 && data[i] < 0x7F ? (char) data[i] : '.');
                } else {
                    // Pads a short last line so its character column lines up.
                    dump.append("   ");
                }
            }
            dump.append("  ").append(chars).append('\n');
        }
        text.setText(dump.toString());
    }

    public void clear() {
        text.setText("");
    }
}
