/*
 * Tests CalculatorPlugin.create loading a plugin from a JAR in the plugins directory beside the
 * code base. pluginJar compiles a minimal plugin from source with the system Java compiler. It
 * writes the class into a JAR whose manifest may name it, and places the JAR where create looks.
 * The tests then check which class loader is used, that the loader is reused across calls, and the
 * messages for a missing class name, an unknown class and no JAR at all.
 */
package beldetia.marvin.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.util.FindCodeBase;

import com.google.common.base.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginJarTest {

    /**
     * Each test gets its own temporary directory for the source and the compiled class.
     */
    @TempDir
    Path work;

    /** Compiles a plugin class that is on no class path and packs it in plugins/NAME. */
    private File pluginJar(String name, String pluginClass) throws Exception {
        Path src = work.resolve("jarplugin/JarPlugin.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package jarplugin;\n"
                + "public class JarPlugin extends beldetia.marvin.plugin.CalculatorPlugin {\n"
                + "  public String getProductName() { return \"Jar Plugin\"; }\n"
                + "  protected void setInputMolecule(beldetia.struc.Molecule mol) {}\n"
                + "  public boolean run() { return true; }\n"
                + "}\n");
        // The compile class path is the code base plus the location from which Guava's Function
        // class was loaded.
        String classpath = FindCodeBase.getCodeBaseDir() + File.pathSeparator
                + new File(Function.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // An exit code of 0 means the source compiled; any other code fails the test here.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", classpath, "-d", work.toString(), src.toString()));
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // A null class name leaves Plugin-Class out, for the case where create must report that no
        // class is named.
        if (pluginClass != null) {
            manifest.getMainAttributes().putValue("Plugin-Class", pluginClass);
        }
        // The JAR goes into a plugins directory next to the code base directory and is deleted
        // when the JVM exits.
        File jar = new File(new File(FindCodeBase.getCodeBaseDir()).getParentFile(), "plugins/" + name);
        jar.getParentFile().mkdirs();
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry("jarplugin/JarPlugin.class"));
            out.write(Files.readAllBytes(work.resolve("jarplugin/JarPlugin.class")));
        }
        return jar;
    }

    @Test
    void loadsThePluginClassFromItsJar() throws Exception {
        pluginJar("jarplugin.jar", "jarplugin.JarPlugin");
        // With no class name given, create takes it from the manifest's Plugin-Class.
        CalculatorPlugin plugin = CalculatorPlugin.create(null, "jarplugin.jar");
        assertEquals("Jar Plugin", plugin.getProductName());
        assertTrue(plugin.getClass().getClassLoader() instanceof URLClassLoader);
        // one class loader per JAR
        assertSame(plugin.getClass(), CalculatorPlugin.create("jarplugin.JarPlugin", "jarplugin.jar").getClass());
        // Each call still creates a new plugin instance.
        assertNotSame(plugin, CalculatorPlugin.create("jarplugin.JarPlugin", "jarplugin.jar"));
        // loadClass on the plugin resolves names through the same JAR loader.
        assertSame(plugin.getClass(), plugin.loadClass("jarplugin.JarPlugin"));
    }

    @Test
    void refusesWhatItCannotLoad() throws Exception {
        pluginJar("noclass.jar", null);
        // A JAR without Plugin-Class is refused when no name is given, and naming a class that is
        // not in the JAR gives a not-found message.
        assertEquals("No plugin class name specified.",
                assertThrows(PluginException.class, () -> CalculatorPlugin.create(null, "noclass.jar")).getMessage());
        assertEquals("Plugin class not found: no.Such",
                assertThrows(PluginException.class, () -> CalculatorPlugin.create("no.Such", "noclass.jar")).getMessage());
        assertEquals("No plugin class name and no plugin JAR specified.",
                assertThrows(PluginException.class, () -> CalculatorPlugin.create(null, null)).getMessage());
    }
}
