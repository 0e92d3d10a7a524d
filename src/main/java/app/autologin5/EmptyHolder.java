/*
 * Empty final class with no members, fields or methods.
 */
package app.autologin5;

public final class EmptyHolder {
}
