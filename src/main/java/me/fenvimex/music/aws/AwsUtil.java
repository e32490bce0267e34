/*
 * Lazily builds one shared chain of AWS objects and offers a few helpers. A Cognito credentials
 * provider feeds an S3 client, which feeds a TransferUtility. The helpers format byte sizes, copy
 * content URIs into private files and flatten transfer progress into a map. Each getter creates
 * its object on the first call and returns the same static instance after that, so the context
 * passed first is the one kept.
 */
package me.fenvimex.music.aws;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

public class AwsUtil {
    private static CognitoCachingCredentialsProvider credentialsProvider;
    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;

    private static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        if (credentialsProvider == null) {
            // The application context is stored so the static provider does not hold on to the
            // caller's component; the region is fixed to AP_NORTHEAST_1.
            credentialsProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(),
                AwsConstants.IDENTITY_POOL_ID, Regions.AP_NORTHEAST_1);
        }
        return credentialsProvider;
    }

    public static AmazonS3Client getS3Client(Context context) {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(getCredentialsProvider(context));
        }
        return s3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            transferUtility = new TransferUtility(getS3Client(context), context);
        }
        return transferUtility;
    }

    /**
     * Divides by 1024 before each unit check, so the smallest unit is KB. 1000 bytes gives "0.98
     * KB"; 600000 bytes gives 585.94 KB, which is not under 512, so it moves on to "0.57 MB".
     * Values still 512 or more after TB return an empty string.
     */
    public static String formatSize(long size) {
        String[] units = new String[]{"KB", "MB", "GB", "TB"};
        double fileSize = size;
        for (int i = 0; i < units.length; i++) {
            fileSize = fileSize / 1024;
            if (fileSize < 512) {
                return String.format("%.2f", fileSize) + " " + units[i];
            }
        }
        return "";
    }

    public static File copyUriToFile(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // Each call writes a new file with a random UUID name in the app-private "SampleImagesDir"
        // directory; nothing here deletes it.
        File file = new File(context.getDir("SampleImagesDir", Context.MODE_PRIVATE), UUID.randomUUID().toString());
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buf = new byte[2046];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            fos.close();
            in.close();
        }
        return file;
    }

    public static void putTransferInfo(Map<String, Object> map, TransferObserver transferObserver, boolean isChecked) {
        // Computed in double, so 512 of 2048 bytes gives 25 and "25%"; a zero total does not
        // throw, and 0 of 0 casts NaN to 0.
        int progress = (int) ((double) transferObserver.getBytesTransferred() * 100 / transferObserver.getBytesTotal());
        map.put("id", transferObserver.getId());
        map.put("checked", isChecked);
        map.put("fileName", transferObserver.getAbsoluteFilePath());
        map.put("progress", progress);
        map.put("bytes", formatSize(transferObserver.getBytesTransferred()) + "/"
                + formatSize(transferObserver.getBytesTotal()));
        map.put("state", transferObserver.getState());
        map.put("percentage", progress + "%");
    }

}
