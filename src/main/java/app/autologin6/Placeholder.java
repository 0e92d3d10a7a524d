/*
 * Declares an empty final class with no members.
 */
package app.autologin6;

public final class Placeholder {
}
