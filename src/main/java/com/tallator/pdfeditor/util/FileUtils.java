/*
 * Static helpers behind the app's PDF lists, built on java.io.File paths and Android system
 * services. They find storage roots, format names, sizes and dates for display, rename and delete
 * files, share and print through the platform, and map a picked Uri back to a file path. No method
 * keeps state, so callers may use them in any order.
 */
package com.tallator.pdfeditor.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.tallator.pdfeditor.adapter.PdfPrintAdapter;
import com.vincent.cloud.entry.CloudFile;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File helpers: storage roots, names, sizes, and the share, print, rename and delete actions.
 */
public class FileUtils {

    /**
     * The primary external storage, then every other mounted volume the app can read.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        paths.add(primary);
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            // Each app files directory, for example /storage/XXXX-XXXX/Android/data/pkg/files, is
            // cut back at /Android/data/ to its volume root. The primary volume's entry trims to
            // the primary path, so the startsWith check skips it. The same check skips any root
            // under primary, and the other checks skip duplicates and unreadable roots.
            int index = path.indexOf("/Android/data/");
            if (index > 0) path = path.substring(0, index);
            if (!paths.contains(path) && !path.startsWith(primary) && new File(path).canRead()) {
                paths.add(path);
            }
        }
        return paths;
    }

    public static String formatFileSize(long size) {
        // Zero and negative sizes return early, because log10 of them is not finite.
        if (size <= 0) return "0 B";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The group is the power of 1024 that fits, capped at TB. For example, 1536 bytes gives
        // log10(1536)/log10(1024) ≈ 1.06, which is group 1 and prints as "1.5 KB". 1023 bytes
        // gives group 0 and prints as "1,023 B".
        int group = Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with its only dot whole, so ".pdf" stays
        // ".pdf". Only the last extension goes, so "a.b.pdf" becomes "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getLastModified(String path) {
        return new File(path).lastModified();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both for a missing file and for a failed delete.
        return file.exists() && file.delete();
    }

    /**
     * Renames the PDF at path to newName + ".pdf" in the same folder; null when that fails.
     */
    public static File renamePdfFile(String path, String newName) {
        File file = new File(path);
        File target = new File(file.getParentFile(), newName + ".pdf");
        // An existing target makes this return null without touching the file. That includes a
        // target with the file's current name.
        if (target.exists() || !file.renameTo(target)) return null;
        return target;
    }

    /**
     * Local entries hold their absolute path in id.
     */
    public static boolean isPdfDocument(CloudFile file) {
        // The check is case-insensitive under Locale.ROOT, so "X.PDF" counts. A folder never
        // counts, whatever its id ends with.
        return !file.isFolder() && file.getId() != null && file.getId().toLowerCase(Locale.ROOT).endsWith(".pdf");
    }

    public static void shareFile(Context context, String path) {
        // FileProvider throws IllegalArgumentException when no provider with this authority covers
        // the path. The read flag lets the chosen app open the content uri.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, new File(path).getName()));
    }

    public static void printPdf(Context context, String path) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Without a print service the call does nothing. Otherwise the job is named after the file
        // without its extension.
        if (printManager != null) {
            printManager.print(getFileNameWithoutExtension(path), new PdfPrintAdapter(context, path), null);
        }
    }

    /**
     * The file path behind a picked content or file uri, or "" when it has none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return "";
        // A file uri carries its path itself, so the resolver is not asked.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = null;
        try {
            // Any other uri is asked for its DATA column, and the first row's value is the path.
            // Failures are logged and fall through to "". The finally block closes the cursor on
            // every exit, including the early return.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return path == null ? "" : path;
            }
        } catch (Exception e) {
            DebugLog.error("FileUtils", "getFilePath: ", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }
}
