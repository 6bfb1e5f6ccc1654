/*
 * Shows the PDF toolbox: a two-column grid of eight tools, with an optional card for one file
 * passed in through the arguments. If a file was given, tapping a tool opens that tool's activity
 * on the file's path. Without a file, the tap opens ChooserActivity for the matching action so the
 * user picks the files first. Tool positions come from the order in buildTools, and both dispatch
 * methods switch on that same position. The back button pops the fragment back stack.
 */
package com.tallator.pdfeditor.home.cloud;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.activities.ChooserActivity;
import com.tallator.pdfeditor.activities.ToolboxEditActivity;
import com.tallator.pdfeditor.activities.ToolboxExtractActivity;
import com.tallator.pdfeditor.activities.ToolboxRotateActivity;
import com.tallator.pdfeditor.activities.ToolboxSecurityActivity;
import com.tallator.pdfeditor.activities.ToolboxSplitActivity;
import com.tallator.pdfeditor.activities.ToolboxWatermarkActivity;
import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.ui.adapter.ToolMenuAdapter;
import com.tallator.pdfeditor.model.LabelEntry;
import com.tallator.pdfeditor.util.FileUtils;
import com.vincent.pdf.mupdf.Document;

import java.util.ArrayList;

public class ToolFragment extends Fragment implements View.OnClickListener, ToolMenuAdapter.OnToolClickListener {
    private LinearLayout rootLayout;
    private View rootView;
    private LinearLayout fileInfoCard;
    private RecyclerView menuRecycler;
    private ArrayList<LabelEntry> tools;
    private TextView fileNameView;
    private TextView pageCountView;
    private TextView fileSizeView;
    private AppCompatImageView thumbnailView;
    private AppCompatImageView backButton;
    /**
     * Read from the arguments in bindFileInfo. It stays null when no file was given, and
     * onToolClick uses that to choose between the tool activity and the chooser.
     */
    private PdfFile fileData;

    /**
     * A null file leaves the arguments unset. bindFileInfo then hides the file card, and every
     * tool tap goes through the chooser.
     */
    public static ToolFragment newInstance(PdfFile data) {
        ToolFragment fragment = new ToolFragment();
        if (data != null) {
            Bundle b = new Bundle();
            b.putParcelable("BUNDLE_DATA", data);
            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment_tool, container, false);
        // findViews must run first because bindFileInfo and setupMenu use the view fields, and
        // buildTools must run before setupMenu hands the list to the adapter.
        findViews();
        buildTools();
        bindFileInfo();
        setupMenu();
        return rootView;
    }

    private void buildTools() {
        tools = new ArrayList<>();
        tools.add(new LabelEntry(R.drawable.tool_ic_split, getString(R.string.tool_split)));
        tools.add(new LabelEntry(R.drawable.tool_ic_merge, getString(R.string.tool_merge)));
        tools.add(new LabelEntry(R.drawable.tool_ic_edit, getString(R.string.tool_edit)));
        tools.add(new LabelEntry(R.drawable.tool_ic_extract, getString(R.string.tool_extract)));
        tools.add(new LabelEntry(R.drawable.tool_ic_lock, getString(R.string.tool_lock)));
        tools.add(new LabelEntry(R.drawable.tool_ic_unlock, getString(R.string.tool_unlock)));
        tools.add(new LabelEntry(R.drawable.tool_ic_rotate, getString(R.string.tool_rotate)));
        tools.add(new LabelEntry(R.drawable.tool_ic_add_watermark, getString(R.string.tool_add_watermark)));
    }

    private void bindFileInfo() {
        // With no arguments the card is hidden. If arguments exist but hold no file, the
        // visibility is not changed here.
        if (getArguments() == null) {
            fileInfoCard.setVisibility(View.GONE);
        } else {
            fileData = getArguments().getParcelable("BUNDLE_DATA");
            if (fileData != null) {
                fileInfoCard.setVisibility(View.VISIBLE);

                // The thumbnail is requested with a model string made of the "thumbnail:" prefix
                // followed by the file path. The PDF icon placeholder shows until the image loads.
                Glide.with(getContext())
                        .load("thumbnail:" + fileData.getPath())
                        .apply(new RequestOptions().placeholder(R.drawable.commom_ic_pdf))
                        .into(thumbnailView);

                fileNameView.setText(fileData.getName());
                // The byte size is formatted for display by FileUtils.
                fileSizeView.setText(FileUtils.formatFileSize(fileData.getSize()));

                // The document is opened only to count pages, then released, also when counting
                // fails. Any exception from opening or counting shows the fallback text instead of
                // a count.
                try {
                    Document doc = Document.open(fileData.getPath(), getContext());
                    try {
                        pageCountView.setText(getString(R.string.tool_count_page, doc.countPages()));
                    } finally {
                        doc.destroy();
                    }
                } catch (Exception e) {
                    pageCountView.setText(getString(R.string.tool_can_not_load_page));
                }
            }
        }
    }

