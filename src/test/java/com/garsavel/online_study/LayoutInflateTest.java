package com.garsavel.online_study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garsavel.online_study.model.KaiKouBaoAiETPTest;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.welsara.engine.platsign.ServiceUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every layout of src/main/res/layout inflates in the app's launcher Activity under the real MyApp,
 * and each {@code (Type) v.findViewById(R.id.x)} of the code finds a view x of that Type in the
 * layout v was inflated from (the layout in v's last assignment before the lookup), or, for a plain
 * findViewById, in the one layout the file shows (setContentView, super(..), inflate(.., this)) or
 * else the one layout it names at all, or in another layout the file inflates (and may add to its
 * own). Lookups whose layout or type is not plain are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {
    private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");
    private static final Pattern OWN_LAYOUT = Pattern.compile("setContentView\\(\\s*R\\.layout\\.(\\w+)"
            + "|super\\([^;]*?R\\.layout\\.(\\w+)|inflate\\([^;]*?R\\.layout\\.(\\w+)\\s*,\\s*this\\b");
    private static final Pattern CAST_LOOKUP = Pattern.compile(
            "\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*(?:(\\w+)\\s*\\.\\s*)?findViewById\\(\\s*[\\w.]*R\\.id\\.(\\w+)\\s*\\)");

    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Activity activity = Robolectric.buildActivity(ServiceUrlActivity.class).setup().get();
        // The speaking views (kaikoubao_read_view, word_kouyuceping) start the AiETP engine.
        KaiKouBaoAiETPTest.placeModels();
        Map<String, View> inflated = new HashMap<>();
        List<String> faults = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.indexOf('.'));
            try {
                FrameLayout parent = new FrameLayout(activity);
                LayoutInflater.from(activity).inflate(R.layout.class.getField(name).getInt(null), parent, true);
                inflated.put(name, parent);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                faults.add(name + ": " + e.getMessage() + " <- " + cause);
            }
        }
        assertTrue(inflated.size() > 100);
        int checked = 0;
        for (JavaSource src : JavaSource.all()) {
            Matcher m = CAST_LOOKUP.matcher(src.code);
            while (m.find()) {
                List<String> layouts = layoutsOf(src, m.group(2), m.start());
                Class<?> type = src.resolve(m.group(1), "java.lang", "android.widget", "android.view");
                if (layouts.isEmpty() || type == null || !inflated.containsKey(layouts.get(0))) continue;
                checked++;
                int id = R.id.class.getField(m.group(3)).getInt(null);
                View v = null;
                for (int i = 0; v == null && i < layouts.size(); i++) {
                    View root = inflated.get(layouts.get(i));
                    v = root == null ? null : root.findViewById(id);
                }
                if (v == null) {
                    faults.add(layouts.get(0) + " lacks id " + m.group(3) + " (" + src + ")");
                } else if (!type.isInstance(v)) {
                    faults.add(layouts.get(0) + ": " + m.group(3) + " is a " + v.getClass().getName() + ", not a "
                            + type.getName() + " (" + src + ")");
                }
            }
        }
        assertTrue("found " + checked, checked > 500);
        assertEquals("layouts that fail to inflate or lack the views their code looks up", "",
                String.join("\n", faults));
    }

    /**
     * The layouts a findViewById at pos on receiver (null or "this" for the object itself) looks in,
     * if sure. For a variable: the layout of its last assignment before pos, unless a parameter of
     * that name comes after it. For the object itself: its own layout, then the other layouts the
     * file inflates, which it may add into its own.
     */
    private static List<String> layoutsOf(JavaSource src, String receiver, int pos) {
        List<String> out = new ArrayList<>();
        if (receiver != null && !receiver.equals("this")) {
            Matcher m = Pattern.compile("[A-Z][\\w<>.\\[\\]]*\\s+" + receiver + "\\s*[,)]|\\b" + receiver
                    + "\\s*(=[^=;][^;]*;)").matcher(src.code).region(0, pos);
            String last = null;
            while (m.find()) last = m.group(1);
            Matcher layout = LAYOUT.matcher(last == null ? "" : last);
            if (layout.find()) out.add(layout.group(1));
            return out;
        }
        Set<String> named = names(LAYOUT, src.code);
        Set<String> own = names(OWN_LAYOUT, src.code);
        if (own.size() == 1 || named.size() == 1) {
            out.addAll(own.size() == 1 ? own : named);
            named.removeAll(out);
            out.addAll(named);
        }
        return out;
    }

    private static Set<String> names(Pattern p, String code) {
        Set<String> found = new TreeSet<>();
        Matcher m = p.matcher(code);
        while (m.find()) {
            for (int g = 1; g <= m.groupCount(); g++) {
                if (m.group(g) != null) found.add(m.group(g));
            }
        }
        return found;
    }
}
