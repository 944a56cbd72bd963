// The build's Android resource step, run by exec-maven-plugin at generate-sources (see pom.xml):
//  a) unpacks every AAR: its classes into target/classes (test-scope AARs into target/test-classes);
//  b) copies the app's res and each AAR's res, rewritten into what Debian's aapt v1 accepts, and merges the assets;
//  c) builds framework-stub.apk with the API 30-35 framework names that framework-res.apk (API 29) lacks;
//  d) links everything with aapt in two passes, pinning every resource that R.java names to R.java's id,
//     and swaps the attr/anim type ids afterwards when R.java does not have attr at type 0x01;
//  e) writes an R class for each library package, and fails when a pinned id came out different.
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every helper works from the static state that main sets up. main must assign target and android
 * before unpack, frameworkStub or swapApk run, because those three resolve their working paths
 * under android.
 */
public class AndroidResources {
    /**
     * Passed with -I to each aapt link, and dumped once by frameworkStub to learn which framework
     * names it already defines.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Holds the key=value command-line arguments that main splits, such as basedir, target,
     * package, classes, mainAars and androidAll.
     */
    static Map<String, String> arg = new HashMap<>();
    static Path target, android;

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Splits at the first '=' only, so a value may itself contain '='; an argument without
            // '=' makes substring(0, -1) throw.
            int i = a.indexOf('=');
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        long start = System.currentTimeMillis();
        Path base = Paths.get(arg.get("basedir"));
        target = Paths.get(arg.get("target"));
        android = target.resolve("android");
        Files.createDirectories(android);
        // Each list is empty when its argument is absent or names a file that does not exist.
        List<Path> mainAars = aarList(arg.get("mainAars"));
        List<Path> testAars = aarList(arg.get("testAars"));

        // a) classes
        List<Path> unpacked = new ArrayList<>();
        // Only main AARs are remembered in unpacked, so test AARs add classes but no res, assets
        // or library R class.
        for (Path aar : mainAars) unpacked.add(unpack(aar, Paths.get(arg.get("classes"))));
        for (Path aar : testAars) unpack(aar, Paths.get(arg.get("testClasses")));

