/*
 * Provides an overlay search bar for the PDF reader that opens and closes with a circular reveal
 * and forwards user actions to one SearchListener. Typing drives the UI: a non-empty query enables
 * the next and back buttons and swaps the close icon for a clear icon, and every text change is
 * sent as onQueryChanged. Enter sends onSearch, the arrow buttons send onNext and onBack, and the
 * close icon calls hide(), which sends onClose. The view's own visibility serves as the shown
 * flag, and a disabled card marks a hide already in progress.
 */
package com.tallator.pdfeditor.ui.readPdf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.util.AppUtils;

public class ReadPdfSearchView extends FrameLayout implements View.OnClickListener {

    private CardView searchCard;
    private ImageView closeImage, clearImage;
    private TextView searchEditText;
    private ImageButton nextButton, backButton;
    /**
     * Kept for the resource and system-service lookups made after construction.
     */
    private Context context;

    /**
     * May stay null, and each callback site checks for null before calling it.
     */
    private SearchListener listener;

    public ReadPdfSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    private void initView(Context context) {
        this.context = context;
        // Inflation has to finish before bindViews, because every lookup there searches the
        // children that inflate adds to this layout.
        inflate(this.context, R.layout.read_pdf_searchview, this);
        bindViews();
        setupListeners();
    }

    /**
     * Enable buttons with colour
     *
     * @param button  the button
     * @param enabled status
     */
    private void setButtonEnabled(ImageButton button, boolean enabled) {
        // Tints the button dark gray when enabled and light gray when disabled, so its look
        // follows its state.
        button.setEnabled(enabled);
        button.setColorFilter(enabled
                ? context.getResources().getColor(R.color.read_pdf_color_dark_gray)
                : context.getResources().getColor(R.color.read_pdf_color_light_gray));
    }

