/*
 * Prepares Android resources and library classes for a plain Maven build so Robolectric tests can
 * run. main does everything in one pass: it compares a stamp built from the AAR lists and input
 * modification times with the last saved one, unpacks AAR jars and resources, runs aapt to produce
 * the resource apk and R sources, patches each R source with addLStar, compiles them, and writes
 * the test config. unpack fills the shared resDirs list and packages set, which main turns into
 * aapt's -S and --extra-packages arguments. The stamp is written only after every step succeeds,
 * so any failure makes the next build redo the whole pass.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Build helper run by the pom in generate-sources (plain Java, so it runs on Arm and x86).
 * Maven puts no AAR on a class path, so this unzips each AAR's classes.jar and libs/*.jar into
 * target/classes (test-only AARs into target/test-classes), gathers the AARs' res/, runs Debian's
 * aapt over them and the app's own res/, compiles the R classes, and writes Robolectric's
 * test_config.properties. It skips its work when its inputs did not change.
 */
public class Tool {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String PACKAGE = "com.dravefen.placereminders";

    public static void main(String[] args) throws Exception {
        // The first argument is the project base directory, and every path below hangs off it.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        List<String> main = readList(target.resolve("aar-main.txt"));
        // Copied into a mutable list so removeAll works; an AAR named in both lists is unpacked
        // only once, into classes, together with its resources.
        List<String> test = new ArrayList<>(readList(target.resolve("aar-test.txt")));
        test.removeAll(main);

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        // The stamp changes when an AAR path is added, removed or reordered, or when anything
        // under the manifest, res or build-support gets a newer modification time; touching one
        // layout, for example, raises newest(res) and forces a full rerun.
        String stamp = String.join("\n", main) + "\n" + String.join("\n", test) + "\n" + newest(manifest) + "\n" + newest(res)
            + "\n" + newest(base.resolve("build-support"));
        Path stampFile = target.resolve("android-inputs.stamp");
        Path apk = target.resolve("resources.ap_");
        // Skipping needs both a matching stamp and an existing resource apk, so deleting
        // resources.ap_ alone forces a rebuild.
        if (Files.exists(stampFile) && Files.exists(apk) && Files.readString(stampFile).equals(stamp)) {
            return;
        }

        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path aarRes = target.resolve("aar-res");
        // Cleared first so resources from an AAR dropped from the list cannot linger and reach
        // aapt.
        deleteTree(aarRes);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // Only main AARs contribute resource directories and package names; resDirs follows the
        // order of aar-main.txt.
        for (String aar : main) {
            unpack(aar, classes, aarRes, resDirs, packages);
        }
        for (String aar : test) {
            // The null arguments make unpack copy jars only, skipping resources and package names.
            unpack(aar, testClasses, null, null, null);
        }

        Path gen = target.resolve("generated-r");
        // Emptied so R sources for a package that is no longer present are not compiled.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m creates package directories under the -J output, -F names the resource apk to write,
        // and -I loads the framework resources that app and library resources refer to.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
            "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString()));
        // The app's own package is dropped from the extra list; the rest are joined with ':' so
        // aapt writes an R class for each library package as well.
        packages.remove(PACKAGE);
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // The app's res comes before every AAR res directory; aapt lets the first directory that
        // defines a resource win, so app resources override library ones.
        cmd.add("-S");
        cmd.add(res.toString());
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // inheritIO sends aapt's output to the build console; a nonzero exit throws before the
        // stamp is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        List<String> sources = new ArrayList<>();
        try (Stream<Path> files = Files.walk(gen)) {
            // Each R source is patched before compiling, so the compiled classes carry the lStar
            // entry and the shifted indices.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                addLStar(p);
                sources.add(p.toString());
            }
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // The R classes land in target/classes next to the unpacked AAR classes; javac.run returns
        // 0 on success and, given null streams, reports to the standard streams.
        List<String> javacArgs = new ArrayList<>(Arrays.asList("--release", "11", "-nowarn", "-d", classes.toString()));
        javacArgs.addAll(sources);
        if (javac.run(null, null, null, javacArgs.toArray(new String[0])) != 0) {
            throw new IllegalStateException("R classes did not compile");
        }

        // Robolectric reads com/android/tools/test_config.properties from the test class path,
        // which is why the file goes under test-classes.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Path assets = Files.createDirectories(target.resolve("assets"));
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
            + "android_resource_apk=" + apk + "\n"
            + "android_merged_assets=" + assets + "\n"
            + "android_custom_package=" + PACKAGE + "\n");
        // Written last: a run that threw earlier leaves the old stamp in place, so the next build
        // repeats every step.
        Files.writeString(stampFile, stamp);
    }

    /**
     * The file is one line of entries joined by the platform path separator, and only entries
     * ending in .aar are kept; a missing or empty file gives an empty list.
     */
    static List<String> readList(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) {
            return out;
        }
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (s.endsWith(".aar")) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * Returns the largest modification time in milliseconds over the path and everything below it,
     * as text, or "-" when the path is absent, so deleting an input still changes the stamp.
     */
    static String newest(Path path) throws IOException {
        if (!Files.exists(path)) {
            return "-";
        }
        try (Stream<Path> files = Files.walk(path)) {
            return String.valueOf(files.mapToLong(p -> p.toFile().lastModified()).max().orElse(0));
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            // Paths are sorted in reverse, so a child such as a/b comes before its parent a and
            // each directory is already empty when it is deleted.
            for (Path p : (Iterable<Path>) files.sorted((a, b) -> b.compareTo(a))::iterator) {
                Files.delete(p);
            }
        }
    }

    /** Unpacks one AAR's jars into [out]; with [aarRes] set, also its res/ and package name. */
    static void unpack(String aar, Path out, Path aarRes, List<String> resDirs, Set<String> packages) throws IOException {
        // The AAR's file name without .aar names its subdirectory under aar-res, which keeps each
        // library's resources apart.
        String name = Path.of(aar).getFileName().toString().replaceAll("\\.aar$", "");
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only classes.jar and jars under libs/ are unpacked as classes; other entries are
                // ignored unless they are resources.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unjar(readAll(zip.getInputStream(e)), out);
                } else if (aarRes != null && n.startsWith("res/") && !e.isDirectory()) {
                    Path dest = aarRes.resolve(name).resolve(n);
                    Files.createDirectories(dest.getParent());
                    byte[] data = readAll(zip.getInputStream(e));
                    if (n.endsWith(".xml")) {
                        data = fixXml(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(dest, data);
                }
            }
            if (aarRes != null) {
                // The res directory is registered only if at least one resource file was written
                // for this AAR.
                if (Files.exists(aarRes.resolve(name).resolve("res"))) {
                    resDirs.add(aarRes.resolve(name).resolve("res").toString());
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                // A package is collected only when the AAR has a non-empty R.txt and a manifest;
                // the first package attribute found in the manifest text is used.
                if (rTxt != null && rTxt.getSize() != 0 && manifest != null) {
                    String xml = new String(readAll(zip.getInputStream(manifest)), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
    }

    static void unjar(byte[] jar, Path out) throws IOException {
        // ZipFile needs a file, so the nested jar's bytes go to a temporary file that the finally
        // block deletes.
        Path tmp = Files.createTempFile("aar", ".jar");
        try {
            Files.write(tmp, jar);
            try (ZipFile zip = new ZipFile(tmp.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    // Each jar's manifest is skipped so jars cannot overwrite one another's; other
                    // entries with equal names are overwritten by whichever jar comes later.
                    if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) {
                        continue;
                    }
                    Path dest = out.resolve(e.getName());
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, readAll(zip.getInputStream(e)));
                }
            }
        } finally {
            Files.delete(tmp);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        // The stream passed in is closed here as well.
        try (in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** aapt v1 with API 29's framework rejects `<id name="x"/>` and the API 31 `android:lStar`. */
    static String fixXml(String xml) {
        // For example, <id name="x"/> becomes <item name="x" type="id"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
        // Removes the attribute along with its leading whitespace, and the next line drops any
        // declaration of it inside a styleable.
        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        return xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
    }

    /**
     * Puts android:lStar (0x01010647) back into the ColorStateListItem styleable, in sorted place,
     * shifting the later indices, as a newer aapt would have written it.
     */
    static void addLStar(Path rJava) throws IOException {
        String src = Files.readString(rJava);
        Matcher array = Pattern.compile("int\\[\\] ColorStateListItem = \\{([^}]*)\\};").matcher(src);
        // With no ColorStateListItem array there is nothing to patch, and an existing lStar index
        // means the file was already patched, so a rerun never inserts it twice.
        if (!array.find() || src.contains("ColorStateListItem_android_lStar")) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (String s : array.group(1).split(",")) {
            if (!s.isBlank()) {
                ids.add(s.trim());
            }
        }
        int at = 0;
        // at is the first index whose id is not below lStar's; Long.decode reads the hex values.
        // With ids 0x010101a5, 0x0101031f and 0x7f040027, at becomes 2 and the new id goes between
        // the second and the third.
        while (at < ids.size() && Long.decode(ids.get(at)) < 0x01010647L) {
            at++;
        }
        ids.add(at, "0x01010647");
        StringBuilder out = new StringBuilder(src.substring(0, array.start(1)));
        out.append(String.join(", ", ids)).append(src.substring(array.end(1)));
        src = out.toString();
        Matcher index = Pattern.compile("int ColorStateListItem_(\\w+) = (\\d+);").matcher(src);
        StringBuilder shifted = new StringBuilder();
        while (index.find()) {
            int i = Integer.parseInt(index.group(2));
            // Every ColorStateListItem_ index at or after at grows by one, so in the example above
            // an index of 2 becomes 3 while 0 and 1 stay.
            index.appendReplacement(shifted, "int ColorStateListItem_" + index.group(1) + " = " + (i >= at ? i + 1 : i) + ";");
        }
        index.appendTail(shifted);
        int end = shifted.indexOf("int ColorStateListItem_");
        // The match begins after the first index field's modifiers, so the inserted text completes
        // the new field and then repeats "public static final" for the displaced one; this relies
        // on that field being declared public static final.
        shifted.insert(end, "int ColorStateListItem_android_lStar = " + at + ";\n        public static final ");
        Files.writeString(rJava, shifted.toString());
    }
}
