/*
 * Connects the app to Google Drive: sign-in goes through Google Sign-In, listing through
 * DriveListTask, and file download through the Drive REST client. login either reuses a last
 * signed-in account that already holds both Drive scopes or launches the sign-in activity. The
 * result of that activity arrives through onActivityResult. Both paths end in initServices, which
 * builds the credential and driveService that listing and downloading then use. The ResultCallback
 * given to login is kept in a field so onActivityResult can answer it later. The context given to
 * the constructor is held weakly and is cast to Activity for sign-in and for download listeners,
 * so it must be an Activity that is still alive.
 */
package com.vincent.cloud.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.vincent.cloud.AbstractCloudProvider;
import com.vincent.cloud.callback.AuthCallback;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.callback.LogoutCallback;
import com.vincent.cloud.callback.ResultCallback;
import com.vincent.cloud.entry.CloudFile;
import com.vincent.drive.DriveListTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Access google drive file
 */

public class DriveStorage extends AbstractCloudProvider {

    /**
     * Both scopes must be granted before isSignedIn and login treat an account as signed in, but
     * the credential built in initServices asks for DRIVE_SCOPE alone.
     */
    private static final Scope DRIVE_SCOPE = new Scope("https://www.googleapis.com/auth/drive");
    private static final Scope APPDATA_SCOPE = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive driveService;
    private GoogleAccountCredential credential;
    /**
     * Shared by every instance; this transport and the JSON factory are handed to each
     * Drive.Builder in initServices.
     */
    private static HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Each instance has one background thread, so downloads started through downloadToFile run one
     * after another in call order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private WeakReference<Context> contextRef;

    /**
     * Passed to each DriveListTask; it stays null until setFileType is called.
     */
    private String fileType;

    /**
     * Set by login and read by onActivityResult, so login must run before the sign-in result comes
     * back.
     */
    private ResultCallback callback;

    /**
     * Constructor
     *
     * @param context context
     */
    public DriveStorage(Context context) {
        super();
        this.contextRef = new WeakReference<Context>(context);
    }

    private GoogleAccountCredential getCredential() {
        return credential;
    }

