// Stand-in for com.google.sample.castcompanionlibrary.cast.exceptions.CastException of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * Failure of a command sent to the cast receiver. Unchecked here: the project catches it around
 * stop(), which its own manager overrides without declaring it.
 */
public class CastException extends RuntimeException {
}
