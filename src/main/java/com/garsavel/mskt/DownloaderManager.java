/*
 * Manages downloads on top of the FileDownloader library. It loads unfinished tasks, downloaded
 * files and collected books from two database controllers into id-keyed in-memory caches, and
 * keeps those caches in step as tasks are added, started, paused and deleted. init must run first,
 * because every other method reads the controllers, caches, listener manager and configuration it
 * sets up. Starting a task either hands it to the library with a per-id bridge listener or parks
 * it in a wait queue once the configured number of active downloads is reached. The position,
 * count and filter methods read the caches sorted by begin time and narrowed by category, grade
 * and subject.
 */
package com.garsavel.mskt;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import okhttp3.Headers;

public class DownloaderManager {

    /**
     * Shared instance returned by getInstance; init also assigns it, so whichever instance was
     * initialised last becomes the shared one.
     */
    private static DownloaderManager mDownloadManager;
    /**
     * Finished downloads keyed by id, loaded from the downloaded-file database and kept in step by
     * the delete and add methods below.
     */
    private SparseArray<FileDownloaderModel> mAllDownLoadedTasks;
    /**
     * Unfinished tasks keyed by the id FileDownloadUtils.generateId derives from url and path;
     * startTask only accepts ids found here.
     */
    private SparseArray<FileDownloaderModel> mAllTasks;
    /**
     * Read by position in key order by getBookByPostion and reloaded by refreshDownloadedBook.
     */
    private SparseArray<FileDownloaderModel> mAllBookTasks;         //批量下载
    /**
     * Database of unfinished tasks; addTask, deleteTask and the order methods write through it.
     */
    private FileDownloaderDBController mDbController;
    /**
     * Database of downloaded files and books; also receives tasks that deleteTask keeps instead of
     * deleting their files.
     */
    private FileDownloadedDBController mDDController;
    private Application mContext;
    private DownloaderManagerConfiguration mConfiguration;
    private Headers mHeaders;
    /**
     * Retry count given to each library task that startTask creates.
     */
    private int mAutoRetryTimes;
    /**
     * 监听器管理器
     */
    private ListenerManager mListenerManager;
    /**
     * 数据库扩展字段
     */
    private Map<String, String> mExtFieldMap;
    private List<FileDownloadConnectListener> mConnectListenerList;
    /**
     * Tasks that could not start because the active limit was reached; pauseTask and deleteTask
     * remove entries by id, and nextTask takes the head.
     */
    private Queue<FileDownloaderModel> mWaitQueue;
    /**
     * Tasks handed to the library; it is a synchronized list, and removeDownloadingTask also holds
     * the manager's lock while iterating.
     */
    private List<FileDownloaderModel> mDownloadingList;

    /**
     * Held only for other classes, which read it through getGlobalDownloadCallback.
     */
    private FileDownloaderCallback mGlobalDownloadCallback;

    /**
     * Creates the instance on first call; callers still have to run init before any other method.
     */
    public static DownloaderManager getInstance() {
        if (mDownloadManager == null) {
            mDownloadManager = new DownloaderManager();
        }
        return mDownloadManager;
    }


    /**
     * 初始化DownloadManager
     * @param download_configuration  download_configuration
     * */
    public synchronized void init(DownloaderManagerConfiguration download_configuration) {
        mContext = download_configuration.getContext();
        // Binds the library's download service before any status query; isReady reports when the
        // connection is up.
        FileDownloader.getImpl().bindService();
        mConfiguration = download_configuration;

        mExtFieldMap = download_configuration.getDbExtField();

        // Both controllers get the same version, extension fields and upgrade listener, so a
        // schema change applies to both stores.
        mDbController = new FileDownloaderDBController(download_configuration.getContext(),
                download_configuration.getDbVersion(),
                mExtFieldMap,
                download_configuration.getDbUpgradeListener());
        mDDController = new FileDownloadedDBController(download_configuration.getContext(),
                download_configuration.getDbVersion(),
                mExtFieldMap,
                download_configuration.getDbUpgradeListener());

        // The caches are filled once here; rows written to the databases later by other code only
        // show up after refreshTasks or the refresh methods.
        mAllTasks = mDbController.getAllTasks();
        mAllBookTasks = mDDController.getDownloadBookTasks();
        mAllDownLoadedTasks = mDDController.getAllTasks();

        mConnectListenerList = new ArrayList<>();
        mListenerManager = new ListenerManager();
        mAutoRetryTimes = download_configuration.getAutoRetryTimes();
        mHeaders = download_configuration.getHeaders();

        // Only a non-empty store path replaces the library's default save root, which createPath
        // uses for new tasks.
        if (!TextUtils.isEmpty(download_configuration.getDownloadStorePath())) {
            FileDownloadUtils.setDefaultSaveRootPath(download_configuration.getDownloadStorePath());
        }

        mWaitQueue = new LinkedList<>();
        mDownloadingList = Collections.synchronizedList(new ArrayList<FileDownloaderModel>());
        mDownloadManager = this;

        // Runs chmod through a shell so the store directory gets mode 755.
        String cmd = "chmod 755 " +  download_configuration.getDownloadStorePath();
        ShellUtils.execCommand(cmd, false);
    }

