// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.resources;

/** namespace:path; the namespace defaults to "minecraft". */
public class ResourceLocation {
    private final String namespace, path;

    /** Parses "ns:path" or "path"; throws IllegalArgumentException when invalid. */
    public ResourceLocation(String id) {
        this(id.indexOf(':') >= 0 ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    private ResourceLocation(String namespace, String path) {
        if (namespace.isEmpty()) namespace = "minecraft";
        // IllegalArgumentException here; the game throws ResourceLocationException, a
        // RuntimeException that is not one.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]*"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** tryParse: null when invalid */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    public String toString() {
        return namespace + ":" + path;
    }

    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
