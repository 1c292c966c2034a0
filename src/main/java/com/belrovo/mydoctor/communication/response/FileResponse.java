package com.belrovo.mydoctor.communication.response;

import java.io.File;

/**
 * Built by WebService for a download ('Y'): the saved file and the Content-Type the server sent.
 */
public class FileResponse {
    private File file;
    private String mimeType;

    public File getFile() {
        return this.file;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