    public void refreshTasks(){
        // Replaces all three caches with fresh reads from the two databases.
        mAllTasks = mDbController.getAllTasks();
        mAllBookTasks = mDDController.getDownloadBookTasks();
        mAllDownLoadedTasks = mDDController.getAllTasks();
    }

    Map<String, String> getDbExtFieldMap() {
        return mExtFieldMap;
    }

    /**
     * 开始下载任务
     *
     * @param id          任务id
     * */
    public void startTask(int id) {
        startTask(id, null);
    }

    /**
     * 开始下载任务
     *
     * @param id          任务id
     * @param callback 任务回调接口
     */
    public void startTask(int id, FileDownloaderCallback
            callback) {
        // Only tasks already registered through addTask can start; an unknown id, or a call before
        // init, just logs and returns.
        FileDownloaderModel model = getFileDownloaderModelById(id);
        if (model == null || mListenerManager == null) {
            FileDownloadLog.d(this, "Task does not exist!");
            return;
        }

        BridgeListener listener = mListenerManager.getBridgeListener(id);
        // The callback is added to this id's bridge listener, which is also the listener the
        // library task below reports to.
        listener.addDownloadListener(callback);

        FileDownloadLog.d(this, "mDownloadingList=" + mDownloadingList.size());

        // Active downloads are counted by asking the library for each cached task's status rather
        // than by reading mDownloadingList; with a limit of 3 and three tasks pending, connected
        // or in progress, the new task goes to the wait queue.
        int size = 0;
        List<FileDownloaderModel> models = getAllTask();
        for (int i = 0; i < models.size(); i++) {
            int modelId = models.get(i).getId();
            if (isDownloading(modelId)) {
                size += 1;
            }
        }
        //判断正在下载的数量，大于目前定义的值则加入等待队列，否则进入下载队列并开始下载
        if (size >= mConfiguration.getMaxDownloadingCount()) {
            // The contains check keeps a task that is started again while waiting from being
            // queued twice.
            if (!mWaitQueue.contains(model)) {
                mWaitQueue.offer(model);
            }
            listener.wait(id);
        } else {
            if (!mDownloadingList.contains(model)) {
                mDownloadingList.add(model);
            }
            // Progress callbacks are limited to two per download, and the library retries a
            // failure up to the configured count before reporting an error.
            BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                    .setPath(model.getPath())
                    .setCallbackProgressTimes(2)
                    .setAutoRetryTimes(mAutoRetryTimes)
                    .setListener(listener);
            // Every configured header is copied onto the request; mHeaders must be non-null here.
            for (int i = 0; i < mHeaders.size(); i++) {
                task.addHeader(mHeaders.name(i), mHeaders.value(i));
            }
            // The task is stored on the listener so getDownloadTaskById can return it later.
            listener.setDownloadTask(task);
            task.start();
        }
    }

    /**
     * 添加排序数据到数据库
     *
     * @param id    数据库uid
     * @param order 顺序
     */
    public void addOrder(int id, int order) {
        // Before init the order is dropped without any error.
        if (mDbController != null) {
            mDbController.addOrder(id, order);
        }
    }

    /**
     * 获取排序
     *
     * @param id 数据库uid
     * @return 排序索引
     */
    public int getOrder(int id) {
        // Falls back to 0 when init has not run.
        if (mDbController != null) {
            return mDbController.getOrder(id);
        }
        return 0;
    }

    /**
     * 通过科目，年级，获取已下载的资源列表
     *
     * @param all     未使用
     * @param subject 科目
     * @param grade   年级
     */
    public List<FileDownloaderModel> getFileDownloadBySubjectAndGrade(List<FileDownloaderModel> all,
                                                                      String subject, String grade) {
        // The all parameter is ignored; results come straight from the downloaded-file database,
        // or an empty list before init.
        if (mDDController == null) {
            return new ArrayList<>();
        }
        return mDDController.findDownloadFileBySubjectAndGrade(subject, grade);
    }

    /**
     * 通过年级，获取已下载的资源列表
     *
     * @param all     未使用
     * @param grade   年级
     */
    public List<FileDownloaderModel> getFileDownloadByGrade(List<FileDownloaderModel> all
            , String grade) {
        if (mDDController == null) {
            return new ArrayList<>();
        }
        return mDDController.findDownloadFileByGrade(grade);
    }

    /**
     * 通过bookId获取已下载的教材下的练习资源列表
     *
     * @param bookId   教材ID
     */
    public List<HashMap<String, String>> getFileDownloadByBookId(int bookId) {
        if (mDDController == null) {
            return new ArrayList<>();
        }
        // Each map in the list describes one downloaded resource of the book, as built by the
        // downloaded-file controller.
        return mDDController.getAllDownloadTasksListByBookId(bookId);
    }

