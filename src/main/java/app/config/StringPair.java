/*
 * Holds two public, mutable strings with no behavior of its own.
 */
package app.config;

public class StringPair {

    public String first;

    public String second;
}
