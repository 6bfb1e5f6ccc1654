/*
 * Shows a screen with one row each for Google Drive, Dropbox, OneDrive and Box, plus a button that
 * opens local storage, and keeps each row's icon and texts in step with that provider's sign-in
 * state. onCreateView binds the views. onViewCreated then requests storage permissions, sets up
 * the CloudManager singleton and its provider keys, asks for each provider's current login state,
 * and only then attaches click handlers. Tapping a row signs in and, on success, opens
 * CloudActivity for that provider. Tapping a logout icon asks for confirmation before signing out.
 * Activity results are passed to CloudManager, and a picked PDF path is opened in ReadPdfActivity.
 */
package com.tallator.pdfeditor.home.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.activities.CloudActivity;
import com.tallator.pdfeditor.activities.ReadPdfActivity;
import com.tallator.pdfeditor.ui.home.listener.OnTextSelectedListener;
import com.tallator.pdfeditor.ui.dialog.MessageDialog;
import com.tallator.pdfeditor.util.AppUtils;
import com.vincent.cloud.CloudManager;
import com.vincent.cloud.CloudType;
import com.vincent.cloud.callback.AuthCallback;
import com.vincent.cloud.callback.LogoutCallback;
import com.vincent.cloud.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CloudFragment extends Fragment implements View.OnClickListener {

    /**
     * Each provider uses four views: a clickable row layout, an image that switches between a
     * plain and a success drawable, a login text shown while signed out, and a logout icon shown
     * while signed in.
     */
    private RelativeLayout driveLayout;

    private ImageView driveImage;

    private TextView driveLoginText;

    private ImageView driveLogoutIcon;

    private RelativeLayout dropBoxLayout;

    private ImageView dropBoxImage;

    private TextView dropBoxLoginText;

    private ImageView dropBoxLogoutIcon;

    private RelativeLayout oneDriveLayout;

    private ImageView oneDriveImage;

    private TextView oneDriveLoginText;

    private ImageView oneDriveLogoutIcon;

    private RelativeLayout boxLayout;

    private ImageView boxImage;

    private TextView boxLoginText;

    private ImageView boxLogoutIcon;

    private Button openButton;

    /**
     * The match is case-sensitive with endsWith, so "notes.pdf" is opened but "notes.PDF" falls to
     * the cannot-open Snackbar.
     */
    private final String pdfExtension = ".pdf";
    /**
     * Holds the most recently created logout dialog; the confirm and cancel handlers dismiss
     * whatever this field points to when they run.
     */
    private MessageDialog logoutDialog;

    public CloudFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no argument Bundle, so every instance starts the same way.
     */
    public static CloudFragment newInstance() {
        return new CloudFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment adds the returned view to the container
        // itself; every later method that touches these view fields depends on this binding having
        // run first.
        View rootView = inflater
                .inflate(R.layout.home_fragment_cloud, container, false);
        driveLayout = rootView.findViewById(R.id.cloud_drive_layout);
        driveImage = rootView.findViewById(R.id.cloud_drive_image_icon);
        driveLoginText = rootView.findViewById(R.id.cloud_drive_login_text);
        driveLogoutIcon = rootView.findViewById(R.id.cloud_drive_logout_icon);
        dropBoxLayout = rootView.findViewById(R.id.cloud_drop_box_layout);
        dropBoxImage = rootView.findViewById(R.id.cloud_drop_box_image_icon);
        dropBoxLoginText = rootView.findViewById(R.id.cloud_drop_box_login_text);
        dropBoxLogoutIcon = rootView.findViewById(R.id.cloud_drop_box_logout_icon);
        oneDriveLayout = rootView.findViewById(R.id.cloud_one_drive_layout);
        oneDriveImage = rootView.findViewById(R.id.cloud_one_drive_image_icon);
        oneDriveLoginText = rootView.findViewById(R.id.cloud_one_drive_login_text);
        oneDriveLogoutIcon = rootView.findViewById(R.id.cloud_one_drive_logout_icon);
        boxLayout = rootView.findViewById(R.id.cloud_box_layout);
        boxImage = rootView.findViewById(R.id.cloud_box_image_icon);
        boxLoginText = rootView.findViewById(R.id.cloud_box_login_text);
        boxLogoutIcon = rootView.findViewById(R.id.cloud_box_logout_icon);
        openButton = rootView.findViewById(R.id.cloud_open_button);
        return rootView;
    }

    /**
     * Every result, whatever its request code, is passed to CloudManager first; only the picker
     * result with RESULT_OK is then handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //forward callback to CloudManager
        CloudManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // 162 is the request code of the cloud file picker
        if (requestCode == 162 && resultCode == Activity.RESULT_OK) {
            // The picked file's path arrives as a String extra under the key "EXTRA_DATA".
            String filePath = data.getStringExtra("EXTRA_DATA");
            if (filePath.endsWith(pdfExtension)) {
                // The object returned by getActivity() must implement OnTextSelectedListener, or this cast
                // throws ClassCastException; the null check only covers a null return.
                OnTextSelectedListener listener = (OnTextSelectedListener) getActivity();
                // The hosting activity is told about the path before ReadPdfActivity is started,
                // so both receive the same string.
                if (listener != null) {
                    listener.onTextSelected(filePath);
                }
                // Opens the picked PDF with the fragment's current activity as the starting
                // context.
                ReadPdfActivity.start(getActivity(), filePath);
            } else {
                // The Snackbar is anchored to boxImage only to find a parent view; it is not
                // related to Box.
                Snackbar.make(boxImage, getString(R.string.cloud_can_not_open_file),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The permission request does not block: the cloud setup below runs at once, whatever the
        // user later answers.
        requestStoragePermissions();

        // CloudManager.init must come before initCloudKeys and registerLoginListeners, because
        // both go through CloudManager.getInstance().
        CloudManager.init(getActivity());
        initCloudKeys();
        registerLoginListeners();
        // Click handlers are attached last, so a tap cannot start a login before the provider keys
        // are set.
        bindClickListeners();
    }

    /**
     * Returns true when storage is mounted read-write or read-only, for example
     * MEDIA_MOUNTED_READ_ONLY gives true; states such as removed or unmounted give false.
     */
    public boolean isExternalStorageMounted() {
        boolean readCheck = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
                .equals(state)) {
            readCheck = true;
        }
        return readCheck;
    }

    /**
     * Maps each tapped view ID to an action: the four provider rows start a login, the four logout
     * icons open the confirmation dialog, and the open button shows local storage; other IDs are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cloud_drive_layout:
                loginCloud(CloudType.GOOGLE_DRIVE);
                break;
            case R.id.cloud_drop_box_layout:
                loginCloud(CloudType.DROP_BOX);
                break;
            case R.id.cloud_one_drive_layout:
                loginCloud(CloudType.ONE_DRIVE);
                break;
            case R.id.cloud_box_layout:
                loginCloud(CloudType.BOX);
                break;
            case R.id.cloud_drive_logout_icon:
                showLogoutDialog(CloudType.GOOGLE_DRIVE);
                break;
            case R.id.cloud_drop_box_logout_icon:
                showLogoutDialog(CloudType.DROP_BOX);
                break;
            case R.id.cloud_one_drive_logout_icon:
                showLogoutDialog(CloudType.ONE_DRIVE);
                break;
            case R.id.cloud_box_logout_icon:
                showLogoutDialog(CloudType.BOX);
                break;
            case R.id.cloud_open_button:
                openLocalStorage();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog on each call and picks the message from the provider type; a type with
     * no case here, such as LOCAL, keeps the dialog's default message. The logout runs only after
     * Confirm, and both buttons dismiss the dialog.
     */
    private void showLogoutDialog(CloudType cloudType) {
        logoutDialog = new MessageDialog(getContext());
        logoutDialog.setTitleText(getString(R.string.cloud_logout));
        switch (cloudType){
            case GOOGLE_DRIVE:
                logoutDialog.setMessageText(getString(R.string.cloud_logout_driver));
                break;
            case ONE_DRIVE:
                logoutDialog.setMessageText(getString(R.string.cloud_logout_one_driver));
                break;
            case BOX:
                logoutDialog.setMessageText(getString(R.string.cloud_logout_box));
                break;
            case DROP_BOX:
                logoutDialog.setMessageText(getString(R.string.cloud_logout_dropbox));
                break;
        }
        logoutDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // logoutCloud only starts the sign-out; the icon changes later, in the
                // LogoutCallback.
                logoutCloud(cloudType);
                logoutDialog.dismiss();
            }

            @Override
            public void onCancel() {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    /**
     * Collects only the storage permissions that are not yet granted and asks for them together
     * with request code 1; when both are already granted, no system prompt appears.
     */
    private void requestStoragePermissions() {
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> allowPermission = new ArrayList<>();
        for (String perm : perms) {
            // Objects.requireNonNull makes a null getActivity() fail here immediately with
            // NullPointerException.
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                    perm) != PackageManager.PERMISSION_GRANTED) {
                allowPermission.add(perm);
            }
        }
        if (!allowPermission.isEmpty()) {
            // The request goes through the activity, so the grant result is delivered to the
            // activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), allowPermission.toArray(new String[0]),
                    1);
        }
    }

    /**
     * Registers each provider with CloudManager. Google Drive takes no arguments here, Dropbox and
     * OneDrive take one string resource each, and Box takes a client id and a client key.
     */
    private void initCloudKeys() {
        //add GoogleDrive login access
        CloudManager.getInstance().initGoogleDrive();
        //add DropBox login access
        CloudManager.getInstance().initDropBox(getString(R.string.cloud_drop_box_app_key));
        //add OneDrive login access
        CloudManager.getInstance().initOneDrive(getString(R.string.cloud_one_drive_key));
        //add Box login access
        CloudManager.getInstance().initBox(getString(R.string.cloud_box_client_id),
                getString(R.string.cloud_box_client_key));
    }

    /**
     * Asks CloudManager for each provider's current login state and draws each row to match. A
     * logged-in row shows the success drawable and the logout icon and hides the login text; a
     * logged-out row shows the reverse. These are the same two looks that the login and logout
     * callbacks below set.
     */
    private void registerLoginListeners() {
        // The callbacks write to the view fields, so the views bound in onCreateView must exist
        // before this is called.
        CloudManager.getInstance().checkLogin(CloudType.GOOGLE_DRIVE,
                new AuthCallback() {
                    @Override
                    public void onResult(boolean isLogged) {
                        if (isLogged) {
                            driveImage.setImageResource(R.drawable.cloud_driver_success);
                            driveLoginText.setVisibility(View.GONE);
                            driveLogoutIcon.setVisibility(View.VISIBLE);
                        } else {
                            driveImage.setImageResource(R.drawable.cloud_drive);
                            driveLogoutIcon.setVisibility(View.GONE);
                            driveLoginText.setVisibility(View.VISIBLE);
                        }
                    }
                });
        CloudManager.getInstance().checkLogin(CloudType.DROP_BOX,
                new AuthCallback() {
                    @Override
                    public void onResult(boolean isLogged) {
                        if (isLogged) {
                            dropBoxImage
                                    .setImageResource(R.drawable.cloud_drop_box_success);
                            dropBoxLoginText.setVisibility(View.GONE);
                            dropBoxLogoutIcon.setVisibility(View.VISIBLE);
                        } else {
                            dropBoxImage.setImageResource(R.drawable.cloud_drop_box);
                            dropBoxLogoutIcon.setVisibility(View.GONE);
                            dropBoxLoginText.setVisibility(View.VISIBLE);
                        }
                    }
                });
        CloudManager.getInstance().checkLogin(CloudType.ONE_DRIVE,
                new AuthCallback() {
                    @Override
                    public void onResult(boolean isLogged) {
                        if (isLogged) {
                            oneDriveImage
                                    .setImageResource(R.drawable.cloud_one_drive_success);
                            oneDriveLoginText.setVisibility(View.GONE);
                            oneDriveLogoutIcon.setVisibility(View.VISIBLE);
                        } else {
                            oneDriveImage.setImageResource(R.drawable.cloud_one_drive);
                            oneDriveLogoutIcon.setVisibility(View.GONE);
                            oneDriveLoginText.setVisibility(View.VISIBLE);
                        }
                    }
                });
        CloudManager.getInstance().checkLogin(CloudType.BOX,
                new AuthCallback() {
                    @Override
                    public void onResult(boolean isLogged) {
                        if (isLogged) {
                            boxImage.setImageResource(R.drawable.cloud_box_success);
                            boxLoginText.setVisibility(View.GONE);
                            boxLogoutIcon.setVisibility(View.VISIBLE);
                        } else {
                            boxImage.setImageResource(R.drawable.cloud_box);
                            boxLogoutIcon.setVisibility(View.GONE);
                            boxLoginText.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * The fragment itself handles all nine clickable views, and onClick tells them apart by view
     * ID.
     */
    private void bindClickListeners() {
        driveLayout.setOnClickListener(this);
        driveLogoutIcon.setOnClickListener(this);
        dropBoxLayout.setOnClickListener(this);
        dropBoxLogoutIcon.setOnClickListener(this);
        oneDriveLayout.setOnClickListener(this);
        oneDriveLogoutIcon.setOnClickListener(this);
        boxLayout.setOnClickListener(this);
        boxLogoutIcon.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    /**
     * On success the row switches to the logged-in look and CloudActivity opens for Google Drive.
     * On failure the row is left as it was and a login error Snackbar is shown.
     */
    private void loginGoogleDrive(){
        CloudManager.getInstance().login(CloudType.GOOGLE_DRIVE, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    driveImage.setImageResource(R.drawable.cloud_driver_success);
                    driveLoginText.setVisibility(View.GONE);
                    driveLogoutIcon.setVisibility(View.VISIBLE);
                    CloudActivity.start(getActivity(), CloudType.GOOGLE_DRIVE);
                } else {
                    Snackbar.make(openButton, getString(R.string.cloud_login_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * On success the row goes back to the logged-out look. On failure only a logout error Snackbar
     * is shown, so the row keeps its logged-in look.
     */
    private void logoutGoogleDrive(){
        CloudManager.getInstance().logout(CloudType.GOOGLE_DRIVE, new LogoutCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    driveImage.setImageResource(R.drawable.cloud_drive);
                    driveLogoutIcon.setVisibility(View.GONE);
                    driveLoginText.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(openButton, getString(R.string.cloud_logout_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Works like the Google Drive login, but uses the Dropbox views, the Dropbox drawable and
     * CloudType.DROP_BOX for CloudActivity.
     */
    private void loginDropBox(){
        CloudManager.getInstance().login(CloudType.DROP_BOX, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    dropBoxImage.setImageResource(R.drawable.cloud_drop_box_success);
                    dropBoxLoginText.setVisibility(View.GONE);
                    dropBoxLogoutIcon.setVisibility(View.VISIBLE);
                    CloudActivity.start(getActivity(), CloudType.DROP_BOX);
                } else {
                    Snackbar.make(openButton, getString(R.string.cloud_login_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Works like the Google Drive logout, but restores the plain Dropbox drawable and swaps the
     * Dropbox logout icon back to the login text.
     */
    private void logoutDropBox(){
        CloudManager.getInstance().logout(CloudType.DROP_BOX, new LogoutCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    dropBoxImage.setImageResource(R.drawable.cloud_drop_box);
                    dropBoxLogoutIcon.setVisibility(View.GONE);
                    dropBoxLoginText.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(openButton, getString(R.string.cloud_logout_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Works like the Google Drive login, but uses the OneDrive views and opens CloudActivity with
     * CloudType.ONE_DRIVE after a successful sign-in.
     */
    private void loginOneDrive(){
        CloudManager.getInstance().login(CloudType.ONE_DRIVE, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    oneDriveImage.setImageResource(R.drawable.cloud_one_drive_success);
                    oneDriveLoginText.setVisibility(View.GONE);
                    oneDriveLogoutIcon.setVisibility(View.VISIBLE);
                    CloudActivity.start(getActivity(), CloudType.ONE_DRIVE);
                } else {
                    Snackbar.make(openButton, getString(R.string.cloud_login_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Works like the Google Drive logout, but uses the OneDrive views; a failure leaves the row
     * looking logged in and shows the shared logout error text.
     */
    private void logoutOneDrive(){
        CloudManager.getInstance().logout(CloudType.ONE_DRIVE, new LogoutCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    oneDriveImage.setImageResource(R.drawable.cloud_one_drive);
                    oneDriveLogoutIcon.setVisibility(View.GONE);
                    oneDriveLoginText.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(openButton, getString(R.string.cloud_logout_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Works like the Google Drive login, but uses the Box views and opens CloudActivity with
     * CloudType.BOX after a successful sign-in.
     */
    private void loginBox(){
        CloudManager.getInstance().login(CloudType.BOX, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    boxImage.setImageResource(R.drawable.cloud_box_success);
                    boxLoginText.setVisibility(View.GONE);
                    boxLogoutIcon.setVisibility(View.VISIBLE);
                    CloudActivity.start(getActivity(), CloudType.BOX);
                } else {
                    Snackbar.make(openButton, getString(R.string.cloud_login_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Works like the Google Drive logout, but uses the Box views; success restores the plain Box
     * drawable and shows the login text again.
     */
    private void logoutBox(){
        CloudManager.getInstance().logout(CloudType.BOX, new LogoutCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    boxImage.setImageResource(R.drawable.cloud_box);
                    boxLogoutIcon.setVisibility(View.GONE);
                    boxLoginText.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(openButton, getString(R.string.cloud_logout_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens the local-storage browser only when isExternalStorageMounted returns true; otherwise
     * the tap does nothing and shows no message.
     */
    private void openLocalStorage() {
        if(isExternalStorageMounted()){

            CloudActivity.start(getActivity(), CloudType.LOCAL);
        }
    }
    /**
     * Checks the network connection before any provider login. When offline, no login starts and a
     * Snackbar is shown. Types with no case here, such as LOCAL, do nothing even when online.
     */
    private void loginCloud(CloudType cloudType){
        if(AppUtils.isNetworkConnected(getContext())) {
            switch (cloudType) {
                case GOOGLE_DRIVE:
                    loginGoogleDrive();
                    break;
                case DROP_BOX:
                    loginDropBox();
                    break;
                case ONE_DRIVE:
                    loginOneDrive();
                    break;
                case BOX:
                    loginBox();
                    break;
            }
        }else {
            Snackbar.make(openButton, getString(R.string.cloud_cloud_fragment), Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Called only from the logout dialog's confirm handler. It routes to the matching per-provider
     * logout, and any other type does nothing.
     */
    private void logoutCloud(CloudType cloudType) {
        switch (cloudType) {
            case GOOGLE_DRIVE:
                logoutGoogleDrive();
                break;
            case DROP_BOX:
                logoutDropBox();
                break;
            case ONE_DRIVE:
                logoutOneDrive();
                break;
            case BOX:
                logoutBox();
                break;
        }
    }
}
