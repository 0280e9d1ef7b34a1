// Runs in the initialize phase (gmavenplus). Needs the project's dependencies resolved (gmavenplus execute resolves test scope).
// 1) unpack every AAR dependency into target/aar/<g>-<a>-<v>/, 2) swap the artifact's file for its classes.jar and mark it
// "added to classpath" so javac/kotlinc/kapt/surefire see it, 3) run aapt: R.java for app + extra + library packages, and
// the resources .ap_ that Robolectric's binary resource mode loads, 4) write Robolectric's test_config.properties.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def props = project.properties
def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
aarRoot.mkdirs()

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.extension = 'jar'
jarHandler.language = 'java'
jarHandler.addedToClasspath = true

def unzip = { File zip, File dest ->
  new ZipFile(zip).withCloseable { zf ->
    zf.entries().each { e ->
      def out = new File(dest, e.name)
      if (e.directory) { out.mkdirs() } else { out.parentFile.mkdirs(); out.withOutputStream { os -> os << zf.getInputStream(e) } }
    }
  }
}


// ---- bytecode relocation (ASM) used for a mini "jetifier" and for the kotlin-android-extensions plugin ----
def relocateJar = { File inJar, File outJar, Map<String, String> map ->
  def mapName = { String n ->
    for (e in map) { if (e.key.endsWith('/') ? n.startsWith(e.key) : (n == e.key || n.startsWith(e.key + '$'))) return e.value + n.substring(e.key.length()) }
    n
  }
  def dotted = map.collectEntries { k, v -> [(k.replace('/', '.')): v.replace('/', '.')] }
  def remapper = new org.objectweb.asm.commons.Remapper() {
    String map(String name) { mapName(name) }
    Object mapValue(Object v) {
      if (v instanceof String) { String s = v; dotted.each { k, r -> if (k.endsWith('.') ? s.startsWith(k) : (s == k)) s = r + s.substring(k.length()) }; return s }
      super.mapValue(v)
    }
  }
  def tmp = new File(outJar.path + '.tmp')
  new ZipFile(inJar).withCloseable { zf ->
    new java.util.zip.ZipOutputStream(new FileOutputStream(tmp)).withCloseable { zos ->
      zf.entries().each { e ->
        if (e.directory) return
        byte[] bytes = zf.getInputStream(e).bytes
        if (e.name.endsWith('.class')) {
          def cw = new org.objectweb.asm.ClassWriter(0)
          new org.objectweb.asm.ClassReader(bytes).accept(new org.objectweb.asm.commons.ClassRemapper(cw, remapper), 0)
          bytes = cw.toByteArray()
        }
        zos.putNextEntry(new java.util.zip.ZipEntry(e.name)); zos.write(bytes); zos.closeEntry()
      }
    }
  }
  outJar.delete(); tmp.renameTo(outJar)
}
// old support-library names used by pre-AndroidX libraries (ARouter 1.5.2) -> AndroidX (what Gradle's Jetifier does)
def JETIFY = ['android/support/v4/app/Fragment': 'androidx/fragment/app/Fragment',
              'android/support/v4/app/ActivityCompat': 'androidx/core/app/ActivityCompat',
              'android/support/v4/app/ActivityOptionsCompat': 'androidx/core/app/ActivityOptionsCompat',
              'android/support/annotation/': 'androidx/annotation/',
              // SmartRefreshLayout 2.1.0 (io.github.scwang90)
              'android/support/v4/app/FragmentActivity': 'androidx/fragment/app/FragmentActivity',
              'android/support/v4/app/FragmentManager': 'androidx/fragment/app/FragmentManager',
              'android/support/v4/content/ContextCompat': 'androidx/core/content/ContextCompat',
              'android/support/v4/view/NestedScrollingChild': 'androidx/core/view/NestedScrollingChild',
              'android/support/v4/view/NestedScrollingChildHelper': 'androidx/core/view/NestedScrollingChildHelper',
              'android/support/v4/view/NestedScrollingParent': 'androidx/core/view/NestedScrollingParent',
              'android/support/v4/view/NestedScrollingParentHelper': 'androidx/core/view/NestedScrollingParentHelper',
              'android/support/v4/view/ScrollingView': 'androidx/core/view/ScrollingView',
              'android/support/v4/view/ViewCompat': 'androidx/core/view/ViewCompat',
              'android/support/v4/view/ViewPager': 'androidx/viewpager/widget/ViewPager',
              'android/support/v4/widget/NestedScrollView': 'androidx/core/widget/NestedScrollView',
              'android/support/v7/widget/RecyclerView': 'androidx/recyclerview/widget/RecyclerView',
              'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
              'android/support/design/widget/AppBarLayout': 'com/google/android/material/appbar/AppBarLayout']
