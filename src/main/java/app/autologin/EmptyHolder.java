/*
 * Declares an empty final class with no members or behavior.
 */
package app.autologin;

public final class EmptyHolder {
}
