// Stand-in for the PRDownloader library, which no registry serves: entry point that starts building a download request.
package com.downloader;

public final class PRDownloader {
    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
