/*
 * Gives every FileUploader callback an empty body so listeners override only what they need, and
 * adds onRetry, called after a photo is accepted.
 */
package app.talnevia;

import java.util.List;

public abstract class UploadListenerAdapter implements FileUploader.UploadCallback {
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSuccess(List fileList) {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSingleSuccess(String s) {

    }

    public void onRetry() {

    }
}
