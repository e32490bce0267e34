// Stand-in for the AWS SDK's TransferUtility (not served in a registry): a bucket is a folder in the
// app's files dir (files/s3/<bucket>/<key>); upload and download copy a file to and from it on a
// background thread and report state and progress to the observer's listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the SDK's utility, this has no pause, resume, cancel or getTransferById.
 */
public class TransferUtility {
    private static int lastId = 0;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The client is ignored here; the SDK sends each transfer through it to S3.
     */
    public TransferUtility(AmazonS3Client s3, Context context) {
        this.context = context;
    }

    public TransferObserver upload(String bucket, String key, File file) {
        return start(file, bucketFile(bucket, key), file);
    }

    public TransferObserver download(String bucket, String key, File file) {
        return start(bucketFile(bucket, key), file, file);
    }

    private File bucketFile(String bucket, String key) {
        return new File(new File(new File(context.getFilesDir(), "s3"), bucket), key);
    }

    private static synchronized int nextId() {
        return ++lastId;
    }

    private TransferObserver start(final File from, final File to, File localFile) {
        final TransferObserver observer = new TransferObserver(nextId(), localFile.getAbsolutePath(), from.length());
        new Thread("TransferUtility-" + observer.getId()) {
            @Override
            public void run() {
                copy(observer, from, to);
            }
        }.start();
        return observer;
    }

    private void copy(final TransferObserver observer, File from, File to) {
        final long total = from.length();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            post(new Runnable() {
                @Override
                public void run() {
                    observer.changeState(TransferState.IN_PROGRESS);
                }
            });
            to.getParentFile().mkdirs();
            out = new FileOutputStream(to);
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                final long current = done;
                post(new Runnable() {
                    @Override
                    public void run() {
                        observer.changeProgress(current, total);
                    }
                });
            }
            out.close();
            out = null;
            post(new Runnable() {
                @Override
                public void run() {
                    observer.changeState(TransferState.COMPLETED);
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.fail(e);
                }
            });
        } finally {
            close(in);
            close(out);
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static void close(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (java.io.IOException ignored) {
        }
    }
}
