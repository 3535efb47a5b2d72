package org.bukkit;

/**
 * Stand-in for the Bukkit API's ChatColor, which no registry here serves; only the code
 * translation that the plug-in calls.
 */
public enum ChatColor {
    ;

    private static final String CODES = "0123456789abcdefklmnor";

    /**
     * Replaces the given character with the section sign wherever a colour or format code follows
     * it, the code lower-cased; every other occurrence stays as typed.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            char code = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == altColorChar && CODES.indexOf(code) >= 0) {
                chars[i] = '\u00a7';
                chars[++i] = code;
            }
        }
        return new String(chars);
    }
}
