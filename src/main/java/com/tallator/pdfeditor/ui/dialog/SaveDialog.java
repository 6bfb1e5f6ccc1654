/*
 * Collects an output folder and one or two PDF file names for a chooser action, then hands the
 * full paths to SaveCallback. open sets the listener, the source path and the action before
 * show(), because onCreate then calls initViews, which reads them to choose the default names and
 * whether the second name field shows. The source path also sets the starting folder, which
 * ChooseFolderDialog can replace through onFolderChosen. On Save, paths are built from the folder,
 * typed names or defaults and ".pdf". They are checked for existing files, with an overwrite
 * confirmation if needed, before saveFile calls the listener and dismisses.
 */
package com.tallator.pdfeditor.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.activities.ChooserActivity;

import java.io.File;

public class SaveDialog extends Dialog
    implements View.OnClickListener, ChooseFolderDialog.OnFolderChosenListener {
  /**
   * Appended to every name, typed or default, when paths are built.
   */
  private final String extension = ".pdf";
  private SaveCallback listener;
  private AppCompatEditText nameInput1;
  private AppCompatEditText nameInput2;
  private TextView pathView;
  private ImageView chooseButton;
  private AppCompatButton saveButton;
  private AppCompatButton cancelButton;
  private ChooserActivity.ChooserAction action;
  private boolean singleName;
  private String sourcePath = "";
  private String folderPath = "";
  private String defaultName = "";

  public SaveDialog(Context context) {
    super(context);
  }

  private void initViews() {
    pathView = findViewById(R.id.dialog_save_folder_path);
    chooseButton = findViewById(R.id.dialog_save_button_choose);
    nameInput1 = findViewById(R.id.dialog_save_name_1);
    nameInput2 = findViewById(R.id.dialog_save_name_2);
    saveButton = findViewById(R.id.dialog_button_save);
    cancelButton = findViewById(R.id.dialog_button_cancel);

    chooseButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    // Lets a path longer than the text view scroll instead of being cut off.
    pathView.setMovementMethod(new ScrollingMovementMethod());
    pathView.setText(folderPath);

    // The action must be set before the dialog is shown, since switching on a null enum throws
    // NullPointerException. For a source "/docs/a.pdf", a split hints "a.pdf splitted1" and "a.pdf
    // splitted2", while an extract hints "a.pdf extracted".
    switch (action) {
      case ACTION_SPLIT:
        singleName = false;
        defaultName = new File(sourcePath).getName() + " splitted";
        setDefaultNames(defaultName);
        break;
      case ACTION_EXTRACT:
        defaultName = new File(sourcePath).getName() + " extracted";
        singleName = true;
        setNameHint(defaultName);
        break;
      case ACTION_MERGE:
        singleName = true;
        defaultName = "Merged document";
        setNameHint(defaultName);
        break;
      // Other actions leave singleName false and defaultName empty, so both fields show with no
      // hints.
      default:
        break;
    }
    nameInput2.setVisibility(singleName ? View.GONE : View.VISIBLE);
  }

  /**
   * The setters run before show() because initViews, reached from onCreate during show, reads the
   * action and paths.
   */
  public static void open(
      Context context,
      SaveCallback listener,
      String sourcePath,
      ChooserActivity.ChooserAction action) {
    SaveDialog dialog = new SaveDialog(context);
    dialog.setListener(listener);
    dialog.setSourcePath(sourcePath);
    dialog.setAction(action);
    dialog.show();
  }

  /**
   * In single-name mode path2 is still passed on to the callback, but its existence is not
   * checked.
   */
  private void confirmOverwrite(String path1, String path2) {
    File file1 = new File(path1), file2 = new File(path2);
    boolean isFirstNameFileSafe = !file1.exists();
    boolean isSecondNameFileSafe = singleName || !file2.exists();
    if (isFirstNameFileSafe && isSecondNameFileSafe) {
      saveFile(path1, path2);
    } else {
      String message;
      // Both files existing gives the plural message; one existing names only that file.
      if(!isFirstNameFileSafe && !isSecondNameFileSafe) {
        message = getContext().getString(R.string.toolbox_files_existed);
      } else if (!isFirstNameFileSafe) {
        message = String.format(getContext().getString(R.string.toolbox_file_existed), file1.getName());
      } else {
        message = String.format(getContext().getString(R.string.toolbox_file_existed), file2.getName());
      }
      showOverwriteDialog(message, path1, path2);
    }
  }

  /**
   * Overwrite saves both paths as given, while Cancel closes only this alert and leaves the save
   * dialog open to change names.
   */
  private void showOverwriteDialog(String message, String path1, String path2) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(message);
    builder.setPositiveButton(
        getContext().getString(R.string.toolbox_overwrite),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            saveFile(path1, path2);
            dialog.dismiss();
          }
        });
    builder.setNegativeButton(
        getContext().getString(R.string.common_cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    AlertDialog dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.show();
  }

  private void chooseFolder() {
    ChooseFolderDialog.showChooser(getContext(), this);
  }

  private void setNameHint(String name) {
    nameInput1.setHint(name);
  }

  /**
   * Reached only from onClick after a non-null listener check, so listener is not checked again
   * here.
   */
  private void saveFile(String path1, String path2) {
    listener.onSave(path1, path2);
    dismiss();
  }

  private void setDefaultNames(String defaultName) {
    // Appending an int gives the text "1" or "2", matching the fallback names built in onClick.
    String defaultName1 = defaultName + 1;
    String defaultName2 = defaultName + 2;
    nameInput1.setHint(defaultName1);
    nameInput2.setHint(defaultName2);
  }

  public void setAction(ChooserActivity.ChooserAction action) {
    this.action = action;
  }

  public void setListener(SaveCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onFolderChosen(File folder) {
    // Replaces the folder that the next Save builds paths from.
    folderPath = folder.getAbsolutePath();
    pathView.setText(folderPath);
  }

  public void setSourcePath(String sourcePath) {
    // The default folder is the source file's parent, or the external storage root when no source
    // path is given.
    folderPath =
        sourcePath != null ? new File(sourcePath).getParent() : Environment.getExternalStorageDirectory().getAbsolutePath();
    this.sourcePath = sourcePath;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dialog_save_button_choose:
        chooseFolder();
        break;
      case R.id.dialog_button_save:
        // Without a listener, Save does nothing and the dialog stays open.
        if (listener != null) {
          // An empty field falls back to the name its hint shows: defaultName in single-name
          // mode, defaultName + "1" otherwise. For example, an empty first name when splitting
          // "/docs/a.pdf" gives "/docs/a.pdf splitted1.pdf".
          String path1 =
              folderPath
                  + "/"
                  + (nameInput1.getText() != null && !nameInput1.getText().toString().isEmpty()
                      ? nameInput1.getText()
                      : (singleName ? defaultName : defaultName + 1))
                  + extension;
          // An empty second field falls back to defaultName + "2", matching its hint in split
          // mode.
          String path2 =
              folderPath
                  + "/"
                  + (nameInput2.getText() != null && !nameInput2.getText().toString().isEmpty()
                      ? nameInput2.getText()
                      : (defaultName + 2))
                  + extension;
          confirmOverwrite(path1, path2);
        }
        break;
      case R.id.dialog_button_cancel:
        // Cancel closes the dialog without notifying the listener.
        dismiss();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Unlike the save button, the back key dismisses this dialog without any callback.
    setCancelable(true);
    // The window feature must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_save);
    if (getWindow() != null) {
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    initViews();
  }

  public interface SaveCallback {
    void onSave(String path1, String path2);
  }
}
