// Stand-in for cloud storage (not served here): files are kept in a folder of this machine, set by the
// system property "storage.dir" (default: cloud-storage under the temporary folder).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty("storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "cloud-storage").getPath())));
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
