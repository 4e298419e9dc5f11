package com.garsavel.online_study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every resource and asset the code names exists: each R.type.name used in src/main/java (through the
 * app's R, the video module's R and the libraries' R classes) is a field of the R class aapt built,
 * and each asset path the code writes as a literal is under src/main/assets.
 */
public class ResourceNamesTest {
    /** R.type.name, with the R class's package in front when the code writes it out. */
    private static final Pattern R_USE = Pattern.compile("(?<![\\w.])((?:[a-z_]\\w*\\.)*)R\\.(\\w+)\\.(\\w+)");
    private static final Pattern ASSET_URL = Pattern.compile("file:///android_asset/([^\"\\\\\\s<>]+)");
    private static final Pattern ASSET_PATH = Pattern.compile("\\w+(/[\\w.-]+)+\\.\\w+");

    @Test
    public void everyResourceTheCodeNamesIsInR() throws Exception {
        List<JavaSource> sources = JavaSource.all();
        Set<String> checked = new TreeSet<>();
        Set<String> missing = new TreeSet<>();
        for (JavaSource src : sources) {
            Matcher m = R_USE.matcher(src.code);
            while (m.find()) {
                String r = m.group(1).isEmpty() ? rClassOf(src) : m.group(1) + "R";
                String use = r + "." + m.group(2) + "." + m.group(3);
                if (checked.add(use) && !hasField(r + "$" + m.group(2), m.group(3))) {
                    missing.add(use + "  (" + src + ")");
                }
            }
        }
        assertTrue("no R uses found", checked.size() > 1000);
        assertEquals("R names the code uses that aapt did not build", "", String.join("\n", missing));
    }

    @Test
    public void everyAssetTheCodeOpensByNameExists() throws Exception {
        Set<String> named = new TreeSet<>();
        Set<String> missing = new TreeSet<>();
        for (JavaSource src : JavaSource.all()) {
            for (String literal : src.literals) {
                Matcher url = ASSET_URL.matcher(literal);
                while (url.find()) {
                    named.add(url.group(1));
                }
                if (ASSET_PATH.matcher(literal).matches()) {
                    named.add(literal);
                }
            }
        }
        for (String asset : named) {
            if (!asset.endsWith("/") && !Files.isRegularFile(Paths.get("src/main/assets", asset))) {
                missing.add(asset);
            }
        }
        assertTrue("no asset names found", named.size() > 20);
        assertEquals("assets the code opens that src/main/assets lacks", "", String.join("\n", missing));
    }

    /** The class a bare R stands for: the imported one, else the file's own package's. */
    private static String rClassOf(JavaSource src) {
        for (String imp : src.imports) {
            if (imp.endsWith(".R")) return imp;
        }
        return src.pkg + ".R";
    }

    private static boolean hasField(String className, String field) {
        try {
            Class.forName(className, false, ResourceNamesTest.class.getClassLoader()).getField(field);
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            return false;
        }
    }
}
