/*
 * Filters a list of PDF files by name in the background and returns the matches on the main thread
 * to an optional SearchListener. results is created in onPreExecute, so search must run through
 * execute, which calls onPreExecute first.
 */
package com.tallator.pdfeditor.files;

import android.os.AsyncTask;

import com.tallator.pdfeditor.chooser.model.PdfFile;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchTask extends AsyncTask<Void, Void, ArrayList<PdfFile>> {

	public interface SearchListener {
		void onSearchResults(ArrayList<PdfFile> result);
	}

	private SearchListener listener;
	private String query;
	private ArrayList<PdfFile> items;
	private ArrayList<PdfFile> results;

	public SearchTask(String query, ArrayList<PdfFile> items, SearchListener listener) {
		this.query = query;
		this.items = items;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		results = new ArrayList<>();
	}

	protected ArrayList<PdfFile> search(Void... args) {
		for (PdfFile item : items) {
			String itemName = stripAccents(item.getName().toLowerCase().trim());
			String queryName = stripAccents(query.toLowerCase().trim());
			// Matching ignores case, surrounding spaces and accents, so the query "cafe" matches
			// "Café.pdf", and an empty query matches every item.
			if (itemName.contains(queryName)) {
				results.add(item);
			}
		}
		return results;
	}

	@Override
	protected ArrayList<PdfFile> doInBackground(Void... args) {
		return search(args);
	}

	@Override
	protected void onPostExecute(ArrayList<PdfFile> result) {
		deliverResults(result);
	}

	protected void deliverResults(ArrayList<PdfFile> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onSearchResults(result);
		}
	}

	// Removes diacritics so that matching ignores accents.
	private String stripAccents(String s) {
		// NFD splits a letter such as é into e plus a combining accent, which the pattern then
		// removes.
		s = Normalizer.normalize(s, Normalizer.Form.NFD);
		return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(s).replaceAll("");
	}

}
