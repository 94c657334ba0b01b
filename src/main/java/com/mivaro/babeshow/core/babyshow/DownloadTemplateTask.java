/*
 * Downloads an album template archive into the image loader's disk cache directory, extracts it,
 * and reports each stage through a listener. download() takes the cached file name from the last
 * segment of the template's download URL, and it skips the network when that file already exists.
 * unzip() reads the two path fields that download() sets, so it needs download() to have run first
 * on the same instance. Extraction goes into a new timestamp-named folder and skips entries that
 * resolve outside it. Once an index.html entry is seen, the template's root folder is recorded in
 * application storage.
 */
package com.mivaro.babeshow.core.babyshow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivaro.babeshow.MainApplication;
import com.mivaro.babeshow.core.babyshow.model.AlbumTemplate;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivaro.babeshow.network.NetClient;
import com.mivaro.babeshow.utils.LogBabyShow;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

/**
 * 下载模版和解压模版任务
 */
public class DownloadTemplateTask {

    /**
     * Callbacks for the two stages: download() calls the download pair and unzip() calls the unzip
     * pair. downloadFail receives the HTTP status code as text. unzipFail receives
     * "FileNotFoundException", "IOException" or "badZip".
     */
    public interface TemplateListenner {

        public void downloadSuccess();

        public void downloadFail(String message);

        public void unzipSuccess();

        public void unzipFail(String message);
    }

    /**
     * The template given here is replaced in download() by the application's current template.
     */
    public DownloadTemplateTask(AlbumTemplate.Template mTemplate, TemplateListenner listenner) {
        this.mTemplate = mTemplate;
        this.mTemplateListenner = listenner;
    }

    private AlbumTemplate.Template mTemplate;
    private TemplateListenner mTemplateListenner;
    private String downloadOutPath;// 下载存放路径,解压存放路径
    private String downloadFileName;// 下载文件名称
    public static final String FILE_SUFFIX = ".zip";

