/*
 * A socket to a printer as CanonCommandSession uses it: open to an address (0 = open), write a
 * request, poll read for the reply (null = nothing yet), close.
 */
package app.print.socket;

public interface CommSocket {

    int open(String ip);

    void close();

    /** Returns the number of bytes written. */
    int write(byte[] buffer, int offset, int length);

    /** The bytes received so far, or null when none have arrived. */
    byte[] read();
}
