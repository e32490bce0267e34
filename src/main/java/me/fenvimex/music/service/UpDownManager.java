package me.fenvimex.music.service;

import android.os.Environment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.fenvimex.FenviMex;
import me.fenvimex.music.aws.AwsConstants;
import me.fenvimex.music.aws.AwsUtil;

/**
 * Moves songs to and from S3. A song is stored under its file name (the text after the last "/"
 * of its path), which is the key receivers download it by; downloads land in the public Music
 * folder under that name.
 */
public class UpDownManager {

    private static UpDownManager instance;

    private final TransferUtility transferUtility;
    // Upload observers by the uploaded file's path, so a listener can read the progress.
    private final Map<String, TransferObserver> uploads = new ConcurrentHashMap<String, TransferObserver>();

    private UpDownManager() {
        transferUtility = AwsUtil.getTransferUtility(FenviMex.getInstance());
    }

    /**
     * Synchronized, so threads racing on first use all get one instance.
     */
    public static synchronized UpDownManager getInstance() {
        if (instance == null) {
            instance = new UpDownManager();
        }
        return instance;
    }

    public void upload(String filePath, TransferListener listener) {
        // "/sdcard/Music/a.mp3" gives key "a.mp3", and a path with no "/" is used whole. Two files
        // with one name in different folders share a key.
        String key = filePath.substring(filePath.lastIndexOf("/") + 1);
        TransferObserver observer = transferUtility.upload(AwsConstants.BUCKET_NAME, key, new File(filePath));
        // Keyed by the full path, so uploading the same path again replaces the stored observer.
        // Entries are never removed.
        uploads.put(filePath, observer);
        observer.setTransferListener(listener);
    }

    public void download(String key, TransferListener listener) {
        downloadFromBucket(AwsConstants.BUCKET_NAME, key, listener);
    }

    public void downloadFromBucket(String bucket, String key, TransferListener listener) {
        // The local name is the key, so downloads of the same key write the same file.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), key);
        TransferObserver observer = transferUtility.download(bucket, key, file);
        observer.setTransferListener(listener);
    }

    /** The observer of the latest upload of this path, or null if none was started. */
    public TransferObserver getObserver(String filePath) {
        return uploads.get(filePath);
    }
}
