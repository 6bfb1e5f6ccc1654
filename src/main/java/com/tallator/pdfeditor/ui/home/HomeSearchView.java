/*
 * A search bar overlay that opens and closes with a circular reveal on Lollipop and later, lists
 * the stored search history as tappable suggestions, and reports submitted queries and closing to
 * a SearchListener. The init method wires the inflated views, listeners and adapter, then calls
 * close(false) so the new view starts hidden with an empty field. Whether the search is open
 * depends only on this view's own visibility, which open and close set together with the card's. A
 * query is submitted either by Enter or Search on the keyboard or by tapping a suggestion; both
 * paths fill the field, add the text to the history database and call onSearchSubmitted. The
 * viewType field decides whether the list appears when opening (HOME) or follows the field's focus
 * (RESULT).
 */
package com.tallator.pdfeditor.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.ui.adapter.SearchSuggestAdapter;
import com.tallator.pdfeditor.ui.home.database.SearchHistoryDatabase;
import com.tallator.pdfeditor.util.AppUtils;

import java.util.ArrayList;

public class HomeSearchView extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * HOME shows the history list once the view has opened and ignores focus changes; RESULT
     * leaves showing and hiding the list to onFocusChange.
     */
    public enum ViewType {
        HOME, RESULT
    }

    /**
     * Defaults to HOME and is read when an open finishes and on every focus change, so set it
     * before calling open for it to apply to that opening.
     */
    private ViewType viewType = ViewType.HOME;
    private Context context;
    private CardView rootLayout;
    private RecyclerView suggestionList;
    private EditText searchEditText;
    private ImageView backButton, clearButton;


    // Listener
    private SearchListener searchListener;
    private SearchSuggestAdapter suggestionAdapter;

    public HomeSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HomeSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the views must exist before listeners and the adapter use them, and
     * close(false) runs last; a fresh view is VISIBLE, so close does its work and leaves the view
     * hidden and empty.
     */
    private void init(Context context) {
        this.context = context;
        initViews();
        initListeners();
        initAdapter();
        clearAnimation();
        close(false);

    }


    /**
     * INVISIBLE rather than GONE keeps the button's layout space while the field is empty.
     */
    private void updateClearButton(CharSequence s) {
        clearButton.setVisibility(TextUtils.isEmpty(s) ? INVISIBLE : VISIBLE);
    }

    /**
     * Both submit paths call this, so every submitted query goes to the shared history instance.
     */
    private void saveQuery(String query) {
        SearchHistoryDatabase.getInstance(getContext()).addKeyword(query);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.home_fragment_searchview, this);
        rootLayout = findViewById(R.id.layout_root);
        suggestionList = findViewById(R.id.material_search_container);
        searchEditText = findViewById(R.id.search_view_edittext_search);
        backButton = findViewById(R.id.search_view_image_back);
        clearButton = findViewById(R.id.search_view_clearSearch);
        // A plain text field with the keyboard's own suggestions turned off, so the history list
        // is the only suggestion source.
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        clearButton.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        backButton.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    }

    private void initListeners() {
        // The back icon is looked up by id again rather than through backButton; onClick matches
        // on this same id.
        findViewById(R.id.search_view_image_back).setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnKeyListener(this);
        searchEditText.setOnFocusChangeListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * History is loaded here to seed the list and reloaded by showResults each time the list is
     * shown; the cast throws ClassCastException if getHistory returns any List that is not an
     * ArrayList.
     */
    private void initAdapter() {
        suggestionAdapter =
                new SearchSuggestAdapter(context, (ArrayList<String>) SearchHistoryDatabase.getInstance(getContext()).getHistory(), new SearchSuggestAdapter.OnSuggestionClickListener() {
                    @Override
                    public void onSuggestionClick(String suggestion) {
                        // A tapped suggestion is handled like a typed submit: field filled, query
                        // saved, listener told.
                        setSearchQuery(suggestion);
                        saveQuery(suggestion);
                        searchListener.onSearchSubmitted(suggestion);
                    }
                });
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestionList.setAdapter(suggestionAdapter);
    }

    /**
     * setText("") also triggers onTextChanged, which hides the button through updateClearButton.
     */
    private void clearQuery() {
        searchEditText.setText("");
        clearButton.setVisibility(INVISIBLE);
    }

    /**
     * The user-driven close path, from the back icon or back key; unlike a bare close call, it
     * also notifies the listener.
     */
    private void closeSearch() {
        close(true);
        if (searchListener != null) {
            searchListener.onSearchClosed();
        }
    }

    //Open search view
    public void open(boolean animate) {
        // Does nothing if the view is already visible, so a second open does not restart the
        // reveal.
        if (isSearchOpen()) return;
        setVisibility(View.VISIBLE);
        // The list and keyboard stay down during the reveal; in HOME mode they come back once it
        // ends.
        hideResults();
        // createCircularReveal exists only from API 21, so older versions and animate == false
        // take the immediate branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
            // The reveal centres 56dp in from the card's right edge and 23dp down, and grows to
            // the card's diagonal; for a 1080x150 px card the end radius is hypot(1080, 150) ≈
            // 1090 px, which reaches every corner from any centre inside the card.
            Animator reveal = ViewAnimationUtils.createCircularReveal(rootLayout,
                    rootLayout.getWidth() - AppUtils.dpToPixels(getContext(), 56),
                    AppUtils.dpToPixels(getContext(), 23), 0,
                    (float) Math.hypot(rootLayout.getWidth(), rootLayout.getHeight()));
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    if (viewType == ViewType.HOME) {
                        showResults();
                    }
                }
            });
            // The card is made visible before the animation starts so the reveal has content to
            // clip.
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.setEnabled(true);
            reveal.setDuration(300);
            reveal.start();
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.setEnabled(true);
            if (viewType == ViewType.HOME) {
                showResults();
            }
        }
    }

    //Check search view is open
    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //Show search results
    public void showResults() {
        // Focus comes first so the keyboard shown below targets the field, and the history is
        // reloaded so queries saved since the last showing appear.
        searchEditText.requestFocus();
        suggestionAdapter.setSuggestions((ArrayList<String>) SearchHistoryDatabase.getInstance(getContext()).getHistory());
        suggestionList.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
    }

    //Close search view
    public void close(boolean animate) {
        if (!isSearchOpen()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animate) {
            // The collapse centres 16dp from the right edge instead of the 56dp used when opening,
            // and shrinks from the diagonal down to 0.
            Animator reveal = ViewAnimationUtils.createCircularReveal(rootLayout,
                    rootLayout.getWidth() - AppUtils.dpToPixels(getContext(), 16),
                    AppUtils.dpToPixels(getContext(), 23),
                    (float) Math.hypot(rootLayout.getWidth(), rootLayout.getHeight()), 0);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // The cleanup waits for the end of the animation so the card stays visible
                    // while it shrinks; until then isSearchOpen still returns true.
                    hideResults();
                    clearQuery();
                    rootLayout.setVisibility(View.INVISIBLE);
                    setVisibility(View.INVISIBLE);
                }
            });
            reveal.setDuration(300);
            reveal.start();
        } else {
            hideResults();
            clearQuery();
            rootLayout.setVisibility(View.INVISIBLE);
            setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    //Hide search results
    public void hideResults() {
        // In RESULT mode, clearing focus fires onFocusChange, which may run hideResults once more
        // before these steps finish.
        searchEditText.clearFocus();
        suggestionList.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }
    }

    //Detect back press on the search view
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events reach this only while focus is inside the view; only the UP half of back
        // closes it, and returning true keeps the host from also handling that key.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeSearch();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //Get current search query
    public String getSearchQuery() {
        // Whitespace is trimmed, so "  report " gives "report"; a null Editable gives an empty
        // string.
        return searchEditText.getText() != null ? searchEditText.getText().toString().trim() : "";
    }

    //Handle View.OnClickListener Events
    @Override
    public void onClick(View view) {
        // Clear empties the field but leaves the view open; back closes it and notifies the
        // listener.
        switch (view.getId()) {
            case R.id.search_view_image_back:
                closeSearch();
                break;

            case R.id.search_view_clearSearch:
                clearQuery();
                break;
        }
    }

    //Handle searchEditText focus change events
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // In HOME mode, open and close alone drive the list, not focus.
        if (viewType == ViewType.HOME) {
            return;
        }
        if (hasFocus) {
            // The visibility checks skip repeat calls when focus moves to the state the list
            // already matches.
            if (suggestionList.getVisibility() != VISIBLE) {
                showResults();
            }
        } else {
            if (suggestionList.getVisibility() == VISIBLE) {
                hideResults();
            }
        }

    }

    //Detect click on the search button from keyboard
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacting only to ACTION_UP submits once per key press; the key is consumed even when
        // nothing is submitted, so Enter never reaches the field.
        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
            String query = getSearchQuery();
            // An empty or all-whitespace query, or a missing listener, submits and saves nothing.
            if (!TextUtils.isEmpty(query) && searchListener != null) {
                // Writes the trimmed text back, so the field shows exactly what was submitted and
                // saved.
                setSearchQuery(query);
                saveQuery(query);
                searchListener.onSearchSubmitted(query);
            }
            return true;
        }
        return false;
    }

    //Handle text changing listener
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearButton(s);
    }

    //Set search edittext hint text
    public void setHintText(String hintText) {
        searchEditText.setHint(hintText);
    }

    //Set search view callback listener
    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    //Set search query
    public void setSearchQuery(String query) {
        // setText also fires onTextChanged; the direct updateClearButton call gives the same
        // result.
        searchEditText.setText(query);
        updateClearButton(query);
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * Interface to listen search view events.
     */
    public interface SearchListener {

        void onSearchSubmitted(String query);

        void onSearchClosed();
    }
}