def jetifyGroups = (props['jetify.groups'] ?: '').split(/[,\s]+/).findAll { it } as Set

def libRes = []
def libPkgs = [] as LinkedHashSet
int n = 0
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
  def stamp = new File(dir, '.unpacked')
  if (!stamp.exists()) {
    dir.deleteDir(); unzip(a.file, dir)
    // aapt (Debian, API 29 framework) cannot link attributes newer than API 29: drop references to them
    def res = new File(dir, 'res')
    // resources only for API 30 and later name framework resources that the API 29 framework lacks
    if (res.exists()) res.eachDir { d -> if (d.name =~ /-v(3\d|[4-9]\d)\b/) d.deleteDir() }
    if (res.exists()) res.eachFileRecurse { f ->
      if (f.name.endsWith('.xml')) {
        def t = f.getText('UTF-8')
        // android:lStar is API 31; a local attr "android_lStar" keeps the R.styleable.X_android_lStar field androidx.core reads
        def t2 = t.replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr name="android_lStar" format="float"/>')
                  .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')        // aapt2-only shorthand
                  .replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')    // format on framework attr
                  .replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"/, '<attr name="$1"')
        // aapt v1 needs @+id for an id that a layout names before defining it
        if (f.parentFile.name.startsWith('layout')) t2 = t2.replaceAll(/"@id\//, '"@+id/')
        if (t2 != t) f.setText(t2, 'UTF-8')
      }
    }
    if (a.groupId in jetifyGroups && new File(dir, 'classes.jar').exists()) relocateJar(new File(dir, 'classes.jar'), new File(dir, 'classes.jar'), JETIFY)
    stamp.text = a.file.path
  }
  def classes = new File(dir, 'classes.jar')
  if (!classes.exists()) { // some AARs carry no code
    new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
  }
  a.file = classes
  a.artifactHandler = jarHandler
  n++
  if (a.scope != 'test') {
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) libRes << res
    def rtxt = new File(dir, 'R.txt')
    def m = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)
    if (rtxt.exists() && rtxt.length() > 0 && m.find()) libPkgs << m.group(1)
  }
}
log.info("AARs on class path: ${n}; library res dirs: ${libRes.size()}; R packages: ${libPkgs.size()}")

// ---- aapt ----
def genR = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def inputs = [manifest] + [appRes, *libRes].collectMany { d -> def l = []; d.eachFileRecurse { l << it }; l }
def newest = inputs.collect { it.lastModified() }.max()
boolean aaptRan = false
if (!apk.exists() || apk.lastModified() < newest || !genR.exists()) {
  aaptRan = true
  genR.deleteDir(); genR.mkdirs()
  def extra = ((props['aapt.extra.packages'] ?: '').split(/[,:\s]+/).findAll { it } + libPkgs).unique().join(':')
  def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
             '-M', manifest.path, '-I', props['framework.res'], '-J', genR.path, '-F', apk.path, '-S', appRes.path]
  libRes.each { cmd += ['-S', it.path] }
  def assets = new File(base, 'src/main/assets')
  if (assets.exists()) cmd += ['-A', assets.path]
  if (extra) cmd += ['--extra-packages', extra]
  long t0 = System.currentTimeMillis()
  def p = new ProcessBuilder(cmd as String[]).redirectErrorStream(true).start()
  def out = p.inputStream.text
  int rc = p.waitFor()
  if (rc != 0) { log.error(out); throw new RuntimeException("aapt failed (${rc})") }
  if (out.trim()) log.warn(out.readLines().take(20).join('\n'))
  log.info("aapt: ${System.currentTimeMillis() - t0} ms")
}
// R.java files are huge (every package gets every id): compile them once with javac into target/classes instead of
// adding them as a source root, so kapt/kotlinc don't re-parse ~1.4 MB of Java per package on every build
def outDir = new File(project.build.outputDirectory)
def rStamp = new File(target, 'r-classes.stamp')
if (aaptRan || !rStamp.exists() || !new File(outDir, props['app.package'].replace('.', '/') + '/R.class').exists()) {
  long t0 = System.currentTimeMillis()
  outDir.mkdirs()
  def files = []; genR.eachFileRecurse { if (it.name.endsWith('.java')) files << it.path }
  int rc = javax.tools.ToolProvider.systemJavaCompiler.run(null, null, null,
      (['-d', outDir.path, '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-implicit:none'] + files) as String[])
  if (rc != 0) throw new RuntimeException('javac of R classes failed')
  rStamp.text = ''
  log.info("javac R classes (${files.size()} packages): ${System.currentTimeMillis() - t0} ms")
}
// Kotlin source folders (kotlin-maven-plugin's default sourceDirs = project.compileSourceRoots, so kapt sees R too)
project.addCompileSourceRoot(new File(base, 'src/main/kotlin').path)
project.addTestCompileSourceRoot(new File(base, 'src/test/kotlin').path)

