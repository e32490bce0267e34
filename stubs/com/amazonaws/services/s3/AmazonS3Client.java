// Stand-in for the AWS SDK's AmazonS3Client (not served in a registry): a plain holder of the
// credentials provider; the transfers themselves are done by the TransferUtility stand-in.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class AmazonS3Client {
    private final CognitoCachingCredentialsProvider credentialsProvider;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }
}
