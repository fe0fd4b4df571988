// Stand-in for the PRDownloader library, which no registry serves: why a download failed (an HTTP status or an I/O failure), readable through toString.
package com.downloader;

public class Error {
    private final int responseCode;
    private final String message;

    Error(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return responseCode > 0
                ? "Error{server, HTTP " + responseCode + ": " + message + "}"
                : "Error{connection: " + message + "}";
    }
}
