package com.brinelin.imageeditlibrary.editimage.download;

/** What DownloadDialogs reports of a download. */
public interface DownloadListener {
    void onDownloadStart();

    void onDownloadSuccess();

    void onDownloadFailed();
}
