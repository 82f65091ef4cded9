package app.util;

/**
 * The name GdprManager uses for the locale helpers of LocaleUtils2.
 */
public abstract class LocaleUtils extends LocaleUtils2 {
}
