/*
 * Registers a Glide loader that turns model strings starting with "thumbnail:" or "page:" into
 * Bitmaps of PDF pages. Each PageLoader the factory builds splits the string into a file path and
 * a page index, and hands them with the requested width to a PageFetcher. The fetcher opens the
 * document with CoreFactory, draws that one page into a new ARGB_8888 bitmap and passes it to
 * Glide's callback. A document that cannot be opened, is locked or is too short ends as a load
 * failure.
 */
package com.tallator.pdfeditor.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.artifex.mupdf.viewer.core.DocumentCore;
import com.artifex.mupdf.viewer.factory.CoreFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * Lets Glide load PDF pages: "thumbnail:" + path is the first page, "page:" + path + ";" + index
 * any page. The page is drawn through DocumentCore. Declared in the manifest.
 */
public class PdfGlideModule implements GlideModule {
    private static final String THUMBNAIL = "thumbnail:";
    private static final String PAGE = "page:";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull final Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts this loader ahead of Glide's built-in String loaders, so prefixed strings
        // reach it first, while handles lets every other String pass on to them.
        registry.prepend(String.class, Bitmap.class, new ModelLoaderFactory<String, Bitmap>() {
            @NonNull
            @Override
            public ModelLoader<String, Bitmap> build(@NonNull MultiModelLoaderFactory factory) {
                // Each loader keeps the application context, not the caller's context.
                return new PageLoader(context.getApplicationContext());
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class PageLoader implements ModelLoader<String, Bitmap> {
        private final Context context;

        PageLoader(Context context) {
            this.context = context;
        }

        @Override
        public boolean handles(@NonNull String model) {
            return model.startsWith(THUMBNAIL) || model.startsWith(PAGE);
        }

        @Override
        public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            // Example: "page:/docs/a.pdf;2" gives path "/docs/a.pdf" and page 2, and taking the
            // last ';' keeps a ';' inside the path intact. A thumbnail is always page 0.
            String path = model.startsWith(THUMBNAIL) ? model.substring(THUMBNAIL.length())
                    : model.substring(PAGE.length(), model.lastIndexOf(';'));
            // When Glide asks for a width that is not positive, the page is drawn 300 pixels wide.
            int page = model.startsWith(THUMBNAIL) ? 0 : Integer.parseInt(model.substring(model.lastIndexOf(';') + 1));
            // The file's time is in the key, so a changed file is drawn again.
            return new LoadData<>(new ObjectKey(model + "@" + new File(path).lastModified()),
                    new PageFetcher(context, path, page, width > 0 ? width : 300));
        }
    }

    private static class PageFetcher implements DataFetcher<Bitmap> {
        private final Context context;
        private final String path;
        private final int page;
        private final int width;

        PageFetcher(Context context, String path, int page, int width) {
            this.context = context;
            this.path = path;
            this.page = page;
            this.width = width;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            // The document is opened fresh for every load and is destroyed before the callback, on
            // both the failure path and the success path.
            DocumentCore core = CoreFactory.openCore(path, context);
            // A null core, a password-protected file or a page index past the last page all end in
            // onLoadFailed.
            if (core == null || core.needsPassword() || page >= core.countPages()) {
                if (core != null) core.destroy();
                callback.onLoadFailed(new Exception("cannot draw page " + page + " of " + path));
                return;
            }
            PointF size = core.getPageSize(page);
            // The height keeps the page's aspect ratio: a 595 x 842 page at width 300 gives
            // round(300 * 842 / 595) = 425, and max keeps it at least 1.
            int height = Math.max(1, Math.round(width * size.y / size.x));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            core.drawPage(bitmap, page, width, height, 0, 0);
            core.destroy();
            callback.onDataReady(bitmap);
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // The page is rendered from a file on the device, so the source is reported as LOCAL.
            return DataSource.LOCAL;
        }
    }
}