    /**
     * Toggle the x and clear icon, on based visibility of the other
     *
     * @param show the show status
     */
    private void toggleCloseClearIcons(boolean show) {
        // The guard on the clear icon's visibility means repeated calls with the same state, such
        // as one per keystroke, do not restart the animation. On show, the close icon spins out
        // over 150 ms and becomes GONE. The clear icon is reset to 0.3 alpha and -90 degrees and
        // spins in 75 ms later, so the two animations overlap.
        if (show && clearImage.getVisibility() != View.VISIBLE) {
            // The animator keeps its start delay between runs, so an exit starts at once.
            closeImage.animate().rotation(90).setDuration(150).alpha(0.3f).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeImage.setVisibility(View.GONE);
                }
            }).start();
            clearImage.setAlpha(0.3f);
            clearImage.setRotation(-90);
            clearImage.animate().setDuration(150).alpha(1).rotation(0).setStartDelay(75).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    clearImage.setVisibility(View.VISIBLE);
                }
            }).start();

        } else if (!show && clearImage.getVisibility() == View.VISIBLE) {
            // The reverse swap leaves the clear icon INVISIBLE. It delays the close icon by 150
            // ms, the full length of the clear icon's exit, so these two do not overlap.
            clearImage.animate().setDuration(150).rotation(90).alpha(0.3f).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    clearImage.setVisibility(View.INVISIBLE);
                }
            }).start();
            closeImage.setAlpha(0.3f);
            closeImage.setRotation(-90);
            closeImage.animate().setDuration(150).alpha(1).rotation(0).setStartDelay(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    closeImage.setVisibility(View.VISIBLE);
                }
            }).start();
        }
    }

    private void bindViews() {
        searchCard = findViewById(R.id.layout_root);

        closeImage = findViewById(R.id.search_view_image_close);
        clearImage = findViewById(R.id.search_view_image_clear);

        searchEditText = findViewById(R.id.search_view_edittext_search);

        nextButton = findViewById(R.id.search_view_image_search_next);
        backButton = findViewById(R.id.search_view_image_search_back);

        clearImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Both arrows start disabled because the field starts empty. afterTextChanged enables them
        // once there is text.
        setButtonEnabled(nextButton, false);
        setButtonEnabled(backButton, false);
    }

    private String getSearchQuery() {
        return searchEditText.getText().toString();
    }

    /**
     * Setup listeners for each icon, button and text input
     */
    private void setupListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also runs for programmatic changes. So clearQuery and the clear icon also
                // disable the arrows, restore the close icon and send onQueryChanged with an empty
                // string.
                boolean show = editable.toString().length() > 0;
                setButtonEnabled(backButton, show);
                setButtonEnabled(nextButton, show);
                toggleCloseClearIcons(show);

                if (listener != null) {
                    listener.onQueryChanged(editable.toString());
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one press sends a single
                // onSearch, and its direction is always 1.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                    if (listener != null) {
                        listener.onSearch(getSearchQuery(), 1);
                    }

                    // Both branches return false, so the Enter event is never consumed and the
                    // text field still receives it.
                    return false;
                }
                return false;
            }
        });
    }

    private void clearQuery() {
        searchEditText.setText("");
    }

    /**
     * Check if SearchView is shown in the layout
     *
     * @return isShown
     */
    public boolean isSearchViewShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Does nothing while the view is visible, including while a hide animation is running,
        // because the view stays VISIBLE until that animation ends.
        if (isSearchViewShown()) {
            return;
        }

        setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal grows from a point 56 dp left of the card's right edge and 23 dp below
            // its top. Its end radius is the card's diagonal, which is long enough to cover the
            // whole card from any center inside it.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(searchCard, searchCard.getWidth() - AppUtils.dpToPixels(getContext(), 56), AppUtils.dpToPixels(getContext(), 23),
                    0, (float) Math.hypot(searchCard.getWidth(), searchCard.getHeight()));

            searchCard.setVisibility(View.VISIBLE);
            searchCard.setEnabled(true);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The keyboard is requested only once the reveal has finished.
                    showKeyboard();
                }
            });

            circularReveal.setDuration(300);
            circularReveal.start();
        } else {
            searchCard.setVisibility(View.VISIBLE);
            searchCard.setEnabled(true);
            showKeyboard();
        }
    }

    /**
     * Hide the searchview with animation
     */
    public void hide() {
        // A disabled card is already closing, so a second tap during the animation does nothing.
        if (!isSearchViewShown() || !searchCard.isEnabled()) {
            return;
        }
        // Disabling the card marks the hide as in progress, and show() enables it again.
        searchCard.setEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The collapse is centered 16 dp from the right edge rather than the 56 dp used by
            // show, and it shrinks from the card diagonal to zero.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(searchCard, searchCard.getWidth() - AppUtils.dpToPixels(getContext(), 16), AppUtils.dpToPixels(getContext(), 23),
                    (float) Math.hypot(searchCard.getWidth(), searchCard.getHeight()), 0);

            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The card is set GONE and the query cleared only after the collapse, so the
                    // text stays visible while the card shrinks.
                    searchCard.setVisibility(View.GONE);
                    clearQuery();
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    hideKeyboard();
                }
            });
            circularReveal.setDuration(300);
            circularReveal.start();
        } else {
            hideKeyboard();
            searchCard.setVisibility(View.GONE);
            setVisibility(View.GONE);
            clearQuery();
        }

        // On Lollipop and newer, onClose is sent as soon as the collapse starts, before the view
        // becomes GONE.
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Show the soft keyboard for this view
     */
    public void showKeyboard() {
        final InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.showSoftInput(searchEditText, 0);
        }
    }

    /**
     * Hide the soft keyboard for this view
     */
    public void hideKeyboard() {
        final InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Focus the search field and hide the keyboard
     */
    public void focusSearch() {
        // Moves focus to the field but keeps the soft keyboard closed.
        searchEditText.requestFocus();
        hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_view_image_close:
                hide();
                break;
            case R.id.search_view_image_clear:
                // Clearing goes through afterTextChanged, which disables the arrows and swaps the
                // icons back.
                searchEditText.setText("");
                break;
            case R.id.search_view_image_search_next:
                if (listener != null) {
                    listener.onNext(getSearchQuery());
                }
                break;
            case R.id.search_view_image_search_back:
                if (listener != null) {
                    listener.onBack(getSearchQuery());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Listener interface for receiving events about the searchview
     */
    public interface SearchListener {
        void onQueryChanged(String query);
        void onSearch(String currentQuery, int direction);
        void onNext(String currentQuery);
        void onBack(String currentQuery);
        /**
         * Sent once per real close; taps that hide() ignores while a collapse is running do not
         * repeat it.
         */
        void onClose();
    }

    public void setOnSearchViewListener(SearchListener listener) {
        // Replaces any earlier listener, and passing null turns all callbacks off.
        this.listener = listener;
    }
}
