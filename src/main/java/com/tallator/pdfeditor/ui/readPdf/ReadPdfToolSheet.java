/*
 * Shows a bottom sheet of reading options: single-page or continuous mode, and screen brightness
 * that is either automatic or set with a percent seek bar. Choices are saved through AppUtils and
 * passed to an optional ToolSheetListener. Brightness is kept as a 0-255 level in the brightness
 * field and in AppUtils, shown as 0-100 on the seek bar, and applied to this dialog's window as a
 * 0-1 screenBrightness.
 */
package com.tallator.pdfeditor.ui.readPdf;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.util.DebugLog;
import com.tallator.pdfeditor.util.AppUtils;

public class ReadPdfToolSheet extends BottomSheetDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private ToolSheetListener listener;

    private View sheetView;
    private RelativeLayout singleModeLayout, continuousModeLayout, brightnessLayout;
    private Switch brightnessSwitch;
    private TextView brightnessText;
    /**
     * Manual brightness level on a 0-255 scale, which is applied again when the automatic switch
     * is turned off.
     */
    private int brightness;
    private SeekBar brightnessSeekBar;
    private AppCompatImageView singleCheckedIcon, continuousCheckedIcon;
    private Context context;

    public ReadPdfToolSheet(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // bindViews sets the initial switch, progress and brightness before setListeners attaches
        // the listeners. So opening the sheet fires no onCheckedChanged or onProgressChanged and
        // does not write the stored brightness back. The tool listener is still null at this
        // point, so no onBrightnessChanged is sent either.
        bindViews();
        setListeners();

        setContentView(sheetView);
    }

    private void setSingleModeChecked(boolean isChecked) {
        // Exactly one check icon is visible. The other is INVISIBLE rather than GONE, so the rows
        // keep their layout.
        singleCheckedIcon.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        continuousCheckedIcon.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
    }

    private void applyBrightness(int value) {
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // Converts a percent to the window's 0-1 range, so 85 becomes 0.85. Only this dialog's
        // window is changed.
        wlp.screenBrightness = value / 100.0f;
        getWindow().setAttributes(wlp);

        if (listener != null) {
            listener.onBrightnessChanged(value);
        }
    }

    private void bindViews() {
        sheetView = getLayoutInflater().inflate(R.layout.read_pdf_tool_bottom_sheet, null);
        singleModeLayout = sheetView.findViewById(R.id.tool_bottom_sheet_linear_read_single);
        continuousModeLayout = sheetView.findViewById(R.id.tool_bottom_sheet_linear_read_continuous);
        brightnessLayout = sheetView.findViewById(R.id.tool_bottom_sheet_relative_brightness);
        brightnessSwitch = sheetView.findViewById(R.id.tool_bottom_sheet_switch_brightness);
        brightnessText = sheetView.findViewById(R.id.tool_bottom_sheet_text_brightness);

        brightnessSeekBar = sheetView.findViewById(R.id.tool_bottom_sheet_seekbar_brightness);

        singleCheckedIcon = sheetView.findViewById(R.id.tool_bottom_sheet_img_single_checked);
        continuousCheckedIcon = sheetView.findViewById(R.id.tool_bottom_sheet_img_continuous_checked);

        singleModeLayout.setOnClickListener(this);
        continuousModeLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);

        setSingleModeChecked(AppUtils.isReadPdfMode());
        boolean autoBrightness = AppUtils.isAutoBrightness();
        brightnessSwitch.setChecked(autoBrightness);
        brightnessSeekBar.setEnabled(!autoBrightness);

        // With automatic brightness on, the starting value is the system level; otherwise it is
        // the saved manual level.
        brightness = autoBrightness ? AppUtils.getSystemBrightness(context) : AppUtils.getBrightness(context);
        // 0-255 to percent, rounded, so a chosen percent comes back unchanged: 216 gives 85.
        int value = Math.round(brightness * 100.0f / 255.0f);
        brightnessSeekBar.setProgress(value);

        brightnessText.setText(value + "%");

        applyBrightness(value);
    }

    private void setListeners() {
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        brightnessSwitch.setOnCheckedChangeListener(this);
    }

    public void setToolListener(ToolSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppUtils.setAutoBrightness(isChecked);
        brightnessSeekBar.setEnabled(!isChecked);
        // Turning the switch on applies the system level, and turning it off applies the last
        // manual level. The seek bar position and its label are not updated here.
        int value = Math.round((isChecked ? AppUtils.getSystemBrightness(context) : brightness) * 100.0f / 255.0f);
        applyBrightness(value);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tool_bottom_sheet_relative_brightness:
                // Tapping anywhere on the row flips the switch, which then runs onCheckedChanged.
                brightnessSwitch.setChecked(!brightnessSwitch.isChecked());
                break;
            case R.id.tool_bottom_sheet_linear_read_continuous:
                AppUtils.setReadPdfMode(false);
                setSingleModeChecked(false);

                if (listener != null) {
                    listener.onContinuousModeSelected();
                }
                break;
            case R.id.tool_bottom_sheet_linear_read_single:
                setSingleModeChecked(true);
                AppUtils.setReadPdfMode(true);

                if (listener != null) {
                    listener.onSingleModeSelected();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        brightnessText.setText(progress + "%");
        // Runs for programmatic and user changes alike, because fromUser is not checked. The
        // percent is converted back with truncation: 85 gives 216.75, stored as 216, which the
        // rounding in bindViews turns back into 85.
        brightness =  (int) (progress * 255.0f / 100.0f);
        applyBrightness(progress);
        DebugLog.log("onProgressChanged", "progress= " + progress + ", brightness= " + brightness);

        // Saves every step of a drag, not only the final value.
        AppUtils.setBrightness(brightness);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Listener interface for receiving events about the ToolSheetListener
     */
    public interface ToolSheetListener {
        void onSingleModeSelected();
        void onContinuousModeSelected();
        void onBrightnessChanged(int value);
    }
}
