/*
 * Turns an InstallException into a user-facing message. messageForInstallException picks a locale,
 * loads the resource bundle for this class, and switches on the exception's reason code to choose
 * an INSTALL_EXCEPTION.* key. For reasons that carry detail, the key's text goes through
 * MessageFormat with the exception's extra data as argument {0}; for the rest, the bundle text is
 * returned as is. A reason code with no case falls back to the exception's own message. The class
 * holds no state and cannot be instantiated.
 */
package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.appmanager.InstallException;
import com.sun.kvem.util.ToolkitResources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An internal utility class meant for translating UEI {@link InstallException}'s into meaningful
 * human readable error messages.
 * 
 */
public final class ExceptionTranslator {

    /**
     * Private, so the class stays a holder of static constants and methods and is never
     * instantiated.
     */
    private ExceptionTranslator() {
    }

    /**
     * Reason codes compared with InstallException.getReason(). They must stay compile-time
     * constants because the switch below uses them as case labels. A value here that differs from
     * the code set on the exception routes it to the wrong key. The numbering has gaps (3, 22 to
     * 24), so a reason with one of those values lands in the default branch.
     */
    public static final int JAD_SERVER_NOT_FOUND = 1;
    public static final int JAD_NOT_FOUND = 2;
    public static final int MISSING_PROVIDER_CERT = 4;
    public static final int CORRUPT_PROVIDER_CERT = 5;
    public static final int UNKNOWN_CA = 6;
    public static final int INVALID_PROVIDER_CERT = 7;
    public static final int CORRUPT_SIGNATURE = 8;
    public static final int INVALID_SIGNATURE = 9;
    public static final int UNSUPPORTED_CERT = 10;
    public static final int EXPIRED_PROVIDER_CERT = 11;
    public static final int EXPIRED_CA_KEY = 12;
    public static final int MISSING_SUITE_NAME = 13;
    public static final int MISSING_VENDOR = 14;
    public static final int MISSING_VERSION = 15;
    public static final int INVALID_VERSION = 16;
    public static final int OLD_VERSION = 17;
    public static final int MISSING_JAR_URL = 18;
    public static final int JAR_SERVER_NOT_FOUND = 19;
    public static final int JAR_NOT_FOUND = 20;
    public static final int MISSING_JAR_SIZE = 21;
    public static final int SUITE_NAME_MISMATCH = 25;
    public static final int VERSION_MISMATCH = 26;
    public static final int VENDOR_MISMATCH = 27;
    public static final int INVALID_KEY = 28;
    public static final int INVALID_VALUE = 29;
    public static final int INSUFFICIENT_STORAGE = 30;
    public static final int JAR_SIZE_MISMATCH = 31;
    public static final int NEW_VERSION = 32;
    public static final int UNAUTHORIZED = 33;
    public static final int JAD_MOVED = 34;
    public static final int CANNOT_AUTH = 35;
    public static final int CORRUPT_JAR = 36;
    public static final int INVALID_JAD_TYPE = 37;
    public static final int INVALID_JAR_TYPE = 38;
    public static final int ALREADY_INSTALLED = 39;
    public static final int DEVICE_INCOMPATIBLE = 40;
    public static final int MISSING_CONFIGURATION = 41;
    public static final int MISSING_PROFILE = 42;
    public static final int INVALID_JAD_URL = 43;
    public static final int INVALID_JAR_URL = 44;
    public static final int PUSH_DUP_FAILURE = 45;
    public static final int PUSH_FORMAT_FAILURE = 46;
    public static final int PUSH_PROTO_FAILURE = 47;
    public static final int PUSH_CLASS_FAILURE = 48;
    public static final int AUTHORIZATION_FAILURE = 49;
    public static final int ATTRIBUTE_MISMATCH = 50;
    public static final int PROXY_AUTH = 51;
    public static final int TRUSTED_OVERWRITE_FAILURE = 52;
    public static final int TOO_MANY_PROPS = 53;
    public static final int INVALID_CONTENT_HANDLER = 54;
    public static final int CONTENT_HANDLER_CONFLICT = 55;
    public static final int JAR_CLASSES_VERIFICATION_FAILED = 56;
    public static final int UNSUPPORTED_PAYMENT_INFO = 57;
    public static final int INVALID_PAYMENT_INFO = 58;
    public static final int UNTRUSTED_PAYMENT_SUITE = 59;
    public static final int CA_DISABLED = 60;
    public static final int UNSUPPORTED_CHAR_ENCODING = 61;
    public static final int REVOKED_CERT = 62;
    public static final int UNKNOWN_CERT_STATUS = 63;

