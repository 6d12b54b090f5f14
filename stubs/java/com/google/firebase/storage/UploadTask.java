// Stand-in for cloud storage (not served here): the upload is done when the task is made, so each
// listener is called as soon as it is added, if the outcome is its own.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class UploadTask {
    private final Exception failure;

    UploadTask(Exception failure) {
        this.failure = failure;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (failure == null) {
            listener.onSuccess(new TaskSnapshot());
        }
        return this;
    }

    public class TaskSnapshot {
    }
}
