/*
 * Declares an empty final class with no members of its own.
 */
package app.autologin3;

public final class EmptyHolder
{
}