    /**
     * Codes from 500 up form a separate group, and each of the four has its own case and bundle
     * key below.
     */
    public static final int IO_ERROR = 500;
    public static final int SECURITY_ERROR = 501;
    public static final int MIDLET_LOCKED_ERROR = 502;
    public static final int INSTALLATION_CANCELED = 503;
    
    /**
     * Has its own case, so an unknown-error exception is formatted with its extra data rather than
     * falling to the default branch.
     */
    public static final int UNKNOWN_ERROR = 1000;

    
    /**
     * Passes false, so the message is looked up for Locale.ROOT instead of the JVM default locale.
     */
    public static String messageForInstallException(InstallException e) {
        return messageForInstallException(e, false);
    }

    /**
     * With useDefaultLocale true the bundle is looked up for Locale.getDefault(), otherwise for
     * Locale.ROOT. e must be non-null because its reason is read unconditionally. A key missing
     * from the bundle makes getString throw MissingResourceException rather than return a
     * fallback, so every key used here has to exist for the locales callers ask for.
     */
    public static String messageForInstallException(InstallException e, boolean useDefaultLocale) {
        // Declared final without an initializer so the compiler checks that every case, default
        // included, assigns it exactly once; a new case that forgets to set it will not compile.
        final String message;
        Locale locale = Locale.ROOT;
        if (useDefaultLocale) {
        	locale = Locale.getDefault();
        }
        // Fetched on every call, so when useDefaultLocale is true a change of the default locale
        // takes effect on the next call.
        ResourceBundle resBundle = ToolkitResources.getBundleFor(locale, ExceptionTranslator.class);
        // Each case maps one reason constant to one key, and case order has no effect because
        // every case ends in break. In the MessageFormat cases the extra data fills {0}; if the
        // bundle text has no {0}, the detail is silently dropped. In those texts a literal
        // apostrophe must be doubled, because MessageFormat treats single quotes as quoting.
        switch (e.getReason()) {
        case JAD_SERVER_NOT_FOUND:
            // Plain getString: the text is shown exactly as written with no substitution, so
            // braces and apostrophes in it need no escaping.
            message = resBundle.getString("INSTALL_EXCEPTION.JAD_SERVER_NOT_FOUND");
            break;
        case JAD_NOT_FOUND:
            message = resBundle.getString("INSTALL_EXCEPTION.JAD_NOT_FOUND");
            break;
        case MISSING_PROVIDER_CERT:
            message = resBundle.getString("INSTALL_EXCEPTION.MISSING_PROVIDER_CERT");
            break;
        case CORRUPT_PROVIDER_CERT:
            message = resBundle.getString("INSTALL_EXCEPTION.CORRUPT_PROVIDER_CERT");
            break;
        case UNKNOWN_CA:
            // Example: with bundle text of the form "Unknown CA {0}" and extra data holding the CA
            // name, the result is that text with the name in place of {0}.
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.UNKNOWN_CA"), e.getExtraData());
            break;
        case INVALID_PROVIDER_CERT:
            message = resBundle.getString("INSTALL_EXCEPTION.INVALID_PROVIDER_CERT");
            break;
        case CORRUPT_SIGNATURE:
            message = resBundle.getString("INSTALL_EXCEPTION.CORRUPT_SIGNATURE");
            break;
        case INVALID_SIGNATURE:
            message = resBundle.getString("INSTALL_EXCEPTION.INVALID_SIGNATURE");
            break;
        case UNSUPPORTED_CERT:
            message = resBundle.getString("INSTALL_EXCEPTION.UNSUPPORTED_CERT");
            break;
        case EXPIRED_PROVIDER_CERT:
            message = resBundle.getString("INSTALL_EXCEPTION.EXPIRED_PROVIDER_CERT");
            break;
        case EXPIRED_CA_KEY:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.EXPIRED_CA_KEY"), e.getExtraData());
            break;
        case MISSING_SUITE_NAME:
            message = resBundle.getString("INSTALL_EXCEPTION.MISSING_SUITE_NAME");
            break;
        case MISSING_VENDOR:
            message = resBundle.getString("INSTALL_EXCEPTION.MISSING_VENDOR");
            break;
        case MISSING_VERSION:
            message = resBundle.getString("INSTALL_EXCEPTION.MISSING_VERSION");
            break;
        case OLD_VERSION:
            message = resBundle.getString("INSTALL_EXCEPTION.OLD_VERSION");
            break;
        case MISSING_JAR_URL:
            message = resBundle.getString("INSTALL_EXCEPTION.MISSING_JAR_URL");
            break;
        case JAR_SERVER_NOT_FOUND:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.JAR_SERVER_NOT_FOUND"),
                    e.getExtraData());
            break;
        case JAR_NOT_FOUND:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.JAR_NOT_FOUND"), e.getExtraData());
            break;
        case MISSING_JAR_SIZE:
            message = resBundle.getString("INSTALL_EXCEPTION.MISSING_JAR_SIZE");
            break;
        case SUITE_NAME_MISMATCH:
            message = resBundle.getString("INSTALL_EXCEPTION.SUITE_NAME_MISMATCH");
            break;
        case VERSION_MISMATCH:
            message = resBundle.getString("INSTALL_EXCEPTION.VERSION_MISMATCH");
            break;
        case VENDOR_MISMATCH:
            message = resBundle.getString("INSTALL_EXCEPTION.VENDOR_MISMATCH");
            break;
        case INVALID_KEY:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.INVALID_KEY"), e.getExtraData());
            break;
        case INVALID_VALUE:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.INVALID_VALUE"), e.getExtraData());
            break;
        case INSUFFICIENT_STORAGE:
            message = resBundle.getString("INSTALL_EXCEPTION.INSUFFICIENT_STORAGE");
            break;
        case JAR_SIZE_MISMATCH:
            message = resBundle.getString("INSTALL_EXCEPTION.JAR_SIZE_MISMATCH");
            break;
        case NEW_VERSION:
            message = resBundle.getString("INSTALL_EXCEPTION.NEW_VERSION");
            break;
        case UNAUTHORIZED:
            message = resBundle.getString("INSTALL_EXCEPTION.UNAUTHORIZED");
            break;
        case JAD_MOVED:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.JAD_MOVED"), e.getExtraData());
            break;
        case CANNOT_AUTH:
            message = resBundle.getString("INSTALL_EXCEPTION.CANNOT_AUTH");
            break;
        case CORRUPT_JAR:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.CORRUPT_JAR"), e.getExtraData());
            break;
        case INVALID_JAD_TYPE:
            // Three outcomes: null extra data gives the plain INVALID_JAD_TYPE key, an empty
            // string gives the .EXTRA.EMPTY key, and any other string is formatted into .EXTRA.
            // The null test has to come first, since length() on null would throw
            // NullPointerException.
            if (e.getExtraData() != null) {
                if (e.getExtraData().length() == 0) {
                    message = resBundle.getString("INSTALL_EXCEPTION.INVALID_JAD_TYPE.EXTRA.EMPTY");
                } else {
                    message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.INVALID_JAD_TYPE.EXTRA"),
                            e.getExtraData());
                }
            } else {
                message = resBundle.getString("INSTALL_EXCEPTION.INVALID_JAD_TYPE");
            }
            break;
        case INVALID_JAR_TYPE:
            // Only null is tested here, so an empty extra-data string still goes through the
            // .EXTRA key and fills {0} with nothing, unlike the JAD branch above.
            if (e.getExtraData() != null) {
                message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.INVALID_JAR_TYPE.EXTRA"),
                        e.getExtraData());
            } else {
                message = resBundle.getString("INSTALL_EXCEPTION.INVALID_JAR_TYPE");
            }
            break;
        case ALREADY_INSTALLED:
            message = resBundle.getString("INSTALL_EXCEPTION.ALREADY_INSTALLED");
            break;
        case MISSING_PROFILE:
            message = resBundle.getString("INSTALL_EXCEPTION.MISSING_PROFILE");
            break;
        case DEVICE_INCOMPATIBLE:
            message = resBundle.getString("INSTALL_EXCEPTION.DEVICE_INCOMPATIBLE");
            break;
        case MISSING_CONFIGURATION:
            message = resBundle.getString("INSTALL_EXCEPTION.MISSING_CONFIGURATION");
            break;
        case INVALID_JAD_URL:
            message = resBundle.getString("INSTALL_EXCEPTION.INVALID_JAD_URL");
            break;
        case INVALID_JAR_URL:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.INVALID_JAR_URL"),
                    e.getExtraData());
            break;
        case IO_ERROR:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.IO_ERROR"), e.getExtraData());
            break;
        case SECURITY_ERROR:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.SECURITY_ERROR"), e.getExtraData());
            break;
        case MIDLET_LOCKED_ERROR:
            message = resBundle.getString("INSTALL_EXCEPTION.MIDLET_LOCKED_ERROR");
            break;
        case INSTALLATION_CANCELED:
            message = resBundle.getString("INSTALL_EXCEPTION.INSTALLATION_CANCELED");
            break;
        // Each of the four push cases formats the extra data into its own key; adding another push
        // reason means a new constant, a new case and a new bundle key together.
        case PUSH_DUP_FAILURE:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.PUSH_DUP_FAILURE"), e.getExtraData());
            break;
        case PUSH_FORMAT_FAILURE:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.PUSH_FORMAT_FAILURE"), e.getExtraData());
            break;
        case PUSH_PROTO_FAILURE:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.PUSH_PROTO_FAILURE"), e.getExtraData());
            break;
        case PUSH_CLASS_FAILURE:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.PUSH_CLASS_FAILURE"), e.getExtraData());
            break;
        case AUTHORIZATION_FAILURE:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.AUTHORIZATION_FAILURE"), e.getExtraData());
            break;
        case ATTRIBUTE_MISMATCH:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.ATTRIBUTE_MISMATCH"), e.getExtraData());
            break;
        case TRUSTED_OVERWRITE_FAILURE:
            message = resBundle.getString("INSTALL_EXCEPTION.TRUSTED_OVERWRITE_FAILURE");
            break;
        case INVALID_CONTENT_HANDLER:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.INVALID_CONTENT_HANDLER"), e.getExtraData());
            break;
        case CONTENT_HANDLER_CONFLICT:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.CONTENT_HANDLER_CONFLICT"), e.getExtraData());
            break;
        case CA_DISABLED:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.CA_DISABLED"), e.getExtraData());
            break;
        case UNSUPPORTED_CHAR_ENCODING:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.UNSUPPORTED_CHAR_ENCODING"),
                    e.getExtraData());
            break;
        case UNKNOWN_ERROR:
            message = MessageFormat.format(resBundle.getString("INSTALL_EXCEPTION.UNKNOWN_ERROR"), e.getExtraData());
            break;
        // Reached for any reason with no case. Among the declared constants, that means
        // INVALID_VERSION, PROXY_AUTH, TOO_MANY_PROPS, JAR_CLASSES_VERIFICATION_FAILED,
        // UNSUPPORTED_PAYMENT_INFO, INVALID_PAYMENT_INFO, UNTRUSTED_PAYMENT_SUITE, REVOKED_CERT
        // and UNKNOWN_CERT_STATUS, plus any undeclared value. The result is e.getMessage()
        // untranslated, which may be null.
        default:
            message = e.getMessage();
        }

        // Can be null only through the default branch; every keyed branch either returns non-null
        // text or throws from getString.
        return message;
    }
}