    /**
     * 通过本地id获取服务器资源id
     *
     * @param id   本地ID
     */
    public String getRemoteDownloaderIDById(int id) {
        if (mDDController == null) {
            // Returns "0" before init instead of querying.
            return "0";
        }
        return mDDController.getRemoteDownloaderIDById(id);
    }

    /**
     * 通过路径查找已下载任务，并将其从已下载列表中移除
     *
     * @param path 路径
     * @return 任务id，未找到返回-1
     */
    public int getFileDownloadedModelByPath(String path) {
        // Walks downloaded tasks in begin-time order through the position lookup and stops at the
        // first path match. Only the cache entry is removed; the database row is left to the
        // caller.
        for (int i = 0; i < mAllDownLoadedTasks.size(); i++) {
            FileDownloaderModel model = getFileDownloadedModelByPostion(i);
            if (model != null && path.equals(model.getPath())) {
                mAllDownLoadedTasks.remove(model.getId());
                return model.getId();
            }
        }
        return -1;
    }

    /**
     * 通过路径删除任务
     *
     * @param path 路径
     */
    public void deleteTaskByPath(String path) {
        // The cache entry is dropped only after the database delete reports success, so a failed
        // delete leaves the cache untouched.
        if (mDDController.deleteTaskByPath(path)) {
            int index = this.getFileDownloadedModelByPath(path);
            Logger.getLogger().e("delete index =" + index);
        }
    }

