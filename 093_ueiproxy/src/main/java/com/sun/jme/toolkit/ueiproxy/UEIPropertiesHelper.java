package com.sun.jme.toolkit.ueiproxy;

import java.util.Iterator;
import java.util.List;

/**
 * Helper class to hold UEI specific properties.
 * Note: This class is package local.
 */
final class UEIPropertiesHelper {

    public static final String DESCRIPTOR_KEY = "descriptor"; // task descriptor
    public static final String SCREEN_WIDTH_KEY = "screen.width"; // screen width
    public static final String SCREEN_HEIGHT_KEY = "screen.height"; // screen height
    public static final String BIT_DEPTH_KEY = "screen.bitDepth"; // screen bit depth
    public static final String IS_TOUCH_KEY = "screen.isTouch"; // Whether or not the screen is touchscreen
    public static final String IS_COLOR_KEY = "screen.isColor"; // Whether or not the screen is color screen

    public static final String SECURITY_DOMAINS_KEY = "security.domains";
    public static final String ARGUMENTS_KEY = "uei.arguments"; // UEI arguments

    public static final String APIS_KEY = "apis"; // list of APIs
    public static final String SUPPORTED_APIS_KEY = "apis.supported"; // list of supported APIs
    public static final String PROFILE_KEY = "version.profile"; // profile version
    public static final String CONFIGURATION_KEY = "version.configuration"; // configuration version

    public static final String BOOT_CLASS_PATH_KEY = "bootclasspath"; // boot class path

    private UEIPropertiesHelper() {
    }

    /*
     * Checks whether the operation, without its first character, starts with
     * one of the supported API names.
     */
    static boolean isCommandSupported(String operation, String[] supportedAPIs) {
        // A null array means every operation is supported, while an empty array supports none.
        if (supportedAPIs != null){
            // The first character is skipped, so with supported "Xfoo", operation "-Xfoo.bar"
            // matches. This is a prefix test, so "X" would match too. An empty operation throws
            // StringIndexOutOfBoundsException.
            String op = operation.substring(1);
            for (int k = 0; k < supportedAPIs.length; k++)
                if (op.startsWith(supportedAPIs[k]))
                    return true;
            return false;
        } else
            // Any API is supported
            return true;
    }

    /**
     * Joins with bare commas, with no spaces or escaping. For example, ["a","b"] gives "a,b" and
     * an empty list gives "".
     */
    static String list2String(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> i = list.iterator(); i.hasNext();) {
            sb.append(i.next());
            if (i.hasNext())
                sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Same format as list2String: {"a","b"} gives "a,b" and an empty array gives "".
     */
    static String array2String(String[] arr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            sb.append(arr[i]);
            if (i < arr.length - 1)
                sb.append(",");
        }
        return sb.toString();
    }
}
