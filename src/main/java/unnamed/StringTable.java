package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The texts of the language that MessageBus.language picks, read from the resource
 * /lang<language>.txt: one "id=text" a line, "\n" in a text for a line break.
 */
public final class StringTable {
    /**
     * How many languages there are resources for; settings cycle through them.
     */
    public static final byte LANGUAGES = 2;
    private static Hashtable table;
    private static byte tableLanguage;

    public static String get(final int id) {
        if (StringTable.table == null || StringTable.tableLanguage != MessageBus.language) {
            StringTable.load(MessageBus.language);
        }
        final String text = (String) StringTable.table.get(new Integer(id));
        return (text != null) ? text : "";
    }

    private static void load(final byte language) {
        StringTable.table = new Hashtable();
        StringTable.tableLanguage = language;
        try {
            final String[] lines = StringTable.split(new String(MessageBus.instance.readResource("lang" + language + ".txt"), "UTF-8"), '\n');
            for (int i = 0; i < lines.length; ++i) {
                final int equals = lines[i].indexOf('=');
                if (equals > 0) {
                    final String text = StringTable.replace(lines[i].substring(equals + 1).trim(), "\\n", "\n");
                    StringTable.table.put(Integer.valueOf(lines[i].substring(0, equals).trim()), text);
                }
            }
        }
        catch (Exception ex) {
            // A missing or unreadable table leaves the texts empty rather than stopping the game.
        }
    }

    /**
     * The parts of s between the separators, empty ones included: "a__b" gives "a", "", "b".
     */
    public static String[] split(final String s, final char separator) {
        final Vector parts = new Vector();
        int start = 0;
        for (int end; (end = s.indexOf(separator, start)) >= 0; start = end + 1) {
            parts.addElement(s.substring(start, end));
        }
        parts.addElement(s.substring(start));
        final String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * s with every occurrence of from replaced by to.
     */
    public static String replace(final String s, final String from, final String to) {
        final StringBuffer result = new StringBuffer();
        int start = 0;
        for (int found; (found = s.indexOf(from, start)) >= 0; start = found + from.length()) {
            result.append(s.substring(start, found)).append(to);
        }
        return result.append(s.substring(start)).toString();
    }
}
