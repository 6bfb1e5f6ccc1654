/*
 * Lets the user set up an image watermark over a PDF page thumbnail and passes the final settings
 * to a WatermarkCallback. The caller chains fromFile or useResource, setThumbnailKey, the document
 * size setters and setCallback before the view exists, because initViews reads those fields only
 * once. onCreate builds the bitmap loader, and onViewCreated binds the views. Then initViews wires
 * the controls, and loadBitmap decodes a file image on a later UI pass. Each control writes an
 * index or value field and calls updateWatermark, which pushes every setting into the preview.
 * confirm sends the bitmap and the preview's settings to the callback.
 */
package com.tallator.pdfeditor.watermark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;
import com.tallator.pdfeditor.util.WatermarkBitmapLoader;
import com.vincent.pdf.PdfBuilder;

public class AddImageWatermarkFragment extends Fragment implements View.OnClickListener {
    private Context context;

    private PdfThumbnailPreview previewer;
    private TextView rotationText;
    private TextView scaleText;
    private View sampleList;
    private ImageView highQualityButton;
    private ImageView classifiedButton;
    private ImageView rejectedButton;
    private ImageView topSecretButton;
    private ImageView approvedButton;
    private ImageView fragileButton;

    private AppCompatSeekBar rotationSeekBar;
    private AppCompatSeekBar scaleSeekBar;
    private AppCompatSpinner alphaSpinner;
    private AppCompatSpinner positionSpinner;
    private AppCompatButton confirmButton;

    private WatermarkBitmapLoader bitmapLoader;
    private WatermarkCallback callback;

    /**
     * Indexed by the alpha spinner position, so the spinner's string array must not have more than
     * these five entries. The default selection of 2 gives alpha 128.
     */
    private final int[] alphaValues = new int[]{26, 64, 128, 192, 255};
    /**
     * Ordered column by column: left from top to bottom, then middle, then right. The same
     * position spinner index reads this array and the one below, so both must stay in the same
     * order.
     */
    private final PdfThumbnailPreview.WatermarkPosition[] previewPositions = new PdfThumbnailPreview.WatermarkPosition[]{
            PdfThumbnailPreview.WatermarkPosition.TOP_LEFT,
            PdfThumbnailPreview.WatermarkPosition.MIDDLE_LEFT,
            PdfThumbnailPreview.WatermarkPosition.BOTTOM_LEFT,
            PdfThumbnailPreview.WatermarkPosition.TOP_MIDDLE,
            PdfThumbnailPreview.WatermarkPosition.CENTER,
            PdfThumbnailPreview.WatermarkPosition.BOTTOM_MIDDLE,
            PdfThumbnailPreview.WatermarkPosition.TOP_RIGHT,
            PdfThumbnailPreview.WatermarkPosition.MIDDLE_RIGHT,
            PdfThumbnailPreview.WatermarkPosition.BOTTOM_RIGHT,
    };
    private final PdfBuilder.Alignment[] positions = new PdfBuilder.Alignment[]{
            PdfBuilder.Alignment.TOP_LEFT,
            PdfBuilder.Alignment.MIDDLE_LEFT,
            PdfBuilder.Alignment.BOTTOM_LEFT,
            PdfBuilder.Alignment.TOP_MIDDLE,
            PdfBuilder.Alignment.CENTER,
            PdfBuilder.Alignment.BOTTOM_MIDDLE,
            PdfBuilder.Alignment.TOP_RIGHT,
            PdfBuilder.Alignment.MIDDLE_RIGHT,
            PdfBuilder.Alignment.BOTTOM_RIGHT,
    };

    private String text = "";
    private String imagePath;
    /**
     * Degrees from -180 to 180. It starts at 0, which matches the rotation seek bar's initial
     * progress of 180.
     */
    private float rotation;
    private PdfThumbnailPreview.WatermarkPosition previewPosition = PdfThumbnailPreview.WatermarkPosition.CENTER;
    private PdfBuilder.Alignment position = PdfBuilder.Alignment.CENTER;
    /**
     * Starts at 1.0, which matches the scale seek bar's initial progress of 7 under the (progress
     * + 3) / 10 mapping.
     */
    private float scale = 1.0f;
    private int alpha;
    private Bitmap watermarkBitmap;
    private int alphaIndex;
    private int positionIndex;
    private int imageResId;
    /**
     * When true, the bitmap is decoded from imageResId, chosen by a sample button. When false, it
     * is decoded from imagePath.
     */
    private boolean resourceMode;
    private String thumbnailKey;
    private int documentHeight;
    private int documentWidth;
    /**
     * Starts at 0, so the first tap on any sample passes the check in selectSample. A second tap
     * on the same sample does not decode it again.
     */
    private int selectedButtonId;

