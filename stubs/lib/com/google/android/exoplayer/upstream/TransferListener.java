// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.upstream;

/**
 * Told about the data a DataSource transfers.
 */
public interface TransferListener {

    void onTransferStart();

    void onBytesTransferred(int bytesTransferred);

    void onTransferEnd();
}
