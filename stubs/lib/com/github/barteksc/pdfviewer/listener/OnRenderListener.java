// Stand-in for the PDF viewer library's render listener (the library is not served at the version this app calls).
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
