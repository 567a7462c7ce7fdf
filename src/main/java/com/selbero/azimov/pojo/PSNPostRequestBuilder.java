package com.selbero.azimov.pojo;

import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.services.SocialMessageApi;

/**
 * Builds and sends the post of one message of the private social network.
 */
public class PSNPostRequestBuilder {
    private SocialMessage message;

    public PSNPostRequestBuilder setMessage(SocialMessage message) {
        this.message = message;
        return this;
    }

    /**
     * Post the message (the stream service's answer stores it as posted)
     */
    public void post() {
        if (message != null) {
            SocialMessageApi.getInstance().postMessage(message);
        }
    }
}
