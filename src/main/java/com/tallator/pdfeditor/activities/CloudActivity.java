/*
 * Lets the user browse a cloud storage service or local storage folder by folder, pick a file, and
 * return its path to the calling activity. The CloudType read from the launch intent decides
 * whether listings come from a CloudManager service or from a local FileLoader. A stack of
 * FileRecord folders, with the root first, backs the breadcrumb header. fileList holds the entries
 * of the folder on top of that stack and feeds the file list. Tapping a folder fetches its listing
 * and pushes it onto the stack. Back and breadcrumb taps pop the stack and redisplay the stored
 * listings without fetching them again.
 */
package com.tallator.pdfeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.ui.adapter.CloudFileAdapter;
import com.tallator.pdfeditor.ui.adapter.CloudFolderAdapter;
import com.tallator.pdfeditor.files.FileLoader;
import com.tallator.pdfeditor.model.FileRecord;
import com.tallator.pdfeditor.util.FileUtils;
import com.vincent.cloud.CloudManager;
import com.vincent.cloud.CloudType;
import com.vincent.cloud.callback.DownloadCallback;
import com.vincent.cloud.callback.FileListCallback;
import com.vincent.cloud.entry.CloudFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudActivity extends BaseActivity implements CloudFileAdapter.OnCloudItemClickListener, CloudFolderAdapter.OnCloudFolderClickListener {

    private Toolbar toolbar;
    private RecyclerView headerRecyclerView;
    private RecyclerView fileRecyclerView;
    private RelativeLayout noResultLayout;
    private ProgressBar progressBar;

    private CloudFolderAdapter headerAdapter;
    private CloudFileAdapter fileAdapter;
    /**
     * Breadcrumb stack of visited folders: index 0 is the root added by loadCloudRoot and the last
     * entry is the folder on screen. Each entry keeps its own listing, so going back never
     * refetches.
     */
    private List<FileRecord> folderStack;
    /**
     * Entries of the folder on screen. showFolder replaces its contents wholesale, and the list is
     * refilled in place rather than reassigned.
     */
    private List<CloudFile> fileList;
    /**
     * Chosen from the CLOUD_TYPE extra; every switch in this class branches on it to pick the
     * service.
     */
    private CloudType cloudType;

    /**
     * Holds only the most recently started local loader, because each local listing overwrites it.
     * onDestroy can therefore cancel only that one.
     */
    FileLoader localFileLoadTask;

    @Override
    protected int layoutId() {
        return R.layout.activity_cloud;
    }

    @Override
    protected void bindViews() {
        toolbar = findViewById(R.id.toolbar_cloud);
        headerRecyclerView = findViewById(R.id.rv_cloud_header);
        fileRecyclerView = findViewById(R.id.rv_cloud_list);
        noResultLayout = findViewById(R.id.rl_cloud_no_result);
        progressBar = findViewById(R.id.pb_cloud);
    }

    /**
     * The order matters: initLists must run before loadCloudRoot, which fills folderStack and
     * fileList. The adapters are then built over those same list fields.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        this.setupToolbar();
        this.initLists();
        this.loadCloudRoot();
        this.setupAdapters();
    }

    /**
     * position is an index into folderStack, because the header adapter lists the stack. Tapping
     * the last crumb, which is the folder already shown, does nothing.
     */
    @Override
    public void onFolderItemClick(FileRecord item, int position) {
        // Example: the stack is [root, A, B, C] and the user taps A at position 1. showFolder
        // displays A's stored files, then the loop runs for i = 3 and i = 2 and removes C and B,
        // leaving [root, A].
        if (position != folderStack.size() - 1) {
            this.showFolder(item);
            // drop every folder that lies deeper than the clicked one
            for (int i = folderStack.size() - 1; i > position; i--) {
                folderStack.remove(folderStack.size() - 1);
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the spinner first; every branch below either hides it again or finishes the activity.
     */
    @Override
    public void onItemClick(final CloudFile item, final int position) {
        progressBar.setVisibility(View.VISIBLE);

        // For a folder, the current list is emptied at once, so the old entries disappear while
        // the new listing loads.
        if (item.isFolder()) {
            fileList.clear();
            fileAdapter.notifyDataSetChanged();
            switch (cloudType) {
                case GOOGLE_DRIVE:
                    CloudManager.getInstance().listFiles(CloudType.GOOGLE_DRIVE, item, new FileListCallback() {

                        @Override
                        public void onSuccess(ArrayList<CloudFile> items) {
                            enterFolder(items, item);
                        }

                        @Override
                        public void onError() {
                            // On a failed listing nothing is pushed, and the folder still on top
                            // of the stack is redrawn from its stored files. That also hides the
                            // spinner.
                            showFolder(folderStack.get(folderStack.size() - 1));
                        }
                    });
                    break;
                case DROP_BOX:
                    CloudManager.getInstance().listFiles(CloudType.DROP_BOX, item, new FileListCallback() {

                        @Override
                        public void onSuccess(ArrayList<CloudFile> items) {
                            enterFolder(items, item);
                        }

                        @Override
                        public void onError() {
                            showFolder(folderStack.get(folderStack.size() - 1));
                        }
                    });
                    break;
                case ONE_DRIVE:
                    CloudManager.getInstance().listFiles(CloudType.ONE_DRIVE, item, new FileListCallback() {

                        @Override
                        public void onSuccess(ArrayList<CloudFile> items) {
                            enterFolder(items, item);
                        }

                        @Override
                        public void onError() {
                            showFolder(folderStack.get(folderStack.size() - 1));
                        }
                    });
                    break;
                case BOX:
                    CloudManager.getInstance().listFiles(CloudType.BOX, item, new FileListCallback() {

                        @Override
                        public void onSuccess(ArrayList<CloudFile> items) {
                                enterFolder(items, item);
                            }

                        @Override
                        public void onError() {
                                showFolder(folderStack.get(folderStack.size() - 1));
                            }
                        });
                    break;
                case LOCAL:
                    // For local browsing, a CloudFile's id is used as the filesystem path handed
                    // to the loader. The loader's listener has no error callback, so only success
                    // pushes a folder.
                    localFileLoadTask = new FileLoader(new FileLoader.FileLoadListener() {

                        @Override
                        public void onFilesLoaded(ArrayList<CloudFile> items) {
                            enterFolder(items, item);
                        }
                    });
                    localFileLoadTask.execute(item.getId());
                    break;
                // Any other type is listed from local storage, the same way as LOCAL.
                default:
                    localFileLoadTask = new FileLoader(new FileLoader.FileLoadListener() {

                        @Override
                        public void onFilesLoaded(ArrayList<CloudFile> items) {
                            enterFolder(items, item);
                        }
                    });
                    localFileLoadTask.execute(item.getId());
                    break;
            }
        } else {
            // Every cloud download is saved in the shared public Downloads directory, and the
            // downloaded file's path becomes the result.
            final String parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString();
            switch (cloudType) {
                case GOOGLE_DRIVE:
                    // The file to download is taken from fileList at the clicked position, not
                    // from the item argument, so fileList must still match what the adapter
                    // displayed.
                    CloudManager.getInstance().downloadFile(
                            CloudType.GOOGLE_DRIVE,
                            parentPath,
                            fileList.get(position),
                            new DownloadCallback() {

                                @Override
                                public void onSuccess(File file) {
                                    returnResult(file.getPath());
                                }

                                @Override
                                public void onError() {
                                    // On failure the user stays in the same folder; only the
                                    // spinner is hidden and a message is shown.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    Snackbar.make(fileRecyclerView, getString(R.string.cloud_download_error),
                                            Snackbar.LENGTH_LONG)
                                            .show();
                                }
                            });
                    break;
                case DROP_BOX:
                    CloudManager.getInstance().downloadFile(
                            CloudType.DROP_BOX,
                            parentPath,
                            fileList.get(position),
                            new DownloadCallback() {

                                @Override
                                public void onSuccess(File file) {
                                    returnResult(file.getPath());
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    // Unlike the other services, this one anchors its Snackbar to
                                    // the progress bar rather than the file list.
                                    Snackbar.make(progressBar, getString(R.string.cloud_download_error),
                                            Snackbar.LENGTH_LONG)
                                            .show();
                                }
                            });
                    break;
                case ONE_DRIVE:
                    CloudManager.getInstance().downloadFile(
                            CloudType.ONE_DRIVE,
                            parentPath,
                            fileList.get(position),
                            new DownloadCallback() {
                                @Override
                                public void onSuccess(File file) {
                                    returnResult(file.getPath());
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    Snackbar.make(fileRecyclerView, getString(R.string.cloud_download_error),
                                            Snackbar.LENGTH_LONG)
                                            .show();
                                }
                            });
                    break;
                case BOX:
                    CloudManager.getInstance().downloadFile(
                            CloudType.BOX,
                            parentPath,
                            fileList.get(position),
                            new DownloadCallback() {
                                @Override
                                public void onSuccess(File file) {
                                    returnResult(file.getPath());
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    Snackbar.make(fileRecyclerView, getString(R.string.cloud_download_error),
                                            Snackbar.LENGTH_LONG)
                                            .show();
                                }
                            });
                    break;
                // There is no download case for LOCAL, so local files land here. Their id is
                // already a path, and a file is returned only if FileUtils accepts it as a PDF.
                default:
                    if(FileUtils.isPdfDocument(item)) {
                        returnResult(item.getId());
                    } else {
                        // A non-PDF selection keeps the activity open and asks the user to pick a
                        // PDF.
                        progressBar.setVisibility(View.INVISIBLE);
                        Snackbar.make(fileRecyclerView, getString(R.string.cloud_select_pdf_file),
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                    break;
            }
        }
    }

    /**
     * RESULT_CANCELED is set before anything else, so leaving by back never reports a file. A
     * later returnResult overrides it.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        // Example: the stack is [root, A, B]. The code shows index 1 (A), then removes B. The
        // parent is displayed before the pop because its index is computed from the current size.
        // With only the root left, back closes the activity.
        if (folderStack.size() > 1) {
            this.showFolder(folderStack.get(folderStack.size() - 2));
            folderStack.remove(folderStack.size() - 1);
            headerAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Requests cancellation of the last local loader, so its listener is not asked to update
        // views after the activity is gone.
        if (localFileLoadTask != null) {
            localFileLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Launches the browser for one service. The caller receives the outcome in onActivityResult
     * under request code 162, with the chosen path in the EXTRA_DATA extra when the result is
     * RESULT_OK.
     */
    public static void start(Activity activity, CloudType cloudType) {
        Intent intent = new Intent(activity, CloudActivity.class);
        intent.putExtra("CLOUD_TYPE", cloudType);
        activity.startActivityForResult(intent, 162);
    }

    /**
     * Redraws the file list from a folder's stored listing with no fetch. It is used for
     * breadcrumb taps, back navigation, failed listings and newly entered folders. An empty
     * listing swaps the list for the no-result layout. The spinner is always hidden at the end.
     */
    private void showFolder(FileRecord dir) {
        fileList.clear();
        fileList.addAll(dir.getFiles());
        if (fileList.size() == 0) {
            fileRecyclerView.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            fileRecyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        }
        fileAdapter.notifyDataSetChanged();

        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The only path that reports RESULT_OK. It is reached after a successful download or a local
     * PDF pick, and the activity closes right after.
     */
    private void returnResult(String filePath) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", filePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Wraps the clicked folder and its fetched entries in a FileRecord and pushes it, so back and
     * breadcrumb taps can later redisplay it from memory.
     */
    private void enterFolder(ArrayList<CloudFile> items, CloudFile item) {
        FileRecord dir = new FileRecord(item.getPath(), item.getId(), item.getModified(), item.getSize(), item, items);
        folderStack.add(dir);
        showFolder(folderStack.get(folderStack.size() - 1));
        // After the push, the new crumb sits at index size - 1. Example: the stack grows from 2 to
        // 3 entries, so the header scrolls to and inserts position 2.
        headerRecyclerView.smoothScrollToPosition(folderStack.size()-1);
        headerAdapter.notifyItemInserted(folderStack.size()-1);
    }

    private void setupToolbar() {
        this.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.cloud_title_toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initLists() {
        folderStack = new ArrayList<>();
        fileList = new ArrayList<>();
    }

    /**
     * Builds the root breadcrumb and starts its first listing. The root is pushed at the end,
     * before any callback arrives, so it is always at index 0 and its files stay empty until the
     * listing returns.
     */
    private void loadCloudRoot() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, cloudType is never assigned here.
            cloudType = (CloudType) extras.getSerializable("CLOUD_TYPE");
        }

        progressBar.setVisibility(View.VISIBLE);
        final FileRecord rootFolder = new FileRecord();

        switch (cloudType) {
            case GOOGLE_DRIVE:
                rootFolder.setName(getString(R.string.cloud_google_drive_name));

                // Each service is given a MIME type from string resources before listing, so
                // CloudManager uses it for that service's listings.
                CloudManager.getInstance()
                        .setFileType(CloudType.GOOGLE_DRIVE, getString(R.string.cloud_google_drive_mime_type));

                CloudManager.getInstance().listRootFiles(CloudType.GOOGLE_DRIVE, new FileListCallback() {

                    @Override
                    public void onSuccess(ArrayList<CloudFile> items) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // Root results are appended to fileList for display and also stored in
                        // rootFolder, so returning to the root later reuses them.
                        fileList.addAll(items);
                        rootFolder.setFiles(items);

                        if (fileList.size() == 0) {
                            fileRecyclerView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Unlike showFolder, this callback notifies the adapter only when the
                            // list is not empty.
                            fileAdapter.notifyDataSetChanged();
                            fileRecyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }
                    }

                    // A failed root listing leaves the root crumb with no files and only shows a
                    // message. The user can still leave with back.
                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.INVISIBLE);
                        Snackbar.make(fileRecyclerView, getString(R.string.cloud_get_file_error),
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                });

                break;
            case DROP_BOX:
                rootFolder.setName(getString(R.string.cloud_google_drop_box_name));

                CloudManager.getInstance().setFileType(CloudType.DROP_BOX, getString(R.string.cloud_google_drop_box_mime_type));

                CloudManager.getInstance().listRootFiles(CloudType.DROP_BOX, new FileListCallback() {

                    @Override
                    public void onSuccess(ArrayList<CloudFile> items) {
                        progressBar.setVisibility(View.INVISIBLE);
                        fileList.addAll(items);
                        rootFolder.setFiles(items);

                        if (fileList.size() == 0) {
                            fileRecyclerView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            fileAdapter.notifyDataSetChanged();
                            fileRecyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.INVISIBLE);
                        Snackbar.make(fileRecyclerView, getString(R.string.cloud_get_file_error),
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                });

                break;
            case ONE_DRIVE:
                rootFolder.setName(getString(R.string.cloud_google_one_drive_name));

                CloudManager.getInstance()
                        .setFileType(CloudType.ONE_DRIVE, getString(R.string.cloud_google_one_drive_mime_type));

                CloudManager.getInstance().listRootFiles(CloudType.ONE_DRIVE, new FileListCallback() {

                    @Override
                    public void onSuccess(ArrayList<CloudFile> items) {
                        progressBar.setVisibility(View.INVISIBLE);
                        fileList.addAll(items);
                        rootFolder.setFiles(items);

                        if (fileList.size() == 0) {
                            fileRecyclerView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            fileAdapter.notifyDataSetChanged();
                            fileRecyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.INVISIBLE);
                        Snackbar.make(fileRecyclerView, getString(R.string.cloud_get_file_error),
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                });

                break;
            case BOX:
                rootFolder.setName(getString(R.string.cloud_google_box_name));
                // Only Box sets a path on the root record; the other roots carry just a name.
                rootFolder.setPath(getString(R.string.cloud_google_box_path));

                CloudManager.getInstance().setFileType(CloudType.BOX, getString(R.string.cloud_google_box_mime_type));

                CloudManager.getInstance().listRootFiles(CloudType.BOX, new FileListCallback() {

                    @Override
                    public void onSuccess(ArrayList<CloudFile> items) {
                        progressBar.setVisibility(View.INVISIBLE);
                        fileList.addAll(items);
                        rootFolder.setFiles(items);

                        if (fileList.size() == 0) {
                            fileRecyclerView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            fileAdapter.notifyDataSetChanged();
                            fileRecyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.INVISIBLE);
                        Snackbar.make(fileRecyclerView, getString(R.string.cloud_get_file_error),
                                Snackbar.LENGTH_LONG)
                                .show();
                    }
                });

                break;
            // Local browsing starts at the external storage root. The listing comes from a
            // background loader whose handle is kept so onDestroy can cancel it.
            case LOCAL:
                rootFolder.setName(getString(R.string.cloud_local_name));
                localFileLoadTask = new FileLoader(new FileLoader.FileLoadListener() {

                    @Override
                    public void onFilesLoaded(ArrayList<CloudFile> items) {
                        progressBar.setVisibility(View.INVISIBLE);
                        fileList.addAll(items);
                        rootFolder.setFiles(items);

                        if (fileList.size() == 0) {
                            fileRecyclerView.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            fileAdapter.notifyDataSetChanged();
                            fileRecyclerView.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                        }
                    }
                });
                localFileLoadTask.execute(Environment.getExternalStorageDirectory().getAbsolutePath());
                break;
        }
        folderStack.add(rootFolder);
    }

    /**
     * Both adapters are given the list fields, which the rest of the class mutates in place before
     * calling notify methods on these adapters.
     */
    private void setupAdapters() {
        headerAdapter = new CloudFolderAdapter(folderStack, this);
        headerRecyclerView.setAdapter(headerAdapter);
        fileAdapter = new CloudFileAdapter(fileList, this);
        fileRecyclerView.setAdapter(fileAdapter);
    }

    /**
     * The toolbar's up arrow closes the activity directly and does not walk back through folders
     * as onBackPressed does. No result is set here, so the caller gets RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem option) {
        switch (option.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(option);
    }
}