    /*
     *删除下载任务
     * @param id 任务文件id
     * @param isDeleteFile 是否删除文件
     */
    public void deleteTask(int id, boolean isDeleteFile) {
        // The database row goes first; the model read below is still available because mAllTasks
        // is only cleared at the end of this method.
        if (mDbController.deleteTask(id)) {
            FileDownloaderModel model = getFileDownloaderModelById(id);
            if (model != null) {
                if (isDeleteFile) {
                    // Files are deleted on a new thread so the caller is not blocked; the sibling
                    // with a ".temp" suffix is removed as well, and errors are only printed.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                new File(model.getPath()).delete();
                                new File(model.getPath()+".temp").delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    // Keeping the file turns the unfinished task into a downloaded entry: it is
                    // copied into the downloaded-file store, stamped with the current time and
                    // cached under the id the store returns.
                    FileDownloaderModel downloadedModel = mDDController.addTask(model);
                    if (downloadedModel != null) {
                        downloadedModel.setBeginTime(System.currentTimeMillis());
                        mAllDownLoadedTasks.put(downloadedModel.getId(), downloadedModel);
                    }
                }
            }
            // Stops any running or waiting download and clears the id from both queues before the
            // cache entry goes, so no later lookup finds a deleted task.
            pauseTask(id);
            removeDownloadingTask(id);
            removeWaitQueueTask(id);
            try {
                mAllTasks.remove(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            FileDownloadLog.d(this, "delete failure");
        }
    }

    /**
     * 收藏批量下载
     *
     * @param model 教材model
     */
    public void addCollectBook(FileDownloaderModel model) {
        // The single put is overwritten right after by a full reload, so the cache ends up
        // matching the database whatever id the store assigned.
        FileDownloaderModel downloadedModel = mDDController.addTask(model);
        if (downloadedModel != null) {
            mAllDownLoadedTasks.put(downloadedModel.getId(), downloadedModel);
        }

        mAllDownLoadedTasks = mDDController.getAllTasks();
    }

    /**
     * 删除已下载任务
     */
    public void deleteDownLoaded(int id, final String path) {
        try {
            // The file removal and cache update run only after a successful database delete;
            // exceptions are printed and swallowed.
            if (mDDController.deleteTask(id)) {
                new Thread() {
                    @Override
                    public void run() {
                        new File(path).delete();
                    }
                }.start();
                mAllDownLoadedTasks.remove(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已经下载这本书
     *
     * @param bookId 教材ID
     *               @return boolean
     */
    public boolean isDownloadedBook(int bookId) {
        // Queries the database on each call rather than the cache, so a book counts as downloaded
        // as long as any resource row for it remains.
        SparseArray<FileDownloaderModel> models = mDDController.getAllDownloadTasksByBookId(bookId);
        return models.size() > 0;
    }

    /**
     * 删除此本书下所有已下载的资源
     *
     * @param bookId 教材ID
     */
    public void deleteDownLoadedBook(int bookId) {
        try {
            // Each row is deleted on its own; a failed delete leaves that file and cache entry in
            // place and the loop goes on, while an exception stops the remaining rows.
            SparseArray<FileDownloaderModel> models = mDDController.getAllDownloadTasksByBookId(bookId);
            for (int i = 0; i < models.size(); i++) {
                int id = models.valueAt(i).getId();
                final String path = models.valueAt(i).getPath();
                if (mDDController.deleteTask(id)) {
                    new Thread() {
                        @Override
                        public void run() {
                            new File(path).delete();
                        }
                    }.start();
                    mAllDownLoadedTasks.remove(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加文件下载监听器
     *
     * @param id                任务uid
     * @param downloadCallback listener
     */
    public void addFileDownloadListener(int id, FileDownloaderCallback downloadCallback) {
        // Adds the callback without starting anything, so a caller can follow a task that is
        // already running.
        BridgeListener listener = mListenerManager.getBridgeListener(id);
        listener.addDownloadListener(downloadCallback);
    }

    /**
     * 下一个任务
     *
     * @return task
     */
    public synchronized FileDownloaderModel nextTask() {
        // Returns and removes the head of the wait queue, or null when nothing is waiting; it does
        // not start the task.
        return mWaitQueue.poll();
    }

    /**
     * Removes only the first entry with this id; the iterator's own remove lets the entry be
     * dropped during the walk.
     */
    protected synchronized void removeDownloadingTask(int id) {
        Iterator it = mDownloadingList.iterator();
        while (it.hasNext()) {
            FileDownloaderModel download = (FileDownloaderModel) it.next();
            if (download != null && download.getId() == id) {
                try {
                    it.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Same first-match removal as removeDownloadingTask, applied to the wait queue.
     */
    protected synchronized void removeWaitQueueTask(int id) {
        Iterator it = mWaitQueue.iterator();
        while (it.hasNext()) {
            FileDownloaderModel task = (FileDownloaderModel) it.next();
            if (task != null && task.getId() == id) {
                try {
                    it.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * 暂停任务
     *
     * @param id 任务uid
     */
    public synchronized void pauseTask(int id) {
        // A waiting task has no library download running, so pausing it means dropping it from the
        // queue and reporting a stop with the library's current byte counts; any other id goes to
        // the library's pause.
        if (isWaiting(id)) {
            BridgeListener listener = mListenerManager.getBridgeListener(id);
            removeWaitQueueTask(id);
            listener.stop(id, getSoFar(id), getTotal(id));
        } else {
            FileDownloader.getImpl().pause(id);
        }
    }

    /**
     * 暂停所有任务
     */
    public void pauseAllTask() {
        // Pauses through the library only; the wait queue and downloading list are left as they
        // are.
        FileDownloader.getImpl().pauseAll();
    }

    public BaseDownloadTask getDownloadTaskById(int id) {
        // Returns the task startTask stored on this id's bridge listener.
        return mListenerManager.getBridgeListener(id).getDownloadTask();
    }

    /**
     * 添加服务连接监听器 (应用级别)
     *
     * @param listener 连接监听器
     */
    public void addServiceConnectListener(FileDownloadConnectListener listener) {
        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    /**
     * 删除服务连接监听器 (应用级别)
     *
     * @param listener 连接监听器
     */
    public void removeServiceConnectListener(FileDownloadConnectListener listener) {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
    }

    /**
     * 释放
     * <p>
     * 注意 解除绑定service 销毁service.
     */
    public void onDestroy() {
        // Clears the listener list, pauses every download and unbinds the service only if the
        // library reports it idle; any exception is swallowed so teardown finishes.
        try {
            mConnectListenerList.clear();
            pauseAllTask();
            FileDownloader.getImpl().unBindServiceIfIdle();
        } catch (Exception e) {

        }
    }

    /**
     * 校验service链接是否正常
     *
     * @return true/false
     */
    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * 通过位置获取FileDownloaderModel所有任务
     *
     * @param position 任务位置
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getFileDownloaderModelByPostion(int position) {
        // Builds and sorts a fresh copy of all cached unfinished tasks on every call, so a
        // position maps to the same task only while the cache and begin times stay unchanged; a
        // position outside 0..size-1 throws IndexOutOfBoundsException.
        int count = mAllTasks.size();
        List<FileDownloaderModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int key = mAllTasks.keyAt(i);
            list.add(getFileDownloaderModelById(key));
        }
        Collections.sort(list, new Comparator<FileDownloaderModel>() {
            @Override
            public int compare(FileDownloaderModel lhs, FileDownloaderModel rhs) {
                // Begin times are compared as decimal strings in reverse, which puts the newest
                // first when the times have the same number of digits, e.g. 1700000000500 before
                // 1700000000100.
                return String.valueOf(rhs.getBeginTime()).compareTo(String.valueOf(lhs.getBeginTime()));
            }
        });
        return list.get(position);
    }

    /**
     * 通过位置获取FileDownloaderModel所有任务
     *
     * @param position 任务位置
     * @param category
     * @param subject
     * @param grade
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getFileDownloaderModelByPostion(int position, String category, String grade, String subject) {
        // Only tasks passing isFilterMode are kept, so the position indexes the filtered,
        // newest-first list, not the whole cache.
        int count = mAllTasks.size();
        List<FileDownloaderModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int key = mAllTasks.keyAt(i);
            if (isFilterMode(getFileDownloaderModelById(key), category, grade, subject)) {
                list.add(getFileDownloaderModelById(key));
            }
        }
        Collections.sort(list, new Comparator<FileDownloaderModel>() {
            @Override
            public int compare(FileDownloaderModel lhs, FileDownloaderModel rhs) {
                return String.valueOf(rhs.getBeginTime()).compareTo(String.valueOf(lhs.getBeginTime()));
            }
        });
        return list.get(position);

    }

    /**
     * 通过位置获取FileDownloaderModel所有已下载任务
     *
     * @param position 任务位置
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getFileDownloadedModelByPostion(int position) {
        // Same newest-first copy as the unfinished-task lookup, built from the downloaded-file
        // cache.
        int count = mAllDownLoadedTasks.size();
        List<FileDownloaderModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int key = mAllDownLoadedTasks.keyAt(i);
            list.add(getFileDownloadedModelById(key));
        }
        Collections.sort(list, new Comparator<FileDownloaderModel>() {
            @Override
            public int compare(FileDownloaderModel lhs, FileDownloaderModel rhs) {
                return String.valueOf(rhs.getBeginTime()).compareTo(String.valueOf(lhs.getBeginTime()));
            }
        });
        return list.get(position);
    }

    /**
     * 通过位置获取FileDownloaderModel所有已下载任务
     *
     * @param position 任务位置
     * @param category
     * @param subject
     * @param grade
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getFileDownloadedModelByPostion(int position, String category, String grade, String subject) {
        // Filtered counterpart for downloaded files; getDownloadCounts with the same filter gives
        // the valid position range.
        int count = mAllDownLoadedTasks.size();
        List<FileDownloaderModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int key = mAllDownLoadedTasks.keyAt(i);
            if (isFilterMode(getFileDownloadedModelById(key), category, grade, subject)) {
                list.add(getFileDownloadedModelById(key));
            }
        }
        Collections.sort(list, new Comparator<FileDownloaderModel>() {
            @Override
            public int compare(FileDownloaderModel lhs, FileDownloaderModel rhs) {
                return String.valueOf(rhs.getBeginTime()).compareTo(String.valueOf(lhs.getBeginTime()));
            }
        });
        return list.get(position);
    }

    /**
     * 通过位置获取收藏批量下载任务
     *
     * @param position 任务位置
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getBookByPostion(int position) {
        // Reads by index in the SparseArray's key order, without the begin-time sort the other
        // position lookups use.
        return mAllBookTasks.valueAt(position);
    }

    /**
     * 通过任务链接获取FileDownloaderModel任务
     *
     * @param url 任务链接
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getFileDownloaderModelByUrl(String url) {
        // Each step calls the position lookup, which rebuilds and sorts the whole list, so the
        // scan sorts once per task; the first url match in begin-time order wins.
        for (int i=0; i<mAllTasks.size(); i++) {
            FileDownloaderModel model = getFileDownloaderModelByPostion(i);
            if (model != null && TextUtils.equals(model.getUrl(), url)) {
                return model;
            }
        }
        return null;
    }

    /**
     * 通过id获取FileDownloaderModel任务
     *
     * @param id 任务uid
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getFileDownloaderModelById(int id) {
        // Returns null both when the id is absent and when the cache is empty or not loaded.
        if (mAllTasks != null && mAllTasks.size() > 0) {
            return mAllTasks.get(id);
        }
        return null;
    }

    /**
     * 通过id获取FileDownloadedModel已下载任务
     *
     * @param id 任务uid
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getFileDownloadedModelById(int id) {
        // Returns null when the id is absent or the downloaded cache is empty or not loaded.
        if (mAllDownLoadedTasks != null && mAllDownLoadedTasks.size() > 0) {
            return mAllDownLoadedTasks.get(id);
        }
        return null;
    }

    /**
     * 通过id获取收藏批量下载任务
     *
     * @param id 任务uid
     * @return FileDownloaderModel
     */
    public FileDownloaderModel getBookById(int id) {
        if (mAllDownLoadedTasks != null && mAllDownLoadedTasks.size() > 0) {
            return mAllDownLoadedTasks.get(id);
        }
        return null;
    }

    public boolean isFinish(int id) {
        FileDownloaderModel fileModel = getFileDownloaderModelById(id);
        if (fileModel != null) {
            // Needs both the library's completed status and the file on disk, so a completed task
            // whose file has since been removed reports false.
            File file = new File(fileModel.getPath());
            // -3: 下载完成
            if (getStatus(id) == FileDownloadStatus.completed && file.exists()) {

                Log.e("modelmodelmodel",fileModel+"");
                return true;
            }
        }
        return false;
    }

    /**
     * 是否等待
     *
     * @param id 任务uid
     * @return true/fale
     */
    public boolean isWaiting(int id) {
        // A probe model holding only the id is used for the lookup, so it matches only if
        // FileDownloaderModel equality compares ids.
        FileDownloaderModel model = new FileDownloaderModel();
        model.setId(id);
        return mWaitQueue.contains(model);
    }

    /**
     * 是否下载中
     *
     * @param id 任务uid
     * @return true/fale
     */
    public boolean isDownloading(int id) {
        // Pending, connected and in-progress statuses count as active, and startTask uses this for
        // its limit; paused, completed and error statuses do not.
        switch (getStatus(id)) {
            // 等待、已连接、下载中
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否存在
     *
     * @param url 任务链接
     * @return true/fale
     */
    public boolean exists(String url) {
        // True when any cached unfinished task has this url, whatever its path.
        FileDownloaderModel model = getFileDownloaderModelByUrl(url);
        return model != null;
    }

    public byte getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    /**
     * 获取下载状态
     *
     * @param id 任务uid
     * @return 任务状态
     */
    public int getStatus(int id) {
        // Passes a null path, so the library looks up the status by id alone.
        return FileDownloader.getImpl().getStatus(id, null);
    }

    /**
     * 获取文件总大小
     *
     * @param id 任务uid
     * @return 文件大小
     */
    public long getTotal(int id) {
        // The byte counts come from the library, not from the cached model.
        return FileDownloader.getImpl().getTotal(id);
    }

    /**
     * 获取文件当前大小
     *
     * @param id 任务uid
     * @return 当前文件大小
     */
    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    /**
     * 获取下载速度
     *
     * @param id 任务uid
     * @return 返回速度
     */
    public long getSpeed(int id) {
        // Speed is taken from this id's bridge listener rather than from the library.
        return mListenerManager.getBridgeListener(id).getSpeed();
    }

    /**
     * 获取下载进度
     *
     * @param id 任务uid
     * @return 返回进度
     */
    public int getProgress(int id) {
        getFileDownloaderModelById(id);
        long total = getTotal(id);
        long soFar = getSoFar(id);
        // Percent of bytes received, truncated: soFar 50 of total 200 gives 0.25 * 100 = 25; a
        // zero total gives 0 instead of dividing by zero.
        return (total != 0) ? (int) ((soFar / (float) total) * 100) : 0;
    }

    /**
     * 获取所有下载任务
     *
     * @return 任务列表
     */
    public List<FileDownloaderModel> getAllTask() {
        // Returns a new list in key order, so callers may change it without touching the cache; it
        // is empty before init.
        List<FileDownloaderModel> list = new ArrayList<>();
        if (mAllTasks != null) {
            for (int i = 0; i < mAllTasks.size(); i++) {
                list.add(mAllTasks.valueAt(i));
            }
        }
        return list;
    }

    public int getTaskCounts() {
        if (mAllTasks == null) {
            return 0;
        }
        return mAllTasks.size();
    }

    public int getTaskCounts(String category, String grade, String subject) {
        if (mAllTasks == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < mAllTasks.size(); i++) {
            // Every position is visited once, so each cached task is tested once, though each step
            // re-sorts the full list.
            if (isFilterMode(getFileDownloaderModelByPostion(i), category, grade, subject)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Accepts a model only when grade is exactly "中学" or "小学"; any other grade, empty included,
     * returns false. category must be non-null, and a non-empty subject requires a non-null model
     * subject.
     */
    boolean isFilterMode(FileDownloaderModel model, String category, String grade, String subject) {
        if (model == null) {
            return false;
        }
        String modelCategory = model.getCategory();
        // Models in "智能语音" are filtered as if they were in "智能同步", so both appear under the latter
        // category.
        if ("智能语音".equals(modelCategory)) {
            modelCategory = "智能同步";
        }
        String modelGarde = model.getGrade();
        String modelSubject = model.getSubject();
        String fileName = model.getFileName();
        // The middle-school branch needs the category match, an empty or equal subject, and either
        // a grade in MainActivity.ZHONGXUE or a file name containing "初中" or "高中"; the
        // primary-school branch below checks "小学", MainActivity.XIAOXUE, "KIDS" or "kids" instead.
        if ("中学".equals(grade) &&
                category.equals(modelCategory) &&
                (TextUtils.isEmpty(subject) || modelSubject.equals(subject)) &&
                (TextUtils.isEmpty(grade) || MainActivity.isInList(modelGarde, MainActivity.ZHONGXUE) || fileName.contains("初中") || fileName.contains("高中"))) {
            return true;
        } else if ("小学".equals(grade) &&
                category.equals(modelCategory) &&
                (TextUtils.isEmpty(subject) || modelSubject.equals(subject)) &&
                (TextUtils.isEmpty(grade) || fileName.contains("小学") || MainActivity.isInList(modelGarde, MainActivity.XIAOXUE) || fileName.contains("KIDS") || fileName.contains("kids"))) {

            return true;
        }

        return false;
    }

    /**
     * 获取所有已下载任务
     *
     * @return 任务列表
     */
    public SparseArray<FileDownloaderModel> getAllDownload() {
        // Returns the live cache itself, so changes made by a caller change the manager's state.
        return mAllDownLoadedTasks;
    }

    public int getDownloadCounts() {
        if (mAllDownLoadedTasks == null) {
            return 0;
        }
        return mAllDownLoadedTasks.size();
    }

    public int getDownloadCounts(String category, String grade, String subject) {
        if (mAllDownLoadedTasks == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < mAllDownLoadedTasks.size(); i++) {

            // Counts each downloaded task once through the sorted position lookup, matching the
            // range used by the filtered downloaded lookup.
            if (isFilterMode(getFileDownloadedModelByPostion(i), category, grade, subject)) {
                count++;
            }
        }
        return count;
    }

    public int getDownloadBookCounts() {
        if (mAllBookTasks == null) {
            return 0;
        }
        return mAllBookTasks.size();
    }

    /**
     * 获取所收藏批量下载任务
     *
     * @return 任务列表
     */
    public SparseArray<FileDownloaderModel> getAllBook() {
        // Returns the live book cache, not a copy.
        return mAllBookTasks;
    }

    /**
     * 添加对象
     * @param url      任务链接
     * @param category
     * @return 任务model
     */
    public FileDownloaderModel addTask(String url, String category) {
        FileDownloaderModel model = new FileDownloaderModel();
        model.setUrl(url);
        model.setCategory(category);
        // The path is derived from the url and category before the model is registered.
        model.setPath(createPath(url, category));
        return addTask(model);
    }

    /**
     * 添加对象
     * @param url      任务链接
     * @param path     下载路径
     * @param category
     * @return 任务model
     */
    public FileDownloaderModel addTask(String url, String path, String category) {
        FileDownloaderModel model = new FileDownloaderModel();
        model.setUrl(url);
        model.setCategory(category);
        model.setPath(path);
        return addTask(model);
    }

    /**
     * 添加任务到下载列表
     *
     * @param model 任务model
     * @return 任务model
     */
    public FileDownloaderModel addTask(FileDownloaderModel model) {
        String url = model.getUrl();
        String path = model.getPath();
        // An empty url stores nothing and returns null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Log.e("zzj","path="+path);
        if (TextUtils.isEmpty(path)) {
            // A missing path is derived the same way as in the url-only overload, so the id below
            // is still stable for that url.
            path = createPath(url, model.getCategory());
            model.setPath(path);
        }
        Log.e("zzj","path1="+path);
        // The id depends on both url and path, so one url saved to two paths gives two tasks, and
        // adding the same pair again returns the cached model without writing a new row.
        int id = FileDownloadUtils.generateId(url, path);
        FileDownloaderModel cacheModel = getFileDownloaderModelById(id);
        Log.e("zzj","model="+cacheModel);
        if (cacheModel != null) {
            return cacheModel;
        }
        // The model returned by the database controller is the one cached and returned.
        model = mDbController.addTask(model);
        mAllTasks.put(id, model);

        return model;
    }

    /**
     * 添加并开始下载
     *
     * @param url      任务链接
     * @param category
     * @return 任务model
     */
    public FileDownloaderModel addTaskAndStart(String url, String category) {
        // addTask returns null for an empty url, so url must be non-empty or getId is called on
        // null.
        FileDownloaderModel downloadModel = addTask(url, category);
        startTask(downloadModel.getId());
        return downloadModel;
    }

    /**
     * 添加并开始下载
     *
     * @param url      任务链接
     * @param path     下载路径
     * @param category
     * @return 任务model
     */
    public FileDownloaderModel addTaskAndStart(String url, String path, String category) {
        // Same contract as the url-only overload: url must be non-empty.
        FileDownloaderModel downloadModel = addTask(url, path, category);
        startTask(downloadModel.getId());
        return downloadModel;
    }

    /**
     * 添加并开始下载
     *
     * @param model 任务model
     * @return 任务model
     */
    public FileDownloaderModel addTaskAndStart(FileDownloaderModel model) {
        // The id started is the one addTask settled on, which may belong to an existing cached
        // model.
        FileDownloaderModel downloadModel = addTask(model);
        startTask(downloadModel.getId());
        return downloadModel;
    }

    /**
     * 创建数据存储路径
     *
     * @param url
     * @return 下载路径
     */
    private String createPath(String url, String category) {
        String fileName = null;
        // An empty url yields no path, and addTask has already returned before reaching here in
        // that case.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.contains("/")) {
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            return getPathFromSeachOrMaterial(category, fileName, FileDownloadUtils.getDefaultSaveRootPath());
        } else {
            return FileDownloadUtils.getDefaultSaveFilePath(url);
        }
    }

    private String getPathFromSeachOrMaterial(String category, String fileName, String rootPath) {
        // Subject subfolders are used only for the two study categories; ".avi" files of the
        // exam-point category go to a video folder, the haidian category goes to a fixed folder
        // without the category name, and everything else lands in root/category/fileName. category
        // must be non-null.
        String[] subjects = mContext.getResources().getStringArray(R.array.subject);
        if (category.equals(mContext.getResources().getString(R.string.huanggang)) ||
                category.equals(mContext.getResources().getString(R.string.tongbu_xuexi))) {

            // Subject names are tried in array order, skipping the first and last entries, and the
            // first one found in the file name picks the folder.
            for (int i=1; i< subjects.length-1; i++) {
                if (fileName.contains(subjects[i])) {
                    return rootPath + category + "/" + subjects[i] + "/" + fileName;
                }
            }

            // These keyword checks run only when no subject name matched.
            if (fileName.contains(mContext.getResources().getString(R.string.sixiangpinde))) {
                return rootPath + category + "/" + subjects[7] + "/" + fileName;
            }

            if (fileName.contains(mContext.getResources().getString(R.string.engli2))) {
                return rootPath + category + "/" + subjects[3] + "/" + fileName;
            }

            // 文件名（去掉扩展名）中字母占一半以上时归入英语目录
            int letters = 0;
            // Counts ASCII letters in all but the last four characters: "Unit1.mp4" has length 9,
            // so "Unit1" is scanned, giving 4 letters against a threshold of (9-4)/2 = 2. Names of
            // five characters or fewer always pass, since the threshold is then zero or negative.
            for (int i=0; i< fileName.length()-4; i++) {
                char c = fileName.charAt(i);
                if ((c >='A' && c <='Z') ||
                        (c >='a' && c <='z')) {
                    letters++;
                }
            }
            if (letters >= (fileName.length()-4)/2) {
                return rootPath + category + "/" + subjects[3] + "/" + fileName;
            }

        } else if (category.equals(mContext.getResources().getString(R.string.huanggang_kaodian))) {
            // Exam-point files that are not ".avi" fall through to the default root/category path.
            if (fileName.endsWith(".avi")) {
                return rootPath + category + "/" + mContext.getResources().getString(R.string.video) + "/" + fileName;
            }
        } else if (category.equals(mContext.getResources().getString(R.string.huanggang_haidian))) {
            // Unlike the other cases, the category name is not part of this path.
            return rootPath + mContext.getResources().getString(R.string.mingshiketang) + "/" + fileName;
        }

        return rootPath + category + "/" + fileName;
    }

    public void setGlobalDownloadCallback(FileDownloaderCallback downloadCallback) {
        // Stored only; it is read back through getGlobalDownloadCallback.
        mGlobalDownloadCallback = downloadCallback;
    }

    protected FileDownloaderCallback getGlobalDownloadCallback() {
        return mGlobalDownloadCallback;
    }

    public void refreshDownloadedBook() {
        // Reloads only the book cache; unfinished and downloaded caches are left as they are.
        mAllBookTasks = mDDController.getDownloadBookTasks();
    }

    public void refreshDownloadedFile() {
        // Reloads the unfinished and downloaded caches but not the book cache.
        mAllTasks = mDbController.getAllTasks();
        mAllDownLoadedTasks = mDDController.getAllTasks();
    }

    /**
     * 删除所有下载任务，包含文件
     */
    public void deleteAllTask() {
        // Walks backwards because deleteTask removes each entry from mAllTasks; going forwards
        // would skip the entry that shifts into the removed slot.
        for (int i = mAllTasks.size() - 1; i >= 0; i--) {
            FileDownloaderModel model = mAllTasks.valueAt(i);
            deleteTask(model.getId(), true);
        }
    }

    /**
     * 根据条件删除所有下载任务，包含文件
     */
    public void deleteAllTask(String category, String grade, String subject) {
        // Same backward walk, deleting only the tasks that pass isFilterMode and leaving their
        // files deleted too.
        for (int i = mAllTasks.size() - 1; i >= 0; i--) {
            FileDownloaderModel model = mAllTasks.valueAt(i);
            if (isFilterMode(model, category, grade, subject)) {
                deleteTask(model.getId(), true);
            }
        }
    }

    public void deleteAllDDTask() {
        // Reloads from the database first so rows added elsewhere are included, then walks
        // backwards because deleteDownLoaded removes cache entries.
        mAllDownLoadedTasks = mDDController.getAllTasks();
        for (int i = mAllDownLoadedTasks.size() - 1; i >= 0; i--) {
            FileDownloaderModel model = mAllDownLoadedTasks.valueAt(i);
            deleteDownLoaded(model.getId(), model.getPath());
        }
    }

    public void deleteAllDDTask(String category, String grade, String subject) {
        // Reloads, then deletes only the downloaded entries that pass isFilterMode, walking
        // backwards for the same index reason.
        mAllDownLoadedTasks = mDDController.getAllTasks();
        for (int i = mAllDownLoadedTasks.size() - 1; i >= 0; i--) {
            FileDownloaderModel model = mAllDownLoadedTasks.valueAt(i);
            if (isFilterMode(model, category, grade, subject)) {
                deleteDownLoaded(model.getId(), model.getPath());
            }
        }
    }

}
