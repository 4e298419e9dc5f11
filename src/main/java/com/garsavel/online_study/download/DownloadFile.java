/*
 * Downloads a URL to a file with resume support, as blocking static calls. Bytes go to a sibling
 * file whose name ends in ".tmp". A later call measures that file, skips as many bytes of the new
 * response and appends the rest, and only a finished transfer is renamed onto the target name. The
 * overloads fill missing arguments with 0 or null; progress goes to an optional ProgressDialog,
 * and an optional CancelInterface is polled before each read.
 */
package com.garsavel.online_study.download;

import android.app.ProgressDialog;

import com.garsavel.online_study.util.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile {

    /**
     * Polled by down before every read and once after the loop; returning true stops the transfer
     * and makes down return false while keeping the partial temp file.
     */
    public interface CancelInterface {
        boolean isCancel();
    }

    public static boolean down(String url, String fileName) {
        return down(url, fileName, 0, null, null);
    }

    public static boolean down(String url, String fileName,
                               long totalSize) {
        return down(url, fileName, totalSize, null, null);
    }

    public static boolean down(String url, String fileName,
                               long totalSize, CancelInterface cancelInterface) {
        return down(url, fileName, totalSize, cancelInterface, null);
    }

    /**
     * Deletes both the temp and the final file so the next down call starts from byte zero instead
     * of resuming.
     */
    public static void readyRestart(String fileName) {
        String strTempFile = fileName + ".tmp";
        File file = new File(strTempFile);
        file.delete();
        file = new File(fileName);
        file.delete();
    }

    public static boolean down(String url, String fileName,
                               long totalSize, CancelInterface cancelInterface,
                               ProgressDialog progressDlg) {
        boolean ret = false;

        String strTempFile = fileName + ".tmp";
        File file = new File(strTempFile);

        // Bytes already on disk from an earlier run; a missing temp file gives 0.
        long bfos = file.length();
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            File parentFile = file.getParentFile();
            parentFile.mkdirs();//目录不存在时这句话是必要的
        }
        catch (Exception e) {
            return false;
        }

        try {
            // 打开连接
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();// 提交连接
            long len = conn.getContentLength();
            // Settles the expected size. With no Content-Length (-1) and no caller hint it assumes
            // 10 MiB (10485760 bytes), and a reported length at least as big as the hint replaces
            // it. So a hint of 0 with a length of 5000 gives 5000, while -1 with a hint of 4000
            // keeps 4000.
            if (len==-1 && totalSize==0) {
                // 获取内容长度为10M
                totalSize = 1024 * 1024 * 10;
            } else
                if (len >= totalSize) {
                    totalSize = len;
                }

            // A temp file at least as large as the expected size counts as done. It is then
            // renamed below like a finished download.
            if (bfos >= totalSize) {
                ret = true;
            } else {// bfos<totalSize
                is = conn.getInputStream();
                if (is != null) { // 有输入流 , 继续下载
                    long alreadySkip = 0;
                    // Skips the bytes already saved. skip may return 0 without reaching the end,
                    // so one byte is read instead, and end of stream ends the loop early; for a
                    // 300-byte temp file, 300 bytes are discarded before appending starts.
                    while(bfos > 0) {
                        long skipSize = is.skip(bfos);
                        if (skipSize <= 0) {
                            if (is.read() == -1) {
                                break;
                            }
                            skipSize = 1;
                        }
                        bfos -= skipSize;
                        alreadySkip += skipSize;
                        if (progressDlg != null && totalSize > 0) {
                            // Percent of the expected size, e.g. 512000 of 1024000 bytes gives 50.
                            progressDlg.setProgress((int) (alreadySkip * 100 / totalSize));
                        }
                    }
                    fos = new FileOutputStream(file, true);
                    byte[] b = new byte[1024];
                    long already = alreadySkip;
                    do {
                        if (cancelInterface!=null && cancelInterface.isCancel()) {
                            break;
                        }
                        int v = is.read(b);
                        if (v != -1) {
                            fos.write(b, 0, v);
                            already += v;
                            if (progressDlg != null && totalSize > 0) {
                                progressDlg.setProgress((int) (already * 100 / totalSize));
                            }
                        } else {
                            ret = true;// 下载结束
                            break;
                        }
                    } while (true);
                    fos.flush();
                    fos.close();
                    if (cancelInterface != null && cancelInterface.isCancel()) {
                        ret = false;
                    }
                } // 有输入流 , 继续下载
            } // bfos<totalSize
        } catch (FileNotFoundException e) {
            MyLog.loge("DownloadFileTask, FileNotFoundException: " + url.substring(url.lastIndexOf('/') + 1));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (ret) {
            File fileDst = new File(fileName);
            fileDst.delete();
            file.renameTo(fileDst);
        }

        return ret;
    }
}
