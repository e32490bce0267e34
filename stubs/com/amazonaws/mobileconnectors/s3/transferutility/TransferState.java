// Stand-in for the AWS SDK's TransferState (not served in a registry): the states the
// TransferUtility stand-in passes through.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * This has only four states; the SDK also has paused, canceled and others.
 */
public enum TransferState {
    WAITING,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