// ---- Robolectric build-system API config (binary resources) ----
def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=${props['app.package']}\n"

// ---- kotlin-android-extensions is built for kotlin-compiler-embeddable (org.jetbrains.kotlin.com.intellij.*), but
// kotlin-maven-plugin 1.7.x runs the unshaded kotlin-compiler (com.intellij.*): relocate the plugin jar back ----
def plugDir = new File(target, 'kotlin-plugins')
def kaeIn = new File(plugDir, 'kotlin-android-extensions.jar')
def kaeOut = new File(plugDir, 'kotlin-android-extensions-unshaded.jar')
if (kaeIn.exists() && (!kaeOut.exists() || kaeOut.lastModified() < kaeIn.lastModified()))
  relocateJar(kaeIn, kaeOut, ['org/jetbrains/kotlin/com/intellij/': 'com/intellij/'])
// ---- annotation processors copied to target/kapt-processors/*.jar that need jetifying (arouter-compiler) ----
def apDir = new File(target, 'kapt-processors')
apDir.eachFileMatch(~/.*-jetify\.jar/) { f ->
  def out = new File(apDir, f.name.replace('-jetify.jar', '-jetified.jar'))
  if (!out.exists() || out.lastModified() < f.lastModified()) relocateJar(f, out, JETIFY)
}

// ---- parts that don't compile yet: build-tools/excluded.txt lists path prefixes under src/main/java (one a line, # comments).
// The build compiles a mirror of src/main/java without them (target/main-src), plus stubs/lib (stand-ins of outside
// libraries); tests also get stubs/host (stand-ins of the host: Robolectric shadows, servers, the launcher). ----
def javaSrc = new File(base, 'src/main/java')
def excluded = new File(base, 'build-tools/excluded.txt').readLines().collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }
def mirror = new File(target, 'main-src')
def kept = [] as Set
javaSrc.eachFileRecurse { f ->
  if (!f.file) return
  def rel = javaSrc.toPath().relativize(f.toPath()).toString().replace('\\', '/')
  if (excluded.any { rel.startsWith(it) }) return
  kept << rel
  def out = new File(mirror, rel)
  if (!out.exists() || out.lastModified() != f.lastModified() || out.length() != f.length()) {
    out.parentFile.mkdirs(); java.nio.file.Files.copy(f.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
        java.nio.file.StandardCopyOption.COPY_ATTRIBUTES)
  }
}
if (mirror.exists()) mirror.eachFileRecurse { f ->
  if (f.file && !(mirror.toPath().relativize(f.toPath()).toString().replace('\\', '/') in kept)) f.delete()
}
project.compileSourceRoots.remove(javaSrc.path)
project.addCompileSourceRoot(mirror.path)
project.addCompileSourceRoot(new File(base, 'stubs/lib').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/host').path)
log.info("sources in the build: ${kept.size()}; excluded prefixes: ${excluded.size()}")
