/*
 * The socket CanonCommandSession opens for type 1: a plain TCP socket made for the caller's
 * context.
 */
package app.print.socket;

import android.content.Context;

public class ContextSocket extends PlainSocket {

    public final Context context;

    public ContextSocket(Context context) {
        this.context = context;
    }
}
