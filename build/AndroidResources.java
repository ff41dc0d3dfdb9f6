import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources) with the JDK's single-file launcher.
 *
 * 1. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
 *    target/classes (test-only AARs of androidx.test to target/test-classes), their res/ folders
 *    are handed to aapt.
 * 2. Runs Debian's aapt on src/main/res and the libraries' res, writing the R classes to
 *    target/generated-sources/r and the compiled resources to target/resources.ap_.
 * 3. Keeps the ids of the committed src/main/java/androidx/cardview/R.java: a public.xml pins them,
 *    with attr at type 0x01 (aapt 1 insists on it), and afterwards type ids 0x01 and 0x03 are
 *    swapped in the resource table, in every compiled XML and in the generated R classes, so that
 *    attr ends up at 0x03 as the committed R.java says.
 * 4. Writes Robolectric's com/android/tools/test_config.properties to target/test-classes.
 *
 * Arguments: the project folder, and the colon-separated packages that aapt writes R classes for
 * besides the app's own.
 */
public class AndroidResources {

    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        List<String> resDirs = unpackAars(target);

        Path pin = target.resolve("pin");
        Files.createDirectories(pin.resolve("values"));
        Files.writeString(pin.resolve("values/public.xml"),
                publicXml(base.resolve("src/main/java/androidx/cardview/R.java")));

        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors", "--min-sdk-version", "21",
                "--target-sdk-version", "29", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-S", pin.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.addAll(Arrays.asList("--extra-packages", args[1], "-J", gen.toString(), "-F", apk.toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        swapTypesInApk(apk);
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path r : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Files.writeString(r, swapTypesInJava(Files.readString(r)));
            }
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=uk.co.ixbevel\n");
    }

    /** Returns the res folders of the AARs, in file-name order. */
    private static List<String> unpackAars(Path target) throws IOException {
        List<String> resDirs = new ArrayList<>();
        Path[] aars;
        try (Stream<Path> list = Files.list(target.resolve("aars"))) {
            aars = list.filter(p -> p.toString().endsWith(".aar")).sorted().toArray(Path[]::new);
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            Path classes = target.resolve(name.startsWith("androidx.test.") ? "test-classes" : "classes");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    byte[] data;
                    try (InputStream in = zip.getInputStream(entry)) {
                        data = in.readAllBytes();
                    }
                    if (entry.getName().endsWith(".jar")) {
                        unzipClasses(data, classes);
                    } else if (entry.getName().startsWith("res/")) {
                        write(dir.resolve(entry.getName()), data);
                    }
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res").toString());
            }
        }
        return resDirs;
    }

    private static void unzipClasses(byte[] jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                    write(out.resolve(entry.getName()), in.readAllBytes());
                }
            }
        }
    }

    private static void write(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    /** A public.xml that gives every resource of the committed R.java its id, attr moved to type 0x01. */
    static String publicXml(Path rJava) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Matcher type = Pattern.compile("static final class (\\w+) \\{\\s*private \\w+\\(\\) \\{\\}([^}]*)\\}").matcher(Files.readString(rJava));
        while (type.find()) {
            if (type.group(1).equals("styleable")) {
                continue;
            }
            Matcher entry = Pattern.compile("(\\w+) = (\\d+)").matcher(type.group(2));
            while (entry.find()) {
                int id = Integer.parseInt(entry.group(2));
                if (type.group(1).equals("attr")) {
                    id = swapType(id);
                }
                String name = type.group(1).equals("style") ? entry.group(1).replace('_', '.') : entry.group(1);
                xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type.group(1), name, id));
            }
        }
        return xml.append("</resources>\n").toString();
    }

    /** Swaps type 0x01 and 0x03 of an id in package 0x7f; other ids stay. */
    static int swapType(int id) {
        if ((id >>> 24) != 0x7f) {
            return id;
        }
        int type = (id >> 16) & 0xff;
        if (type == 1 || type == 3) {
            return (id & 0xff00ffff) | ((4 - type) << 16);
        }
        return id;
    }

    static String swapTypesInJava(String source) {
        Matcher m = Pattern.compile("0x7f0([13])([0-9a-fA-F]{4})").matcher(source);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, "0x7f0" + (m.group(1).equals("1") ? "3" : "1") + m.group(2));
        }
        return m.appendTail(out).toString();
    }

    private static void swapTypesInApk(Path apk) throws IOException {
        Map<String, byte[]> entries = new TreeMap<>();
        Map<String, Integer> methods = new TreeMap<>();
        List<String> order = new ArrayList<>();
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                try (InputStream in = zip.getInputStream(entry)) {
                    entries.put(entry.getName(), in.readAllBytes());
                }
                methods.put(entry.getName(), entry.getMethod());
                order.add(entry.getName());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : order) {
                byte[] data = entries.get(name);
                if (name.equals("resources.arsc")) {
                    data = swapTypesInTable(data);
                } else if (name.endsWith(".xml")) {
                    swapTypesInXml(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
                ZipEntry entry = new ZipEntry(name);
                entry.setMethod(methods.get(name));
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.write(apk, bytes.toByteArray());
    }

    private static void swapRef(ByteBuffer b, int pos) {
        b.putInt(pos, swapType(b.getInt(pos)));
    }

    /** Res_value at pos: swaps the data of references and attributes, plain and dynamic. */
    private static void swapValue(ByteBuffer b, int pos) {
        int dataType = b.get(pos + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            swapRef(b, pos + 4);
        }
    }

    static byte[] swapTypesInTable(byte[] table) {
        ByteBuffer b = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
        int pos = b.getShort(2) & 0xffff;
        while (pos < table.length) {
            int chunkType = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (chunkType == 0x0200) {
                swapTypesInPackage(b, pos);
            }
            pos += size;
        }
        return table;
    }

    private static void swapTypesInPackage(ByteBuffer b, int pkg) {
        if (b.getInt(pkg + 8) != 0x7f) {
            return;
        }
        int headerSize = b.getShort(pkg + 2) & 0xffff;
        int end = pkg + b.getInt(pkg + 4);
        // The type names: string i names type i + 1, so swap the offsets of strings 0 and 2.
        int typeStrings = pkg + b.getInt(pkg + 268);
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 8));
        b.putInt(offsets + 8, first);

        // Swap ids and values chunk by chunk, remembering each type's chunks for reordering.
        Map<Integer, ByteArrayOutputStream> byType = new TreeMap<>();
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        int pos = pkg + headerSize;
        int chunksStart = -1;
        while (pos < end) {
            int chunkType = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (chunkType == 0x0202 || chunkType == 0x0201) {
                if (chunksStart < 0) {
                    chunksStart = pos;
                }
                int id = b.get(pos + 8) & 0xff;
                if (id == 1 || id == 3) {
                    id = 4 - id;
                    b.put(pos + 8, (byte) id);
                }
                if (chunkType == 0x0201) {
                    swapEntries(b, pos);
                }
                byType.computeIfAbsent(id, k -> new ByteArrayOutputStream()).write(b.array(), pos, size);
            } else if (chunksStart >= 0) {
                other.write(b.array(), pos, size);
            }
            pos += size;
        }
        byte[] reordered = new byte[end - chunksStart];
        int at = 0;
        for (ByteArrayOutputStream chunks : byType.values()) {
            System.arraycopy(chunks.toByteArray(), 0, reordered, at, chunks.size());
            at += chunks.size();
        }
        System.arraycopy(other.toByteArray(), 0, reordered, at, other.size());
        System.arraycopy(reordered, 0, b.array(), chunksStart, reordered.length);
    }

    private static void swapEntries(ByteBuffer b, int type) {
        int headerSize = b.getShort(type + 2) & 0xffff;
        int entryCount = b.getInt(type + 12);
        int entriesStart = type + b.getInt(type + 16);
        for (int i = 0; i < entryCount; i++) {
            int offset = b.getInt(type + headerSize + 4 * i);
            if (offset == -1) {
                continue;
            }
            int entry = entriesStart + offset;
            int entrySize = b.getShort(entry) & 0xffff;
            int flags = b.getShort(entry + 2) & 0xffff;
            if ((flags & 0x0001) == 0) {
                swapValue(b, entry + entrySize);
                continue;
            }
            swapRef(b, entry + 8);
            int count = b.getInt(entry + 12);
            for (int m = 0; m < count; m++) {
                int map = entry + entrySize + 12 * m;
                swapRef(b, map);
                swapValue(b, map + 4);
            }
        }
    }

    /** A compiled XML: the resource map, typed attribute values and typed CDATA. */
    static void swapTypesInXml(ByteBuffer b) {
        if (b.limit() < 8 || (b.getShort(0) & 0xffff) != 0x0003) {
            return;
        }
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int chunkType = b.getShort(pos) & 0xffff;
            int headerSize = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            if (chunkType == 0x0180) {
                for (int at = pos + headerSize; at < pos + size; at += 4) {
                    swapRef(b, at);
                }
            } else if (chunkType == 0x0102) {
                int ext = pos + headerSize;
                int attributeStart = b.getShort(ext + 8) & 0xffff;
                int attributeSize = b.getShort(ext + 10) & 0xffff;
                int attributeCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attributeCount; i++) {
                    swapValue(b, ext + attributeStart + i * attributeSize + 12);
                }
            } else if (chunkType == 0x0104) {
                swapValue(b, pos + headerSize + 4);
            }
            pos += size;
        }
    }
}
