// Build helper, run by maven-antrun-plugin (see pom.xml) as `java build/Resources.java`.
// - Unpacks each AAR into target/aars and its classes into target/classes (test-classes for "test").
// - Links the resources with Debian's aapt (aapt1) so that every resource named by the committed R
//   classes (com.welnetec.diaryandnotes.R, androidx.cardview.R) gets exactly their id. aapt1 wants
//   type 0x01 to be attr, while those classes have anim at 0x01 and attr at 0x04: the ids are pinned
//   with the two type ids swapped, and the output (resources.arsc, binary XML, library R.java) is
//   swapped back.
// - Writes Robolectric's com/android/tools/test_config.properties.
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * main runs in a fixed order: unpack the AARs, stop for a test run, run a first aapt pass that
 * only lists names, build public.xml from the committed ids, run a second pass that writes the APK
 * and the library R classes, then swap the ids in the APK's bytes.
 */
public class Resources {
    static final String APP = "com.welnetec.diaryandnotes";
    static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // Any args[1] other than "test" is the framework jar that aapt gets with -I.
        boolean test = args[1].equals("test");
        Path classes = target.resolve(test ? "test-classes" : "classes");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : args.length > 2 ? args[2].split(File.pathSeparator) : new String[0]) {
            if (aar.isEmpty()) continue;
            Path dir = target.resolve("aars").resolve(Paths.get(aar).getFileName().toString());
            unzip(Files.readAllBytes(Paths.get(aar)), dir);
            // classes.jar and every file under libs are unpacked into one classes directory, so
            // later jars overwrite equal paths; a missing classes.jar is skipped below.
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) { libs.forEach(jars::add); }
            for (Path jar : jars)
                if (Files.exists(jar)) unzip(Files.readAllBytes(jar), classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // Leaving cardview out of the extra packages means aapt writes no R class for it, so
            // the committed androidx.cardview.R is the only one.
            if (m.find() && !m.group(1).equals("androidx.cardview")) packages.add(m.group(1));
        }
        // A test run needs only the unpacked classes.
        if (test) return;

        // First pass: which resources exist.
        Path names = target.resolve("r-names");
        String framework = args[1];
        // The first pass has no public.xml, extra packages or APK; it only yields the app R.java,
        // whose names tell which resources exist.
        aapt(framework, resDirs, null, names, null, null);
        Map<String, Integer> existing = readR(names.resolve(APP.replace('.', '/') + "/R.java"));

        // The ids of the committed R classes, type ids of attr and anim swapped.
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Map<String, Integer> pinned = readR(Paths.get("src/main/java/com/welnetec/diaryandnotes/R.java"));
        pinned.putAll(readR(Paths.get("src/main/java/androidx/cardview/R.java")));
        // R names style "A.B" as A_B: the dotted names come from the values files.
        Map<String, String> styles = new LinkedHashMap<>();
        for (String res : resDirs) styleNames(Paths.get(res), styles);
        styleNames(Paths.get("src/main/res"), styles);
        for (Map.Entry<String, Integer> e : pinned.entrySet()) {
            // Pinned names that no resource defines any more get no public entry.
            if (!existing.containsKey(e.getKey())) continue;
            String[] tn = e.getKey().split("/");
            if (tn[0].equals("style")) tn[1] = styles.get(tn[1]);
            if (tn[0].equals("id")) pub.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            // For example, a committed attr id 0x7f040002 is pinned as 0x7f010002 and an anim id
            // 0x7f010005 as 0x7f040005; ids of other types stay as they are.
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], swap(e.getValue())));
        }
        Path pubRes = target.resolve("public-res/values");
        Files.createDirectories(pubRes);
        Files.writeString(pubRes.resolve("public.xml"), pub.append("</resources>\n"));

        // Second pass: the APK and the libraries' R classes.
        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        // public-res comes after src/main/res and before the AARs on the -S list; --extra-packages
        // takes the packages joined with ':'.
        aapt(framework, resDirs, target.resolve("public-res").toString(), gen, String.join(":", packages), apk);
        // The app keeps its committed R, which already holds the unswapped ids.
        Files.delete(gen.resolve(APP.replace('.', '/') + "/R.java"));
        try (Stream<Path> rs = Files.walk(gen)) {
            for (Path r : (Iterable<Path>) rs.filter(p -> p.toString().endsWith("R.java"))::iterator) {
                // One left-to-right pass swaps both prefixes: 0x7f010003 becomes 0x7f040003 and
                // 0x7f040003 becomes 0x7f010003; two separate replacements would undo each other.
                Matcher m = Pattern.compile("0x7f0([14])").matcher(Files.readString(r));
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, m.group(1).equals("1") ? "0x7f04" : "0x7f01");
                Files.writeString(r, m.appendTail(sb).toString());
            }
        }
        // patchApk must run exactly once on aapt's output, since a second run would swap the ids
        // back.
        patchApk(apk);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath() + "\nandroid_custom_package=" + APP + "\n");
    }

    /**
     * aapt runs as an external process from the PATH and shares this process's console; -m makes
     * package directories under -J, and a non-zero exit throws with the full command.
     */
    static void aapt(String framework, List<String> libRes, String publicRes, Path gen, String packages, Path apk) throws Exception {
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", framework,
                "-S", "src/main/res"));
        if (publicRes != null) cmd.addAll(List.of("-S", publicRes));
        for (String r : libRes) cmd.addAll(List.of("-S", r));
        cmd.addAll(List.of("-m", "-J", gen.toString()));
        if (packages != null && !packages.isEmpty()) cmd.addAll(List.of("--extra-packages", packages));
        if (apk != null) cmd.addAll(List.of("-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    /** "type/name" to id, from an R.java; styleable is left out. */
    static Map<String, Integer> readR(Path r) throws IOException {
        // Each field belongs to the last class header above it, and the LinkedHashMap keeps file
        // order, which becomes the order of the public entries.
        Map<String, Integer> ids = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(r)) {
            Matcher c = CLASS.matcher(line), f = FIELD.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && !"styleable".equals(type))
                ids.put(type + "/" + f.group(1), Integer.decode(f.group(2)));
        }
        return ids;
    }

    static void styleNames(Path res, Map<String, String> styles) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // Only files in directories whose names start with values are read; for example
            // Theme.App.Dark is stored under Theme_App_Dark, and a later file wins on an equal
            // key.
            for (Path f : (Iterable<Path>) files.filter(p -> p.getParent().getFileName().toString().startsWith("values"))::iterator) {
                Matcher m = Pattern.compile("<style\\s+name=\"([^\"]+)\"").matcher(Files.readString(f));
                while (m.find()) styles.put(m.group(1).replace('.', '_'), m.group(1));
            }
        }
    }

    static int swap(int id) {
        // Only the package and type, the high 16 bits, are compared, and the entry index is kept:
        // 0x7f01000a gives 0x7f04000a.
        int t = id >>> 16;
        return t == 0x7f01 ? (id & 0xffff) | 0x7f040000 : t == 0x7f04 ? (id & 0xffff) | 0x7f010000 : id;
    }

    static void unzip(byte[] zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir are skipped; without the manifest check
                // each unpacked jar would write META-INF/MANIFEST.MF to the same place.
                if (e.isDirectory() || !out.startsWith(dir) || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Files.createDirectories(out.getParent());
                Files.write(out, in.readAllBytes());
            }
        }
    }

    static void patchApk(Path apk) throws IOException {
        // The APK is rebuilt in memory and written back only at the end, so a failure part-way
        // leaves aapt's file as it was.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) patchTable(b);
                else if (b.limit() > 8 && b.getShort(0) == 0x0003) patchXml(b);
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // ZipOutputStream rejects a STORED entry whose size and CRC are not set before
                // putNextEntry.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(b.array());
                    n.setSize(b.limit());
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(b.array());
            }
        }
        Files.write(apk, bytes.toByteArray());
    }

    /** A Res_value at off: references and attribute references to 0x7f01/0x7f04 are swapped. */
    static void patchValue(ByteBuffer b, int off) {
        // dataType is the fourth byte of a Res_value; 1 and 2 are reference and attribute, 7 and 8
        // are their dynamic forms, and only these four are swapped.
        int dataType = b.get(off + 3) & 0xff;
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8)
            b.putInt(off + 4, swap(b.getInt(off + 4)));
    }

    static void patchTable(ByteBuffer b) {
        // Top-level chunks follow the table header, and each chunk's size at offset 4 gives the
        // start of the next; only package chunks (0x0200) are patched.
        for (int p = b.getShort(2); p < b.limit(); p += b.getInt(p + 4)) {
            if (b.getShort(p) != 0x0200) continue;
            // The type-name pool: entry i names type i + 1.
            int pool = p + b.getInt(p + 268);
            // The string offsets array follows the pool header, and the pool's own offset is read
            // at 268 in the package header; swapping entries 0 and 3 renames types 1 and 4.
            int offsets = pool + (b.getShort(pool + 2) & 0xffff);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 12));
            b.putInt(offsets + 12, first);
            int end = p + b.getInt(p + 4);
            // Child chunks start after the package header; type chunks (0x0201) and type spec
            // chunks (0x0202) hold their type id at offset 8, and 5 - id turns 1 into 4 and 4 into
            // 1.
            for (int c = p + (b.getShort(p + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
                int type = b.getShort(c);
                if (type != 0x0201 && type != 0x0202) continue;
                int id = b.get(c + 8);
                if (id == 1 || id == 4) b.put(c + 8, (byte) (5 - id));
                if (type == 0x0202) continue;
                int count = b.getInt(c + 12), entries = c + b.getInt(c + 16);
                int index = c + (b.getShort(c + 2) & 0xffff);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(index + 4 * i);
                    // An entry offset of -1 means this configuration has no such entry.
                    if (off == -1) continue;
                    int e = entries + off, size = b.getShort(e) & 0xffff;
                    // Flag bit 1 marks a bag; a simple entry's single Res_value sits right after
                    // its header, which is size bytes long.
                    if ((b.getShort(e + 2) & 1) == 0) {
                        patchValue(b, e + size);
                        continue;
                    }
                    // A bag's parent id is swapped, and so is each 12-byte map, which holds an
                    // attribute id followed by a Res_value.
                    b.putInt(e + 8, swap(b.getInt(e + 8)));
                    for (int m = 0, map = e + size; m < b.getInt(e + 12); m++, map += 12) {
                        b.putInt(map, swap(b.getInt(map)));
                        patchValue(b, map + 4);
                    }
                }
            }
        }
    }

    static void patchXml(ByteBuffer b) {
        for (int p = b.getShort(2); p < b.limit(); p += b.getInt(p + 4)) {
            int type = b.getShort(p), body = p + (b.getShort(p + 2) & 0xffff);
            if (type == 0x0180) {
                // The resource map is an array of 32-bit attribute ids, and each one is swapped.
                for (int i = body; i < p + b.getInt(p + 4); i += 4) b.putInt(i, swap(b.getInt(i)));
            } else if (type == 0x0102) {
                // Attribute start, size and count sit at 8, 10 and 12 of the element extension;
                // each attribute's Res_value is 12 bytes into it, while a CDATA node's is 4 bytes
                // in.
                int start = b.getShort(body + 8) & 0xffff, size = b.getShort(body + 10) & 0xffff;
                for (int i = 0, count = b.getShort(body + 12) & 0xffff; i < count; i++)
                    patchValue(b, body + start + i * size + 12);
            } else if (type == 0x0104) {
                patchValue(b, body + 4);
            }
        }
    }
}
