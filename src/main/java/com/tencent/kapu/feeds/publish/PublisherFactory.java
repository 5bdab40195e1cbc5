/*
 * Chooses the FeedPublisher subclass for a new post from its attachments: video, multi-image or
 * template.
 */
package com.tencent.kapu.feeds.publish;

import android.content.Context;

import com.tencent.kapu.activity.photo.ActivityTransition;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.rscdata.FeedsTemplateInfo;

import java.util.List;

public class PublisherFactory {

    private final Context context;

    public PublisherFactory(Context context) {
        this.context = context;
    }

    public FeedPublisher create(int moodId,
                                String text,
                                List<LocalMediaInfo> mediaInfos,
                                List<List<String>> atList,
                                FeedsTemplateInfo template) {
        // Only the first media item decides the type; null or empty media falls through to a
        // template post.
        if (mediaInfos != null && mediaInfos.size() > 0) {
            // media type 1 is a video
            if (ActivityTransition.getMediaType(mediaInfos.get(0)) == 1) {
                // A video post uses only the first item, and neither the other items nor atList is
                // passed on.
                return new VideoFeedPublisher(context,
                        text,
                        moodId,
                        mediaInfos.get(0));
            } else {
                // All media and atList go to the multi-image publisher, and template is not used
                // on this path.
                return new NinePicsFeedPublisher(context,
                        text,
                        moodId,
                        mediaInfos,
                        atList
                );
            }
        } else {
            // Without media only text, moodId and template are passed, and atList is dropped.
            return new TemplateFeedPublisher(
                    context,
                    text,
                    moodId,
                    template);
        }
    }
}
