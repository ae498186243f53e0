// Stand-in for Firebase's FirebaseInstanceId: gives this install's messaging token, made once
// per process and kept in memory (no push service behind it).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
