/* Stand-in for the old Facebook SDK's login dialog error (see Facebook). */
package com.calvotor.sdk.lib.fb;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
