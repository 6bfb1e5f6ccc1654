/*
 * Holds one process-wide Dropbox API client shared by the Dropbox provider and its tasks.
 * initClient builds it once from an access token and ignores later tokens until logout clears it,
 * so a login after logout can create a fresh client. getClient returns null before initialization,
 * only printing a stack trace.
 */
package com.vincent.cloud.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.vincent.cloud.callback.LogoutCallback;

public class DropboxClient {

    private static DbxClientV2 client;

    public static DbxClientV2 getClient() {
        if (client == null) {
            try {
                throw new IllegalAccessException("Client not initialized");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return client;
    }

    public static void logout(final LogoutCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (client != null) {
                        // Revokes the token on a background thread; a failure is only printed, and
                        // onPostExecute still clears the client and reports true.
                        client.auth().tokenRevoke();
                    }
                } catch (DbxException e) {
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
        // While a client exists, a call with a different token keeps the earlier client.
        if (client == null) {
            DbxRequestConfig config = DbxRequestConfig.newBuilder("DropBoxService").withHttpRequestor(
                    new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            client = new DbxClientV2(config, accessToken);
        }
    }
}
