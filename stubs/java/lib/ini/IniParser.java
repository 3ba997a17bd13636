// Stand-in for the INI reader the app was built with (outside library, not in this project): a
// small wrapper that hands the parsing to ini4j.
package lib.ini;

import org.ini4j.Config;
import org.ini4j.Ini;

import java.io.File;
import java.io.IOException;

public class IniParser {
    private final Ini ini;

    public IniParser(File file) throws IOException {
        ini = new Ini();
        Config config = ini.getConfig().clone();
        config.setEscape(false);
        ini.setConfig(config);
        ini.load(file);
    }

    /** The value of key in section, or null when either is missing. */
    public String getValue(String section, String key) {
        return ini.get(section, key);
    }
}
