/*
 * Prepares Android libraries and resources for a plain Java build, entirely through files under
 * target/ and one external aapt process. main reads the two AAR lists, then has unpack extract
 * each AAR and patch its resource XML (fixValues, fixIdRefs). copyClasses then merges the AAR's
 * jars into the class output through unzip, which passes each class file through fixClass. Every
 * main AAR must be unpacked before aapt runs, because the command names their res directories and
 * packages. The properties file is written only after aapt succeeds, since it points at the apk
 * that aapt produces.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android resource/AAR step for a plain Maven build. Run from the project root as a Java
 * single-file program (java tools/AndroidPrepare.java ...) by exec-maven-plugin in generate-sources.
 *
 * 1. Unpacks every AAR listed by dependency:build-classpath (target/android/aars-main.txt,
 *    target/android/aars-all.txt) into target/android/aars/NAME/.
 * 2. Copies the classes of classes.jar and libs/*.jar into target/classes (AARs of compile/runtime
 *    scope) or target/test-classes (AARs reachable only in test scope, e.g. androidx.test:monitor).
 * 3. Rewrites the few aapt2-only constructs in AAR res/values*.xml that aapt v1 rejects.
 * 4. Runs aapt v1: app res + AAR res against the platform framework-res.apk, writing R.java for the
 *    app package and every library package with resources (--extra-packages), and a resources apk.
 * 5. Writes com/android/tools/test_config.properties (Robolectric binary resources) to
 *    target/test-classes.
 * Class files of major version 51 without stack maps (WeChat OpenSDK, Umeng) fail Java 17's
 * verifier; they are copied as version 50, which HotSpot checks with the old verifier.
 *
 * Args: appPackage frameworkResApk [ownPackages (':'-joined, R with the app's ids)]
 */
public class AndroidPrepare {
  /**
   * Root for every output path below; relative, so the program must run with the project root as
   * working directory.
   */
  static final Path T = Paths.get("target");
  /**
   * Each unpacked AAR gets its own subdirectory here, named by unpack.
   */
  static final Path AARS = T.resolve("android/aars");

