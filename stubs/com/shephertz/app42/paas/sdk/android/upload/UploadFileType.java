// Stand-in for App42's UploadFileType (not served in a registry).
package com.shephertz.app42.paas.sdk.android.upload;

public enum UploadFileType {
    /**
     * Only JSON here; App42 lists other file types too.
     */
    JSON
}
