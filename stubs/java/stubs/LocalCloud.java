package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Shared by the cloud stand-ins: each provider's storage is a local folder,
 * System property "cloud.root" (default: the temp folder's "cloud") + "/" + provider.
 * Ids are paths relative to that folder; "", "/", "0" and "root" name the folder itself.
 */
public class LocalCloud {
    private final String provider;

    public LocalCloud(String provider) {
        this.provider = provider;
    }

    public File root() {
        String base = System.getProperty("cloud.root", new File(System.getProperty("java.io.tmpdir"), "cloud").getPath());
        return new File(base, provider);
    }

    public File file(String id) {
        if (id == null || id.isEmpty() || id.equals("/") || id.equals("0") || id.equals("root")) return root();
        return new File(root(), id.startsWith("/") ? id.substring(1) : id);
    }

    /** The children of a folder, or an empty array when it has none or is missing. */
    public File[] list(String id) {
        File[] files = file(id).listFiles();
        return files == null ? new File[0] : files;
    }

    public String idOf(File file) {
        return root().toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    public InputStream open(String id) throws IOException {
        return new FileInputStream(file(id));
    }

    /** A sign-in that always succeeds, as the stand-ins' sign-in services do. */
    public static String newToken() {
        return UUID.randomUUID().toString();
    }
}
