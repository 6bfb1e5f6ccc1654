/*
 * Lets the user browse directories, starting from the storage roots given by
 * FileUtils.getStoragePaths, and hands the chosen folder to a listener. The entries list backs the
 * RecyclerView. A click on a row stores its folder as the selection and calls navigateTo, which
 * refills entries in place and refreshes the title and path texts. Inside a folder, entry 0 always
 * leads upward. Confirm passes the last clicked folder to the listener and dismisses, and cancel
 * only dismisses.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseFolderDialog extends Dialog implements View.OnClickListener {

  private AppCompatButton cancelButton, confirmButton;
  private RecyclerView folderList;
  private TextView titleView, pathView;

  private FolderAdapter adapter;

  public interface OnFolderChosenListener {
    void onFolderChosen(File folder);
  }

  private OnFolderChosenListener listener;

  /**
   * True while the shown folder is one of the storage paths, and initially for the storage list
   * itself. It decides whether entry 0 is null or the parent, and how bindItem labels entry 0.
   */
  private boolean atStorageRoot = true;

  /**
   * Storage paths are compared to a folder's absolute path in navigateTo, so they must be absolute
   * strings.
   */
  private List<String> storagePaths;
  private List<File> entries;

  private File selectedFolder; // currently selected by user

  public ChooseFolderDialog(Context context) {
    super(context);
  }

  /**
   * Replaces entries with a new list of the storage roots. The adapter still sees it because it
   * reads the outer field on every call.
   */
  private void loadStoragePaths() {
    storagePaths = FileUtils.getStoragePaths(getContext());
    entries = new ArrayList<>();

    for (String path : storagePaths) {
      entries.add(new File(path));
    }
  }

  /**
   * The listener is set before show, so it is in place before any button can be pressed.
   */
  public static void showChooser(Context context, OnFolderChosenListener listener) {
    ChooseFolderDialog chooser = new ChooseFolderDialog(context);
    chooser.setListener(listener);
    chooser.show();
  }

  /**
   * A null folder returns to the storage list. Any other folder lists its subdirectories and
   * updates the title and path. Call only after onCreate, because it uses the views.
   */
  private void navigateTo(File folder) {
    if (folder == null) {
      // atStorageRoot is left unchanged here. A null entry is only stored while it is true, so the
      // storage roots are all drawn with the folder icon.
      loadStoragePaths();
      adapter.notifyDataSetChanged();

      titleView.setText(getContext().getString(R.string.toolbox_choose_a_folder));
      pathView.setText(getContext().getString(R.string.toolbox_choose_a_storage));
      return;
    }

    // For a storage path S, opening S sets the flag to true, and opening S/A sets it to false.
    atStorageRoot = storagePaths.contains(folder.getAbsolutePath());

    titleView.setText(folder.getName());
    pathView.setText(folder.getAbsolutePath());

    entries.clear();

    // listFiles returns null for an unreadable folder. The list then holds only the upward entry.
    File[] folders = folder.listFiles();
    if (folders != null) {
      for (File f : folders) {
        if (f.isDirectory()) entries.add(f);
      }
    }

    // Opening S gives [null, subfolders of S], and null leads back to the storage list. Opening
    // S/A gives [S, subfolders of A].
    entries.add(0, atStorageRoot ? null : folder.getParentFile());

    adapter.notifyDataSetChanged();
  }

  private void setupList() {
    adapter = new FolderAdapter();
    // folderList must already be found in onCreate.
    folderList.setLayoutManager(new LinearLayoutManager(getContext()));
    folderList.setAdapter(adapter);
    folderList.addItemDecoration(new FolderDividerDecoration(getContext(), LinearLayout.VERTICAL));
  }

  public void setListener(OnFolderChosenListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    // Cancel falls through to dismiss. Clicks from any other view return without dismissing.
    switch (v.getId()) {
      case R.id.dialog_choose_folder_cancel:
        break;
      case R.id.dialog_choose_folder_confirm:
        // A missing listener or no selection shows a Snackbar and keeps the dialog open, so the
        // user sees it and can still choose.
        if (listener == null || selectedFolder == null) {
          Snackbar.make(v, getContext().getString(R.string.toolbox_no_folder_selected), Snackbar.LENGTH_LONG).show();
          return;
        } else {
          listener.onFolderChosen(selectedFolder);
        }
        break;
      default:
        return;
    }
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Storage paths are loaded before setupList, so getItemCount has a list from the first layout
    // pass.
    loadStoragePaths();

    // Window features must be requested before setContentView, because Android rejects them once
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.dialog_choose_folder);

    if (getWindow() != null)
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    titleView = findViewById(R.id.dialog_choose_folder_title);
    pathView = findViewById(R.id.dialog_choose_folder_path);
    folderList = findViewById(R.id.dialog_choose_folder_list);

    confirmButton = findViewById(R.id.dialog_choose_folder_confirm);
    cancelButton = findViewById(R.id.dialog_choose_folder_cancel);

    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    setupList();
  }

  private class FolderViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView titleView;
    private ImageView iconView;

    /**
     * The entry bound last, which the row's click listener reads. It is null for the upward entry
     * at a storage root.
     */
    private File file;

    FolderViewHolder(View view) {
      super(view);
      this.itemView = view;
      this.titleView = itemView.findViewById(R.id.dialog_choose_folder_item_title);
      this.iconView = itemView.findViewById(R.id.dialog_choose_folder_item_icon);
    }
  }

  private class FolderAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
      return entries.size();
    }

    /**
     * The item is inflated with attachToRoot false, because RecyclerView attaches item views
     * itself.
     */
    public FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
      return new FolderViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.dialog_choose_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((FolderViewHolder) holder, position);
    }

    public void bindItem(final FolderViewHolder holder, int position) {
      File folder = entries.get(position);
      // The up icon is the default. Null entries and entry 0 inside a folder keep it.
      int icon = R.drawable.toolbox_icon_up;

      if (folder != null) {
        holder.file = folder;

        String path = holder.file.getName();
        // The primary external storage directory shows the phone-storage string instead of its
        // folder name.
        if (folder.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
          path = getContext().getString(R.string.toolbox_phone_storage);
        }

        // Inside a folder, the holder whose getAdapterPosition() is 0 shows "..." with the up icon. All other
        // entries, and every entry of the storage list, get the folder icon.
        holder.titleView.setText(!atStorageRoot && holder.getAdapterPosition() == 0 ? "..." : path);
        icon = atStorageRoot || holder.getAdapterPosition() != 0 ? R.drawable.common_icon_save_folder : icon;
      } else {
        holder.file = folder;
        holder.titleView.setText("...");
      }

      holder.iconView.setImageResource(icon);

      // The listener is set on each bind, so it reads the holder's current file. Clicking "..." at
      // a storage root sets the selection to null, and confirm then shows the snackbar until
      // another folder is clicked.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Remember the clicked entry as the selection.
          selectedFolder = holder.file;
          // Navigate to where user select.
          navigateTo(selectedFolder);
        }
      });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createFolderHolder(parent, viewType);
    }
  }

  public class FolderDividerDecoration extends DividerItemDecoration {
    private final int[] attrs = new int[]{android.R.attr.listDivider};

    Drawable divider;
    int dividerStart;

    FolderDividerDecoration(Context context, int orientation) {
      super(context, orientation);

      TypedArray a = context.obtainStyledAttributes(attrs);
      divider = a.getDrawable(0);
      a.recycle();
      // This replaces the theme drawable read just above, so only common_divider is drawn.
      divider = ContextCompat.getDrawable(getContext(), R.drawable.common_divider);
      // The divider's start is past the icon and two margins. With an icon size of 24 px and a
      // margin of 16 px, it is 24 + 32 = 56 px.
      dividerStart = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_choose_folder_icon_size)
          + getContext().getResources().getDimensionPixelSize(R.dimen.dialog_choose_folder_margin) * 2;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
      int left = dividerStart, right = parent.getWidth();

      int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = parent.getChildAt(i);
        // The divider sits right at each visible child's bottom, including the last one, and runs
        // to the parent's full width.
        int top = child.getBottom();
        int bottom = top + divider.getIntrinsicHeight();
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
    }
  }
}
