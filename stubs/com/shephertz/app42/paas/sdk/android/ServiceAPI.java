// Stand-in for App42's ServiceAPI (not served in a registry): builds the user and upload
// services of the stand-in, which keep their data in memory.
package com.shephertz.app42.paas.sdk.android;

import com.shephertz.app42.paas.sdk.android.upload.UploadService;
import com.shephertz.app42.paas.sdk.android.user.UserService;

public class ServiceAPI {
    private final UserService userService = new UserService();
    private final UploadService uploadService = new UploadService();

    public UserService buildUserService() {
        return userService;
    }

    public UploadService buildUploadService() {
        return uploadService;
    }
}
