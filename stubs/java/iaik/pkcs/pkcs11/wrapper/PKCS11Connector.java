// Stand-in for the IAIK PKCS#11 wrapper (old API) that the audio-key token code calls; no registry serves it.
package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Connects to a PKCS#11 module. The vendor's native module (the audio key's libIxsaRel2003.so) cannot
 * run on a JVM, so every path is served by the software token in {@link PKCS11}; like a native
 * library, a module is loaded once per process and path.
 */
public class PKCS11Connector {
    private static final Map<String, PKCS11> modules = new HashMap<>();

    public static synchronized PKCS11 connectToPKCS11Module(String pkcs11ModulePath) throws IOException {
        if (pkcs11ModulePath == null || pkcs11ModulePath.isEmpty()) {
            throw new IOException("No PKCS#11 module path");
        }
        PKCS11 module = modules.get(pkcs11ModulePath);
        if (module == null) {
            module = new PKCS11();
            modules.put(pkcs11ModulePath, module);
        }
        return module;
    }
}
