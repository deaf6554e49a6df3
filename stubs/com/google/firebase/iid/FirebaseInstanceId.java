// Stand-in for Firebase's instance id (Google Play services and Google's servers are not to
// be had here): each install gets a random token, made at run time and kept for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Already complete here; Firebase's task completes later, once its servers answer.
        return Tasks.forResult(() -> token);
    }
}
