// Stand-in for the PDF viewer library's view, a renderer that is not rebuilt here: it keeps the
// loaded file, reports one rendered page and draws the file's name instead of its pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void fitToWidth() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file != null) {
            canvas.drawText(file.getName(), 40, 120, paint);
        }
    }

    public class Configurator {
        private final File source;
        private OnRenderListener onRenderListener;

        private Configurator(File source) {
            this.source = source;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /**
         * Loads at once and reports the render inside load, whereas the library decodes the file
         * in the background first; the library also sets no content description.
         */
        public void load() {
            file = source;
            setContentDescription(source.getName());
            invalidate();
            if (onRenderListener != null) {
                onRenderListener.onInitiallyRendered(1, getWidth(), getHeight());
            }
        }
    }
}
