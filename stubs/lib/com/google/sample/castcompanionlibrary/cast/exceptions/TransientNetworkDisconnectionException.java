// Stand-in for com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * Thrown when the cast session is temporarily cut off from the network.
 */
public class TransientNetworkDisconnectionException extends Exception {
}
