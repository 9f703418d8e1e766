package com.dranetor.reports.common;

import com.dranetor.reports.common.value.BlobValue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads resources a report names, such as the pictures of dynamic graphics. */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    /**
     * The bytes at the location: a URL (with a scheme of two letters or more), an absolute file path,
     * or a file path relative to the base path.
     * @throws ResourceLoadException when the location cannot be read
     */
    public static BlobValue loadBlob(String location, String basePath) throws ResourceLoadException {
        try {
            URL url;
            if (location.matches("[A-Za-z][A-Za-z0-9+.-]+:.*")) {
                url = new URL(location);
            } else {
                File file = new File(location);
                if (!file.isAbsolute() && basePath != null) {
                    file = new File(basePath, location);
                }
                url = file.toURI().toURL();
            }
            InputStream in = url.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                return BlobValue.fromBytes(out.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ResourceLoadException(e);
        }
    }
}
