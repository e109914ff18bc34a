// Stand-in for com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * Thrown when a remote command is attempted while no cast session is connected.
 */
public class NoConnectionException extends Exception {
}
