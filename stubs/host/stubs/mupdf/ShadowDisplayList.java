package stubs.mupdf;

import android.graphics.Bitmap;

import com.vincent.pdf.mupdf.Cookie;
import com.vincent.pdf.mupdf.Device;
import com.vincent.pdf.mupdf.DisplayList;
import com.vincent.pdf.mupdf.Matrix2;
import com.vincent.pdf.mupdf.Rect2;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the native renderer (see ShadowDocument): draws a page, scaled by the matrix, into
 * the Bitmap of a DrawDevice, from the device's patch offset on.
 */
@Implements(DisplayList.class)
public class ShadowDisplayList {
    private PDDocument pdf;
    private int index;

    void set(PDDocument pdf, int index) {
        this.pdf = pdf;
        this.index = index;
    }

    /**
     * The area and cookie are ignored here, unlike MuPDF, which clips to the area.
     */
    @Implementation
    protected void run(Device device, Matrix2 ctm, Rect2 area, Cookie cookie) {
        draw(pdf, index, device, ctm);
    }

    static void draw(PDDocument pdf, int index, Device device, Matrix2 ctm) {
        ShadowDrawDevice.Target target = ShadowDrawDevice.target(ReflectionHelpers.<Long>getField(device, "nativeHandle"));
        if (target == null) return;
        BufferedImage image;
        try {
            // Only the matrix's a entry is used, as a uniform scale, whereas MuPDF applies the
            // whole matrix, including rotation and translation.
            image = new PDFRenderer(pdf).renderImage(index, ctm.a, ImageType.ARGB);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Bitmap bitmap = target.bitmap;
        int width = Math.min(bitmap.getWidth(), image.getWidth() - target.patchX);
        int height = Math.min(bitmap.getHeight(), image.getHeight() - target.patchY);
        if (width <= 0 || height <= 0) return;
        int[] pixels = image.getRGB(target.patchX, target.patchY, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