    /**
     * Runs the media download on executor and reports back through callback. The listeners are
     * registered against the Activity, so Play Services removes them when that Activity stops, and
     * then no callback is delivered. fileId is a Drive file id; downloadFile passes
     * CloudFile.getName(), which the Drive constructor of CloudFile fills with the entry id.
     */
    private Task<Void> downloadToFile(final File file, final String fileId, final DownloadCallback callback) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                // FileOutputStream creates the file or truncates an existing one before anything
                // is written.
                // The stream is closed once the download ends or fails.
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    // driveService is non-null only after initServices has run; the file bytes are
                    // streamed straight into outputStream.
                    driveService.files()
                            .get(fileId)
                            .executeMediaAndDownloadTo(outputStream);
                }
                return null;
            }
        }).addOnSuccessListener((Activity) contextRef.get(), new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Gets the same File object that was just written.
                callback.onSuccess(file);

            }
        }).addOnFailureListener((Activity) contextRef.get(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onError();
            }
        });
    }

    /**
     * Builds the OAuth2 credential for the account and then the Drive client from it. credential
     * has to be assigned first because the builder reads it through getCredential. The root URL
     * comes from the system property drive.root.url when that is set, otherwise from
     * Drive.DEFAULT_ROOT_URL.
     */
    private void initServices(GoogleSignInAccount account) {
        credential =
                GoogleAccountCredential.usingOAuth2(contextRef.get(),
                        Collections.singleton(DRIVE_SCOPE.getScopeUri()));
        credential.setSelectedAccount(account.getAccount());
        driveService =
                new Drive.Builder(httpTransport, jsonFactory, getCredential())
                        .setApplicationName("Cloud Storage")
                        .setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL))
                        .build();
    }

    /**
     * True only when a last signed-in account exists and its granted scopes include both
     * DRIVE_SCOPE and APPDATA_SCOPE; an account holding just one of them counts as signed out.
     */
    private boolean isSignedIn() {
        boolean signedIn = false;
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(DRIVE_SCOPE);
        requiredScopes.add(APPDATA_SCOPE);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(contextRef.get());
        if (account != null && account.getGrantedScopes().containsAll(requiredScopes)) {
            signedIn = true;
        }
        return signedIn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 99 is handled, the code login passes to startActivityForResult; other
        // codes are ignored without calling the callback.
        switch (requestCode) {
            case 99:
                if (resultCode == Activity.RESULT_OK) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    // A successful task with a null result returns here without calling the
                    // callback. A cancelled or failed sign-in falls through to onResult(false).
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            initServices(task.getResult());
                            callback.onResult(true);
                        }
                        return;
                    }
                }
                callback.onResult(false);
        }
    }

    @Override
    public void checkLogin(AuthCallback callback) {
        if (callback != null) {
            // Answers with the same test as isSignedIn but does not call initServices, so
            // driveService is still null until login has run.
            callback.onResult(isSignedIn());
        }
    }

    @Override
    public void listRootFiles(FileListCallback callback) {
        // driveService is null until login or onActivityResult has called initServices.
        new DriveListTask(driveService, fileType, callback).execute("root");
    }

    @Override
    public void login(ResultCallback callback) {
        this.callback = callback;
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(DRIVE_SCOPE);
        requiredScopes.add(APPDATA_SCOPE);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.contextRef.get());
        // Uses the same scope test as isSignedIn. An account that already holds both scopes is
        // reused at once, and callback is answered synchronously.
        if (account != null && account.getGrantedScopes().containsAll(requiredScopes)) {
            initServices(account);
            callback.onResult(true);
        } else {
            // Otherwise the sign-in screen is launched asking for both scopes and the email; its
            // result returns through onActivityResult under request code 99.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(DRIVE_SCOPE)
                    .requestScopes(APPDATA_SCOPE)
                    .requestEmail()
                    .build();
            final GoogleSignInClient client = GoogleSignIn.getClient(contextRef.get(), signInOptions);
            Activity activity = (Activity) this.contextRef.get();
            activity.startActivityForResult(client.getSignInIntent(), 99);
        }
    }

    @Override
    public void logout(LogoutCallback logoutCallback) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(DRIVE_SCOPE)
                .requestScopes(APPDATA_SCOPE)
                .build();
        // Sign-out uses a client built with the two Drive scopes. These listeners are not tied to
        // an Activity, so logoutCallback is still answered after the Activity stops.
        final GoogleSignInClient client = GoogleSignIn.getClient(this.contextRef.get(), signInOptions);
        client.signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        logoutCallback.onResult(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        logoutCallback.onResult(false);
                    }
                });
    }

    /**
     * Assign the mime type of the listed files
     *
     * @param fileType mime type
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public void listFiles(String parentId, FileListCallback callback) {
        // Lists the folder with the given Drive id, filtered by fileType; driveService must
        // already be built, as in listRootFiles.
        new DriveListTask(driveService, fileType, callback).execute(parentId);
    }

    @Override
    public void downloadFile(String targetFolder, CloudFile cloudFile, DownloadCallback downloadCallback) {
        File localFolder = new File(targetFolder);
        if (!localFolder.exists()) {
            // Missing parents are created too; the return value is ignored, so a folder that can
            // not be made fails at the later write.
            localFolder.mkdirs();
        }
        // getPath() holds the entry name, because the Drive constructor fills path from
        // entry.getName(), so the target is targetFolder/name.
        File localFile = new File(targetFolder, cloudFile.getPath());
        // A name such as ../x would resolve outside targetFolder; in that case onError is reported
        // and nothing is downloaded.
        if (!isWithinFolder(localFolder, localFile)) {
            if (downloadCallback != null) {
                downloadCallback.onError();
            }
            return;
        }
        this.downloadToFile(localFile, cloudFile.getName(), downloadCallback);
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Example:
     * folder /sdcard/dl with file /sdcard/dl/../a.txt gives the target /sdcard/a.txt, which does
     * not start with /sdcard/dl/, so the result is false. The added separator keeps
     * /sdcard/dl2/a.txt from matching, and the folder itself is rejected as well. An IOException
     * counts as outside.
     */
    private static boolean isWithinFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
