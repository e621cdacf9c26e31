/*
 * Single shared downloader that streams a URL into a folder on a new thread and reports percent
 * progress, completion or failure through a listener. The volatile fields let other threads,
 * through PathUtil, see whether a download is running and which file finished last. Listener
 * callbacks run on the download thread, so code that touches views from them must post back to the
 * main thread.
 */
package sdk.core.common.tools;

import com.jd.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件下载器，在单独的线程中下载
 */
public class Downloader {

    public interface DownloadListener {
        void onFailed();

        void onProgress(int progress);

        void onFinished(File file);
    }

    private static final Downloader instance = new Downloader();

    private volatile boolean downloading;
    private volatile File savedFile;

    public static Downloader getInstance() {
        return instance;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public File getSavedFile() {
        return savedFile;
    }

    //下载 url 到 dir，文件名取 url 中的文件名
    public void download(final String url, final String dir, final DownloadListener listener) {
        // Set before the thread starts, so isDownloading is true as soon as this method returns.
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL address = new URL(url);
                    // The file name is the last segment of the URL path: for example
                    // .../files/update-1.1.0.apk is saved as dir/update-1.1.0.apk, replacing any
                    // file of that name.
                    File file = new File(dir, new File(address.getPath()).getName());
                    URLConnection connection = address.openConnection();
                    // The length is -1 when the server sends none, and then no progress is ever
                    // reported.
                    long total = connection.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Example: 4096 of 16384 bytes gives 4096 * 100 / 16384 = 25. done is
                            // a long, so the multiplication does not overflow for large files.
                            if (total > 0)
                                listener.onProgress((int) (done * 100 / total));
                        }
                    }
                    // Set only after both streams have closed, so a file reported here has been
                    // completely written.
                    savedFile = file;
                    downloading = false;
                    listener.onFinished(file);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    // Any exception, such as a malformed URL or a missing remote file, clears the
                    // flag before onFailed, and savedFile keeps its previous value.
                    downloading = false;
                    listener.onFailed();
                }
            }
        }).start();
    }
}
