// Stand-in for Firebase Performance Monitoring's URLConnection wrapper (firebase-perf is not
// served): records nothing and hands the connection back as it came.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
