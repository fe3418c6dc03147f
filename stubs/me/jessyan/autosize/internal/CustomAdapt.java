/*
 * Stand-in for the AndroidAutoSize library's interface me.jessyan.autosize.internal.CustomAdapt
 * (the library is not served by any registry). Activities implement it to declare their design size;
 * nothing reads these values without the library.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
