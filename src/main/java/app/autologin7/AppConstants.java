/*
 * Declares a final class with no members, which no other class can extend.
 */
package app.autologin7;

public final class AppConstants {}