    /**
     * View.post queues the decode on the UI thread after onViewCreated finishes. In resource mode
     * nothing is decoded here, and the preview stays without a watermark until a sample is tapped.
     */
    private void loadBitmap() {
        previewer.post(new Runnable() {
            @Override
            public void run() {
                if (!resourceMode) {
                    watermarkBitmap = bitmapLoader.decodeFile(imagePath);
                    updatePreviewBitmap();
                }
            }
        });
    }

    private void initViews() {
        // The sample buttons only matter in resource mode, so the list is hidden otherwise.
        sampleList.setVisibility(resourceMode ? View.VISIBLE : View.GONE);
        previewer.setWatermarkMode(PdfThumbnailPreview.WatermarkMode.IMAGE);
        // If thumbnailKey was never set, the model string becomes "thumbnail:null".
        Glide.with(getActivity().getApplicationContext()).load("thumbnail:" + thumbnailKey).into(previewer);
        // These dimensions are copied into the preview only here, so setting them later has no
        // effect on the preview.
        previewer.setDocumentRealHeight(documentHeight);
        previewer.setDocumentRealWidth(documentWidth);
        // This runs before the rotation listener below is attached, so it does not change rotation
        // or call updateWatermark.
        rotationSeekBar.setProgress(180);
        // Progress 7 gives (7 + 3) / 10 = 1.0, which matches the scale field's default.
        scaleSeekBar.setProgress(7);
        alphaSpinner.setAdapter(ArrayAdapter.createFromResource(context, R.array.toolbox_watermark_alpha, R.layout.toolbox_item_watermark_spinner));
        alphaSpinner.setSelection(2);
        alphaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                alphaIndex = position;
                updateWatermark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Seek bar progress 0..360 maps to a rotation of -180..180 degrees
        rotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // For example, progress 90 gives -90 degrees and progress 360 gives 180.
                    // Programmatic changes leave the field alone.
                    rotation = seekBar.getProgress() - 180;
                    updateWatermark();
                }
                // Unlike the field update, the label refreshes for programmatic progress changes
                // as well.
                rotationText.setText(String.format(AddImageWatermarkFragment.this.getString(R.string.toolbox_rotate_degree), progress - 180));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The offset of 3 keeps scale above zero. Progress 0 gives 0.3 and progress 17
                    // gives 2.0. The label changes only on user drags.
                    scale = (progress + 3) / 10f;
                    scaleText.setText(String.format(AddImageWatermarkFragment.this.getString(R.string.toolbox_scale), scale));
                    updateWatermark();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        positionSpinner.setAdapter(ArrayAdapter.createFromResource(context, R.array.toolbox_watermark_position, R.layout.toolbox_item_watermark_spinner));
        // Index 4 is CENTER in both position arrays, which matches the defaults of previewPosition
        // and position.
        positionSpinner.setSelection(4);
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                positionIndex = position;
                updateWatermark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // The six sample buttons share this fragment's onClick, which picks each one's drawable.
        highQualityButton.setOnClickListener(this);
        classifiedButton.setOnClickListener(this);
        rejectedButton.setOnClickListener(this);
        topSecretButton.setOnClickListener(this);
        approvedButton.setOnClickListener(this);
        fragileButton.setOnClickListener(this);
    }

    /**
     * Nothing happens until a bitmap has been decoded, and nothing is sent without a callback. The
     * alignment comes from the spinner index, but alpha, rotation and scale are read back from the
     * previewer, not from this fragment's fields.
     */
    private void confirm() {
        if (watermarkBitmap != null) {
            position = positions[positionIndex];
            if (callback != null) {
                callback.applyImageWatermark(watermarkBitmap, previewer.getWatermarkAlpha(), position, previewer.getWatermarkRotation(), previewer.getWatermarkScale());
            }
        }
    }

    private void updatePreviewBitmap() {
        // In resource mode, every call decodes imageResId again. In file mode, the bitmap decoded
        // by loadBitmap is reused.
        if (resourceMode) {
            watermarkBitmap = bitmapLoader.decodeResource(context.getResources(), imageResId);
        }
        // A null bitmap, for example from a failed decode, leaves the preview unchanged.
        if (watermarkBitmap != null) {
            previewer.setWatermarkBitmap(watermarkBitmap);
            // The previewer fits its scale to the bitmap, so it starts again from the chosen one.
            previewer.setWatermarkScale(scale);
            previewer.refresh();
        }
    }

    /**
     * Translates the spinner indexes into preview values, so alphaIndex and positionIndex must be
     * valid indexes into their arrays. The other settings are sent again unchanged each time, so
     * one control's change never drops another's.
     */
    private void updateWatermark() {
        previewPosition = previewPositions[positionIndex];
        alpha = alphaValues[alphaIndex];
        previewer.setWatermarkAlpha(alpha);
        previewer.setWatermarkRotation(rotation);
        previewer.setWatermarkScale(scale);
        previewer.setWatermarkPosition(previewPosition);
        previewer.refresh();
    }

    /**
     * Clears all six sample buttons so that only the one tapped next shows as selected.
     */
    private void deselectSamples() {
        highQualityButton.setSelected(false);
        classifiedButton.setSelected(false);
        rejectedButton.setSelected(false);
        topSecretButton.setSelected(false);
        approvedButton.setSelected(false);
        fragileButton.setSelected(false);
    }

    private void attachContext(Context context) {
    }

    /**
     * onClick sets imageResId before calling this method, so updatePreviewBitmap decodes the newly
     * chosen drawable. The id is recorded only after the decode.
     */
    private void selectSample(View v) {
        if (v.getId() != selectedButtonId) {
            deselectSamples();
            v.setSelected(true);
            updatePreviewBitmap();
            selectedButtonId = v.getId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.toolbox_fragment_add_image_watermark, container, false);
    }

    /**
     * Returns this so the setup calls can be chained. If the callback stays null, confirm sends
     * nothing.
     */
    public AddImageWatermarkFragment setCallback(WatermarkCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
        // Kept for the spinner adapters and for the resources that updatePreviewBitmap decodes
        // from.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it already exists when onViewCreated leads to loadBitmap and sample
        // taps.
        bitmapLoader = new WatermarkBitmapLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alphaSpinner = view.findViewById(R.id.watermark_alpha);
        rotationSeekBar = view.findViewById(R.id.watermark_image_rotation_seekbar);
        scaleSeekBar = view.findViewById(R.id.watermark_image_scale_seekbar);
        positionSpinner = view.findViewById(R.id.watermark_image_position);
        previewer = view.findViewById(R.id.watermark_image_previewer);
        confirmButton = view.findViewById(R.id.watermark_image_confirm_button);
        rotationText = view.findViewById(R.id.watermark_image_rotation_text);
        scaleText = view.findViewById(R.id.watermark_image_scale_text);
        sampleList = view.findViewById(R.id.watermark_image_sample_list);
        highQualityButton = view.findViewById(R.id.watermark_sample_high_quality_button);
        classifiedButton = view.findViewById(R.id.watermark_sample_classified_button);
        rejectedButton = view.findViewById(R.id.watermark_sample_rejected_button);
        topSecretButton = view.findViewById(R.id.watermark_sample_top_secret_button);
        approvedButton = view.findViewById(R.id.watermark_sample_approved_button);
        fragileButton = view.findViewById(R.id.watermark_sample_fragile_button);
        previewer = view.findViewById(R.id.watermark_image_previewer);
        // Every view field above must be bound before initViews, and initViews must come before
        // loadBitmap, which posts work onto the previewer.
        initViews();
        loadBitmap();
    }

    /**
     * Selects file mode. The path is decoded only later, in loadBitmap, so this must be called
     * before the view is created.
     */
    public AddImageWatermarkFragment fromFile(String imagePath) {
        this.resourceMode = false;
        this.imagePath = imagePath;
        return this;
    }

    /**
     * Selects resource mode. imageResId stays unset until a sample button is tapped.
     */
    public AddImageWatermarkFragment useResource() {
        this.resourceMode = true;
        return this;
    }

    /**
     * Read only in initViews, where it forms the Glide model string. It must be set before the
     * view is created.
     */
    public void setThumbnailKey(String thumbnailKey) {
        this.thumbnailKey = thumbnailKey;
    }

    /**
     * Like the width, this is copied into the preview only once, in initViews.
     */
    public void setDocumentHeight(int documentHeight) {
        this.documentHeight = documentHeight;
    }

    public void setDocumentWidth(int documentWidth) {
        this.documentWidth = documentWidth;
    }

    @Override
    public void onClick(View v) {
        // Each sample case sets imageResId first, because selectSample decodes whatever id is
        // current. The confirm case does the same thing as the confirm button's own listener.
        switch (v.getId()) {
            case R.id.watermark_sample_high_quality_button:
                imageResId = R.drawable.watermark_sample_high_quality_selected;
                selectSample(v);
                break;
            case R.id.watermark_sample_classified_button:
                imageResId = R.drawable.watermark_sample_classified_selected;
                selectSample(v);
                break;
            case R.id.watermark_sample_rejected_button:
                imageResId = R.drawable.watermark_sample_reject_selected;
                selectSample(v);
                break;
            case R.id.watermark_sample_top_secret_button:
                imageResId = R.drawable.watermark_sample_top_secret_selected;
                selectSample(v);
                break;
            case R.id.watermark_sample_approved_button:
                imageResId = R.drawable.watermark_sample_approved_selected;
                selectSample(v);
                break;
            case R.id.watermark_sample_fragile_button:
                imageResId = R.drawable.watermark_sample_fragile_selected;
                selectSample(v);
                break;
            case R.id.watermark_image_confirm_button:
                confirm();
                break;
        }
    }
}
