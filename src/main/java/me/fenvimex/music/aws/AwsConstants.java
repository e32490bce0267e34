/*
 * Shared constants: the Cognito identity pool ID read by AwsUtil, and a bucket name.
 */
package me.fenvimex.music.aws;

public class AwsConstants {
    public static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
    public static final String BUCKET_NAME = "YOUR_BUCKET_NAME";
}
