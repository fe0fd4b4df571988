// Stand-in for the PRDownloader library, which no registry serves: bytes written so far and the expected total (always > 0 when reported).
package com.downloader;

public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "Progress{currentBytes=" + currentBytes + ", totalBytes=" + totalBytes + "}";
    }
}
