/*
 * Turns an exam XML string into a title plus an array of ExamItemData questions using a SAX
 * parser. parse() builds a fresh ExamXmlHandler for each run and copies the handler's title and
 * question list out only when the whole document is read without a configuration, SAX or I/O
 * exception. The handler keeps no element stack. Instead it packs the current question type, the
 * grouped sub-question type, the component and the content kind into one int, and rewrites that
 * int at every start and end tag. Text is buffered between tags and dispatched in endElement,
 * before the state is unwound, to type-specific wrappers that all funnel into handleTextCommon.
 * handleTextCommon fills the open question and asks the optional downloader to cache any
 * referenced media.
 */
package com.garsavel.online_study.exam;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garsavel.online_study.util.MyLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExamParser {

    private static final String TAG = "ExamParser";
    /**
     * Kind codes passed to the ExamItemData add methods: text items get 0 and image items get 1,
     * chosen either by an img= prefix or by a link item's isimg attribute.
     */
    public static final int ITEM_OBJECT_TYPE_TEXT = 0;
    public static final int ITEM_OBJECT_TYPE_IMAGE = 1;

    private String mXmlContent;
    private String mTitle;
    /**
     * Null until the first successful parse(); a later failed parse leaves the previous title and
     * list readable.
     */
    private ExamItemData[] mExamList;
    /**
     * May be null, as with the no-argument constructor; every cacheRes call in the handler is then
     * skipped.
     */
    private ExamSystemDownloader mDownloader;
    
    /**
     * Starts with empty content, so set() has to supply the XML before parse() can produce
     * questions.
     */
    public ExamParser() {
        mXmlContent = "";
        init();
    }
    
    public ExamParser(String content, ExamSystemDownloader downloader) {
        mXmlContent = content;
        mDownloader = downloader;
        init();
    }
    
    /**
     * Only replaces the source text; the title and list from an earlier parse() stay as they are
     * until the next successful parse() overwrites them.
     */
    public void set(String content) {
        mXmlContent = content;
    }
    
    /**
     * Returns false for null content or when one of the three caught exceptions is thrown; any
     * other runtime exception raised inside the handler, such as a failed cast, propagates to the
     * caller.
     */
    public boolean parse() {
        if (null == mXmlContent) {
            return false;
        }

        Log.e(TAG, "parse, content: " + mXmlContent);
        StringReader reader = null;
        try {
            reader = new StringReader(mXmlContent);
            Log.e(TAG, "parse, content reader: " + mXmlContent);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            // A new handler per call means no question state carries over from an earlier parse.
            ExamXmlHandler handler = new ExamXmlHandler(mDownloader);
            parser.parse(new InputSource(reader), handler);
            // These assignments run only after the parser has consumed the whole document, so a
            // failure midway keeps the fields from before.
            this.mTitle = handler.getTitle();
            this.mExamList = handler.getExamList();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (SAXException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public ExamItemData[] getExamList() {
        return this.mExamList;
    }

    /**
     * SAX callback that builds ExamItemData objects while the parser walks the document;
     * getTitle() and getExamList() are meant to be read once parsing returns.
     */
    private static class ExamXmlHandler extends DefaultHandler {

        /**
         * Pairs a tag name with the TYPE_ id that startElement and endElement switch on.
         */
        private static class XmlTag {
            public XmlTag(String tag, int type) {
                mTag = tag;
                mType = type;
            }

            private String mTag;
            private int mType;
        };

        /**
         * These ids serve both as tag types and as the values stored in the 8-bit fields of
         * mStatus, so they must stay distinct and below 256; 0 (TYPE_MODULE) also means an empty
         * field.
         */
        private static final int TYPE_MODULE = 0;
        private static final int TYPE_ANSWER = 1;
        private static final int TYPE_ITEM = 2;
        private static final int TYPE_ANALYSIS = 3;
        private static final int TYPE_RELATIVE = 4;
        private static final int TYPE_VIDEO = 5;
        private static final int TYPE_QUESTION = 6;
        private static final int TYPE_CONTENT_TEXT = 7;
        private static final int TYPE_CONTENT_IMAGE = 8;
        private static final int TYPE_CONTENT_SOUND = 9;
        private static final int TYPE_CHOICE = 10;
        private static final int TYPE_FILL_BLANK = 11;
        private static final int TYPE_COMPLETE = 12;
        private static final int TYPE_MAPPING_CHOICE = 13;
        private static final int TYPE_SUBJECT = 14;
        private static final int TYPE_LINK = 15;
        private static final int TYPE_COMPOSE_SENTENCE = 16;
        private static final int TYPE_CHAR_STROKE = 17;
        private static final int TYPE_GROUP = 18;
        private static final int TYPE_ITEM_GROUP = 19;
        private static final  int TYPE_SILU = 20;
        private static final  int TYPE_GUINA = 21;
        private static final  int TYPE_KAODIAN = 22;

        /**
         * Searched linearly by a case-insensitive match on the element's local name; the first
         * matching entry wins.
         */
        private static final XmlTag[] XML_TAGS = {
                new XmlTag("module", TYPE_MODULE),
                new XmlTag("daan", TYPE_ANSWER),
                new XmlTag("item", TYPE_ITEM),
                new XmlTag("jiexi", TYPE_ANALYSIS),
                new XmlTag("xiangguan", TYPE_RELATIVE),
                new XmlTag("shipin", TYPE_VIDEO),
                new XmlTag("tigan", TYPE_QUESTION),
                new XmlTag("neirong", TYPE_CONTENT_TEXT),
                new XmlTag("tupian", TYPE_CONTENT_IMAGE),
                new XmlTag("yuyin", TYPE_CONTENT_SOUND),
                new XmlTag("xuanze", TYPE_CHOICE),
                new XmlTag("tiankong", TYPE_FILL_BLANK),
                new XmlTag("buquan", TYPE_COMPLETE),
                new XmlTag("duiying", TYPE_MAPPING_CHOICE),
                new XmlTag("zhuguan", TYPE_SUBJECT),
                new XmlTag("lianxian", TYPE_LINK),
                new XmlTag("lianci", TYPE_COMPOSE_SENTENCE),
                new XmlTag("hanzishuxie", TYPE_CHAR_STROKE),
                new XmlTag("hebing", TYPE_GROUP),
                new XmlTag("xuanxiang", TYPE_ITEM_GROUP),
                new XmlTag("silu", TYPE_SILU),
                new XmlTag("guina", TYPE_GUINA),
                new XmlTag("kaodian", TYPE_KAODIAN)
        };

        /**
         * Packed parser state. Bits 24-31 hold the question type or TYPE_GROUP, bits 16-23 the
         * sub-question type inside a group, bits 8-15 the component being read (answer, stem, item
         * group and so on), and bits 0-7 the innermost content kind (text, image, sound or item).
         */
        private int mStatus = 0;
        private static final int TYPE_MASK = 0xFF000000;
        private static final int TYPE_SHIFT = 24;
        private static final int SUBJECT_MASK = 0x00FF0000;
        private static final int SUBJECT_SHIFT = 16;
        private static final int COMP_MASK = 0x0000FF00;
        private static final int COMP_SHIFT = 8;
        private static final int WHAT_MASK = 0x000000FF;
        private static final int WHAT_SHIFT = 0;

        /**
         * Each argument is shifted into its byte and masked, so a value above 255 would lose its
         * high bits. Example: makeStatus(TYPE_GROUP=18, TYPE_CHOICE=10, TYPE_ANSWER=1,
         * TYPE_ITEM=2) gives 0x120A0102, which decodes back to 0x12, 0x0A, 0x01 and 0x02.
         */
        private static int makeStatus(int type, int subj, int comp, int what) {
            return ((type << TYPE_SHIFT) & TYPE_MASK)
                    | ((subj << SUBJECT_SHIFT) & SUBJECT_MASK)
                    | ((comp << COMP_SHIFT) & COMP_MASK)
                    | ((what << WHAT_SHIFT) & WHAT_MASK);
        }

        private String mTitle;
        /**
         * Finished top-level questions and groups, each appended when its closing tag is seen, so
         * the order follows closing tags.
         */
        private ArrayList<ExamItemData> mItems;
        /**
         * Top-level question or group currently being filled; it is replaced whenever a new
         * top-level question or group tag opens.
         */
        private ExamItemData mCurMainExam;
        /**
         * Question currently open inside a group; it is appended to the group held in mCurMainExam
         * when its own closing tag arrives.
         */
        private ExamItemData mCurSubExam;
        /**
         * Attributes of the current link answer item, captured at its start tag and read when its
         * text completes: index 0 holds pos, 1 holds isimg and 2 holds answer.
         */
        private String[] mCurLinkAttris = new String[3];
        private ExamSystemDownloader mDownloader;

        public ExamXmlHandler(ExamSystemDownloader downloader) {
            mItems = new ArrayList<ExamItemData>();
            mDownloader = downloader;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Builds a new array from the list on every call.
         */
        public ExamItemData[] getExamList() {
            ExamItemData[] lists = new ExamItemData[mItems.size()];
            mItems.toArray(lists);
            return lists;
        }

        private void handleChoiceItem(ExamChoiceData data, int status, Attributes attributes, String content) {
            
        }
        
        private void handleFillBlankItem(ExamFillBlankData data, int status, Attributes attributes, String content) {
            
        }
        
        private void handleCompSentenceItem(ExamCompSentenceData data, int status, Attributes attributes, String content) {
            
        }
        
        private void handleCharStrokeItem(ExamCharStrokeData data, int status, Attributes attributes, String content) {
            
        }
        
        /**
         * Only items inside the answer component are recorded. The item's text is not known yet,
         * so the attributes are kept until handleTextCommon receives that text at the matching end
         * tag.
         */
        private void handleLinkItem(ExamLinkData data, int status, Attributes attributes, String content) {
            if (status == TYPE_ANSWER) {
                mCurLinkAttris[0] = attributes.getValue("pos");
                mCurLinkAttris[1] = attributes.getValue("isimg");
                mCurLinkAttris[2] = attributes.getValue("answer");
            }
        }
        
        /**
         * Called from startElement before mStatus gains TYPE_ITEM, so compType still names the
         * enclosing component, for example TYPE_ANSWER for an item inside daan.
         */
        private void handleItemTagStart(Attributes attributes) {
            int questionType = (mStatus >> TYPE_SHIFT) & 0xFF;
            int subjType = (mStatus >> SUBJECT_SHIFT) & 0xFF;
            int compType = (mStatus >> COMP_SHIFT) & 0xFF;
            ExamItemData data = mCurMainExam;
            // Inside a group the real question type sits in the subject byte, and the object being
            // filled is mCurSubExam.
            if (questionType == TYPE_GROUP) {
                data = mCurSubExam;
                questionType = subjType;
            }
            MyLog.eLength("6156464162", "-" + "1" + "-" + questionType);
            // The casts hold when the object was created in startElement from the same type id
            // that was stored in mStatus.
            switch (questionType) {
            case TYPE_CHOICE:
                handleChoiceItem((ExamChoiceData)data, compType, attributes, null);
                break;
            case TYPE_FILL_BLANK:
                handleFillBlankItem((ExamFillBlankData)data, compType, attributes, null);
                break;
            case TYPE_LINK:
                handleLinkItem((ExamLinkData)data, compType, attributes, null);
                break;
            case TYPE_COMPOSE_SENTENCE:
                handleCompSentenceItem((ExamCompSentenceData)data, compType, attributes, null);
                break;
            case TYPE_CHAR_STROKE:
                handleCharStrokeItem((ExamCharStrokeData)data, compType, attributes, null);
                break;
            default:
                break;
            }
        }
        
        @Override
        public void startDocument() throws SAXException {

        }

        @Override
        public void endDocument() {

        }

        // External entities are never loaded; they resolve to empty content.
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
            return new InputSource(new StringReader(""));
        }

        /**
         * Resets the text buffer for every element, known or not, so the buffered text only spans
         * from the most recent start tag.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            mText = new StringBuilder();
            XmlTag curTag = null;
            for (XmlTag tag : XML_TAGS) {
                if (0 == localName.compareToIgnoreCase(tag.mTag)) {
                    curTag = tag;
                    break;
                }
            }
            // An unknown tag leaves mStatus untouched, so text inside it is still credited to the
            // surrounding component when an end tag flushes it.
            if (null == curTag) {
                Log.e(TAG, "startElement, unknown tag: " + localName);
                return;
            }
            // The mask after each shift keeps only one byte; these values are carried forward by
            // the branches below.
            int questionType = (mStatus >> TYPE_SHIFT) & 0xFF;
            int subjType = (mStatus >> SUBJECT_SHIFT) & 0xFF;
            int compType = (mStatus >> COMP_SHIFT) & 0xFF;
            switch (curTag.mType) {
            case TYPE_MODULE:
                // The module tag supplies the title attribute and clears all other state.
                mTitle = attributes.getValue("title");
                mStatus = makeStatus(TYPE_MODULE, 0, 0, 0);
                break;
            case TYPE_ANSWER:
                // Component tags keep the question and sub-question bytes, set the component byte
                // and clear the content byte.
                mStatus = makeStatus(questionType, subjType, TYPE_ANSWER, 0);
                break;
            case TYPE_ITEM:
                handleItemTagStart(attributes);
                // The component byte is kept, so the item's text is routed by both its component
                // and TYPE_ITEM.
                mStatus = makeStatus(questionType, subjType, compType, TYPE_ITEM);
                break;
            case TYPE_ANALYSIS:
                mStatus = makeStatus(questionType, subjType, TYPE_ANALYSIS, 0);
                break;
            case TYPE_RELATIVE:
                mStatus = makeStatus(questionType, subjType, TYPE_RELATIVE, 0);
                break;
            case TYPE_VIDEO:
                mStatus = makeStatus(questionType, subjType, TYPE_VIDEO, 0);
                break;
            case TYPE_QUESTION:
                mStatus = makeStatus(questionType, subjType, TYPE_QUESTION, 0);
                break;
            case TYPE_CONTENT_TEXT:
                // Content tags change only the lowest byte and keep the component they sit in.
                mStatus = makeStatus(questionType, subjType, compType, TYPE_CONTENT_TEXT);
                break;
            case TYPE_CONTENT_IMAGE:
                mStatus = makeStatus(questionType, subjType, compType, TYPE_CONTENT_IMAGE);
                break;
            case TYPE_CONTENT_SOUND:
                mStatus = makeStatus(questionType, subjType, compType, TYPE_CONTENT_SOUND);
                break;
            case TYPE_CHOICE:
                // A question tag inside an open group becomes a sub-question: TYPE_GROUP stays in
                // the top byte and the question type goes into the subject byte. Otherwise a new
                // top-level question replaces mCurMainExam.
                if (questionType == TYPE_GROUP) {
                    mCurSubExam = new ExamChoiceData();
                    mStatus = makeStatus(TYPE_GROUP, TYPE_CHOICE, 0, 0);
                } else {
                    MyLog.eLength("68156415665", "-" + "1-");
                    mCurMainExam = new ExamChoiceData();
                    mStatus = makeStatus(TYPE_CHOICE, 0, 0, 0);
                }
                break;
            case TYPE_FILL_BLANK:
                if (questionType == TYPE_GROUP) {
                    mCurSubExam = new ExamFillBlankData();
                    mStatus = makeStatus(TYPE_GROUP, TYPE_FILL_BLANK, 0, 0);
                } else {
                    MyLog.eLength("68156415665", "-" + "2-");
                    mCurMainExam = new ExamFillBlankData();
                    mStatus = makeStatus(TYPE_FILL_BLANK, 0, 0, 0);
                }
                break;
            case TYPE_COMPLETE:
                if (questionType == TYPE_GROUP) {
                    mCurSubExam = new ExamCompleteData();
                    mStatus = makeStatus(TYPE_GROUP, TYPE_COMPLETE, 0, 0);
                } else {
                    MyLog.eLength("68156415665", "-" + "3-");
                    mCurMainExam = new ExamCompleteData();
                    mStatus = makeStatus(TYPE_COMPLETE, 0, 0, 0);
                }
                break;
            case TYPE_MAPPING_CHOICE:
                if (questionType == TYPE_GROUP) {
                    mCurSubExam = new ExamMappingChoiceData();
                    mStatus = makeStatus(TYPE_GROUP, TYPE_MAPPING_CHOICE, 0, 0);
                } else {
                    MyLog.eLength("68156415665", "-" + "4-");
                    mCurMainExam = new ExamMappingChoiceData();
                    mStatus = makeStatus(TYPE_MAPPING_CHOICE, 0, 0, 0);
                }
                break;
            case TYPE_SUBJECT:
                if (questionType == TYPE_GROUP) {
                    mCurSubExam = new ExamSubjectData();
                    mStatus = makeStatus(TYPE_GROUP, TYPE_SUBJECT, 0, 0);
                } else {
                    MyLog.eLength("68156415665", "-" + "5-");
                    mCurMainExam = new ExamSubjectData();
                    mStatus = makeStatus(TYPE_SUBJECT, 0, 0, 0);
                }
                break;
            case TYPE_LINK:
                if (questionType == TYPE_GROUP) {
                    mCurSubExam = new ExamLinkData();
                    mStatus = makeStatus(TYPE_GROUP, TYPE_LINK, 0, 0);
                } else {
                    MyLog.eLength("68156415665", "-" + "6-");
                    mCurMainExam = new ExamLinkData();
                    mStatus = makeStatus(TYPE_LINK, 0, 0, 0);
                }
                break;
            case TYPE_COMPOSE_SENTENCE:
                if (questionType == TYPE_GROUP) {
                    mCurSubExam = new ExamCompSentenceData();
                    mStatus = makeStatus(TYPE_GROUP, TYPE_COMPOSE_SENTENCE, 0, 0);
                } else {
                    MyLog.eLength("68156415665", "-" + "7-");
                    mCurMainExam = new ExamCompSentenceData();
                    mStatus = makeStatus(TYPE_COMPOSE_SENTENCE, 0, 0, 0);
                }
                break;
            case TYPE_CHAR_STROKE:
                if (questionType == TYPE_GROUP) {
                    mCurSubExam = new ExamCharStrokeData();
                    mStatus = makeStatus(TYPE_GROUP, TYPE_CHAR_STROKE, 0, 0);
                } else {
                    MyLog.eLength("68156415665", "-" + "8-");
                    mCurMainExam = new ExamCharStrokeData();
                    mStatus = makeStatus(TYPE_CHAR_STROKE, 0, 0, 0);
                }
                break;
            case TYPE_GROUP:
                // A group starts a new ExamGroupData as the main question; the question tags that
                // follow fill mCurSubExam until the group closes.
                mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                MyLog.eLength("68156415665", "-" + "9-");
                mCurMainExam = new ExamGroupData();
                break;
            case TYPE_ITEM_GROUP:
                // Inside a group the sub-question type is kept so candidates reach mCurSubExam;
                // outside one the subject byte is cleared.
                if (questionType == TYPE_GROUP) {// child item group
                    mStatus = makeStatus(TYPE_GROUP, subjType, TYPE_ITEM_GROUP, 0);
                } else {
                    mStatus = makeStatus(questionType, 0, TYPE_ITEM_GROUP, 0);
                }
                
                break;
            case TYPE_SILU:
                mStatus = makeStatus(questionType, subjType, TYPE_SILU, 0);
                break;
            case TYPE_GUINA:
                mStatus = makeStatus(questionType, subjType, TYPE_GUINA, 0);
                break;
                case TYPE_KAODIAN:
                    mStatus = makeStatus(questionType, subjType, TYPE_KAODIAN, 0);
                    break;
            default:
                mStatus = makeStatus(0, 0, 0, 0);
                break;
            }
        }

        /**
         * Applies one completed text run to data. compType (the component) picks the target field,
         * and status (the content kind) decides whether the text is appended as markup, stored as
         * a sound, or treated as an item; questionType selects the per-type rules. Every image or
         * sound path is also passed to cacheRes when a downloader exists.
         */
        private void handleTextCommon(ExamItemData data, int questionType, int compType, int status, String content) {
            MyLog.eLength("61564861651", "-" + "1" + "-"+compType+"-"+status+ "-"+questionType+"-" + JSON.toJSONString(data));
            switch (compType) {
                case TYPE_ANSWER:
                    // Answer values arrive as item elements; other text inside daan only matters
                    // for subjective questions below.
                    if (status == TYPE_ITEM) {
                        if (questionType == TYPE_LINK) {
                            ExamLinkData linkData = (ExamLinkData)data;
                            // Both attributes must be present on the link item, because a null
                            // here makes compareToIgnoreCase throw a NullPointerException that
                            // parse() does not catch.
                            boolean isLeft = mCurLinkAttris[0].compareToIgnoreCase("left") == 0;
                            boolean isImg = mCurLinkAttris[1].compareToIgnoreCase("true") == 0;
                            MyLog.eLength("exam_type_link_value", "-" + "1" + "-" + content);
                            linkData.addItem(isImg ? ITEM_OBJECT_TYPE_IMAGE : ITEM_OBJECT_TYPE_TEXT,
                                    content, mCurLinkAttris[2], isLeft);
                        } else {
                            String item = content;

                            //
                            // 如果答案包含text, 需要去掉, 这样才能比较答案是否正确
                            //
                            if (item.startsWith("text=")) {
                                // Worked example: the content text="B" has length 8, so
                                // substring(6, 7) yields B. The value needs both quotes, since
                                // anything shorter than prefix plus two characters makes substring
                                // throw.
                                item = item.substring("text=".length() + 1, item.length() - 1); // 2 for ""
                            } else if (item.startsWith("img=")) {
                                item = item.substring("img=".length() + 1, item.length() - 1); // 2 for ""
                            }
                            Log.e(TAG, "handleTextCommon, add answer item: " + item);
                            MyLog.eLength("exam_type_answer_value", "-" + "1" + "-"+item);
                            // Empty values are dropped, and each answer is recorded with the text
                            // kind, even one that came with an img= prefix.
                            if (!item.isEmpty()) {
                                data.addAnswerItem(ITEM_OBJECT_TYPE_TEXT, item);
                            }
                        }
                    }
                    // Subjective questions also collect the text and images inside daan into
                    // mAnalysis; image tags here get a leading space.
                    if (questionType == TYPE_SUBJECT) {
                        MyLog.eLength("exam_type_subject_value", "-" + "1" + "-" + content);
                        if (status == TYPE_CONTENT_TEXT) {
                            data.mAnalysis += content;
                        } else if (status == TYPE_CONTENT_IMAGE) {
                            data.mAnalysis += " <img src=\"" + content + "\"/>\n";
                            if (null != mDownloader) {
                                mDownloader.cacheRes(content, false);
                            }
                        }
                    }
                    break;

                case TYPE_ANALYSIS:
                    MyLog.eLength("exam_type_ANALYSIS_value", "-" + "1" + "-"+content);
                    // Text and images accumulate in mAnalysis, images as img tags; a sound path
                    // goes to setJieXiSound and is cached like images.
                    if (status == TYPE_CONTENT_TEXT) {
                        data.mAnalysis += content;
                    } else if (status == TYPE_CONTENT_IMAGE) {
                        data.mAnalysis += "<img src=\"" + content + "\"/>\n";
                        if (null != mDownloader) {
                            mDownloader.cacheRes(content, false);
                        }
                    } else if (status == TYPE_CONTENT_SOUND) {
                        data.setJieXiSound(content);
                        if (null != mDownloader) {
                            mDownloader.cacheRes(content, false);
                        }
                    }
                    break;
                case TYPE_RELATIVE:
                    MyLog.eLength("exam_type_RELATIVE_value", "-" + "1" + "-" + content);
                    // Overwritten by each flush while this component is active, so the value is
                    // the text buffered since the latest start tag, normally the whole body of the
                    // xiangguan element.
                    data.mReference = content;
                    break;
                case TYPE_VIDEO:
                    MyLog.eLength("exam_type_VIDEO_value", "-" + "1" + "-" + content);
                    // Follows the same last-write rule as mReference.
                    data.mVideo = content;
                    break;
                case TYPE_QUESTION:
                    MyLog.eLength("exam_type_QUESTION_value", "-" + "1" + "-"+content);
                    if (status == TYPE_CONTENT_TEXT) {
                        MyLog.eLength("exam_type_QUESTION_CONTENT_TEXT_value", "-" + "1" + "-"+content);
                        data.mContent += content;
                    } else if (status == TYPE_CONTENT_IMAGE) {

                        MyLog.eLength("exam_type_QUESTION_CONTENT_IMAGE_value", "-" + "1" + "-"+content);
                        // Subjective stems wrap each image in line breaks; other question types
                        // append the bare img tag.
                        if (questionType == TYPE_SUBJECT) {
                            data.mContent += "<br/><img src=\"" + content + "\"/>\n<br/>";
                            if (null != mDownloader) {
                                mDownloader.cacheRes(content, false);
                            }
                        } else {
                            data.mContent += "<img src=\"" + content + "\"/>\n";
                            if (null != mDownloader) {
                                mDownloader.cacheRes(content, false);
                            }
                        }
                    } else if (status == TYPE_CONTENT_SOUND) {
                        MyLog.eLength("exam_type_QUESTION_CONTENT_SOUND_value", "-" + "1" + "-"+content);
                        data.setTitleSound(content);
                        if (null != mDownloader) {
                            mDownloader.cacheRes(content, false);
                        }
                    }
                    break;
                case TYPE_ITEM_GROUP:
                    // Candidates come only from item elements inside xuanxiang; loose text in
                    // xuanxiang reaches here with another status and is ignored.
                    if (status == TYPE_ITEM) {
                        switch (questionType) {
                            case TYPE_CHOICE: {
                                ExamChoiceData choiceData = (ExamChoiceData) data;
                                int type = ITEM_OBJECT_TYPE_TEXT;
                                String item;
                                // strip the prefix and the surrounding quotes
                                if (content.startsWith("img=")) {
                                    item = content.substring("img=".length() + 1, content.length() - 1);
                                    type = ITEM_OBJECT_TYPE_IMAGE;
                                } else if (content.startsWith("text=")) {
                                    item = content.substring("text=".length() + 1, content.length() - 1);
                                } else {
                                    // An item with neither prefix is recorded as a single space,
                                    // which still leaves one candidate per item.
                                    item = " ";
                                }

                                Log.e("ExamParser", "alex, TYPE_ITEM_GROUP, handleTextCommon, add choice item: " + item);
                                MyLog.eLength("exam_type_GROUP_CHOICE_value", "-" + "1" + "-" + item);
                                choiceData.addCandiateItem(type, item);
                                break;
                            }
                            case TYPE_FILL_BLANK:
                                break;
                            case TYPE_COMPLETE:
                                MyLog.eLength("exam_type_COMPLETE_value", "-" + "1" + "-" + content);
                                // Completion and mapping candidates keep the raw text, prefix
                                // included.
                                data.addCandiateItem(ITEM_OBJECT_TYPE_TEXT, content);
                                break;
                            case TYPE_MAPPING_CHOICE:
                                MyLog.eLength("exam_type_MAPPING_CHOICE_value", "-" + "1" + "-" + content);
                                data.addCandiateItem(ITEM_OBJECT_TYPE_TEXT, content);
                                break;
                            case TYPE_SUBJECT:
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case TYPE_SILU:
                    MyLog.eLength("exam_type_SILU_value", "-" + "1" + "-" + content);
                    // Same pattern as the analysis branch, but the sound path is assigned straight
                    // to the mSiLuSound field.
                    if (status == TYPE_CONTENT_TEXT) {
                        data.mSiLu += content;
                    } else if (status == TYPE_CONTENT_IMAGE) {
                        data.mSiLu += "<img src=\"" + content + "\"/>\n";
                        if (null != mDownloader) {
                            mDownloader.cacheRes(content, false);
                        }
                    } else if (status == TYPE_CONTENT_SOUND) {
                        data.mSiLuSound = content;
                        if (null != mDownloader) {
                            mDownloader.cacheRes(content, false);
                        }
                    }
                    break;
                case TYPE_GUINA:
                    MyLog.eLength("exam_type_GUINA_value", "-" + "1" + "-" + content);
                    // Same as the branch above, writing into mGuiNa and mGuiNaSound.
                    if (status == TYPE_CONTENT_TEXT) {
                        data.mGuiNa += content;
                    } else if (status == TYPE_CONTENT_IMAGE) {
                        data.mGuiNa += "<img src=\"" + content + "\"/>\n";
                        if (null != mDownloader) {
                            mDownloader.cacheRes(content, false);
                        }
                    } else if (status == TYPE_CONTENT_SOUND) {
                        data.mGuiNaSound = content;
                        if (null != mDownloader) {
                            mDownloader.cacheRes(content, false);
                        }
                    }
                    break;
                case TYPE_KAODIAN:
                    MyLog.eLength("exam_type_KAODIAN_value", "-" + "1" + "-" + content);
                    // Follows the same last-write rule as mReference.
                    data.mKaoDian = content;
                    break;
            }
        }
        
        private void handleChoiceText(ExamChoiceData data, int compType, int status, String content) {
            // Each wrapper fixes the question type for handleTextCommon; its typed parameter is
            // where the cast made in charactersComplete is applied.
            handleTextCommon(data, TYPE_CHOICE, compType, status, content);
        }

        private void handleFillBlankText(ExamFillBlankData data, int compType, int status, String content) {
            handleTextCommon(data, TYPE_FILL_BLANK, compType, status, content);
        }

        private void handleCompleteText(ExamCompleteData data, int compType, int status, String content) {
            handleTextCommon(data, TYPE_COMPLETE, compType, status, content);
        }

        private void handleMappingChoiceText(ExamMappingChoiceData data, int compType, int status,
                String content) {
            handleTextCommon(data, TYPE_MAPPING_CHOICE, compType, status, content);
        }

        private void handleSubjectText(ExamSubjectData data, int compType, int status, String content) {
            handleTextCommon(data, TYPE_SUBJECT, compType, status, content);
        }

        private void handleLinkText(ExamLinkData data, int compType, int status, String content) {
            handleTextCommon(data, TYPE_LINK, compType, status, content);
        }

        private void handleCompSentenceText(ExamCompSentenceData data, int compType, int status, String content) {
            handleTextCommon(data, TYPE_COMPOSE_SENTENCE, compType, status, content);
        }

        private void handleCharStrokeText(ExamCharStrokeData data, int compType, int status, String content) {
            handleTextCommon(data, TYPE_CHAR_STROKE, compType, status, content);
        }

        @Override
        public void characters(char[] buffer, int start, int length) throws SAXException {
            // The parser may split one text run across several calls, so chunks are only appended
            // here and processed when the element ends.
            String content = new String(buffer, start, length);
            mText.append(content);
        }

        /**
         * Routes buffered text to the open question. Outside a group the top byte is copied into
         * subjVal, so subjVal always names the question type actually being filled. A value of 0,
         * meaning no question or group-level text outside any sub-question, drops the text.
         */
        public void charactersComplete(String content) throws SAXException {
            int typeVal = (mStatus >> TYPE_SHIFT) & 0xFF;
            int subjVal = (mStatus >> SUBJECT_SHIFT) & 0xFF;
            int compVal = (mStatus >> COMP_SHIFT) & 0xFF;
            int whatVal = (mStatus >> WHAT_SHIFT) & 0xFF;
            if (typeVal != TYPE_GROUP) {
                subjVal = typeVal;
            }
            Log.i(TAG, "解析：" + content);
            switch (subjVal) {
            case 0:
                break;
            case TYPE_ANSWER: // do nothing
                break;
            case TYPE_ANALYSIS: // do nothing
                break;
            case TYPE_RELATIVE: // do nothing
                break;
            case TYPE_VIDEO: // do nothing
                break;
            case TYPE_QUESTION: // do nothing
                break;
            case TYPE_CHOICE: // 选择题
                // Inside a group the open sub-question receives the text; otherwise the main
                // question does.
                if (typeVal == TYPE_GROUP) {
                    handleChoiceText((ExamChoiceData)mCurSubExam, compVal, whatVal, content);
                } else {
                    handleChoiceText((ExamChoiceData)mCurMainExam, compVal, whatVal, content);
                }
                break;
            case TYPE_FILL_BLANK: // 填空题
                if (typeVal == TYPE_GROUP) {
                    handleFillBlankText((ExamFillBlankData)mCurSubExam, compVal, whatVal, content);
                } else {
                    handleFillBlankText((ExamFillBlankData)mCurMainExam, compVal, whatVal, content);
                }
                break;
            case TYPE_COMPLETE: // 补全题
                if (typeVal == TYPE_GROUP) {
                    handleCompleteText((ExamCompleteData)mCurSubExam, compVal, whatVal, content);
                } else {
                    handleCompleteText((ExamCompleteData)mCurMainExam, compVal, whatVal, content);
                }
                break;
            case TYPE_MAPPING_CHOICE: // 对应题
                if (typeVal == TYPE_GROUP) {
                    handleMappingChoiceText((ExamMappingChoiceData)mCurSubExam, compVal,
                            whatVal, content);
                } else {
                    handleMappingChoiceText((ExamMappingChoiceData)mCurMainExam, compVal,
                            whatVal, content);
                }
                break;
            case TYPE_SUBJECT: // 主观题
                if (typeVal == TYPE_GROUP) {
                    handleSubjectText((ExamSubjectData)mCurSubExam, compVal, whatVal, content);
                } else {
                    handleSubjectText((ExamSubjectData)mCurMainExam, compVal, whatVal, content);
                }
                break;
            case TYPE_LINK: // 连线题
                if (typeVal == TYPE_GROUP) {
                    handleLinkText((ExamLinkData)mCurSubExam, compVal, whatVal, content);
                } else {
                    handleLinkText((ExamLinkData)mCurMainExam, compVal, whatVal, content);
                }
                break;
            case TYPE_COMPOSE_SENTENCE: // 造句题
                if (typeVal == TYPE_GROUP) {
                    handleCompSentenceText((ExamCompSentenceData)mCurSubExam, compVal,
                            whatVal, content);
                } else {
                    handleCompSentenceText((ExamCompSentenceData)mCurMainExam, compVal,
                            whatVal, content);
                }
                break;
            case TYPE_CHAR_STROKE: // 汉字书写
                if (typeVal == TYPE_GROUP) {
                    handleCharStrokeText((ExamCharStrokeData)mCurSubExam, compVal, whatVal, content);
                } else {
                    handleCharStrokeText((ExamCharStrokeData)mCurMainExam, compVal, whatVal, content);
                }
                break;
            default:
                break;
            }
        }

        /**
         * Expects mCurMainExam to be the ExamGroupData created by the enclosing group tag.
         */
        private void addChildExam() {
            ((ExamGroupData)mCurMainExam).addItem(mCurSubExam);
        }
        
        /**
         * Flushes the buffered text first, while mStatus still describes the element being closed,
         * then unwinds the state. Because the buffer is reset only at start tags, an outer end tag
         * re-delivers the text after its last child's start. The content-kind checks in
         * handleTextCommon make that a no-op for most components, while overwrite fields such as
         * mReference take the latest text.
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            charactersComplete(mText.toString());
            XmlTag curTag = null;
            for (XmlTag tag : XML_TAGS) {
                if (0 == localName.compareToIgnoreCase(tag.mTag)) {
                    curTag = tag;
                    break;
                }
            }
            // Unknown end tags leave the state as it was, matching startElement.
            if (null == curTag) {
                Log.e(TAG, "endElement, unknown tag: " + localName);
                return;
            }
            int typeVal = (mStatus >> TYPE_SHIFT) & 0xFF;
            int subjVal = (mStatus >> SUBJECT_SHIFT) & 0xFF;
            int compVal = (mStatus >> COMP_SHIFT) & 0xFF;

            switch (curTag.mType) {
            case TYPE_MODULE:
                mStatus = makeStatus(0, 0, 0, 0);
                break;
            case TYPE_ANSWER:
                // Closing a component clears the component and content bytes but keeps the
                // question bytes.
                mStatus = makeStatus(typeVal, subjVal, 0, 0);
                break;
            case TYPE_ANALYSIS:
                mStatus = makeStatus(typeVal, subjVal, 0, 0);
                break;
            case TYPE_RELATIVE:
                mStatus = makeStatus(typeVal, subjVal, 0, 0);
                break;
            case TYPE_VIDEO:
                mStatus = makeStatus(typeVal, subjVal, 0, 0);
                break;
            case TYPE_ITEM:
                // Closing an item or content tag clears only the content byte, so sibling items in
                // the same component route the same way.
                mStatus = makeStatus(typeVal, subjVal, compVal, 0);
                break;
            case TYPE_QUESTION:
                mStatus = makeStatus(typeVal, subjVal, 0, 0);
                break;
            case TYPE_CONTENT_TEXT:
                mStatus = makeStatus(typeVal, subjVal, compVal, 0);
                break;
            case TYPE_CONTENT_IMAGE:
                mStatus = makeStatus(typeVal, subjVal, compVal, 0);
                break;
            case TYPE_CONTENT_SOUND:
                mStatus = makeStatus(typeVal, subjVal, compVal, 0);
                break;
            case TYPE_CHOICE:
                // A question closing inside a group joins the group and the state returns to plain
                // group level; a top-level question is added to mItems and the state is cleared.
                if (typeVal == TYPE_GROUP) {
                    addChildExam();
                    mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                } else {
                    mItems.add(mCurMainExam);
                    mStatus = makeStatus(0, 0, 0, 0);
                }
                break;
            case TYPE_FILL_BLANK:
                if (typeVal == TYPE_GROUP) {
                    addChildExam();
                    mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                } else {
                    mItems.add(mCurMainExam);
                    mStatus = makeStatus(0, 0, 0, 0);
                }
                break;
            case TYPE_COMPLETE:
                if (typeVal == TYPE_GROUP) {
                    addChildExam();
                    mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                } else {
                    mItems.add(mCurMainExam);
                    mStatus = makeStatus(0, 0, 0, 0);
                }
                break;
            case TYPE_MAPPING_CHOICE:
                if (typeVal == TYPE_GROUP) {
                    addChildExam();
                    mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                } else {
                    mItems.add(mCurMainExam);
                    mStatus = makeStatus(0, 0, 0, 0);
                }
                break;
            case TYPE_SUBJECT:
                if (typeVal == TYPE_GROUP) {
                    addChildExam();
                    mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                } else {
                    mItems.add(mCurMainExam);
                    mStatus = makeStatus(0, 0, 0, 0);
                }
                break;
            case TYPE_LINK:
                if (typeVal == TYPE_GROUP) {
                    addChildExam();
                    mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                } else {
                    mItems.add(mCurMainExam);
                    mStatus = makeStatus(0, 0, 0, 0);
                }
                break;
            case TYPE_COMPOSE_SENTENCE:
                if (typeVal == TYPE_GROUP) {
                    addChildExam();
                    mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                } else {
                    mItems.add(mCurMainExam);
                    mStatus = makeStatus(0, 0, 0, 0);
                }
                break;
            case TYPE_CHAR_STROKE:
                if (typeVal == TYPE_GROUP) {
                    addChildExam();
                    mStatus = makeStatus(TYPE_GROUP, 0, 0, 0);
                } else {
                    mItems.add(mCurMainExam);
                    mStatus = makeStatus(0, 0, 0, 0);
                }
                break;
            case TYPE_GROUP:
                // The group enters mItems only when it closes, after all its sub-questions were
                // added to it.
                mItems.add(mCurMainExam);
                mStatus = makeStatus(0, 0, 0, 0);
                break;
            case TYPE_ITEM_GROUP:
                // Leaving the item group clears the component byte, so later items are no longer
                // treated as candidates.
                mStatus = makeStatus(typeVal, subjVal, 0, 0);
                break;
            case TYPE_SILU:
                mStatus = makeStatus(typeVal, subjVal, 0, 0);
                break;
            case TYPE_GUINA:
            case TYPE_KAODIAN:
                mStatus = makeStatus(typeVal, subjVal, 0, 0);
                break;
            default:
                mStatus = makeStatus(0, 0, 0, 0);
                break;
            }
        }

        /**
         * Replaced with a fresh builder at each start tag and read once per end tag.
         */
        private StringBuilder mText;
    }

    private void init() {
    }
}
