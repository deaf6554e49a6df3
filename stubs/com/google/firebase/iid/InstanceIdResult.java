// Stand-in for Firebase's InstanceIdResult (see FirebaseInstanceId in this folder).
package com.google.firebase.iid;

/**
 * Unlike Firebase's, this has no getId().
 */
public interface InstanceIdResult {
    String getToken();
}
