// Stand-in for the Bukkit/Paper server API, which no registry here serves: only what FrozenTools calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file's values, read by dotted paths such as "tools.drill.material". */
public class FileConfiguration {

    private final Object root;

    /** Reads the file; a missing file gives an empty configuration. */
    public FileConfiguration(File file) throws IOException {
        if (!file.exists()) {
            root = Map.of();
            return;
        }
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            root = new Yaml().load(in);
        }
    }

    private Object get(String path) {
        Object at = root;
        for (String part : path.split("\\.")) {
            if (!(at instanceof Map<?, ?> section)) return null;
            at = section.get(part);
        }
        return at;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof Map ? def : v.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    /** The list's entries as text; empty when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object v : values) if (v != null) list.add(v.toString());
        }
        return list;
    }
}