        // b) res, manifest, assets
        Path resRoot = android.resolve("res");
        // The res copy is rebuilt from nothing on every run, so files removed from the app or an
        // AAR do not linger between builds.
        deleteTree(resRoot);
        Files.createDirectories(resRoot);
        List<Path> resDirs = new ArrayList<>();
        // The two-digit prefixes fix the order of the -S directories handed to aapt: app first,
        // then AARs in classpath order, then the generated ids set.
        Path appRes = resRoot.resolve("00-app");
        copyTree(base.resolve("src/main/res"), appRes);
        resDirs.add(appRes);
        Map<String, String> macros = new HashMap<>();
        // Macros from all AARs are gathered before any copy is rewritten, so an @macro reference
        // in one AAR resolves to a macro another AAR defines; a later AAR replaces an earlier
        // definition of the same name.
        for (Path dir : unpacked) collectMacros(dir.resolve("res"), macros);
        int n = 1;
        for (Path dir : unpacked) {
            if (!Files.isDirectory(dir.resolve("res"))) continue;
            // For example, with n = 1 and an unpacked directory named lib, the copy goes to
            // 01-lib; directories without res use no number.
            Path copy = resRoot.resolve(String.format("%02d-%s", n++, dir.getFileName()));
            copyTree(dir.resolve("res"), copy);
            // Only AAR copies are rewritten; the app's own res is copied unchanged.
            rewriteForAapt(copy, macros);
            resDirs.add(copy);
        }
        // A TreeSet removes duplicate @+id names across all sets and writes them in sorted order.
        Set<String> ids = new TreeSet<>();
        for (Path d : resDirs) collectIds(d, ids);
        // Declaring every @+id name in a values file gives each one a definition even if no set
        // declares it.
        Path idsDir = resRoot.resolve("99-ids/values");
        Files.createDirectories(idsDir);
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) idsXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsDir.resolve("ids.xml"), idsXml.append("</resources>\n"));
        resDirs.add(resRoot.resolve("99-ids"));

        String pkg = arg.get("package");
        // The ${applicationId} placeholder is replaced with the package argument.
        String manifest = Files.readString(base.resolve("src/main/AndroidManifest.xml")).replace("${applicationId}", pkg);
        // The regex only looks inside the opening manifest tag, up to its first '>', for a package
        // attribute; if there is none, one is inserted right after "<manifest".
        if (!Pattern.compile("<manifest[^>]*\\spackage=").matcher(manifest).find())
            manifest = manifest.replaceFirst("<manifest", "<manifest package=\"" + pkg + "\"");
        Path manifestOut = android.resolve("AndroidManifest.xml");
        Files.writeString(manifestOut, manifest);

        Path assets = android.resolve("assets");
        deleteTree(assets);
        Files.createDirectories(assets);
        // AAR assets are copied first and the app's last; REPLACE_EXISTING lets the app's file win
        // over an AAR file with the same path, and a later AAR win over an earlier one.
        for (Path dir : unpacked) if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);

        // c) framework names newer than framework-res.apk
        Path stub = frameworkStub(Paths.get(arg.get("androidAll")));

        // d) link
        Path rJava = base.resolve("src/main/java/" + pkg.replace('.', '/') + "/R.java");
        // Maps "type/name" to the id R.java gives it, in R.java order; typeOf and the search for
        // type byte 1 below depend on that order.
        Map<String, Integer> pinned = readRJava(rJava);
        // attrType is the type byte of the first attr entry in R.java, or -1 when R.java has no
        // attr class.
        int attrType = typeOf(pinned, "attr"), firstType = -1;
        String firstName = null;
        // Finds the first pinned name whose type byte is 1; only whether one exists matters for
        // the swap decision.
        for (Map.Entry<String, Integer> e : pinned.entrySet())
            if (((e.getValue() >> 16) & 0xff) == 1) { firstName = e.getKey().split("/")[0]; break; }
        // Example: R.java puts attr at 0x7f02.... and another type at 0x7f01...., so attrType is 2
        // and swap is true; ids are then pinned with types 1 and 2 exchanged and exchanged back
        // after linking.
        boolean swap = attrType > 0 && attrType != 1 && firstName != null;

        // Arguments shared by both passes; --auto-add-overlay lets later -S sets add names the
        // earlier sets do not define, and both framework APKs are included with -I.
        List<String> common = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
                "--no-version-vectors", "-M", manifestOut.toString(), "-I", FRAMEWORK_RES, "-I", stub.toString()));
        for (Path d : resDirs) { common.add("-S"); common.add(d.toString()); }
        Path pass1 = android.resolve("pass1");
        deleteTree(pass1);
        Files.createDirectories(pass1);
        // Pass 1 has no -F, so it writes only R.java and R.txt, used here to learn which names the
        // resources really define.
        List<String> p1 = new ArrayList<>(common);
        p1.addAll(List.of("-m", "-J", pass1.toString(), "--output-text-symbols", pass1.toString()));
        run(p1);
        Map<String, Integer> defined = readRTxt(pass1.resolve("R.txt")).ints;

        // R.txt spells style names with '_' for '.', but public.xml needs the declared name, so
        // this maps Theme_App back to Theme.App from every style tag found.
        Map<String, String> dotted = new HashMap<>();
        for (Path d : resDirs)
            for (Path f : xmlFiles(d)) {
                Matcher m = Pattern.compile("<style\\s+name=\"([^\"]+)\"").matcher(Files.readString(f));
                while (m.find()) dotted.put(m.group(1).replace('.', '_'), m.group(1));
            }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> skipped = new ArrayList<>();
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            // Names R.java has but no resource defines would make aapt reject public.xml, so they
            // are skipped and counted.
            if (!defined.containsKey(e.getKey())) { skipped.add(e.getKey()); continue; }
            // With swap and attrType 2, attr 0x7f020003 is pinned as 0x7f010003, and a type-1 id
            // 0x7f010005 as 0x7f020005; other types keep their id.
            int id = swap ? swapType(e.getValue(), 1, attrType) : e.getValue();
            String[] tn = e.getKey().split("/");
            if (tn[0].equals("style")) tn[1] = dotted.getOrDefault(tn[1], tn[1]);
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", tn[0], tn[1], id));
        }
        Files.createDirectories(appRes.resolve("values"));
        // public.xml lands in the app's own set, so pass 2 reads the pins; it is rewritten on
        // every run along with the rest of the res copy.
        Files.writeString(appRes.resolve("values/public.xml"), pub.append("</resources>\n"));
        if (!skipped.isEmpty())
            System.out.println("[resources] " + skipped.size() + " names of R.java are not defined by any res (not pinned)");

        Path pass2 = android.resolve("pass2");
        deleteTree(pass2);
        Files.createDirectories(pass2);
        Path apk = android.resolve("resources.ap_");
        List<String> p2 = new ArrayList<>(common);
        // Pass 2 is the real link: same inputs plus the public.xml pins, the merged assets and -F
        // for the packaged resources.
        p2.addAll(List.of("-m", "-J", pass2.toString(), "--output-text-symbols", pass2.toString(),
                "-A", assets.toString(), "-F", apk.toString()));
        run(p2);
        Path rTxt = pass2.resolve("R.txt");
        // Exchanges the two type bytes back in the binary table and compiled XML, then in R.txt,
        // so both match R.java's layout.
        if (swap) {
            swapApk(apk, 1, attrType);
            String txt = Files.readString(rTxt);
            // Only 0x7f ids with eight hex digits match; 0x7f010003 becomes 0x7f020003 when
            // attrType is 2, while framework ids starting 0x01 stay as they are.
            Matcher m = Pattern.compile("0x7f([0-9a-f]{2})([0-9a-f]{4})").matcher(txt);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swapType((int) Long.parseLong(m.group().substring(2), 16), 1, attrType)));
            m.appendTail(sb);
            Files.writeString(rTxt, sb.toString());
        }
        // fin is the final id table; it feeds both the library R classes and the check against
        // R.java.
        RTxt fin = readRTxt(rTxt);

        // e) library R classes and the check
        Path gen = target.resolve("generated-sources/aapt");
        deleteTree(gen);
        // Seeding done with the app package skips any AAR that shares it, and add returning false
        // skips a second AAR with the same package.
        Set<String> done = new HashSet<>(Set.of(pkg));
        for (Path dir : unpacked) {
            Path libR = dir.resolve("R.txt");
            // AARs without resources often ship an empty or missing R.txt and get no R class.
            if (!Files.isRegularFile(libR) || Files.size(libR) == 0) continue;
            // A library without a readable package attribute also gets no R class.
            String libPkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (libPkg == null || !done.add(libPkg)) continue;
            writeLibraryR(gen, libPkg, readRTxt(libR), fin);
        }
        List<String> wrong = new ArrayList<>();
        // Names missing from the linked table (got is null), such as the skipped ones, are not
        // reported; only ids that came out with a different value are.
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            Integer got = fin.ints.get(e.getKey());
            if (got != null && !got.equals(e.getValue()))
                wrong.add(String.format("%s: R.java 0x%08x, linked 0x%08x", e.getKey(), e.getValue(), got));
        }
        if (!wrong.isEmpty()) {
            wrong.forEach(System.err::println);
            // Fails the build after every mismatch has been printed to stderr.
            throw new IllegalStateException(wrong.size() + " resource ids differ from R.java");
        }
        System.out.printf("[resources] %d AARs, %d res sets, %d ids pinned, linked in %d ms%n", unpacked.size(),
                resDirs.size(), pinned.size() - skipped.size(), System.currentTimeMillis() - start);
    }

    // ---------------------------------------------------------------- a) AARs
    static List<Path> aarList(String file) throws IOException {
        // The file holds a ':'-separated path list; only entries ending in .aar are kept, so
        // "a.jar:b.aar" yields just b.aar.
        List<Path> out = new ArrayList<>();
        if (file == null || !Files.exists(Paths.get(file))) return out;
        for (String p : Files.readString(Paths.get(file)).trim().split(":"))
            if (p.endsWith(".aar")) out.add(Paths.get(p));
        return out;
    }

    static Path unpack(Path aar, Path classes) throws IOException {
        // The unpack directory is named after the file, so two AARs with the same file name share
        // one directory and stamp.
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = android.resolve("aar").resolve(name);
        Path stamp = dir.resolve(".stamp");
        // The stamp key combines the AAR path, its modification time and the classes directory; a
        // match skips the whole unpack, provided the classes directory still exists.
        String key = aar + " " + Files.getLastModifiedTime(aar) + " " + classes;
        if (Files.exists(stamp) && Files.readString(stamp).equals(key) && Files.isDirectory(classes)) return dir;
        // A stale or missing stamp causes a full re-unpack, and the stamp is written only at the
        // end, so an unpack that failed part way is redone next run.
        deleteTree(dir);
        unzip(aar, dir, e -> true);
        Files.createDirectories(classes);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipFile z = new ZipFile(jar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    // module-info.class is left out so the merged classes directory does not gain
                    // a module descriptor from one jar.
                    if (e.isDirectory() || e.getName().equals("module-info.class")) continue;
                    Path out = classes.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    try (InputStream in = z.getInputStream(e)) {
                        // Service lists from several jars are joined with a newline rather than
                        // overwritten, so every provider line is kept; any other file is replaced
                        // by the last jar that has it.
                        if (e.getName().startsWith("META-INF/services/") && Files.exists(out))
                            Files.write(out, ("\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                        else Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        Files.writeString(stamp, key);
        return dir;
    }

    // ---------------------------------------------------------------- b) res rewriting for aapt v1
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : xmlFiles(res)) {
            // Macros count only in values directories (values, values-v21 and so on).
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    static void rewriteForAapt(Path res, Map<String, String> macros) throws Exception {
        for (Path f : xmlFiles(res)) {
            // o keeps the original text so the file is written back only when a rewrite changed
            // it.
            String s = Files.readString(f), o = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (s.contains("@macro/")) {
                // An unknown macro name is left as the original @macro/ text; quoteReplacement
                // keeps '$' or '\' in a macro body literal.
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                s = sb.toString();
            }
            if (values) {
                // Macro declarations are removed after substitution.
                s = MACRO.matcher(s).replaceAll("");
                // Both the self-closing and the empty-body forms of id tags become the generic
                // item form.
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A dimen whose body is a percentage, such as 50% or 10%p, becomes a fraction
                // item; the '%' is required, so plain numbers are left as dimens.
                s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                        "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
                if (s.contains("<declare-styleable")) s = fixStyleables(s);
            }
            // Runs after the text rewrites, so extracted files carry substituted macros.
            if (s.contains("aapt:attr")) s = extractInlineAttrs(f, s);
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    /**
     * Within each declare-styleable, a repeated attr name keeps only its first occurrence, and an
     * android: attr is cut down to a bare reference, dropping any format or child values.
     */
    static String fixStyleables(String s) {
        Matcher m = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String body = m.group(2);
            Set<String> seen = new HashSet<>();
            Matcher a = Pattern.compile("<attr\\b([^>]*?)(/>|>.*?</attr>)", Pattern.DOTALL).matcher(body);
            StringBuilder nb = new StringBuilder();
            while (a.find()) {
                Matcher nm = Pattern.compile("name=\"([^\"]+)\"").matcher(a.group(1));
                // An attr without a name gets "", so a second nameless attr in the same styleable
                // is dropped.
                String name = nm.find() ? nm.group(1) : "", rep;
                if (!seen.add(name)) rep = "";
                else if (name.startsWith("android:")) rep = "<attr name=\"" + name + "\"/>";
                else rep = a.group();
                a.appendReplacement(nb, Matcher.quoteReplacement(rep));
            }
            a.appendTail(nb);
            // Each styleable is rebuilt from its own opening tag, filtered body and closing tag;
            // text outside styleables is copied unchanged by appendTail.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + nb + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String extractInlineAttrs(Path file, String s) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so extract can match the aapt namespace URI rather than a
        // prefix.
        f.setNamespaceAware(true);
        org.w3c.dom.Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
        String base = file.getFileName().toString().replaceFirst("\\.xml$", "");
        // A one-element array lets every recursive call share and advance the same counter, so
        // each extracted file in one source file gets a unique number.
        int[] count = {0};
        boolean changed = extract(doc.getDocumentElement(), file.getParent(), base, count);
        // The original text is returned when nothing was extracted, so files without inline attrs
        // are not re-serialized.
        return changed ? serialize(doc) : s;
    }

    /**
     * Returns whether anything under el was extracted; each inline aapt:attr child becomes its own
     * file in dir and is replaced by a reference attribute on el.
     */
    static boolean extract(org.w3c.dom.Element el, Path dir, String base, int[] count) throws Exception {
        boolean changed = false;
        org.w3c.dom.NodeList kids = el.getChildNodes();
        // Walks children backwards because removeChild shrinks the live NodeList; indexes below
        // the removed one stay valid, so the last inline attr gets the lowest number.
        for (int i = kids.getLength() - 1; i >= 0; i--) {
            if (!(kids.item(i) instanceof org.w3c.dom.Element)) continue;
            org.w3c.dom.Element k = (org.w3c.dom.Element) kids.item(i);
            if ("attr".equals(k.getLocalName()) && "http://schemas.android.com/aapt".equals(k.getNamespaceURI())) {
                org.w3c.dom.Element inner = null;
                for (org.w3c.dom.Node c = k.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof org.w3c.dom.Element) { inner = (org.w3c.dom.Element) c; break; }
                // For icon.xml the first extracted child is named icon__aapt0; nested inline attrs
                // inside it use that name as their base.
                String name = base + "__aapt" + count[0]++;
                // Recursing into the inner element first moves nested inline attrs out before the
                // element is copied into its own document.
                extract(inner, dir, name, count);
                org.w3c.dom.Document nd = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                org.w3c.dom.Element copy = (org.w3c.dom.Element) nd.importNode(inner, true);
                // The android and app namespace declarations are put on the new root element so
                // the extracted file declares those prefixes.
                copy.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", "http://schemas.android.com/apk/res/android");
                copy.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:app", "http://schemas.android.com/apk/res-auto");
                nd.appendChild(copy);
                Files.writeString(dir.resolve(name + ".xml"), serialize(nd));
                String attr = k.getAttribute("name");
                // The resource type comes from the directory name before any '-', so drawable-v24
                // gives @drawable/icon__aapt0.
                String type = dir.getFileName().toString().split("-")[0];
                // android: names are set with the android namespace, so the value lands on the
                // qualified attribute; others are set as plain attributes.
                if (attr.startsWith("android:"))
                    el.setAttributeNS("http://schemas.android.com/apk/res/android", attr, "@" + type + "/" + name);
                else el.setAttribute(attr, "@" + type + "/" + name);
                el.removeChild(k);
                changed = true;
            } else changed |= extract(k, dir, base, count);
        }
        return changed;
    }

    static String serialize(org.w3c.dom.Document doc) throws Exception {
        // A Transformer with no stylesheet copies the DOM to text as it stands.
        javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        StringWriter w = new StringWriter();
        t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(w));
        return w.toString();
    }

    static void collectIds(Path res, Set<String> ids) throws IOException {
        // Only @+id/ references are collected; dots are allowed in names.
        Pattern p = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path f : xmlFiles(res)) {
            Matcher m = p.matcher(Files.readString(f));
            while (m.find()) ids.add(m.group(1));
        }
    }

    // ---------------------------------------------------------------- c) framework stub
    static Path frameworkStub(Path androidAll) throws Exception {
        Path apk = android.resolve("framework-stub.apk");
        // The stub is rebuilt only when the androidAll path or its modification time differs from
        // the stamp.
        String key = androidAll + " " + Files.getLastModifiedTime(androidAll);
        Path stamp = android.resolve("framework-stub.stamp");
        if (Files.exists(apk) && Files.exists(stamp) && Files.readString(stamp).equals(key)) return apk;
        Set<String> have = new HashSet<>();
        // From aapt's dump, the optional '^' and "-private" are dropped, so a line for
        // ^attr-private/foo records attr/foo as present.
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:\\^?(\\w+?)(?:-private)?/(\\S+):").matcher(
                runOut(List.of("aapt", "dump", "resources", FRAMEWORK_RES)));
        while (m.find()) have.add(m.group(1) + "/" + m.group(2));
        Map<String, Integer> want = new TreeMap<>();
        try (ZipFile z = new ZipFile(androidAll.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                // Reads the int constants of each android/R$type class in the jar except
                // styleable, whose values are arrays and indexes rather than resource ids.
                Matcher c = Pattern.compile("android/R\\$(\\w+)\\.class").matcher(e.getName());
                if (!c.matches() || c.group(1).equals("styleable")) continue;
                try (InputStream in = z.getInputStream(e)) { readIntConstants(in.readAllBytes(), c.group(1), want); }
            }
        }
        StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        Set<String> used = new HashSet<>();
        for (Map.Entry<String, Integer> e : want.entrySet()) {
            String[] tn = e.getKey().split("/");
            int id = e.getValue();
            // Skips names framework-res.apk already has, ids outside package 0x01, and ids another
            // name already took; the TreeMap's alphabetical order decides which name keeps a
            // shared id.
            if (have.contains(e.getKey()) || (id >>> 24) != 1 || !used.add(String.valueOf(id))) continue;
            String t = tn[0], n = tn[1];
            switch (t) {
                // Only attrs whose type byte is 1 are stubbed; the broad format lets the stub attr
                // accept any usual value kind.
                case "attr": if (((id >> 16) & 0xff) != 1) continue;
                    values.append("<attr name=\"").append(n).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"); break;
                case "color": values.append("<color name=\"").append(n).append("\">#ff000000</color>\n"); break;
                case "string": values.append("<string name=\"").append(n).append("\">").append(n).append("</string>\n"); break;
                case "id": values.append("<item type=\"id\" name=\"").append(n).append("\"/>\n"); break;
                case "dimen": values.append("<dimen name=\"").append(n).append("\">0dp</dimen>\n"); break;
                case "integer": values.append("<integer name=\"").append(n).append("\">0</integer>\n"); break;
                case "bool": values.append("<bool name=\"").append(n).append("\">false</bool>\n"); break;
                case "style": values.append("<style name=\"").append(n).append("\"/>\n"); break;
                case "drawable": values.append("<drawable name=\"").append(n).append("\">#00000000</drawable>\n"); break;
                default: continue;
            }
            // Each stub name is pinned to its id in the jar's R class, so code compiled against
            // those constants finds the same ids in the link.
            pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, id));
        }
        Path dir = android.resolve("framework-stub");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n"));
        Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // The stub is linked against framework-res.apk so its placeholder values can use framework
        // names.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", FRAMEWORK_RES, "-F", apk.toString()));
        Files.writeString(stamp, key);
        return apk;
    }

    // Reads the static final int fields (name -> ConstantValue) of a class file.
    static void readIntConstants(byte[] b, String type, Map<String, Integer> out) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        // Skips the magic number and the minor and major versions.
        in.readInt(); in.readUnsignedShort(); in.readUnsignedShort();
        int cpCount = in.readUnsignedShort();
        Object[] cp = new Object[cpCount];
        for (int i = 1; i < cpCount; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                // Utf8 and Integer entries are the only ones stored, since field names and int
                // constant values come from them; readUTF reads the modified UTF-8 class files
                // use.
                case 1: cp[i] = in.readUTF(); break;
                case 3: cp[i] = in.readInt(); break;
                case 4: in.readInt(); break;
                // Long and Double entries occupy two pool slots, so the index skips one extra.
                case 5: case 6: in.readLong(); i++; break;
                // The skipped lengths follow the class-file constant pool layout; an unknown tag
                // stops the parse rather than misreading the rest of the file.
                case 7: case 8: case 16: case 19: case 20: in.readUnsignedShort(); break;
                case 9: case 10: case 11: case 12: case 17: case 18: in.readInt(); break;
                case 15: in.readUnsignedByte(); in.readUnsignedShort(); break;
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Skips access flags, this_class and super_class.
        in.readUnsignedShort(); in.readUnsignedShort(); in.readUnsignedShort();
        int ifaces = in.readUnsignedShort();
        for (int i = 0; i < ifaces; i++) in.readUnsignedShort();
        int fields = in.readUnsignedShort();
        for (int i = 0; i < fields; i++) {
            // Each field gives its access flags, name index, descriptor index and attributes; only
            // name and ConstantValue are used, and methods are never read.
            in.readUnsignedShort();
            String name = (String) cp[in.readUnsignedShort()];
            in.readUnsignedShort();
            int attrs = in.readUnsignedShort();
            for (int a = 0; a < attrs; a++) {
                String an = (String) cp[in.readUnsignedShort()];
                int len = in.readInt();
                // A ConstantValue whose pool entry is an Integer records the field as type/name;
                // other attributes are skipped by their length.
                if (an.equals("ConstantValue") && len == 2) {
                    Object v = cp[in.readUnsignedShort()];
                    if (v instanceof Integer) out.put(type + "/" + name, (Integer) v);
                } else in.skipBytes(len);
            }
        }
    }

    // ---------------------------------------------------------------- d) ids
    static Map<String, Integer> readRJava(Path rJava) throws IOException {
        // Reads R.java line by line: a class line sets the current type, and each int field line
        // after it is recorded as type/name, so one declaration per line is assumed.
        Map<String, Integer> out = new LinkedHashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("static final class (\\w+)");
        Pattern field = Pattern.compile("static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = field.matcher(line);
            if (f.find() && type != null && !type.equals("styleable")) {
                String v = f.group(2);
                // Hex is parsed as a long and then narrowed, so values of 0x80000000 and above
                // wrap to negative ints instead of throwing.
                out.put(type + "/" + f.group(1), v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v));
            }
        }
        return out;
    }

    /**
     * Returns the type byte of the first entry of that type, such as 2 for 0x7f020000, or -1 when
     * the type is absent.
     */
    static int typeOf(Map<String, Integer> ids, String type) {
        for (Map.Entry<String, Integer> e : ids.entrySet())
            if (e.getKey().startsWith(type + "/")) return (e.getValue() >> 16) & 0xff;
        return -1;
    }

    /**
     * Exchanges types a and b in app ids: swapType(0x7f020003, 1, 2) is 0x7f010003, while a
     * framework id such as 0x01010000 comes back unchanged.
     */
    static int swapType(int id, int a, int b) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >> 16) & 0xff;
        if (t == a) return (id & 0xff00ffff) | (b << 16);
        if (t == b) return (id & 0xff00ffff) | (a << 16);
        return id;
    }

    /**
     * ints maps "type/name" to an id, arrays maps "type/name" to the raw array text, and lines
     * keeps every parsed row in file order for writeLibraryR.
     */
    static class RTxt {
        Map<String, Integer> ints = new LinkedHashMap<>();
        Map<String, String> arrays = new LinkedHashMap<>();
        List<String[]> lines = new ArrayList<>();
    }

    static RTxt readRTxt(Path file) throws IOException {
        RTxt r = new RTxt();
        for (String line : Files.readAllLines(file)) {
            // A row such as "int[] styleable Foo { 0x7f010000, 0x7f010001 }" splits into four
            // parts, the limit keeping the braces intact; rows with fewer parts are skipped.
            String[] p = line.trim().split("\\s+", 4);
            if (p.length < 4) continue;
            r.lines.add(p);
            // Long.decode accepts both hex ids and the decimal indexes used for styleable ints.
            if (p[0].equals("int")) r.ints.put(p[1] + "/" + p[2], (int) Long.decode(p[3]).longValue());
            else r.arrays.put(p[1] + "/" + p[2], p[3]);
        }
        return r;
    }

    // ---------------------------------------------------------------- d) swapping two type ids in the linked apk
    static void swapApk(Path apk, int a, int b) throws IOException {
        // Entries are written to a temporary file that then replaces the APK, so the original is
        // not overwritten while it is still being read.
        Path tmp = apk.resolveSibling("resources.ap_.tmp");
        try (ZipFile z = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(z.entries())) {
                byte[] data;
                try (InputStream in = z.getInputStream(e)) { data = in.readAllBytes(); }
                if (e.getName().equals("resources.arsc")) swapTable(data, a, b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && (data[0] & 0xff) == 3 && data[1] == 0) swapXml(data, a, b);
                ZipEntry n = new ZipEntry(e.getName());
                // Stored entries must carry size and CRC up front for ZipOutputStream;
                // resources.arsc is always written stored, while other entries fall back to
                // deflated.
                if (e.getMethod() == ZipEntry.STORED || e.getName().equals("resources.arsc")) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setMethod(ZipEntry.STORED);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapValue(ByteBuffer bb, int at, int a, int b) {
        // In a resource value the type byte is at offset 3 and the data at offset 4; reference,
        // attribute and their dynamic forms hold an id that needs swapping.
        int dataType = bb.get(at + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08)
            bb.putInt(at + 4, swapType(bb.getInt(at + 4), a, b));
    }

    static void swapTable(byte[] data, int a, int b) {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Chunks start after the table header, whose size is at offset 2; each chunk's size is at
        // offset 4.
        int pos = bb.getShort(2) & 0xffff;
        while (pos < data.length) {
            int type = bb.getShort(pos) & 0xffff, size = bb.getInt(pos + 4);
            if (type == 0x200) swapPackage(bb, pos, size, a, b);
            pos += size;
        }
    }

    static void swapPackage(ByteBuffer bb, int start, int size, int a, int b) {
        // The package id is at offset 8; the framework and other packages are left alone.
        int header = bb.getShort(start + 2) & 0xffff;
        if (bb.getInt(start + 8) != 0x7f) return;
        // 268 is the package header's offset to the type-name pool: 8 bytes of chunk header, a
        // 4-byte id and a 256-byte name.
        int typeStrings = start + bb.getInt(start + 268);
        // the type-name pool: entry (id - 1) names type id; swap the two offsets
        int poolHeader = bb.getShort(typeStrings + 2) & 0xffff;
        int offA = typeStrings + poolHeader + 4 * (a - 1), offB = typeStrings + poolHeader + 4 * (b - 1);
        int va = bb.getInt(offA);
        bb.putInt(offA, bb.getInt(offB));
        bb.putInt(offB, va);
        // Walks the package's inner chunks: type spec (0x202) and type (0x201) chunks carry their
        // type id byte at offset 8.
        int pos = start + header;
        while (pos < start + size) {
            int type = bb.getShort(pos) & 0xffff, chunkHeader = bb.getShort(pos + 2) & 0xffff, chunkSize = bb.getInt(pos + 4);
            if (type == 0x202 || type == 0x201) {
                int id = bb.get(pos + 8) & 0xff;
                if (id == a) bb.put(pos + 8, (byte) b);
                else if (id == b) bb.put(pos + 8, (byte) a);
            }
            if (type == 0x201) {
                // A type chunk gives its flags at 9, entry count at 12 and the start of entry data
                // at 16; the entry offset table follows its header.
                int flags = bb.get(pos + 9) & 0xff, count = bb.getInt(pos + 12), entries = pos + bb.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off;
                    // With 16-bit offsets, 0xffff marks a missing entry and others count 4-byte
                    // units; sparse tables keep the offset in the upper half of each 4-byte slot;
                    // otherwise offsets are 32-bit and -1 marks a missing entry.
                    if ((flags & 0x02) != 0) {
                        int o16 = bb.getShort(pos + chunkHeader + 2 * i) & 0xffff;
                        off = o16 == 0xffff ? -1 : o16 * 4;
                    } else if ((flags & 0x01) != 0) {
                        off = (bb.getShort(pos + chunkHeader + 4 * i + 2) & 0xffff) * 4;
                    } else off = bb.getInt(pos + chunkHeader + 4 * i);
                    if (off == -1) continue;
                    int e = entries + off, esize = bb.getShort(e) & 0xffff, eflags = bb.getShort(e + 2) & 0xffff;
                    // A complex entry holds a parent id at 8, a count at 12, then 12-byte maps of
                    // a name id and a value; a simple entry's value follows its header.
                    if ((eflags & 0x0001) != 0) {
                        bb.putInt(e + 8, swapType(bb.getInt(e + 8), a, b));
                        int n = bb.getInt(e + 12);
                        for (int k = 0, m = e + esize; k < n; k++, m += 12) {
                            bb.putInt(m, swapType(bb.getInt(m), a, b));
                            swapValue(bb, m + 4, a, b);
                        }
                    } else swapValue(bb, e + esize, a, b);
                }
            }
            pos += chunkSize;
        }
    }

    static void swapXml(byte[] data, int a, int b) {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The walk starts after the XML file header and swaps ids in the resource map, in
        // start-element attribute values, and in CDATA values.
        int pos = bb.getShort(2) & 0xffff;
        while (pos < data.length) {
            int type = bb.getShort(pos) & 0xffff, header = bb.getShort(pos + 2) & 0xffff, size = bb.getInt(pos + 4);
            if (type == 0x180) {
                // The resource map chunk is a plain array of attribute ids after its header.
                for (int i = pos + header; i < pos + size; i += 4) bb.putInt(i, swapType(bb.getInt(i), a, b));
            } else if (type == 0x102) {
                int ext = pos + header;
                // The attribute extension gives the attribute start, size and count; each
                // attribute's typed value sits 12 bytes in, after namespace, name and raw value.
                int attrStart = bb.getShort(ext + 8) & 0xffff, attrSize = bb.getShort(ext + 10) & 0xffff, count = bb.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) swapValue(bb, ext + attrStart + i * attrSize + 12, a, b);
            } else if (type == 0x104) {
                swapValue(bb, pos + header + 4, a, b);
            }
            pos += size;
        }
    }

    // ---------------------------------------------------------------- e) library R classes
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // DOTALL lets the manifest tag span lines; null means no package attribute was found.
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Names come from the library's own R.txt but values from the final link, so names absent from
     * the link are dropped and the library sees the app's ids.
     */
    static void writeLibraryR(Path gen, String libPkg, RTxt lib, RTxt fin) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String[] p : lib.lines) {
            String key = p[1] + "/" + p[2];
            String value;
            if (p[0].equals("int")) {
                Integer v = fin.ints.get(key);
                if (v == null) continue;
                // Styleable ints are attribute indexes and are written in decimal; all other ids
                // in hex.
                value = p[1].equals("styleable") ? String.valueOf(v) : String.format("0x%08x", v);
                classes.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static final int ").append(p[2]).append(" = ").append(value).append(";\n");
            } else {
                String v = fin.arrays.get(key);
                if (v == null) continue;
                classes.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static final int[] ").append(p[2]).append(" = ").append(v).append(";\n");
            }
        }
        StringBuilder src = new StringBuilder("// Generated by tools/AndroidResources.java from the linked R.txt.\npackage ")
                .append(libPkg).append(";\n\npublic final class R {\n  private R() {}\n");
        // Inner classes appear in TreeMap order by type name, fields within each in the library
        // R.txt's order.
        for (Map.Entry<String, StringBuilder> e : classes.entrySet())
            src.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey())
                    .append("() {}\n").append(e.getValue()).append("  }\n");
        Path out = gen.resolve(libPkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.append("}\n"));
    }

    // ---------------------------------------------------------------- files and processes
    static List<Path> xmlFiles(Path root) throws IOException {
        // A missing or non-directory root yields an empty list rather than an error.
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).collect(Collectors.toList());
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source still creates the target, so callers can rely on it existing.
        if (!Files.isDirectory(from)) { Files.createDirectories(to); return; }
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // Relativizing through a String lets the source and target sit on different file
                // systems; existing target files are overwritten, so copies into one target merge.
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order deletes children before their parent directory.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static void unzip(Path zip, Path dir, java.util.function.Predicate<ZipEntry> which) throws IOException {
        try (ZipFile z = new ZipFile(zip.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                if (e.isDirectory() || !which.test(e)) continue;
                // Entries whose normalized path leaves dir are skipped, so names with ".." cannot
                // write outside it.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a chatty process cannot block on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(out);
            // On failure the full output goes to stderr and the message names the first four
            // arguments, such as aapt package -f --auto-add-overlay.
            throw new IllegalStateException("aapt failed (" + rc + "): " + String.join(" ", cmd.subList(0, Math.min(4, cmd.size()))));
        }
    }

    static String runOut(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code is ignored; callers get whatever output was produced.
        p.waitFor();
        return out;
    }
}
