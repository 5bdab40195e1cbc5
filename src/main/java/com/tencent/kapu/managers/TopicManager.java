/*
 * Keeps the topic table parsed from a JSON file in the topic directory and answers lookups against
 * it. When no table is in memory, fetchTopicTable fills it from the cached file in the background.
 * It then always downloads a fresh copy over that file and replaces the table when the download
 * reports success. getTopicById and filterTopics read whatever table is current and return null
 * until one is loaded, so callers must handle missing data before the first fetch finishes.
 */
package com.tencent.kapu.managers;

import android.text.TextUtils;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.ssomodel.feeds.TopicInfo;
import com.tencent.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicManager {

    /**
     * Null until the cached file or a download has been parsed. It is replaced as a whole, never
     * edited in place.
     */
    private TopicTable topicTable;
    private Downloader downloader;

    protected interface TopicManagerHolder {
        TopicManager instance = new TopicManager();
    }

    public static TopicManager getInstance() {
        return TopicManagerHolder.instance;
    }

    private TopicManager() {
        init();
    }

    /**
     * Takes the downloader from the app runtime, which therefore must exist when getInstance is
     * first called.
     */
    private void init() {
        downloader = KapuApp.getAppRuntime().getCacheManager();
    }

    /**
     * Linear scan that returns the first topic with a matching id. Returns null when no table is
     * loaded or no id matches.
     */
    public Topic getTopicById(int id) {
        if (topicTable == null) {
            return null;
        }

        ArrayList<Topic> topics = topicTable.topics;
        if (topics == null) {
            return null;
        }

        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.mId == id) {
                return topic;
            }
        }
        return null;
    }

    protected String getTopicFilePath() {
        return FileUtils.getTopicDir() + "xydata.json";
    }

    /**
     * Result order follows topicInfoList, and each input entry adds every table topic with its id,
     * so inputs with ids 5, 2, 5 give topics 5, 2, 5. Null entries are skipped. An empty or null
     * input returns null rather than an empty list.
     */
    public ArrayList<Topic> filterTopics(List<TopicInfo> topicInfoList) {
        if (topicInfoList == null || topicInfoList.size() <= 0) {
            return null;
        }
        if (topicTable == null) {
            return null;
        }

        ArrayList<Topic> topics = topicTable.topics;
        if (topics == null) {
            return null;
        }

        ArrayList<Topic> result = new ArrayList<>();

        for (int i = 0; i < topicInfoList.size(); i++) {
            for (int j = 0; j < topics.size(); j++) {
                if (topicInfoList.get(i)!=null&&topics.get(j) != null) {
                    if (topicInfoList.get(i).topic_id == topics.get(j).mId) {
                        result.add(topics.get(j));
                    }
                }

            }
        }
        return result;
    }

    public void fetchTopicTable(final TopicCallback callback) {

        //先从本地缓存文件读取话题表
        if (topicTable == null) {
            // The cached copy is installed only if nothing has set the table meanwhile, so a
            // download that finished first is not overwritten by the older file.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    TopicTable table = loadTopicTableFromFile(getTopicFilePath());
                    if (topicTable == null && table != null) {
                        topicTable = table;
                    }
                }
            });
        }

        final String filePath = getTopicFilePath();
        File file = new File(filePath);
        // Creates the topic directory so the download can write the file there.
        file.getParentFile().mkdirs();
        DownloadTask task = new DownloadTask(AccountManager.getInstance().normalize("https://static.example/xydata/app/topicTableInApps/xydata.json"), file);
        task.tag = "topic_list";
        task.forceUpdate = true;
        downloader.download(task, new DownloadListener() {

            @Override
            public void onDone(DownloadTask downloadTask) {
                Logger.info("TopicManager", 1, "topic onDone : " + downloadTask.getStatus());
                super.onDone(downloadTask);

                // Only a status of 3 reloads the table and fires the callback. Any other status
                // keeps the current table and never calls back.
                if (3 == downloadTask.getStatus()) {
                    final TopicTable table = loadTopicTableFromFile(filePath);

                    // A file that fails to load keeps the previous table, but the callback still
                    // receives the null result.
                    if (table != null) {
                        topicTable = table;
                    }
                    if (callback != null) {
                        // The callback always runs on the main thread, whatever thread delivers
                        // onDone.
                        TaskExecutor.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTopicTableLoaded(table);
                            }
                        });
                    }
                }
            }
        }, null);
    }

    /**
     * Returns null for an empty path, an unreadable file or any decoding error. The bytes are
     * decoded as UTF-8 before parsing.
     */
    protected TopicTable loadTopicTableFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            byte[] data = FileUtils.readFileBytes(new File(path));
            if (data != null) {
                String jsonStr = new String(data, "utf-8");
                return TopicTable.parse(jsonStr);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    public interface TopicCallback {
        void onTopicTableLoaded(TopicTable topicTable);
    }

    public static class TopicTable {
        public ArrayList<Topic> topics;
        public ArrayList<Integer> recommendedTopicIds;

        /**
         * Never returns null for a non-null string. On malformed JSON or a non-object array
         * element, parsing stops and the lists keep whatever was read before the error.
         */
        public static TopicTable parse(String s) {
            if (s == null)
                return null;
            TopicTable result = new TopicTable();
            result.topics = new ArrayList<>();
            result.recommendedTopicIds = new ArrayList<>();
            try {
                JSONObject jsonObj = new JSONObject(s);
                JSONArray topicArr = jsonObj.optJSONArray("topicTable");
                if (topicArr != null) {
                    for (int i = 0; i < topicArr.length(); i++) {
                        Topic topic = Topic.parseTopic(topicArr.getJSONObject(i));
                        if (topic != null)
                            result.topics.add(topic);
                    }
                }
                JSONArray recommendTopicArr = jsonObj.optJSONArray("ugcRecommendTopic");
                if (recommendTopicArr != null) {
                    for (int i = 0; i < recommendTopicArr.length(); i++) {
                        // Entries without a topicId are skipped, with Integer.MIN_VALUE as the
                        // marker, so a real id of that value would also be dropped.
                        int topicId = recommendTopicArr.getJSONObject(i).optInt("topicId", Integer.MIN_VALUE);
                        if (topicId != Integer.MIN_VALUE) {
                            result.recommendedTopicIds.add(topicId);
                        }
                    }
                }
            } catch (Throwable t) {
                if (Logger.isDebugEnabled()) {
                    t.printStackTrace();
                }
            }
            return result;
        }
    }

    public static class Topic implements Serializable {
        public int mId;
        public String mTitle;
        public String mDescription;
        public String mPicture;
        public int mVisitNum;

        public Topic(int id, String title, String description, String picture, int visitNum) {
            this.mId = id;
            this.mTitle = title;
            this.mDescription = description;
            this.mPicture = picture;
            this.mVisitNum = visitNum;
        }

        /**
         * Returns null when topicId is missing. Missing text fields become empty strings and a
         * missing visitNum becomes 0.
         */
        public static Topic parseTopic(JSONObject jsonObj) {
            if (jsonObj == null)
                return null;
            int id = jsonObj.optInt("topicId", Integer.MIN_VALUE);
            if (id == Integer.MIN_VALUE)
                return null;
            String title = jsonObj.optString("title", "");
            String description = jsonObj.optString("description", "");
            String picture = jsonObj.optString("picture", "");
            int visitNum = jsonObj.optInt("visitNum", 0);
            return new Topic(id, title, description, picture, visitNum);
        }

        /**
         * Two topics are equal when their ids match, whatever their other fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || obj.getClass() != this.getClass()) {
                return false;
            }
            Topic t = (Topic) obj;
            return (this.mId == t.mId);
        }
    }
}
