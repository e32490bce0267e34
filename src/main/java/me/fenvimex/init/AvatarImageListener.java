package me.fenvimex.init;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.jalletix.logs.UsageDatabase;

/**
 * Hides the progress view when loading ends; on failure it falls back to the local avatar URI.
 */
class AvatarImageListener implements ImageLoadingListener {
    final AvatarDisplayTask task;

    AvatarImageListener(AvatarDisplayTask ownerTask) {
        task = ownerTask;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (task.owner.activity.avatarUri != null) {
            ((ImageView) view).setImageURI(task.owner.activity.avatarUri);
        }
        task.owner.activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // This is the byte length of the URL string, not of the image.
        long bytesTransferred = task.avatarUrl.getBytes().length;
        // The loader reports a null bitmap as well, handled below.
        long imageSize = loadedImage == null ? 0 : loadedImage.getByteCount();
        UsageDatabase.getInstance()
                .addRecord("Image",
                        bytesTransferred,imageSize);
        if (loadedImage == null && task.owner.activity.avatarUri != null) {
            ((ImageView) view).setImageURI(task.owner.activity.avatarUri);
        }
        task.owner.activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        task.owner.activity.loadingView.setVisibility(View.GONE);
    }
}
