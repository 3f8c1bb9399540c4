package host;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Android's dex class loading on the JVM host: a DexClassLoader over a jar of
 * classes loads them from that jar, as ART loads them from a dex file.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {

    private URLClassLoader jar;

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) throws MalformedURLException {
        // Android splits dexPath on File.pathSeparator, but here it is one file.
        jar = new URLClassLoader(new URL[]{new File(dexPath).toURI().toURL()}, parent);
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return jar.loadClass(name);
    }
}
