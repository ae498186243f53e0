// Stand-in for Firebase's FirebaseMessagingService: a plain Service whose two callbacks a
// subclass overrides. No push arrives here; whoever has a message or a new token calls them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
