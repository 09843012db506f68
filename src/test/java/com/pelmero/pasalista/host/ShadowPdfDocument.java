/*
 * Implements PdfDocument under Robolectric by drawing each page into a bitmap and turning the
 * bitmaps into a PDF with PDFBox. startPage creates a white bitmap the size of the page, keeps it
 * with its PageInfo and hands back a Page whose Canvas draws on it. finishPage and close do
 * nothing, so a writeTo after close still writes every page. writeTo emits the pages in the order
 * they were started, each as one full-page image.
 */
package com.pelmero.pasalista.host;

// Host stand-in for android.graphics.pdf.PdfDocument: Robolectric has no PDF writer. Each page hands the code a real
// Canvas over a page-sized bitmap, and writeTo writes (with PDFBox) a PDF that shows those pages as images.
// Registered for every run in robolectric.properties.

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Parallel lists: the bitmap at index i holds what was drawn on the page at index i.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Empty, so no native document is created.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is fully transparent; writeTo drops alpha, which would turn
        // undrawn areas black instead of white.
        bitmap.eraseColor(Color.WHITE);
        bitmaps.add(bitmap);
        pages.add(info);
        // Page has no public constructor, hence the reflective call with its Canvas and PageInfo.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(bitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // A read-only view of the live list, so pages started later show up in it.
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (Bitmap bitmap : bitmaps) {
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                // TYPE_INT_RGB ignores the alpha byte of each ARGB pixel.
                image.setRGB(0, 0, width, height, pixels, 0, width);
                // One bitmap pixel per PDF unit: a 595 by 842 page becomes a 595 by 842 PDF page.
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // LosslessFactory keeps the pixels exact instead of compressing them lossily.
                    content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, width, height);
                }
            }
            document.save(out);
        }
    }
}
