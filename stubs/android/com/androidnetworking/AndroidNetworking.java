// Stand-in for Fast Android Networking's AndroidNetworking: only upload(url), which starts a
// multipart POST request builder.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
