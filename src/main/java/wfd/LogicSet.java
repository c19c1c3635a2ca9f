/*
 * Declares an empty public class in the wfd package, with no fields or methods.
 */
package wfd;

public class LogicSet
{
}
