// Stand-in for cloud storage (not served here): a reference is a path under the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File location;

    StorageReference(File location) {
        this.location = location;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(new File(location, pathString));
    }

    /** Copies the local file the uri names to this reference's place. */
    public UploadTask putFile(Uri uri) {
        try {
            location.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), location.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(null);
        } catch (IOException | RuntimeException e) {
            return new UploadTask(e);
        }
    }
}
