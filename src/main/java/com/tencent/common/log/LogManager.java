/*
 * Keeps the app's log directory pruned and packages logs for upload. After init registers a screen
 * receiver, a screen-off event either schedules a delayed clean on the main-thread handler or,
 * once the screen-off count reaches its threshold, starts a background deletion of files older
 * than three days. The clean pass also compresses finished .log files into single-entry .qlog
 * archives. zipLogs gathers hourly log files, files from the wns day folders, the system trace
 * file and a generated file listing into one newly named zip, reporting stages through LogReporter
 * and a shared ReportLogInfoContext. sendLogFile then checks that zip against the chunk limit and
 * hands it to the publish service, whose completion callback stores the URL and reports again.
 */
package com.tencent.common.log;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.kapu.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


public class LogManager
{
    static String TAG = "LogManager";
    /**
     * Parses the names of wns day folders in zipLogs; this single static instance is shared by
     * every call.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Number of characters skipped at the start of a wns log line before its timestamp;
     * parseLogTime uses it together with timePattern.
     */
    private static int timeOffset = 2;
    private static String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);


    /**
     * Elapsed-realtime of the last clean pass; 0 means none has run yet, so the first message
     * always triggers a pass.
     */
    private static long lastCleanTime = 0L;

    /**
     * Acts only on message 10000. The interval check limits passes to one per
     * getCleanIntervalMillis (one hour), and elapsedRealtime keeps wall-clock changes from
     * shortening or stretching that wait. The file work itself runs on the thread that
     * cleanAndCompressLogs starts.
     */
    private static Handler cleanHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 10000 && (lastCleanTime <= 0L || SystemClock.elapsedRealtime() - lastCleanTime >= getCleanIntervalMillis()))
            {
                // Stamped before the pass starts, so a message that arrives while the thread is
                // still working is dropped by the interval check.
                lastCleanTime = SystemClock.elapsedRealtime();
                Logger.debug(TAG,1,"clean and compress log");
                cleanAndCompressLogs();
            }
        };
    };

    static boolean screenOn = true;
    /**
     * Counts screen-offs in immediate mode. It is never reset here, so the equality test below
     * fires once, on the second screen-off with the default threshold of 2.
     */
    static int screenOffCount = 0;
    /**
     * Drives cleanup from screen state; init registers it for screen-on and screen-off broadcasts.
     */
    private static final BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
            {
                if (Logger.isDebugEnabled())
                {
                    Logger.debug(TAG,2,"onReceive broadcastreceiver.action null");
                }
                return;
            }
            Logger.debug(TAG,1,"onReceive broadcastreceiver.action = " + action);
            if (action.equals(Intent.ACTION_SCREEN_OFF))
            {
                screenOn = false;
                if (isDelayCleanOnScreenOff())
                {
                    // Removing any pending message first keeps just one delayed clean queued, so
                    // repeated screen-offs restart the delay instead of stacking passes.
                    cleanHandler.removeMessages(10000);
                    cleanHandler.sendEmptyMessageDelayed(10000,getScreenOffDelayMillis());
                }
                else {
                    screenOffCount++;
                    if (screenOffCount == screenOffThreshold)
                    {
                        deleteExpiredLogs();
                    }
                }
            }
            else
                if (action.equals(Intent.ACTION_SCREEN_ON))
                {
                    screenOn = true;
                    // Turning the screen on before the delay ends cancels the queued clean, so a
                    // delayed clean runs only after the screen has stayed off for
                    // getScreenOffDelayMillis.
                    cleanHandler.removeMessages(10000);
                }
        }
    };
    /**
     * Number of screen-offs after which deleteExpiredLogs runs when delayed cleaning is off; it is
     * compared with screenOffCount by equality.
     */
    public static int screenOffThreshold = 2;

    static boolean initialized = false;
    /**
     * Registers the screen receiver on the application context. Because the method is synchronized
     * and checks the initialized flag, repeated or concurrent calls register it only once. No
     * cleanup happens until this has been called.
     */
    public static synchronized void init()
    {
        if (!initialized)
        {
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            screenFilter.addAction("android.intent.action.SCREEN_OFF");
            BaseApplication.getContext().registerReceiver(screenReceiver,screenFilter);
            if (Logger.isDebugEnabled())
            {
                Logger.debug(TAG,2,"LogManager inited.");
            }
            initialized = true;
        }
    }

    /**
     * Starts a background thread that walks the log directory oldest-first by modification time.
     * Files modified more than three calendar days ago, or more than an hour in the future, are
     * deleted. Among the rest, a .log file is compressed into .qlog, and its source deleted, when
     * it is over an hour old or its name carries the previous hour's tag. Example: at 14:30, a
     * .log last written at 13:10 is compressed, while one written at 14:00 is kept unless its name
     * holds the tag for hour 13.
     */
    private static void cleanAndCompressLogs()
    {
        final Thread deleteFileThread = new Thread() {

            public void run() {
                File logDir = new File(Logger.getLogDir());
                if (logDir.exists()) {
                    File[] files = logDir.listFiles();
                    if (files == null || files.length == 0)
                        return;
                    Arrays.sort(files, new Comparator() {
                        public int compare(Object left, Object right) {
                            return compareByModified((File)left, (File)right);
                        }

                        public int compareByModified(File left, File right) {
                            if (left.lastModified() > right.lastModified())
                                return 1;
                            if (left.lastModified() < right.lastModified())
                                return -1;
                            return 0;
                        }

                    });

                    long delBeginDate;
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -3);
                    delBeginDate = calendar.getTimeInMillis();

                    String lastHourTag = getLastHourTag();

                    for (File file : files) {
                        // In range means between three days ago and one hour ahead of now;
                        // anything outside it, including a timestamp set in the future, is treated
                        // as expired.
                        if (!(delBeginDate <= file.lastModified() && file.lastModified() <= System.currentTimeMillis() + 3600000))
                        {
                            file.delete();

                            if (Logger.isDebugEnabled())
                                Logger.debug(TAG,2, "del expires log " + file.getName());
                        }
                        else
                        {
                            // Only names ending in .log are compressed; .qlog outputs and other
                            // files in range are left alone.
                            if (!(TextUtils.isEmpty(file.getName())
                                    || !file.getName().endsWith(".log")))
                            {
                                if (file.lastModified() < System.currentTimeMillis() - 3600000
                                        || file.getName().contains(lastHourTag))
                                {
                                    // The source is deleted only when compression succeeded, so
                                    // after a failure the .log stays in place for a later pass.
                                    boolean result = compressFile(file);
                                    if (result)
                                    {
                                        file.delete();
                                        Logger.debug(TAG, 1, "compress log " + file.getName());
                                    }
                                    else
                                    {
                                        Logger.debug(TAG, 1, "compress log fail " + file.getName());
                                    }
                                }
                            }
                        }
                    }
                }

            }
        };

        deleteFileThread.setName("delLogThread");
        deleteFileThread.start();
    }

    /**
     * Formats now minus one hour as yy.MM.dd.HH; at 14:30, for example, the result ends in ".13",
     * so log names containing it belong to the hour just finished.
     */
    private static String getLastHourTag()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() - 3600000);
        final SimpleDateFormat hourFormat = new SimpleDateFormat("yy.MM.dd.HH");
        return hourFormat.format(calendar.getTime());
    }

    /**
     * Builds the archive path in the log directory by cutting the name at its first ".log" and
     * appending ".qlog", so "main.log" becomes the log directory plus "main.qlog". A name that
     * does not end in .log just gains the suffix.
     */
    private static String getCompressedPath(File file)
    {
        String name = Logger.getLogDir()+file.getName();
        if (name.endsWith(".log"))
        {
            int lastIndex = name.indexOf(".log");
            name = name.substring(0,lastIndex);
        }

        return name + ".qlog";
    }

    /**
     * Writes the file as one zip entry, keeping its name, length and modification time, to the
     * path from getCompressedPath. Returns true only when the copy loop completes; any exception
     * is printed and leaves the result false. Streams are closed in the order input, zip, then
     * buffered output, each close guarded so one failure does not skip the others.
     */
    private static boolean compressFile(File file)
    {
        boolean result = false;

        InputStream in = null;
        BufferedOutputStream out = null;
        ZipOutputStream zOut = null;

        try
        {
            String newPath = getCompressedPath(file);
            File newLogFile = new File(newPath);
            out = new BufferedOutputStream(new FileOutputStream(newLogFile));

            zOut=new ZipOutputStream(out);
            // The level comes from getZipCompressionLevel, which returns
            // Deflater.BEST_COMPRESSION.
            zOut.setLevel(getZipCompressionLevel());

            byte[] bufs = new byte[1024*8];
            ZipEntry entry = new ZipEntry(file.getName());

            entry.setSize(file.length());

            entry.setTime(file.lastModified());
            zOut.putNextEntry(entry);

            in = new BufferedInputStream(new FileInputStream(file));

            // Copies in 8 KiB blocks until read returns -1.
            while (true)
            {
                int read = in.read(bufs, 0, 1024*8);
                if (read==-1)
                {
                    break;
                }

                zOut.write(bufs, 0, read);
            }

            result = true;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }finally{
            if (in!=null)
            {
                try {
                    in.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (zOut!=null)
            {
                try {
                    zOut.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (out!=null)
            {
                try {
                    out.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Background pass used by the screen-off counter. Unlike cleanAndCompressLogs, it only deletes
     * files modified before three calendar days ago, keeps future-dated files and compresses
     * nothing.
     */
    private static void deleteExpiredLogs()
    {
        final Thread deleteFileThread = new Thread() {

            public void run()
            {
                File logDir = new File(Logger.getLogDir());
                if (logDir.exists())
                {
                    File[] files = logDir.listFiles();
                    if(files == null || files.length == 0)
                        return;
                    Arrays.sort(files, new Comparator() {
                        public int compare(Object left, Object right)
                        {
                            return compareByModified((File)left, (File)right);
                        }

                        public int compareByModified(File left, File right)
                        {
                            if (left.lastModified() > right.lastModified())
                                return 1;
                            if (left.lastModified() < right.lastModified())
                                return -1;
                            return 0;
                        }

                    });

                    // Calendar.add on DAY_OF_YEAR steps back three days in local time, crossing
                    // month and year boundaries as needed.
                    long delBeginDate;
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -3);
                    delBeginDate = calendar.getTimeInMillis();

                    for (File file : files)
                    {
                        if (Logger.isDebugEnabled())
                        {
                            Logger.debug(TAG,2,"found log file " + file.getName());
                        }
                        if (delBeginDate > file.lastModified())
                        {
                            file.delete();
                            if (Logger.isDebugEnabled())
                            {
                                Logger.debug(TAG,2,"del expires log " + file.getName());
                            }
                        }
                    }
                }
            }
        };

        deleteFileThread.setName("delLogThread");
        deleteFileThread.start();
    }

    /**
     * Collects the logs for an hour range into a new zip and returns its path. The month arguments
     * are 1-based and are converted to Calendar's 0-based months. When info is given it gathers
     * the matched log size and a fail code. With a reportId as well, it reports stage 20 before
     * zipping and stage 30, carrying the zip size, after.
     */
    public static String zipLogs(int beginYear, int beginMonth, int beginDay, int beginHour,
                                   int endYear, int endMonth, int endDay, int endHour, String reportId,
                                   ReportLogInfoContext info)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.info(TAG,2,"zip file start");
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(beginYear, beginMonth - 1, beginDay, beginHour, 0, 0);
        long beginTime = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        calendar.set(endYear, endMonth - 1, endDay, endHour, 0, 0);
        long endTime = calendar.getTimeInMillis();
        long currentTime = System.currentTimeMillis();
        // A range that ends in the future is clipped to now, so no hour tags are generated for
        // hours that have not yet passed.
        if (endTime >= currentTime)
        {
            endTime = currentTime;
            calendar.setTimeInMillis(endTime);
        }

        ArrayList<Logger.LogFileItem> files = new ArrayList<Logger.LogFileItem>();

        HashSet<String> tags = new HashSet<String>();
        int tagSize = 0;
        // Produces one tag per hour from begin to end inclusive, and the do-while always yields at
        // least the begin tag, even when begin is after end. Example: hours 9 to 11 of the same
        // past day give three tags. tagSize keeps the tag length for matching the end of file
        // names below.
        do
        {
            String tag = Logger.getHourFormat().format(beginTime);
            tags.add(tag);

            if (tagSize == 0)
                tagSize = tag.length();

            beginTime += 3600000;
        } while (beginTime <= endTime);
        File logDir = new File(Logger.getLogDir());
        if (logDir.exists())
        {
            File[] logFiles = logDir.listFiles();
            if (logFiles != null)
            {
                for (File file : logFiles)
                {
                    String name = file.getName();
                    // Extensions are stripped so plain, .log.zip and .qlog copies of the same hour
                    // all end in that hour's tag.
                    if (name.endsWith(".log"))
                    {
                        name = name.substring(0, name.length() - 4);
                    }
                    else if (name.endsWith(".log.zip"))
                    {
                        name = name.substring(0, name.length() - 8);
                    }
                    else if (name.endsWith(".qlog"))
                    {
                        name = name.substring(0, name.length() - 5);
                    }
                    if (name.startsWith(Logger.logPrefix))
                    {
                        // A prefixed file is taken when the last tagSize characters of its
                        // stripped name equal one of the requested tags. Only these files add to
                        // info.logSize and set failCode to 0.
                        if (tags.contains(name.substring(name.length() - tagSize)))
                        {
                            Logger.LogFileItem fileItem = new Logger.LogFileItem(
                                    file.getPath());
                            files.add(fileItem);
                            if(info!=null){
                                info.logSize +=fileItem.length();
                                info.failCode = 0;
                            }

                        }
                    }
                    else if(name.startsWith("trace"))
                    {
                        Logger.LogFileItem fileItem = new Logger.LogFileItem(
                                file.getPath());
                        files.add(fileItem);
                    }
                }
            }
        }
        else
        {
            logDir.mkdirs();
        }

        // Bounds for the wns folders: begin is the start hour's first second and end is the end
        // hour's last second, so endHour 11 gives 11:59:59.
        Calendar begin = Calendar.getInstance();
        begin.set(beginYear, beginMonth - 1, beginDay, beginHour, 0, 0);
        Calendar end =  Calendar.getInstance();
        end.set( endYear,  endMonth - 1, endDay, endHour, 59, 59);

        File wnsLogDir = new File(StoragePaths.wnsDir);
        if(wnsLogDir.exists())
        {
            File[] wnsDays = wnsLogDir.listFiles();
            if(wnsDays != null)
            {
                for(File day:wnsDays)
                {
                    if(day.isDirectory())
                    {
                        try {
                            Date date = dayFormat.parse(day.getName());
                            long start = date .getTime();
                            // A folder covers its whole local day, from start to start plus 24
                            // hours minus 1 ms. Days that end before begin or start after end are
                            // skipped.
                            long end2  = start + 3600 * 1000 * 24 - 1;
                            if(end2 < begin.getTimeInMillis())
                                continue;
                            if(start > end.getTimeInMillis())
                                continue;
                            // allIn means the day lies wholly inside the range, so every file in
                            // it is taken without being read.
                            boolean allIn = true;
                            if(!(start >= begin.getTimeInMillis() && end2 <= end.getTimeInMillis()))
                            {
                                allIn = false;
                            }
                            File[] wnsFiles = day.listFiles();
                            if(wnsFiles != null ){
                                for(File wnsFile : wnsFiles)
                                {
                                    if(wnsFile.isFile())
                                    {
                                        boolean anyIn = false;
                                        if(!allIn)
                                        {
                                            // a partly covered day is taken per file, by the times of its first and last line
                                            ArrayList<String>lines =  readFirstAndLastLine(wnsFile);
                                            if(lines != null && lines.size() >= 2)
                                            {
                                                // parseLogTime returns 0 when a line cannot be
                                                // parsed. A last time of 0 fails the check below, so
                                                // such a file is left out of a partly covered day.
                                                long firstTime = parseLogTime(lines.get(0));
                                                long lastTime  = parseLogTime(lines.get(1));
                                                if(lastTime >= begin.getTimeInMillis()
                                                        && firstTime <= end.getTimeInMillis())
                                                {
                                                    anyIn = true;
                                                }

                                            }
                                        };

                                        if (allIn || anyIn)
                                        {
                                            Logger.LogFileItem file = new Logger.LogFileItem(wnsFile.getAbsolutePath());
                                            // The prefix puts the day folder in the entry name, so
                                            // same-named files from different days do not collide
                                            // in the zip.
                                            file.prefix = "wns_" + day.getName() + "_";
                                            files.add(file);
                                        }

                                    }
                                }
                            }

                        }
                        catch (Throwable e)
                        {
                            // A folder name that does not parse as yyyy-MM-dd ends up here, and
                            // that folder is skipped.
                            Logger.error(TAG,1,"zipLog check wnslogdir error:",e);
                        }
                    }
                }
            }
        }

        // The system ANR trace file is added only if it exists and is non-empty.
        Logger.LogFileItem trackesItem = new Logger.LogFileItem("/data/anr/traces.txt");
        if (trackesItem.exists() && trackesItem.length() > 0)
        {
            files.add(trackesItem);
        }

        // FileList.log records every name in the log directory at zip time. The file is created
        // before the directory is listed, so its own name appears in the list. Otherwise the
        // directory is created and the file records that no logs were found.
        Logger.LogFileItem fileList = null;
        BufferedWriter writer = null;
        try
        {
            if (logDir.exists())
            {
                fileList = new Logger.LogFileItem(logDir, "FileList.log");
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(fileList)));

                File[] logFiles = logDir.listFiles();
                if (logFiles != null)
                {
                    for (File no : logFiles)
                    {
                        writer.write(no.getName() + "\n");
                    }
                }
            }
            else
            {
                logDir.mkdir();
                fileList = new Logger.LogFileItem(logDir, "FileList.log");
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(fileList)));
                writer.write("no log file in old and new path.");
            }
        }
        catch (Throwable t)
        {
            // A failure here only loses the listing; zipping still goes ahead with whatever was
            // gathered.
            Logger.debug(TAG,1, "read Log file list error. " + t,t);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.flush();
                }
                catch (Throwable t3)
                {
                }
                try
                {
                    writer.close();
                }
                catch (Throwable t3)
                {
                }
            }
        }
        if (fileList != null) files.add(fileList);


        // When the matched hourly logs total zero bytes, or none matched, the report gets failCode
        // 1.
        if(info!=null &&info.logSize == 0 )
        {
            info.failCode = 1;
        }

        if (reportId != null&&info!=null)
        {
            LogReporter.report(reportId, 20,info);
        }

        // The base name is the eight range numbers joined by underscores, with "--" between the
        // begin and end groups.
        String basePath = Logger.getLogDir()
                + String.format("%d_%d_%d_%d--%d_%d_%d_%d",beginYear, beginMonth, beginDay, beginHour,
                endYear, endMonth, endDay, endHour);
        String targetPath;
        int count = -1;
        // Picks the first unused name (base.zip, then base_1.zip, base_2.zip and so on), so
        // earlier zips for the same range are not overwritten.
        while (true)
        {
            count++;
            if (count != 0)
            {
                targetPath = basePath + "_" + count + ".zip";
            }
            else
            {
                targetPath = basePath + ".zip";
            }
            File targetName = new File(targetPath);
            if (!targetName.exists()) break;
        }

        zipFiles(files, targetPath);

        if (info != null)
            info.zipLogSize = new File(targetPath).length();

        if (reportId != null&&info!=null)
            LogReporter.report(reportId, 30,info);
        return targetPath;
    }

    /**
     * Uploads a zip only if it fits within maxChunkCount chunks of chunkSize bytes; otherwise it
     * reports stage 41 and sends nothing. info must not be null, because isReport is set on it
     * unconditionally. Example: with the defaults of 100 MiB and one chunk, a 150 MiB file needs 2
     * chunks and is reported as 41, while a 60 MiB file is uploaded.
     */
    public static void sendLogFile(File file,String reportId,ReportLogInfoContext info)
    {
        // chunkSize is public and mutable, so it is raised to at least 1 KiB before it is used as
        // a divisor.
        if (chunkSize < 1024)
        {
            chunkSize = 1024;
        }

        final long fileSize = file.length();
        info.isReport =true;
        if(Logger.isDebugEnabled())
            Logger.log(TAG, 2,"want send size ",fileSize);

        // Ceiling division; an empty file gives 0 chunks and is still uploaded.
        int maxChunk = (fileSize % chunkSize > 0) ? (int) (fileSize / chunkSize + 1) : (int) (fileSize / chunkSize);
        if (maxChunk > maxChunkCount) {

            LogReporter.report(reportId, 41, info);
        }
        else
        {
            uploadLogFile(reportId, file, info);
        }
    }

    /**
     * Publishes one file as an asynchronous request through PublishTaskManager, with one retry and
     * resumable transfer. Only a result code of 0 stores the URL, looked up by the file's path,
     * and reports stage 40; other codes are only logged.
     */
    @SuppressLint("NewApi")
    private static void uploadLogFile(String reportId, File file, final ReportLogInfoContext info)
    {
        List<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        PublishRequest request = new PublishRequest();
        request.retryCount = 1;
        request.filePaths = paths;
        request.cmd = "cmshowar_cos_auth.apply_upload_file";
        request.resumable = true;

        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, new PublishListener() {

            @Override
            public void onPublishProgress(int requestId, String filePath, int taskPercent, long totalPercent)
            {
                if (Logger.isDebugEnabled()) {
                    Logger.info(TAG, 2,"onPublishProgress singlePercent : " + taskPercent);
                    Logger.info(TAG, 2,"onPublishProgress totalPercent : " + totalPercent);
                    Logger.info(TAG, 2,"onPublishProgress filePath : " + filePath);
                }
            }

            @Override
            public void onPublishComplete(int requestId, PublishResult result) {
                if (Logger.isDebugEnabled()) {
                    Logger.info(TAG, 2,"上传日志结果 : " + result.code);
                    Logger.info(TAG, 2,"上传日志Url : " + result.urls.toString());
                    Logger.info(TAG, 2,"requestId : " + requestId);
                }
                Logger.log(TAG, 1, "[saveFace] result=", result.code + " msg:" + result.message);
                if (result.code == 0)
                {
                    info.logUrl = (result.urls.get(file.getPath()));
                    LogReporter.report(reportId, 40,info);
                }
            }
        });
    }



    /**
     * Writes every item that exists into one zip at targetName, naming each entry prefix + name +
     * stuffix. IOExceptions are printed and logged rather than thrown. After the entries are
     * written, the NETFLOW log in the log directory is deleted if present.
     */
    public static void zipFiles(ArrayList<Logger.LogFileItem> files, String targetName) {
        try {
            File zipFile = new File(targetName);
            FileOutputStream fos = new FileOutputStream(zipFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ZipOutputStream out = new ZipOutputStream(bos);

            boolean hasContent = false;
            try {
                for (Logger.LogFileItem file : files) {
                    if(!file.exists())continue;
                    String newName = file.prefix+file.getName()+file.stuffix;
                    ZipEntry entry = new ZipEntry(newName);
                    out.putNextEntry(entry);
                    // The level is set on each entry; Deflater.BEST_COMPRESSION applies to the
                    // entry data that follows.
                    out.setLevel(Deflater.BEST_COMPRESSION);
                    // The length is taken before reading. The loop ends at end of stream or once
                    // that many bytes are copied, in 20 KiB blocks, so data appended to a live log
                    // during zipping is copied only as far as the current block reaches.
                    long totalLength = file.length();
                    long readTotal = 0;
                    FileInputStream fis = new FileInputStream(file);
                    long count;
                    try {
                        byte[] block = new byte[20 * 1024];
                        do {
                            count = fis.read(block, 0, block.length);
                            if (count == -1) break;
                            hasContent = true;
                            out.write(block, 0, (int) count);
                            readTotal += count;
                        } while (readTotal < totalLength);
                    } finally {
                        // The input is closed and the entry finished even if the copy throws.
                        fis.close();
                        out.flush();
                        out.closeEntry();
                    }
                }
                // hasContent becomes true once any byte has been copied from any file.
                if(hasContent){
                    out.close();
                }
                File netflowFile = new File(Logger.getLogDir(),
                        "com.tencent.mobileqq_NETFLOW.log");
                if (netflowFile.exists())
                {
                    boolean netflowResult = netflowFile.delete();
                    if (Logger.isDebugEnabled())
                    {
                        Logger.debug(TAG,2,"netflow file has been deleted: " + netflowResult);
                    }
                }

                if (Logger.isDebugEnabled())
                    Logger.debug(TAG,2," zip stream close.");
            } catch (IOException e) {
                e.printStackTrace();
                if(Logger.isDebugEnabled()){
                    Logger.info(TAG,2," zip file error "+e,e);
                }
            } finally {
                // Closing the buffered stream releases the file handle whether or not the zip
                // stream was closed.
                bos.close();
                if (Logger.isDebugEnabled())
                    Logger.debug(TAG,2," file out stream close.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(Logger.isDebugEnabled()){
            Logger.info(TAG,2,"zip file finish");
        }
    }

    /**
     * Reads the timestamp of a wns log line by parsing, with timeFormat, the text from timeOffset
     * up to index timePattern.length(). Returns 0 for an empty line, for a line shorter than
     * timeOffset plus the pattern length (25 characters), or when parsing fails.
     */
    public static long parseLogTime(String line)
    {
        if(!TextUtils.isEmpty(line) && line.length() >= timeOffset + timePattern.length())
        {
            long time = 0;
            String timeStr = line.substring(timeOffset, timePattern.length());
            try
            {
                time = timeFormat.parse(timeStr).getTime();
            } catch (Throwable e) {
                Logger.error(TAG,1,"readWnsLogTimeFromLine error:",e);
            }
            return time;
        }
        return 0;
    }

    /**
     * Returns a two-element list of the file's first and last lines, or null if the file is
     * missing, a directory, unreadable or empty, or starts with an empty line. readLine decodes
     * each byte as one char. A read error is logged and yields null.
     */
    public static ArrayList<String> readFirstAndLastLine(File file)
    {
        if(file.exists() && !file.isDirectory() && file.canRead())
        {
            RandomAccessFile rf = null;
            String first = null;
            String end = null;
            try {
                rf = new RandomAccessFile(file, "r");
                long len = rf.length();
                if(len == 0){
                    return null;
                }
                rf.seek(0);
                first = rf.readLine();
                if(TextUtils.isEmpty(first))
                {
                    return null;
                }
                // scan backwards from the end for the start of the last line
                long nrow = len;
                nrow--;
                while (nrow > 0) {
                    nrow--;
                    rf.seek(nrow);
                    if (rf.readByte() == '\n')
                        break;
                }
                // With no earlier newline, the whole file is one line, so reading restarts at
                // offset 0.
                if (nrow == 0) {
                    rf.seek(0);
                }
                byte[] bytes = new byte[(int) (len - nrow)];

                rf.read(bytes);

                end = new String(bytes);

            } catch (Throwable e)
            {
                Logger.error(TAG,1,"readFirtAndLastLine error:",e);
            }finally {
                if (rf != null) try
                {
                    rf.close();
                } catch (Throwable e)
                {
                    Logger.error(TAG,1,"readFirtAndLastLine close error:",e);
                }
            }

            if(!TextUtils.isEmpty(first) && !TextUtils.isEmpty(end))
            {
                ArrayList<String> result = new ArrayList<String>();
                result.add(first);
                result.add(end);
                return result;
            }
        }
        return null;
    }

    /**
     * Carries one log report's figures between zipLogs, sendLogFile, the upload callback and
     * LogReporter. failCode starts at -1, becomes 0 when zipLogs matches an hourly log, and
     * becomes 1 when the matched size totals 0.
     */
    public static class ReportLogInfoContext{

        public int stat;
        public long reqSeq;
        public long logSize;
        public long zipLogSize;
        public long failCode = -1;

        public boolean isReport;
        public String logUrl;

        @Override
        public String toString() {
            return "ReportLogInfoContext{" +
                    "stat=" + stat +
                    ", reqSeq=" + reqSeq +
                    ", logSize=" + logSize +
                    ", zipLogSize=" + zipLogSize +
                    ", failCode=" + failCode +
                    ", isReport=" + isReport +
                    ", LogUrl='" + logUrl + '\'' +
                    '}';
        }
    }

    /**
     * Upload chunk size, 100 MiB by default; with maxChunkCount at 1, it is the largest file
     * sendLogFile will upload.
     */
    public static long chunkSize = 100 * 1024 *1024;
    public static int maxChunkCount = 1;

    public static int getZipCompressionLevel(){
        return Deflater.BEST_COMPRESSION;
    }

    /**
     * Minimum gap between clean passes triggered through the handler: one hour.
     */
    public static long getCleanIntervalMillis(){
        return 1*60 * 60 * 1000;
    }

    /**
     * Chooses, in the receiver, between the delayed handler clean and the screen-off counter;
     * returning false selects the counter.
     */
    public static boolean isDelayCleanOnScreenOff(){
        return false;
    }


    /**
     * Delay before a screen-off clean in delayed mode: one minute.
     */
    public static long getScreenOffDelayMillis(){
        return 1*60*1000;
    }

}
