package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for the Box SDK (see stubs.LocalCloud): copies a file of the local Box storage. */
public class BoxApiFile {
    private final BoxSession session;

    public BoxApiFile(BoxSession session) {
        this.session = session;
    }

    /** A target folder receives the file under its own name. */
    public BoxRequest<BoxDownload> getDownloadRequest(final File target, final String fileId) throws IOException {
        return new BoxRequest<BoxDownload>() {
            @Override
            public BoxDownload send() throws BoxException {
                File source = BoxSession.STORAGE.file(fileId);
                File output = target.isDirectory() ? new File(target, source.getName()) : target;
                try {
                    if (session == null || session.getAuthInfo().accessToken() == null) throw new IOException("not signed in");
                    // This stub copies the file from local storage, where Box's SDK downloads it
                    // from Box's servers.
                    Files.copy(source.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new BoxException("download failed", e);
                }
                return new BoxDownload(output);
            }
        };
    }
}
