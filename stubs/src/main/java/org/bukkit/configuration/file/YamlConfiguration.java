// Stand-in for the Paper API (not the real one): a configuration read from and written as YAML (SnakeYAML).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOG = Logger.getLogger(YamlConfiguration.class.getName());

    public YamlConfiguration() {
        super();
    }

    /** Loads a file; a missing file gives an empty configuration, an unreadable one too (with a warning). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        // A null file gives an empty configuration in this stub, while Bukkit rejects a null file
        // with an exception.
        if (file == null || !file.isFile()) return cfg;
        try {
            cfg.loadFromText(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | YAMLException | IllegalArgumentException e) {
            LOG.warning("Cannot load " + file + ": " + oneLine(e));
        }
        return cfg;
    }

    /** Loads from a reader (closed afterwards); unreadable text gives an empty configuration and a warning. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration cfg = new YamlConfiguration();
        try (Reader r = reader) {
            StringWriter text = new StringWriter();
            r.transferTo(text);
            cfg.loadFromText(text.toString());
        } catch (IOException | YAMLException | IllegalArgumentException e) {
            LOG.warning("Cannot load configuration: " + oneLine(e));
        }
        return cfg;
    }

    private static String oneLine(Exception e) {
        String msg = e.getMessage();
        return msg == null ? e.getClass().getSimpleName() : msg.replaceAll("\\s+", " ").trim();
    }

    private void loadFromText(String text) {
        Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
        Object data = yaml.load(text);
        if (data == null) {
            replaceValues(Map.of());
        } else if (data instanceof Map<?, ?> m) {
            replaceValues(m);
        } else {
            throw new IllegalArgumentException("the top level is not a map of keys to values");
        }
    }

    @Override
    public String saveToString() {
        // Comments and a header in the loaded text are lost on save in this stub, while Bukkit's
        // YamlConfiguration keeps them by default.
        Map<String, Object> values = toPlainMap();
        if (values.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setIndicatorIndent(2);
        options.setIndentWithIndicator(true);
        options.setAllowUnicode(true);
        options.setSplitLines(false);
        return new Yaml(options).dump(values);
    }
}