    public void download() {
        // The cache directory is also the root that unzip() extracts into.
        downloadOutPath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath();
        mTemplate = MainApplication.getInstance().getTemplate();
        String mTemplatedownurl = mTemplate.getTpl_download_url();
        File templatefile = new File(mTemplatedownurl);
        // File.getName keeps the text after the last separator, so a URL ending in "/tpl/42.zip"
        // gives "42.zip".
        downloadFileName = templatefile.getName();// 文件名由服务器返回的下载地址得到
        LogBabyShow.d("以模版id=" + mTemplate.getTpl_id());
        LogBabyShow.d("以模版id+" + FILE_SUFFIX + "拼接文件名=" + downloadFileName);
        String downloadUrl = mTemplate.getTpl_download_url();// 直接从服务器返回获取地址
        File imageFile = new File(downloadOutPath, downloadFileName);
        if (imageFile != null) {
            // A file already cached under that name counts as downloaded and its contents are not
            // checked; unzip() deletes archives it rejects so that they are fetched again.
            if (imageFile.exists()) {
                mTemplateListenner.downloadSuccess();
            } else {
                // The handler writes the response body into imageFile, and one of the callbacks
                // below runs once the request ends.
                NetClient.get(downloadUrl, null, new FileAsyncHttpResponseHandler(imageFile) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        // deleteOnExit only schedules removal for when the VM exits, so the
                        // partial file stays on disk until then.
                        file.deleteOnExit();
                        mTemplateListenner.downloadFail(statusCode + "");
                        LogBabyShow.d("onFailure====");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        mTemplateListenner.downloadSuccess();
                        LogBabyShow.d("onSuccess===");
                    }
                });
            }
        }
    }

    /**
     * 解压模版到指定目录
     */
    public void unzip() {
        String zipFilePath = downloadOutPath + File.separator + downloadFileName;
        // Each call extracts into a new folder named by the current milliseconds, so earlier
        // extractions are left as they are.
        String parentpath = downloadOutPath + File.separator + System.currentTimeMillis();// 以时间戳命名解压目录
        boolean isComplete = false;
        String failMsg = null;
        File parent = new File(parentpath);
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                LogBabyShow.d("创建解压目录 \"" + parent.getAbsolutePath() + "\" 失败");
            }
        }

        ZipInputStream zipIn = null;
        try {
            zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry zipEntry = null;
            // getNextEntry also positions the stream at that entry's data, which the inner read
            // loop then consumes.
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                String name = zipEntry.getName();

                // Directory entry names end with "/", and dropping the last character turns "tpl/"
                // into "tpl".
                if (zipEntry.isDirectory()) {
                    // process directory
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(parentpath + File.separator + name);
                    // Entries such as "../x" canonicalize to a path outside parent and are
                    // skipped, not treated as a failure.
                    if (!isInside(parent, folder)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(parentpath + File.separator + name);
                    if (!isInside(parent, file)) {
                        continue;
                    }
                    /**
                     * 文件地址以index.html结束，认定为真实的zip包
                     */
                    if (name.endsWith("index.html")) {
                        isComplete = true;
                        // The first path segment is taken as the template root. "index.html" gives
                        // one part, so the extraction folder itself is stored; "tpl/index.html"
                        // stores parentpath/tpl. A later index.html entry overwrites the stored
                        // path.
                        String[] path = name.split("/");
                        if (path.length <= 1) { // 处理无文件夹的zip包，以解压目录为模版包
                            MainApplication.getInstance().putString("unzip_folder_path", parentpath);
                            LogBabyShow.d("解压目录1=" + parentpath);
                        } else {// 有文件夹
                            MainApplication.getInstance().putString("unzip_folder_path",
                                    parentpath + File.separator + path[0]);
                            LogBabyShow.d("解压目录=" + parentpath + File.separator + path[0]);
                        }
                        LogBabyShow.d("文件name=" + name);
                    }
                    // createNewFile does not create parent folders, so they are made here first.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so only this entry's bytes are written.
                    while ((len = zipIn.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    fos.close();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            failMsg = "FileNotFoundException";
        } catch (IOException e) {
            e.printStackTrace();
            // This branch also catches IOException from getCanonicalPath inside isInside, which
            // ends extraction at that entry.
            failMsg = "IOException";
        } finally {
            // 没有找到index.html文件则视为无效的zip包
            try {
                // If close throws, control jumps to the catch below before any listener call, so
                // no callback fires.
                if (zipIn != null) {
                    zipIn.close();
                }
                // One verdict: the exception met while unzipping, else whether some entry name
                // ended in index.html.
                if (failMsg != null || !isComplete) {
                    new File(zipFilePath).delete();// 坏包不留，下次重新下载
                }
                if (failMsg != null) {
                    mTemplateListenner.unzipFail(failMsg);
                } else if (!isComplete) {
                    mTemplateListenner.unzipFail("badZip");
                } else {
                    mTemplateListenner.unzipSuccess();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 防止zip条目名中的"../"把文件写到解压目录之外
    private boolean isInside(File parent, File file) throws IOException {
        // The appended separator stops a sibling such as "/cache/123x" from matching the parent
        // "/cache/123", and the parent itself also fails the test.
        return file.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator);
    }

    /**
     * Copies input to output through 8 KB buffers and returns the number of bytes written. An
     * IOException is printed and ends the copy, returning the count so far. Both buffered wrappers
     * are closed afterwards, output first.
     */
    private int copy(InputStream input, OutputStream output) {
        int count = 0;
        int buffer_size = 8 * 1024;
        byte[] buffer = new byte[buffer_size];

        BufferedInputStream in = new BufferedInputStream(input, buffer_size);
        BufferedOutputStream out = new BufferedOutputStream(output, buffer_size);
        try {
            int n = 0;
            while (-1 != (n = in.read(buffer, 0, buffer.length))) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return count;
    }

}