    private void setupMenu() {
        ToolMenuAdapter adapter = new ToolMenuAdapter(getContext(), tools, this);
        // Eight tools in two columns give four rows.
        menuRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        menuRecycler.setAdapter(adapter);
    }

    private void findViews() {
        rootLayout = rootView.findViewById(R.id.tool_root);
        fileInfoCard = rootView.findViewById(R.id.tool_card_file_info);
        menuRecycler = rootView.findViewById(R.id.tool_recycle_menu);
        fileNameView = rootView.findViewById(R.id.tool_text_file_name);
        pageCountView = rootView.findViewById(R.id.tool_text_page_count);
        fileSizeView = rootView.findViewById(R.id.tool_text_file_size);
        thumbnailView = rootView.findViewById(R.id.tool_img_icon);
        backButton = rootView.findViewById(R.id.tool_img_back);

        // The root layout is registered too, but onClick only acts on the back button id, so
        // clicks on the root do nothing.
        rootLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Positions follow buildTools: 0 split, 1 merge, 2 edit, 3 extract, 4 lock, 5 unlock, 6
     * rotate, 7 watermark. For example, pos 4 starts ToolboxSecurityActivity in lock mode on the
     * file's path.
     */
    private void onToolSelected(int pos) {
        switch (pos) {
            case 0:
                ToolboxSplitActivity.start(getActivity(), fileData.getPath());
                break;

            // Merge opens no activity for a single given file. It shows a long snackbar warning
            // anchored to the root layout instead.
            case 1:
                Snackbar.make(rootLayout, getString(R.string.choose_merge_select_warn), Snackbar.LENGTH_LONG).show();
                break;

            case 2:
                ToolboxEditActivity.start(getActivity(), fileData.getPath());
                break;

            case 3:
                ToolboxExtractActivity.start(getActivity(), fileData.getPath());
                break;

            case 4:
                ToolboxSecurityActivity.launchLock(getActivity(), fileData.getPath());
                break;

            case 5:
                ToolboxSecurityActivity.launchUnlock(getActivity(), fileData.getPath());
                break;

            case 6:
                ToolboxRotateActivity.launch(getActivity(), fileData.getPath());
                break;

            case 7:
                ToolboxWatermarkActivity.start(getActivity(), fileData.getPath());
                break;

            default:
                break;
        }
    }

    /**
     * Same position order as onToolSelected. Each case starts the chooser with its action and a
     * number: 5 for merge and 1 for every other tool.
     */
    private void launchChooser(int pos) {
        switch (pos) {
            case 0:
                ChooserActivity.start(getActivity(), ChooserActivity.ChooserAction.ACTION_SPLIT, 1);
                break;

            case 1:
                ChooserActivity.start(getActivity(), ChooserActivity.ChooserAction.ACTION_MERGE, 5);
                break;

            case 2:
                ChooserActivity.start(getActivity(), ChooserActivity.ChooserAction.ACTION_EDIT, 1);
                break;

            case 3:
                ChooserActivity.start(getActivity(), ChooserActivity.ChooserAction.ACTION_EXTRACT, 1);
                break;

            case 4:
                ChooserActivity.start(getActivity(), ChooserActivity.ChooserAction.ACTION_LOCK, 1);
                break;

            case 5:
                ChooserActivity.start(getActivity(), ChooserActivity.ChooserAction.ACTION_UNLOCK, 1);
                break;

            case 6:
                ChooserActivity.start(getActivity(), ChooserActivity.ChooserAction.ACTION_ROTATE, 1);
                break;

            case 7:
                ChooserActivity.start(getActivity(), ChooserActivity.ChooserAction.ACTION_WATERMARK, 1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onToolClick(String title, int pos) {
        // With a file given, run the tool on it; otherwise let the user pick files first
        if (fileData != null) {
            // onToolSelected reads fileData.getPath() in every tool case except merge, so it is
            // reached only after this null check.
            onToolSelected(pos);
        } else {
            launchChooser(pos);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled. It pops the back stack when a fragment manager is
        // available, and every other view id falls through.
        switch (v.getId()) {
            case R.id.tool_img_back:
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }
}
