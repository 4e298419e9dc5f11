/*
 * Reads every .java file under src/main/java for the resource tests: all() builds one JavaSource
 * per file. The constructor blanks comments and literal bodies out of the code, keeps the
 * double-quoted bodies, and reads the package and imports from the blanked code. resolve turns a
 * name found in that code into a loaded class.
 */
package com.garsavel.online_study;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A source file of src/main/java read for the resource tests: its code with comments and string
 * literals blanked, its string literals, and its package and imports to resolve simple names.
 */
final class JavaSource {
    /**
     * Both patterns run over the blanked code, so commented-out lines are ignored. IMPORT only
     * captures single-type imports, because a static import or one ending in .* does not fit the
     * pattern.
     */
    private static final Pattern IMPORT = Pattern.compile("import\\s+([\\w.]+)\\s*;");
    private static final Pattern PACKAGE = Pattern.compile("package\\s+([\\w.]+)\\s*;");

    final Path path;
    final String code;
    final List<String> literals = new ArrayList<>();
    final String pkg;
    final List<String> imports = new ArrayList<>();

    static List<JavaSource> all() throws IOException {
        // The path is relative to the working directory. Try-with-resources closes the directory
        // walk.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            List<JavaSource> out = new ArrayList<>();
            for (Path p : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                out.add(new JavaSource(p));
            }
            return out;
        }
    }

    private JavaSource(Path path) throws IOException {
        this.path = path;
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        StringBuilder code = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (text.startsWith("//", i)) {
                while (i < text.length() && text.charAt(i) != '\n') i++;
            } else if (text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                i = end < 0 ? text.length() : end + 2;
                code.append(' ');
            } else if (c == '"' || c == '\'') {
                StringBuilder lit = new StringBuilder();
                i++;
                while (i < text.length() && text.charAt(i) != c) {
                    // A backslash and the character after it are copied together without decoding.
                    // So in "a\"b" the escaped quote does not end the literal, and literals gets
                    // a\"b.
                    if (text.charAt(i) == '\\') lit.append(text.charAt(i++));
                    lit.append(text.charAt(i++));
                }
                i++;
                if (c == '"') literals.add(lit.toString());
                // Only double-quoted bodies are collected, but either kind leaves just its two
                // quotes in code, so a regex sees "" or '' where the literal stood.
                code.append(c).append(c);
            } else {
                code.append(c);
                i++;
            }
        }
        this.code = code.toString();
        Matcher m = PACKAGE.matcher(this.code);
        pkg = m.find() ? m.group(1) : "";
        m = IMPORT.matcher(this.code);
        while (m.find()) imports.add(m.group(1));
    }

    /** The class a simple (or qualified) name in this file stands for, or null if it is not found. */
    Class<?> resolve(String name, String... defaultPackages) {
        // The candidates are tried in this order: the name as written if it is qualified, each
        // import ending in .name, the file's package, then the default packages. Passing false
        // keeps static initializers from running, and a LinkageError moves on to the next
        // candidate like a missing class.
        List<String> candidates = new ArrayList<>();
        if (name.contains(".")) candidates.add(name);
        for (String imp : imports) {
            if (imp.endsWith("." + name)) candidates.add(imp);
        }
        candidates.add(pkg + "." + name);
        for (String p : defaultPackages) candidates.add(p + "." + name);
        for (String c : candidates) {
            try {
                return Class.forName(c, false, JavaSource.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                // try the next
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
