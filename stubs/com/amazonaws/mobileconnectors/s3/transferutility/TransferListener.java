// Stand-in for the AWS SDK's TransferListener (not served in a registry): the three callbacks a
// transfer reports to, on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
