/*
 * Text field that treats inserted tag names as single units. addTag inserts a tag's name at the
 * cursor and records the tag in a list. After every edit, highlightTags colours each occurrence of
 * each recorded name. A cursor placed inside a name is pushed to its end, and a delete press
 * inside a name first selects the whole name so that the next press removes it. Names are found by
 * plain text search, so any text equal to a recorded name counts as that tag. getMixTagsText and
 * getTags turn the text and the list into output, and the static buildTagText turns "#id" text
 * back into clickable topic titles.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.tencent.common.log.Logger;
import com.tencent.kapu.fragment.TopicFragment;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.ssomodel.create.TagDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagEditText extends AppCompatEditText {
    /**
     * Tags added through addTag, in insertion order. getAllTagObjects hands out this same list, so
     * callers can change it directly.
     */
    private List<TagItem> tags = new ArrayList<>();
    /**
     * Default highlight colour as ARGB. It is an Integer so that setTagColor(null) switches
     * highlighting off.
     */
    private Integer tagColor = 0xFF4578CA;

    public TagEditText(Context context) {
        this(context, null);
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(tags == null || tags.size() == 0) return;
        String text = getText().toString();
        for(int i = 0; i < tags.size(); i++) {
            String currentTag = tags.get(i).getName();
            int index = 0;
            do {
                index = text.indexOf(currentTag, index);
                if(index != -1) {
                    int last = index + currentTag.length();
                    // Only a cursor strictly after a name's start and up to its end is moved. A
                    // cursor at the start is left alone, so text can still be typed before a tag.
                    // Example: a name "#fun " at 3 with length 5 makes selStart 4 to 8 jump to 8.
                    if(selStart > index && selStart <= last) { //只用检测是不是name的结尾部分
                        setSelection(last);
                    }
                    // A match that ends at the end of the text finishes the search for this name.
                    if(last >= text.length()) break;
                    index = last;
                }
            } while (index != -1);
        }
    }

    private void initListeners() {
        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and re-applies colour spans for all recorded tags.
                highlightTags(s.toString());
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { //按下del按钮
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        int start = getSelectionStart();
                        int end = getSelectionEnd();
                        // With a selection, the first recorded tag whose name equals the selected
                        // text is dropped from the list. Returning false lets the normal delete
                        // remove the text.
                        if(start != end) { //如果有选中的
                            String selection = getText().toString().substring(Math.min(start, end), Math.max(start, end));
                            for (int i = 0; i < tags.size(); i++) {
                                TagItem currentTag = tags.get(i);
                                if (selection.equals(currentTag.getName())) {
                                    tags.remove(currentTag);
                                    break;
                                }
                            }
                            return false;
                        }
                        String text = getText().toString();
                        for (int i = 0; i < tags.size(); i++) {
                            String currentTag = tags.get(i).getName();
                            int index = 0;
                            do {
                                index = text.indexOf(currentTag, index);
                                if (index != -1) {
                                    // A cursor anywhere from a name's start to its end, other than
                                    // position 0, selects the whole name and consumes this key
                                    // press. The next delete then takes the branch above and
                                    // removes the name as one unit. Example: a name "#fun " at 2
                                    // with the cursor at 7 selects 2..7.
                                    if(start != 0 && start >= index && start <= index + currentTag.length()) {
                                        setSelection(index, index + currentTag.length());
                                        return true;
                                    }
                                    index = index + currentTag.length();
                                    if(index >= text.length()) break;
                                }
                            } while (index != -1);
                        }
                    }
                }
                // Other keys, key-up events and cursors outside every name fall through to the
                // default handling.
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the text can scroll, the parent is asked not to intercept from finger down until
        // up or cancel, so drags scroll this field instead of an enclosing scroller.
        if (isScrollable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                default:
                    break;
            }
        }

        // Exceptions from the base touch handling are printed, and the event is then reported as
        // not handled.
        try {
            return super.onTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean isScrollable() {
        if(getLayout() == null) return false;

        int offset = getScrollY();
        // ret is how much taller the laid-out text is than the area inside the compound paddings.
        // Zero means the text fits exactly, and a negative value means it is shorter.
        int ret = getLayout().getHeight() -
                (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
        if (ret == 0) return false;
        return offset > 0 || offset < ret - 1;
    }

    private void highlightTags(String source) {
        // Nothing is coloured while no tags are recorded. Once the text is emptied, every recorded
        // tag is forgotten.
        if (tags.size() == 0) return;
        if (TextUtils.isEmpty(source)) {
            tags.clear();
            return;
        }
        if(null == tagColor) return;


        Editable text = getText();

        for (int i = 0; i < tags.size(); i++) {
            String currentTag = tags.get(i).getName();
            int index = 0;
            do {
                index = source.indexOf(currentTag, index);
                if (index != -1) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of a name
                    // from taking the colour.
                    text.setSpan(new ForegroundColorSpan(tagColor), index, index + currentTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = index + currentTag.length();
                    if(index >= source.length()) break;
                }
            } while (index != -1);
        }
    }

    /**
     * Removes length characters from start and leaves the cursor at start. The range must lie
     * inside the text, or Editable.delete throws.
     */
    public void deleteRange(int start, int length) {
        getText().delete(start, start + length);
        setSelection(start);
    }

    public void addTag(TagItem tag) {
        if (tag == null) return;
        String string = tag.getName();
        if (TextUtils.isEmpty(string)) return;

        SpannableString spannableString = new SpannableString(string);

        // applySpan lets a subclass style the name before it is inserted. The tag is recorded
        // before the text changes, so the highlight pass triggered by the insert already sees it.
        tag.applySpan(spannableString);
        tags.add(tag);

        int startIndex = getSelectionStart();
        Editable text = getText();
        // A cursor inside the text inserts the name there. A cursor at the end, or no cursor at
        // all (-1), appends it instead. Either way the following setSelection collapses the
        // selection onto its start.
        if (startIndex >= 0 && startIndex < text.length()) {
            text.insert(startIndex, spannableString);
            setSelection(getSelectionStart());
        } else {
            text.append(spannableString);
            setSelection(getSelectionStart());
        }
    }

    /**
     * Replaces every occurrence of each tag name with "#" plus that tag's id, tag by tag in list
     * order, always searching from the start of the rewritten string. Example: for a name "#fun "
     * with id "12", "a #fun b" becomes "a #12b", because the name's trailing space is replaced
     * too.
     */
    public String getMixTagsText() {
        String srcStr = getText().toString();
        Logger.log("TagEdit", 3, "text beforce:" + srcStr);
        if(tags.size() > 0) {
            int index;
            for (int i = 0; i < tags.size(); i++) {
                do {
                    String currentTag = tags.get(i).getName();
                    index = srcStr.indexOf(currentTag, 0);
                    if (index != -1) {
                        srcStr = srcStr.substring(0, index) + "#" + tags.get(i).id +
                                srcStr.substring(index + currentTag.length());
                    }
                } while (index != -1);
            }
        }
        Logger.log("TagEdit", 3, "text after:" + srcStr);
        return srcStr;
    }

    /**
     * Copies each recorded tag's id, type and name into a new TagDisplay, in list order. With no
     * tags the result is an empty list, not null.
     */
    public ArrayList<TagDisplay> getTags() {
        ArrayList<TagDisplay> retTags = new ArrayList<TagDisplay>();
        if(tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                TagItem tag = tags.get(i);
                TagDisplay temp = new TagDisplay();
                temp.id = tag.id;
                temp.type = tag.type;
                temp.name = tag.name;
                retTags.add(temp);
            }
        }

        return retTags;
    }

    public List<TagItem> getAllTagObjects() {
        return tags;
    }

    public void setTagColor(Integer color) {
        tagColor = color;
    }



    /**
     * A works description as shown: each "#id" of a topic in ids reads "#title " in the tag colour
     * and opens that topic when tapped. An id whose topic is not known stays as it is.
     */
    public static CharSequence buildTagText(String text, List<Integer> ids) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // Null text is treated as an empty string and a null id list as empty.
        for (final Integer id : ids == null ? new ArrayList<Integer>() : ids) {
            TopicManager.Topic topic = TopicManager.getInstance().getTopicById(id);
            // (?!\d) stops "#1" from matching inside "#12". Only the first match for each id is
            // replaced, and each search runs on the builder as earlier ids have already rewritten
            // it.
            Matcher matcher = Pattern.compile("#" + id + "(?!\\d)").matcher(builder);
            if (topic == null || !matcher.find()) {
                continue;
            }
            String name = "#" + topic.mTitle + " ";
            builder.replace(matcher.start(), matcher.end(), name);
            // The span starts where the match began and covers the title plus its trailing space.
            // Its colour is fixed here, as a static method has no tagColor.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    TopicFragment.launch(widget.getContext(), id);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFF4578CA);
                }
            }, matcher.start(), matcher.start() + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Tag entry whose type defaults to 3 and id to the empty string. In this class getValue
     * returns null and applySpan adds nothing; subclasses may override both.
     */
    public static class TagItem<T> {
        private int type = 3;
        private String id = "";
        private String name;

        public TagItem() {
        }

        /**
         * The stored name gets a trailing space, so "#fun" becomes "#fun ", and every search in
         * the field looks for the name with that space.
         */
        public TagItem(String nameI) {
            name = nameI + " ";
        }

        public String getName() {
            return name;
        }

        public T getValue() {
            return null;
        }

        /**
         * Two tags are equal when they are of exactly the same class and have equal names, with
         * null names equal to each other; id and type are ignored. The delete handler's
         * tags.remove relies on this, so it drops the first tag with that name.
         */
        @Override
        public boolean equals(Object arg) {
            if (this == arg) {
                return true;
            }
            if ((arg == null) || (arg.getClass() != this.getClass())) {
                return false;
            }

            TagItem tempObj = (TagItem) arg;

            boolean isNameEqual;
            if (name == null) {
                isNameEqual = (name == tempObj.name);
            } else {
                isNameEqual = name.equals(tempObj.name);
            }

            return isNameEqual;
        }

        protected void applySpan(Spannable sp) {
        }
    }
}
