/*
 * Empty final class in the settings package, with no members.
 */
package app.settings;

public final class Placeholder {
}
