package com.garsavel.online_study.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.garsavel.online_study.activity.JwfdBookTest;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The word-study page of a .JWFD book: its words come from the book (JwfdEngine), their phonetics
 * from the dictionary 学王词典.JWDIC (JwarEngine), both read by the native engines' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class WordStudyDictionaryTest {
    /**
     * The dictionary in the stand-in's text form: "gall" (sorted by nm) and "ins " give each word's
     * index in "word", whose item holds the phonetic "pe.tx".
     */
    private static final String DICTIONARY = "# test dictionary\n"
            + ":gall\n"
            + "{\"nm\":\"apple\",\"id\":0}\n"
            + "{\"nm\":\"Ice\",\"id\":1}\n"
            + "{\"nm\":\"tea\",\"id\":2}\n"
            + ":ins \n"
            + "{\"nm\":\"cream\",\"id\":3}\n"
            + ":word\n"
            + "{\"nm\":\"apple\",\"pe\":{\"tx\":\"[ˈæpl]\"}}\n"
            + "{\"nm\":\"ice\",\"pe\":{\"tx\":\"[aɪs]\"}}\n"
            + "{\"nm\":\"tea\",\"pe\":{\"tx\":\"[tiː]\"}}\n"
            + "{\"nm\":\"cream\",\"pe\":{\"tx\":\"[kriːm]\"}}\n";

    private static String words(String... english) {
        StringBuilder xml = new StringBuilder("<root>");
        for (String w : english) {
            xml.append("<danci><yingwen>").append(w).append("</yingwen><yuyin>").append(w)
                    .append(".mp3</yuyin><zhongwen>释义</zhongwen><liju>例句</liju></danci>");
        }
        return xml.append("</root>").toString();
    }

    @Before
    public void setUp() {
        // The page keeps its words in a static list, which outlives each test's app.
        WordStudyPage.list2 = null;
    }

    /** What the exercise host does for a 单词记忆 part: builds the page and loads the part's exercises. */
    private static WordStudyPage studyPage(String words, boolean withDictionary) throws Exception {
        File book = JwfdBookTest.writeJwfd("/同步辅导/英语/英语七年级上.JWFD", JwfdBookTest.englishBook(words));
        if (withDictionary) {
            File dic = new File(Environment.getExternalStorageDirectory(), "ansystem/词典/学王词典.JWDIC");
            dic.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(dic);
            out.write(DICTIONARY.getBytes("UTF-8"));
            out.close();
        }
        WebService.setLocalPath(book.getPath());
        MenuItem part = WebService.getBookMenuList("u1l1", 4).get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WordStudyPage page = new WordStudyPage(host, null);
        page.readyLoad(part.mSubExerciseList);
        for (int i = 0; i < 250 && WordStudyPage.list2 == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        assertNotNull("the words were loaded", WordStudyPage.list2);
        return page;
    }

    @Test
    public void wordShowsItsPhoneticFromTheDictionary() throws Exception {
        WordStudyPage page = studyPage(words("ice"), true);
        assertEquals("ice", ((TextView) page.findViewById(R.id.word)).getText().toString());
        assertEquals("[aɪs]", ((TextView) page.findViewById(R.id.soundmark)).getText().toString());
    }

    @Test
    public void phoneticsOfPhrasesFallbacksAndMisses() throws Exception {
        studyPage(words("apple", "tea", "cream", "ice cream", "zebra", "Ice!"), true);
        String[] expected = {"[ˈæpl]", "[tiː]", "[kriːm]", "[aɪs][kriːm]", "", "[aɪs]"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(WordStudyPage.list2.get(i).word, expected[i], WordStudyPage.list2.get(i).getSoundmark());
        }
    }

    @Test
    public void withoutDictionaryWordsHaveNoPhonetic() throws Exception {
        WordStudyPage page = studyPage(words("ice"), false);
        assertEquals("ice", ((TextView) page.findViewById(R.id.word)).getText().toString());
        assertEquals("", ((TextView) page.findViewById(R.id.soundmark)).getText().toString());
    }
}
