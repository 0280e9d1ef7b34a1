// Stand-in for the host: Robolectric has no dex files, so this shadow of dalvik.system.DexFile lists the classes on
// the JVM class path, which is how ARouter finds the route tables that arouter-compiler generated.
package com.torbenix.host

import dalvik.system.DexFile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.net.URLClassLoader
import java.util.Collections
import java.util.Enumeration
import java.util.jar.JarFile

/** Lets ARouter's ClassUtils "scan the APK's dex files": every DexFile lists the classes found on the JVM class path. */
@Implements(DexFile::class)
class ShadowDexFileScan {
    @Implementation
    protected fun __constructor__(fileName: String) {}

    @Implementation
    protected fun entries(): Enumeration<String> = Collections.enumeration(allClassNames)

    @Implementation
    protected fun close() {}

    companion object {
        private val allClassNames: List<String> by lazy { scan() }

        private fun classPathEntries(): Set<File> {
            val out = LinkedHashSet<File>()
            fun addPath(p: String) { p.split(File.pathSeparator).filter { it.isNotBlank() }.forEach { out += File(it) } }
            addPath(System.getProperty("java.class.path") ?: "")
            var cl: ClassLoader? = ShadowDexFileScan::class.java.classLoader
            while (cl != null) { if (cl is URLClassLoader) cl.urLs.forEach { if (it.protocol == "file") out += File(it.toURI()) }; cl = cl.parent }
            // surefire's manifest-only booter jar: follow Class-Path
            for (f in out.toList()) if (f.isFile && f.name.endsWith(".jar")) runCatching {
                JarFile(f).use { jf -> jf.manifest?.mainAttributes?.getValue("Class-Path")?.split(" ")?.filter { it.isNotBlank() }
                    ?.forEach { out += File(java.net.URI(if (it.contains(":")) it else f.parentFile.toURI().resolve(it).toString())) } }
            }
            return out
        }

        private fun scan(): List<String> {
            val names = LinkedHashSet<String>()
            for (e in classPathEntries()) {
                if (e.isDirectory) {
                    e.walkTopDown().filter { it.isFile && it.name.endsWith(".class") }
                        .forEach { names += it.relativeTo(e).path.removeSuffix(".class").replace(File.separatorChar, '.') }
                } else if (e.isFile && e.name.endsWith(".jar") && !e.name.startsWith("android-all")) runCatching {
                    JarFile(e).use { jf -> jf.entries().asSequence().map { it.name }.filter { it.endsWith(".class") && !it.contains('-') }
                        .forEach { names += it.removeSuffix(".class").replace('/', '.') } }
                }
            }
            return names.toList()
        }
    }
}
