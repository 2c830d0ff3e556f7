package com.sun.kvem.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;

/**
 * The toolkit's localized texts: one message bundle, {@code resources/Toolkit}.
 * An absent key throws {@link java.util.MissingResourceException}. A text may
 * mark its mnemonic with '&amp;' before the letter ({@link #setLocalizedText}).
 */
public final class ToolkitResources {

    private static final String BUNDLE = "com.sun.kvem.util.resources.Toolkit";

    private ToolkitResources() {
    }

    public static ResourceBundle getBundle() {
        // Looked up on every call with the default locale; ResourceBundle caches the loaded
        // bundle.
        return ResourceBundle.getBundle(BUNDLE);
    }

    public static ResourceBundle getBundleFor(Locale locale, Class<?> cls) {
        return ResourceBundle.getBundle(BUNDLE, locale, cls.getClassLoader());
    }

    public static String getString(String key) {
        return getBundle().getString(key);
    }

    public static String format(String key, Object... args) {
        // The args fill the {0}, {1} ... placeholders of the text under key, by MessageFormat
        // rules.
        return MessageFormat.format(getString(key), args);
    }

    public static void setLocalizedText(AbstractButton button, String text) {
        int index = text.indexOf('&');
        button.setText(stripMnemonic(text));
        // Only the first '&' counts, and one at the very end is stripped but sets no mnemonic.
        // "&Open" shows "Open" with mnemonic 'O' at index 0.
        if (index >= 0 && index + 1 < text.length()) {
            button.setMnemonic(text.charAt(index + 1));
            button.setDisplayedMnemonicIndex(index);
        }
    }

    public static void setLocalizedText(JLabel label, String text) {
        int index = text.indexOf('&');
        label.setText(stripMnemonic(text));
        if (index >= 0 && index + 1 < text.length()) {
            label.setDisplayedMnemonic(text.charAt(index + 1));
            label.setDisplayedMnemonicIndex(index);
        }
    }

    public static void setLocalizedText(Action action, String text) {
        int index = text.indexOf('&');
        action.putValue(Action.NAME, stripMnemonic(text));
        if (index >= 0 && index + 1 < text.length()) {
            // Stored as an upper-case Integer code: "Sa&ve" gives 'V'. The index of '&' is also
            // the index of that letter in the stripped text.
            action.putValue(Action.MNEMONIC_KEY, (int) Character.toUpperCase(text.charAt(index + 1)));
            action.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, index);
        }
    }

    private static String stripMnemonic(String text) {
        int index = text.indexOf('&');
        // Removes only the first '&': "&File" gives "File".
        return index < 0 ? text : text.substring(0, index) + text.substring(index + 1);
    }
}
