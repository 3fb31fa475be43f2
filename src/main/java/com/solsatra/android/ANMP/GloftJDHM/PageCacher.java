/*
 * Downloads an HTML page into a cache directory and rewrites lines that hold an image-map picture
 * so they point at a locally saved copy. fetchAndCachePage empties the directory and streams the
 * page line by line through rewriteImageLinks, which calls downloadFile for each such image. It
 * then sets failed from the flags the downloads left. downloaded and imageFailed are never reset,
 * so one instance is used for a single fetch.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PageCacher
{
    private String cacheDir;
    /**
     * Becomes true as soon as any image byte is written.
     */
    private boolean downloaded;
    private String fileName;
    /**
     * Starts true and becomes false only if at least one image byte was saved and no image failed.
     */
    boolean failed;
    /**
     * Becomes true when any image download throws an IOException.
     */
    private boolean imageFailed;
    private String url;
    
    public PageCacher(final String url, final String cacheDir, final String fileName) {
        this.failed = true;
        this.downloaded = false;
        this.url = url;
        this.cacheDir = cacheDir;
        this.fileName = fileName;
        new ArrayList();
    }
    
    /**
     * Copies the response body to the named file one byte at a time through buffered streams.
     */
    private void downloadFile(final String spec, final String name) {
        try {
            final BufferedInputStream bufferedInputStream = new BufferedInputStream(new URL(spec).openConnection().getInputStream());
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(name));
            while (true) {
                final int read = bufferedInputStream.read();
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(read);
                this.downloaded = true;
            }
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            bufferedInputStream.close();
        }
        catch (IOException ex) {
            this.imageFailed = true;
            ex.printStackTrace();
        }
    }
    
    // Downloads an image map's picture and points the line at the local copy
    private String rewriteImageLinks(String line) {
        if (line.contains("<img") && line.contains("usemap")) {
            final int start = line.indexOf("http");
            if (start != -1) {
                int end = start;
                while (line.charAt(end) != '\"') {
                    ++end;
                }
                final String imageUrl = line.substring(start, end);
                this.downloadFile(imageUrl, String.valueOf(this.cacheDir) + "/" + baseName(imageUrl));
                line = line.replace(imageUrl, baseName(imageUrl));
            }
        }
        return line;
    }
    
    private static String baseName(final String s) {
        return s.substring(s.lastIndexOf(47) + 1);
    }
    
    public final void fetchAndCachePage() {
        // mkdirs makes sure the directory exists. Every file in it is then deleted, so earlier
        // cached pages and images are lost before the new fetch.
        final File file = new File(this.cacheDir);
        file.mkdirs();
        try {
            if (file.isDirectory()) {
                final String[] list;
                for (int i = (list = file.list()).length, j = 0; j < i; ++j) {
                    new File(file, list[j]).delete();
                }
            }
            // The page file is created before the request is made, so a reply other than 200
            // leaves an empty file and failed set to true.
            final PrintWriter printWriter = new PrintWriter(new FileWriter(String.valueOf(this.cacheDir) + "/" + this.fileName));
            final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(this.url).openConnection();
            BufferedReader bufferedReader;
            if (httpURLConnection.getResponseCode() == 200) {
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                while (true) {
                    final String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    printWriter.println(this.rewriteImageLinks(line));
                }
            }
            else {
                this.failed = true;
                bufferedReader = null;
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            printWriter.close();
            // A page with no image-map pictures downloads nothing and so leaves failed true.
            if (this.downloaded && !this.imageFailed) {
                this.failed = false;
            }
        }
        catch (Exception ex) {
            this.failed = true;
            ex.printStackTrace();
        }
    }
}
