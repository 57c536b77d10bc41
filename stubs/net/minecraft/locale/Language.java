// Stand-in for Minecraft's Language: English strings from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> STRINGS = new HashMap<>();

    private Language() {}

    /** Reads assets/NAMESPACE/lang/en_us.json for each namespace given. */
    public static void load(String... namespaces) {
        for (String ns : namespaces) {
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                        json.entrySet().forEach(e -> STRINGS.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception e) {
                // An unreadable language file stops the whole load here, whereas Minecraft's
                // client loader logs it and goes on with the other files.
                throw new IllegalStateException("Cannot read the language file of " + ns, e);
            }
        }
    }

    public static String get(String key) {
        return STRINGS.getOrDefault(key, key);
    }
}
