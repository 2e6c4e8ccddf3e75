package com.norrorix.education.store.webrtc.socket;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/*
认证
 */
public class TrustAllCerts implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null, so callers iterating it see no issuers.
        return new X509Certificate[0];
    }
}