  /**
   * Steps run in a fixed order: unpack and copy main AARs, then test-only AARs, then aapt, then
   * the properties file. Any failure ends the process through die or an exception.
   */
  public static void main(String[] args) throws Exception {
    String appPkg = args[0];
    Path frameworkRes = Paths.get(args[1]);
    // Passed to aapt as version strings; they are not read from the manifest.
    String minSdk = "21";
    String targetSdk = "29";
    if (!Files.isRegularFile(frameworkRes)) {
      die(frameworkRes + " missing: apt-get install -y aapt android-framework-res");
    }
    // Both files must already exist; readList throws if one is missing.
    List<Path> main = readList(T.resolve("android/aars-main.txt"));
    List<Path> all = readList(T.resolve("android/aars-all.txt"));
    Path classes = T.resolve("classes");
    Path testClasses = T.resolve("test-classes");
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    // A set, so the test-only check below does not rescan the main list for each AAR.
    Set<Path> mainSet = new HashSet<>(main);
    // The app's own res directory comes first; AAR res directories are appended after it in the
    // order of the main list.
    List<String> sArgs = new ArrayList<>(List.of("-S", "src/main/res"));
    // A TreeSet, so duplicate packages collapse and the --extra-packages value comes out sorted,
    // the same on every run.
    SortedSet<String> pkgs = new TreeSet<>();
    if (args.length > 2) pkgs.addAll(Arrays.asList(args[2].split(":")));
    for (Path aar : main) {
      Path dir = unpack(aar);
      copyClasses(dir, classes);
      Path res = dir.resolve("res");
      if (Files.isDirectory(res) && hasFiles(res)) {
        sArgs.add("-S");
        sArgs.add(res.toString());
        String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
        // aapt already writes R.java for the app package through the manifest, so it is not listed
        // again.
        if (pkg != null && !pkg.equals(appPkg)) pkgs.add(pkg);
      }
    }
    // AARs in the full list but not the main one are reachable only in tests. Their classes go to
    // test-classes, and their resources never reach aapt.
    int testOnly = 0;
    for (Path aar : all) {
      if (mainSet.contains(aar)) continue;
      copyClasses(unpack(aar), testClasses);
      testOnly++;
    }

    Path gen = T.resolve("generated-sources/aapt");
    // Cleared first, so R.java files from packages that are no longer listed do not linger.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = T.resolve("android/resources.ap_");
    // -m writes R.java into package directories under -J. --auto-add-overlay lets later -S
    // directories add resources that earlier ones lack.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--min-sdk-version", minSdk, "--target-sdk-version", targetSdk,
        "-M", "src/main/AndroidManifest.xml"));
    cmd.addAll(sArgs);
    if (Files.isDirectory(Paths.get("src/main/assets"))) {
      cmd.addAll(List.of("-A", "src/main/assets"));
    }
    cmd.addAll(List.of("-I", frameworkRes.toString(), "-J", gen.toString(), "-F", apk.toString()));
    // Joined with ':'. For example, packages a.b and c.d give "a.b:c.d", and aapt writes an R.java
    // for each.
    if (!pkgs.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", pkgs)));
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      die("cannot run aapt (" + e.getMessage() + "): apt-get install -y aapt android-framework-res");
      // die never returns, but the compiler cannot know that; this return keeps p definitely
      // assigned below.
      return;
    }
    int rc = p.waitFor();
    if (rc != 0) die("aapt failed with exit code " + rc);

    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // Paths are written as absolute paths, so whoever reads the file need not share this working
    // directory.
    Path root = Paths.get("").toAbsolutePath();
    Files.writeString(cfg,
        "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml") + "\n"
            + "android_resource_apk=" + root.resolve(apk) + "\n"
            + "android_custom_package=" + appPkg + "\n");
    System.out.println("AndroidPrepare: " + main.size() + " main AARs, " + testOnly
        + " test-only AARs; R.java for " + appPkg + " and " + pkgs.size() + " library packages");
  }

  /**
   * Exits with status 1. Callers that need a value after it still have to return.
   */
  static void die(String msg) {
    System.err.println("AndroidPrepare: " + msg);
    System.exit(1);
  }

  /**
   * The file is a single line of paths joined by the platform path separator. An empty file trims
   * to "", which splits to [""]; that blank entry is skipped, so the result is an empty list.
   */
  static List<Path> readList(Path f) throws IOException {
    List<Path> out = new ArrayList<>();
    for (String s : Files.readString(f).trim().split(File.pathSeparator)) {
      if (!s.isBlank()) out.add(Paths.get(s.trim()));
    }
    return out;
  }

  /**
   * A res directory holding only empty subdirectories counts as empty and is not passed to aapt as
   * -S.
   */
  static boolean hasFiles(Path dir) throws IOException {
    try (var s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  /** Unpacks an AAR once (re-unpacks when the AAR is newer than the stamp); fixes its values XML. */
  static Path unpack(Path aar) throws Exception {
    // <last group segment>.<file name>, e.g. appcompat.appcompat-1.3.1 (repo layout: group/artifact/version/file)
    String name = aar.getParent().getParent().getParent().getFileName() + "."
        + aar.getFileName().toString().replaceFirst("\\.aar$", "");
    // Two AARs with the same last group segment and file name map to the same directory.
    Path dir = AARS.resolve(name);
    Path stamp = dir.resolve(".stamp");
    // The AAR is reused only if the stamp is at least as new as the AAR file. A stamp that is
    // missing or older forces a fresh unpack.
    if (Files.exists(stamp)
        && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) {
      return dir;
    }
    deleteTree(dir);
    Files.createDirectories(dir);
    // Everything in the AAR is extracted, including classes.jar and libs/, which copyClasses reads
    // later.
    unzip(aar, dir, n -> true);
    Path res = dir.resolve("res");
    if (Files.isDirectory(res)) {
      try (var s = Files.walk(res)) {
        for (Path f : (Iterable<Path>) s::iterator) {
          if (!Files.isRegularFile(f) || !f.toString().endsWith(".xml")) continue;
          // Only XML in values* folders gets the DOM rewrite; all other XML, such as layouts, gets
          // the text-level @id fix.
          if (f.getParent().getFileName().toString().startsWith("values")) {
            fixValues(f);
          } else {
            fixIdRefs(f);
          }
        }
      }
    }
    // Written last, so an unpack that fails part-way leaves no stamp and is redone on the next
    // run.
    Files.writeString(stamp, "");
    return dir;
  }

  /**
   * Jars are extracted with REPLACE_EXISTING, so a class in a later jar overwrites the same path
   * from classes.jar or from an earlier AAR.
   */
  static void copyClasses(Path aarDir, Path dest) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) {
      try (var s = Files.list(libs)) {
        // Sorted, so the overwrite order among libs jars is the same on every run.
        s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    for (Path j : jars) {
      // Per-jar manifests, module descriptors and multi-release version trees are not merged into
      // the shared output directory.
      unzip(j, dest, n -> !n.equals("META-INF/MANIFEST.MF") && !n.endsWith("module-info.class")
          && !n.startsWith("META-INF/versions/"));
    }
  }

  /** Version 51 class files without a StackMapTable become version 50 (old verifier). */
  static void fixClass(Path f) throws IOException {
    // Per the class file format, bytes 6 and 7 hold the major version, big-endian.
    byte[] b = Files.readAllBytes(f);
    // The check requires the high byte to be 0 and the low byte 51. Files shorter than the header
    // are left as they are.
    if (b.length < 8 || b[7] != 51 || b[6] != 0) return;
    // The attribute name would sit in the constant pool as plain ASCII, so a byte-to-char decode
    // is enough to find it.
    if (new String(b, StandardCharsets.ISO_8859_1).contains("StackMapTable")) return;
    b[7] = 50;
    Files.write(f, b);
  }

  /**
   * Receives the entry name as stored in the zip, with '/' separators.
   */
  interface NameFilter { boolean accept(String name); }

  /**
   * Directory entries are skipped, because createDirectories builds the parents of each file
   * anyway.
   */
  static void unzip(Path zip, Path dest, NameFilter filter) throws IOException {
    Path destAbs = dest.toAbsolutePath().normalize();
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !filter.accept(e.getName())) continue;
        Path out = destAbs.resolve(e.getName()).normalize();
        // The entry name is resolved against the normalized target directory. Any name that ends
        // up outside it, such as "../x", aborts the whole extraction.
        if (!out.startsWith(destAbs)) throw new IOException("bad zip entry " + e.getName());
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        // Every extracted class file is checked, so both the AAR's jars and the class files copied
        // out of them pass through fixClass.
        if (out.toString().endsWith(".class")) fixClass(out);
      }
    }
  }

  /**
   * Returns null when the manifest file is absent, so that AAR adds no extra package.
   */
  static String manifestPackage(Path manifest) throws Exception {
    if (!Files.isRegularFile(manifest)) return null;
    Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile());
    // DOM returns "" for a missing attribute, which is then mapped to null.
    String p = d.getDocumentElement().getAttribute("package");
    return p.isEmpty() ? null : p;
  }

  /**
   * aapt v1 rejects two things that AGP-built AARs contain in res/values*:
   *  - {@code <id name="x"/>} ("Found tag id where item is expected"): rewritten to
   *    {@code <item type="id" name="x"/>};
   *  - the same attr listed twice in one declare-styleable, or an android: attr given a format
   *    there ("Attribute ... has already been defined", constraintlayout 2.x): later duplicates
   *    dropped, format removed from android: attrs.
   */
  static void fixValues(Path f) throws Exception {
    String text = Files.readString(f, StandardCharsets.UTF_8);
    // This cheap text check avoids parsing files that contain neither construct.
    if (!text.contains("<id ") && !text.contains("<declare-styleable")) return;
    var dbf = DocumentBuilderFactory.newInstance();
    Document d = dbf.newDocumentBuilder().parse(f.toFile());
    boolean changed = false;
    Element root = d.getDocumentElement();
    // The top-level elements are collected first, because renameNode may replace the node, which
    // would break sibling iteration.
    List<Element> top = new ArrayList<>();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) top.add((Element) n);
    }
    for (Element e : top) {
      if (e.getTagName().equals("id")) {
        Element item = (Element) d.renameNode(e, null, "item");
        item.setAttribute("type", "id");
        changed = true;
      } else if (e.getTagName().equals("declare-styleable")) {
        Set<String> seen = new HashSet<>();
        List<Node> drop = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (!(c instanceof Element) || !((Element) c).getTagName().equals("attr")) continue;
          Element a = (Element) c;
          String name = a.getAttribute("name");
          // The first attr with a given name is kept, and each later one is dropped.
          if (!seen.add(name)) {
            drop.add(c);
          } else if (name.startsWith("android:")
              && (a.hasAttribute("format") || a.getFirstChild() != null)) {
            // a platform attr may only be referenced here, not (re)defined
            a.removeAttribute("format");
            while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
            changed = true;
          }
        }
        // Removal waits until the loop ends, so getNextSibling is never called on a detached node.
        for (Node c : drop) e.removeChild(c);
        changed |= !drop.isEmpty();
      }
    }
    // Unchanged files are never rewritten, so their bytes stay exactly as extracted.
    if (!changed) return;
    var tf = TransformerFactory.newInstance().newTransformer();
    tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    try (OutputStream out = Files.newOutputStream(f)) {
      tf.transform(new DOMSource(d), new StreamResult(out));
    }
  }

  /**
   * aapt v1 resolves "@id/x" only if x was already defined (aapt2 allows forward references, and
   * material's layouts use them): "@id/" becomes "@+id/", which means the same once x exists.
   */
  static void fixIdRefs(Path f) throws IOException {
    String text = Files.readString(f, StandardCharsets.UTF_8);
    // Only values that begin with @id/ right after a double quote are changed; single-quoted
    // attributes are left as they are.
    String fixed = text.replace("\"@id/", "\"@+id/");
    if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      // Reverse path order visits children before their parents, so each directory is already
      // empty when its delete is attempted.
      s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
    }
  }
}
