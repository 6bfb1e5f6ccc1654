/*
 * Collects the settings for a text watermark, shows a live preview of them over a page thumbnail,
 * and passes the final values to a WatermarkCallback. onAttach loads the font and colour tables,
 * and onViewCreated binds the views and wires every control. Each control stores only an index.
 * refreshPreview turns those indexes into a typeface, size, alpha, position and colour through
 * fixed parallel arrays, then pushes them to the preview and the text input. The confirm button
 * sends the values from the last refresh, plus the alignment, to the callback, but only once some
 * text has been entered.
 */
package com.tallator.pdfeditor.watermark;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.feature.toolbox.watermark.adapter.ColorSpinnerAdapter;
import com.tallator.pdfeditor.ui.PdfThumbnailPreview;
import com.vincent.pdf.PdfBuilder;

public class WatermarkTextFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, so
     * configuration goes through the setters instead.
     */
    public WatermarkTextFragment() {
    }

    //region Watermark text content
    private Context                 context;
    /**
     * Receives the finished watermark settings. It may stay null, in which case confirming does
     * nothing.
     */
    private WatermarkCallback       callback;
    private AppCompatEditText       textInput;
    private AppCompatSpinner        fontSpinner;
    private AppCompatSpinner        textStyleSpinner;
    private AppCompatSpinner        textSizeSpinner;
    private AppCompatSpinner        textColorSpinner;
    private AppCompatSpinner        positionSpinner;
    private AppCompatSpinner        alphaSpinner;
    private AppCompatSeekBar        rotationSeekBar;
    private PdfThumbnailPreview     thumbnailPreviewer;
    private AppCompatButton         confirmButton;
    private TextView                rotationText;

    private String                  thumbKey;
    /**
     * The document dimensions are copied into the preview only once, in setupListeners, so later
     * calls to the setters do not reach an already created view.
     */
    private int                     documentRealHeight;
    private int                     documentRealWidth;
    //endregion

    //region Fonts & Styles
    private Typeface[][]                        fonts;
    private Typeface                            textTypeface;
    /**
     * Indexed by sizeIndex, so the size spinner's entries must line up with these five values; for
     * example, index 2 gives 64.
     */
    private final float[]                       textSizes = new float[] { 36, 48, 64, 72, 96 };
    private float                               textSize;
    /**
     * Indexed by alphaIndex. Setup selects index 2, so the starting alpha is 128.
     */
    private final int[]                         alphaValues = new int[] { 26, 64, 128, 192, 255 };
    private int                                 watermarkAlpha;
    private float                               watermarkRotation;
    /**
     * Parallel to positions in the same order, so a single positionIndex picks both the preview
     * position and the PDF alignment. Index 4 is CENTER in both.
     */
    private final PdfThumbnailPreview.WatermarkPosition[] previewPositions = new PdfThumbnailPreview.WatermarkPosition[] {
            PdfThumbnailPreview.WatermarkPosition.TOP_LEFT,
            PdfThumbnailPreview.WatermarkPosition.MIDDLE_LEFT,
            PdfThumbnailPreview.WatermarkPosition.BOTTOM_LEFT,
            PdfThumbnailPreview.WatermarkPosition.TOP_MIDDLE,
            PdfThumbnailPreview.WatermarkPosition.CENTER,
            PdfThumbnailPreview.WatermarkPosition.BOTTOM_MIDDLE,
            PdfThumbnailPreview.WatermarkPosition.TOP_RIGHT,
            PdfThumbnailPreview.WatermarkPosition.MIDDLE_RIGHT,
            PdfThumbnailPreview.WatermarkPosition.BOTTOM_RIGHT
    };
    /**
     * Kept in the same order as previewPositions; applyWatermark reads it with positionIndex.
     */
    private final PdfBuilder.Alignment[]        positions = new PdfBuilder.Alignment[] {
            PdfBuilder.Alignment.TOP_LEFT,
            PdfBuilder.Alignment.MIDDLE_LEFT,
            PdfBuilder.Alignment.BOTTOM_LEFT,
            PdfBuilder.Alignment.TOP_MIDDLE,
            PdfBuilder.Alignment.CENTER,
            PdfBuilder.Alignment.BOTTOM_MIDDLE,
            PdfBuilder.Alignment.TOP_RIGHT,
            PdfBuilder.Alignment.MIDDLE_RIGHT,
            PdfBuilder.Alignment.BOTTOM_RIGHT
    };
    /**
     * Drawable ids for the colour spinner items, parallel to textColors, so spinner item i is
     * drawn in textColors[i].
     */
    private final Integer[]                     colors = new Integer[] {
            R.drawable.watermark_color_black,
            R.drawable.watermark_color_white,
            R.drawable.watermark_color_red,
            R.drawable.watermark_color_blue
    };
    /**
     * Filled in initResources with the four resolved colour ints, in the same order as colors.
     */
    private int[]                               textColors;
    private int                                 watermarkTextColor;
    //endregion

    //region Watermark params' indexes
    private int fontIndex;
    private int styleIndex;
    private int sizeIndex;
    private int alphaIndex;
    private int positionIndex;
    private int colorIndex;
    //endregion

    //region Watermark apply params
    private String                          watermarkText = "";
    private PdfThumbnailPreview.WatermarkPosition previewPosition = PdfThumbnailPreview.WatermarkPosition.CENTER;
    private PdfBuilder.Alignment            alignment = PdfBuilder.Alignment.CENTER;
    //endregion

    /**
     * Apply watermark
     */
    private void applyWatermark() {
        // Empty text sends nothing to the callback.
        if (this.watermarkText != null && !this.watermarkText.isEmpty()) {
            // Alignment is recomputed here rather than in refreshPreview; the other values come
            // from the most recent refreshPreview call.
            alignment = positions[positionIndex];
            if (callback != null) {
                callback.applyTextWatermark(watermarkText, textTypeface, textSize, watermarkAlpha, alignment, watermarkRotation, watermarkTextColor);
            }
        }
    }

    /**
     * Refresh preview layout
     */
    private void refreshPreview() {
        // For example, fontIndex 1 with styleIndex 3 picks the bold face of the second family.
        // This needs fonts and textColors from onAttach, so it must not run before the fragment is
        // attached.
        textTypeface = fonts[fontIndex][styleIndex];
        textSize = textSizes[sizeIndex];
        watermarkAlpha = alphaValues[alphaIndex];
        previewPosition = previewPositions[positionIndex];
        watermarkTextColor = textColors[colorIndex];

        // The input field itself shows the chosen typeface and colour, not only the thumbnail.
        textInput.setTypeface(textTypeface);
        textInput.setTextColor(watermarkTextColor);
        thumbnailPreviewer.setWatermarkText(watermarkText);
        thumbnailPreviewer.setWatermarkTypeface(textTypeface);
        thumbnailPreviewer.setWatermarkTextSize(textSize);
        thumbnailPreviewer.setWatermarkRotation(watermarkRotation);
        thumbnailPreviewer.setWatermarkAlpha(watermarkAlpha);
        thumbnailPreviewer.setWatermarkPosition(previewPosition);
        thumbnailPreviewer.setWatermarkTextColor(watermarkTextColor);
        // All setters run first so the preview redraws once with a consistent set of values.
        thumbnailPreviewer.refresh();
    }

    /**
     * Init font styles
     *
     * @param context context
     */
    private void initResources(Context context) {
        // Rows are font families and columns are styles from thin to bold, so the family spinner
        // needs three entries and the style spinner four.
        fonts = new Typeface[][] {
                {
                        ResourcesCompat.getFont(context, R.font.roboto_thin),
                        ResourcesCompat.getFont(context, R.font.roboto_light),
                        ResourcesCompat.getFont(context, R.font.roboto_regular),
                        ResourcesCompat.getFont(context, R.font.roboto_bold)
                },
                {
                        ResourcesCompat.getFont(context, R.font.robotoslab_thin),
                        ResourcesCompat.getFont(context, R.font.robotoslab_light),
                        ResourcesCompat.getFont(context, R.font.robotoslab_regular),
                        ResourcesCompat.getFont(context, R.font.robotoslab_bold)
                },
                {
                        ResourcesCompat.getFont(context, R.font.pridi_thin),
                        ResourcesCompat.getFont(context, R.font.pridi_light),
                        ResourcesCompat.getFont(context, R.font.pridi_regular),
                        ResourcesCompat.getFont(context, R.font.pridi_bold)
                }
        };
        // Resolved to colour ints once here, so refreshPreview can pass plain ints to the preview
        // and the input.
        textColors = new int[] {
                android.support.v4.content.ContextCompat.getColor(context, R.color.color_watermark_text_black),
                android.support.v4.content.ContextCompat.getColor(context, R.color.color_watermark_text_white),
                android.support.v4.content.ContextCompat.getColor(context, R.color.color_watermark_text_red),
                android.support.v4.content.ContextCompat.getColor(context, R.color.color_watermark_text_blue)
        };
    }

    /**
     * Setup listeners of input controls
     */
    private void setupListeners() {
        // thumbKey is only read here. Set it with setThumbnailKey before onViewCreated(View, Bundle) runs, or
        // the key becomes "thumbnail:null".
        Glide.with(getContext())
            .load("thumbnail:" + thumbKey)
            .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.test).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(thumbnailPreviewer);
        thumbnailPreviewer.setWatermarkMode(PdfThumbnailPreview.WatermarkMode.TEXT);
        // Both dimensions must be set through the setters before onViewCreated, because this is
        // the only place they are read.
        thumbnailPreviewer.setDocumentRealHeight(documentRealHeight);
        thumbnailPreviewer.setDocumentRealWidth(documentRealWidth);
        // Runs before the seek bar listener is attached, so it changes neither watermarkRotation
        // nor rotationText. Progress 180 maps to 0 degrees, which matches the field's default of
        // 0.
        rotationSeekBar.setProgress(180);
        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the whole current text and redraws the preview.
                if (s != null) {
                    watermarkText = s.toString();
                    refreshPreview();
                }
            }
        });
        // The font list comes from a resource array; its order must match the rows of fonts.
        fontSpinner.setAdapter(ArrayAdapter.createFromResource(this.context, R.array.toolbox_watermark_text_font, R.layout.toolbox_item_watermark_spinner));
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                fontIndex = index;
                refreshPreview();
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        // Entries must match the four style columns of fonts.
        textStyleSpinner.setAdapter(ArrayAdapter.createFromResource(this.context, R.array.toolbox_watermark_text_styles, R.layout.toolbox_item_watermark_spinner));
        textStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                styleIndex = index;
                refreshPreview();
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        // Entries must match textSizes, one to one.
        textSizeSpinner.setAdapter(ArrayAdapter.createFromResource(this.context, R.array.toolbox_watermark_text_size, R.layout.toolbox_item_watermark_spinner));
        textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                sizeIndex = index;
                refreshPreview();
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        alphaSpinner.setAdapter(ArrayAdapter.createFromResource(this.context, R.array.toolbox_watermark_alpha, R.layout.toolbox_item_watermark_spinner));
        // Set before the listener is attached, so alphaIndex only follows once the spinner reports
        // the selection.
        alphaSpinner.setSelection(2);
        alphaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                alphaIndex = index;
                refreshPreview();
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        rotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The progress is offset by 180 degrees, so progress 90 gives -90 and progress
                    // 270 gives 90. Only user drags change the rotation.
                    watermarkRotation = seekBar.getProgress() - 180;
                    refreshPreview();
                }
                // The label is updated on every progress change, including programmatic ones,
                // using the same offset as the rotation.
                rotationText.setText(String.format(getString(R.string.toolbox_rotate_degree), progress - 180));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        positionSpinner.setAdapter(ArrayAdapter.createFromResource(this.context, R.array.toolbox_watermark_position, R.layout.toolbox_item_watermark_spinner));
        // Index 4 is CENTER in both position arrays, which matches the initial previewPosition and
        // alignment.
        positionSpinner.setSelection(4);
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                positionIndex = index;
                refreshPreview();
            }

            public void onNothingSelected(AdapterView<?> adapterView) { }

        });
        // Uses the colour drawables so each item shows a swatch; the chosen position indexes
        // textColors.
        textColorSpinner.setAdapter(new ColorSpinnerAdapter(this.context, colors));
        textColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                colorIndex = position;
                refreshPreview();
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWatermark();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Not attached to parent here, because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.toolbox_fragment_add_text_watermark, parent, false);
    }

    /**
     * Set event callback instance
     * @param callback callback
     * @return this instance
     */
    public WatermarkTextFragment setCallback(WatermarkCallback callback) {
        // Returns this so callers can chain it with creating the fragment.
        this.callback = callback;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before the view is created, so the fonts and colours are ready before any
        // listener can call refreshPreview.
        initResources(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All views must exist in the inflated layout, because setupListeners uses every one of
        // them without null checks.
        this.textInput = view.findViewById(R.id.watermark_text);
        this.fontSpinner = view.findViewById(R.id.watermark_text_font);
        this.textSizeSpinner = view.findViewById(R.id.watermark_text_size);
        this.textStyleSpinner = view.findViewById(R.id.watermark_text_style);
        this.alphaSpinner = view.findViewById(R.id.watermark_text_alpha);
        this.rotationSeekBar = view.findViewById(R.id.watermark_text_rotation_seekbar);
        this.positionSpinner = view.findViewById(R.id.watermark_text_position);
        this.textColorSpinner = view.findViewById(R.id.watermark_text_color);
        this.thumbnailPreviewer = view.findViewById(R.id.watermark_text_previewer);
        this.confirmButton = view.findViewById(R.id.watermark_text_confirm_button);
        this.rotationText = view.findViewById(R.id.watermark_text_rotation_text);

        // Wiring happens after all views are found, since the listeners and the Glide request
        // reference them.
        setupListeners();
    }

    /**
     * Set thumbnail glide cache key
     * @param key key
     */
    public void setThumbnailKey(String key) {
        // Forms the Glide model "thumbnail:" plus this key, which is read once during view setup.
        this.thumbKey = key;
    }

    /**
     * Set document real height
     * @param height height
     */
    public void setDocumentRealHeight(int height) {
        // Must be called before onViewCreated to reach the preview.
        documentRealHeight = height;
    }

    /**
     * Set document real width
     * @param width width
     */
    public void setDocumentRealWidth(int width) {
        // Must be called before onViewCreated to reach the preview.
        documentRealWidth = width;
    }

}
