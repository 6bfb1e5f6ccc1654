package com.vincent.cloud.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.h;
import com.dropbox.core.j;
import com.vincent.cloud.callback.LogoutCallback;

/**
 * Holds one Dropbox client shared across the process; getClient returns null until initClient has
 * run.
 */
public class DropboxClient {

    private static com.dropbox.core.e.a_2 client;

    /**
     * Logs a stack trace and returns null when uninitialised instead of throwing.
     */
    public static com.dropbox.core.e.a_2 getClient() {
        if (client == null) {
            try {
                throw new IllegalAccessException("Client not initialized");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return client;
    }

    /**
     * The revoke call runs in the background; the client is then cleared and true reported on the
     * main thread even if revoking failed.
     */
    public static void logout(final LogoutCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (client != null) {
                        client.a().a();
                    }
                } catch (h e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                client = null;
                if (callback != null) {
                    callback.onResult(true);
                }
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public static void initClient(String accessToken) {
        // A later token is ignored until logout clears the existing client.
        if (client == null) {
            j build = j.a("DropBoxService").a(
                    new com.dropbox.core.a.b_2(com.dropbox.core.a.b_2.a())).a();
            client = new com.dropbox.core.e.a_2(build, accessToken);
        }
    }
}
