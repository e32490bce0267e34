// Stand-in for the AWS SDK's TransferObserver (not served in a registry): the id, local file,
// byte counts and state of one transfer made by the TransferUtility stand-in, and its listener.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Unlike the SDK's observer, this has no getBucket, getKey, refresh or cleanTransferListener.
 */
public class TransferObserver {
    private final int id;
    private final String absoluteFilePath;
    private volatile long bytesTransferred;
    private volatile long bytesTotal;
    private volatile TransferState state = TransferState.WAITING;
    private volatile TransferListener listener;

    TransferObserver(int id, String absoluteFilePath, long bytesTotal) {
        this.id = id;
        this.absoluteFilePath = absoluteFilePath;
        this.bytesTotal = bytesTotal;
    }

    public int getId() {
        return id;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public TransferState getState() {
        return state;
    }

    /** The local file: the one uploaded, or the one a download writes to. */
    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    // Called on the main thread: the observer is updated and then its listener is told.

    void changeState(TransferState newState) {
        state = newState;
        if (listener != null) {
            listener.onStateChanged(id, newState);
        }
    }

    void changeProgress(long current, long total) {
        bytesTransferred = current;
        bytesTotal = total;
        if (listener != null) {
            listener.onProgressChanged(id, current, total);
        }
    }

    void fail(Exception e) {
        if (listener != null) {
            listener.onError(id, e);
        }
        changeState(TransferState.FAILED);
    }
}
