package com.selbero.azimov.pojo;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.EbApiRequest;

import java.io.File;

/**
 * Builds and sends the upload of the attendee's profile picture: the image file as the body of a
 * profile update request.
 */
public class ProfileImageUploadRequestBuilder {
    private String imagePath;

    /**
     * @param imagePath absolute path of the image file (PNG)
     */
    public ProfileImageUploadRequestBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    /**
     * Send the upload; the listener is told whether it succeeded
     */
    public void send(final OnFinishListener listener) {
        File file = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onFinish(false);
            }
            return;
        }
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.profile_update);
        request.asPng();
        request.withFile(file);
        request.onJsonObject((success, ignore, response) -> {
            if (listener != null) {
                listener.onFinish(success);
            }
        });
        request.schedule();
    }
}
