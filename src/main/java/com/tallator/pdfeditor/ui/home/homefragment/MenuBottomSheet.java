/*
 * Shows a bottom sheet of actions for one PDF file. The content view is inflated once in the
 * constructor and bound again on every showForFile call, so one instance can serve different
 * files. showForFile fills the header with the file name, last-modified date and a thumbnail,
 * builds the menu for that file, and shows the dialog. Taps come back from the adapter through
 * onMenuItemClick and go to the MenuItemListener together with the current file.
 */
package com.tallator.pdfeditor.ui.home.homefragment;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.ui.adapter.HomeMenuAdapter;
import com.tallator.pdfeditor.model.ActionType;
import com.tallator.pdfeditor.util.AppUtils;
import com.tallator.pdfeditor.util.FileUtils;

import java.util.ArrayList;

public class MenuBottomSheet extends BottomSheetDialog implements HomeMenuAdapter.OnHomeMenuClickListener {

    public interface MenuItemListener {
        void onMenuItemClick(ActionType action, PdfFile file);
    }

    private Context context;
    private View contentView;
    private PdfFile file;
    private MenuItemListener listener;

    public MenuBottomSheet(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        contentView = getLayoutInflater().inflate(R.layout.home_fragment_home_menu_bottom_sheet, null);
        setContentView(contentView);
    }

    private void setupMenuList(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.menu_bottomsheet_recycle_menu);
        HomeMenuAdapter adapter = new HomeMenuAdapter(context, buildMenuItems(context), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private void bindHeader(View root, PdfFile file) {
        // The file is stored first because buildMenuItems and onMenuItemClick both read this
        // field.
        this.file = file;

        TextView txtName = root.findViewById(R.id.menu_bottomsheet_text_file_name);
        TextView txtDate = root.findViewById(R.id.menu_bottomsheet_text_file_creat_time);
        AppCompatImageView imageClose = root.findViewById(R.id.menu_bottomsheet_image_close);
        AppCompatImageView imagePdf = root.findViewById(R.id.menu_bottomsheet_image_pdf);

        txtDate.setText(AppUtils.formatDateTitle(FileUtils.getLastModified(file.getPath())));
        txtName.setText(file.getName());

        // The Glide model is the path with a "thumbnail:" prefix, and the generic PDF icon shows
        // until a result arrives.
        Glide.with(context)
                .load("thumbnail:" + file.getPath())
                .apply(new RequestOptions().placeholder(R.drawable.commom_ic_pdf))
                .into(imagePdf);

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Ids 1 to 7 tell the listener which action was chosen, and the null entries go between groups
     * for the adapter to render. An unmarked file gives 8 entries (read, tool, null, share, print,
     * null, rename, delete); a marked one adds remove-from-recent at index 5, giving 9.
     */
    private ArrayList<ActionType> buildMenuItems(Context ctx) {
        ArrayList<ActionType> items = new ArrayList<>();
        items.add(new ActionType(1, R.drawable.home_ic_eyes, ctx.getString(R.string.home_read)));
        items.add(new ActionType(2, R.drawable.home_ic_tool, ctx.getString(R.string.home_use_tool)));
        items.add(null);
        items.add(new ActionType(3, R.drawable.home_ic_share, ctx.getString(R.string.home_share)));
        items.add(new ActionType(4, R.drawable.home_ic_print, ctx.getString(R.string.home_print)));

        if (file.isMarked()) {
            items.add(new ActionType(5, R.drawable.home_ic_remove_recent, ctx.getString(R.string.home_remove_from_recent)));
        }

        items.add(null);
        items.add(new ActionType(6, R.drawable.home_ic_rename, ctx.getString(R.string.home_rename)));
        items.add(new ActionType(7, R.drawable.home_ic_remove, ctx.getString(R.string.home_delete)));

        return items;
    }

    public void showForFile(PdfFile pdfFile) {
        bindHeader(contentView, pdfFile);
        // Must follow bindHeader, since building the items reads file.isMarked().
        setupMenuList(contentView);
        show();
    }


    @Override
    public void onMenuItemClick(ActionType action) {
        // A tap with no listener set is dropped, and the sheet is not dismissed here in either
        // case.
        if (listener != null) {
            listener.onMenuItemClick(action, this.file);
        }
    }

    public void setListener(MenuItemListener listener) {
        this.listener = listener;
    }
}
