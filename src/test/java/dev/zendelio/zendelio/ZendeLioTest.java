/*
 * Drives the plug-in end to end through ConsoleServer, feeding it typed join, chat, command and
 * tab lines and comparing what gets printed. The server starts lazily on the first type() call, so
 * config() must write config.yml before that call for the settings to apply at enable time. State
 * such as cooldowns and tracked players carries over between type() calls in one test. Section
 * signs in the output are turned back into '&' so expected colour codes stay readable.
 */
package dev.zendelio.zendelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendelio.console.ConsoleServer;
import dev.zendelio.zendelio.managers.SpamDataManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job through the console server that loads the plug-in in place of a Minecraft server,
 * with the lines a person would type.
 */
class ZendeLioTest {

    // Without the cooldown, messages typed in a row reach the later checks.
    private static final String NO_COOLDOWN = "cooldown:\n  delay-ms: 0\n";

    /**
     * JUnit supplies a new empty folder for each test, and the plug-in's files live under its
     * ZendeLio subfolder.
     */
    @TempDir
    File plugins;

    private ConsoleServer server;

    private void config(String yaml) throws IOException {
        File file = new File(plugins, "ZendeLio/config.yml");
        // The folder doesn't exist before the server starts, and the stub's saveDefaultConfig
        // keeps a config.yml that is already there.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), yaml);
    }

    /** Types the lines, starting the server first, and returns the printed lines with '&' codes. */
    private String type(String... lines) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            if (server == null) {
                server = new ConsoleServer(plugins);
            }
            for (String line : lines) {
                server.handle(line);
            }
        } finally {
            // Restored even when a line throws, so a failing test doesn't leave later output
            // swallowed.
            System.setOut(stdout);
        }
        return out.toString(StandardCharsets.UTF_8).replace('\u00a7', '&');
    }

    private static String lines(String... lines) {
        return String.join("\n", lines) + "\n";
    }

    @Test
    void enableWritesConfigAndStopClearsData() throws Exception {
        assertEquals(lines("INFO [ZendeLio] ZendeLio v1.0.0 has been enabled!",
                "INFO [ZendeLio] Anti-spam protection is now active.", "[A] <A> hi"), type("join A", "A: hi"));
        assertTrue(new File(plugins, "ZendeLio/config.yml").isFile());
        // One player has chatted, so one entry is tracked, and stopping the server empties it.
        assertEquals(1, ZendeLio.getInstance().getSpamDataManager().getTrackedCount());
        assertEquals(lines("INFO [ZendeLio] ZendeLio has been disabled."), type("stop"));
        assertEquals(0, ZendeLio.getInstance().getSpamDataManager().getTrackedCount());
    }

    @Test
    void cooldownBlocksSecondMessageAndTellsPlayerStaffAndConsole() throws Exception {
        // A's second message comes within the cooldown and is blocked, while B holds the bypass
        // permission, so both identical all-caps messages go through.
        String out = type("join A zendelio.notify", "join Staff zendelio.notify", "join B zendelio.bypass",
                "A: hello", "A: again", "B: HELLO ALL", "B: HELLO ALL");
        // Only Staff, not A, gets the staff notice, although A holds zendelio.notify too.
        assertEquals(lines("[A] &cDo not spam!", "[Staff] &8[&bZendeLio&8] &7A &fwas blocked for spamming.",
                "INFO [ZendeLio] [ZendeLio] A was blocked: message cooldown (flood)"),
                out.substring(out.indexOf("[A] &c"), out.indexOf("[A] <B>")));
        assertTrue(out.contains("[Staff] <A> hello"));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
        // occurrences, and 2 means both copies reached Staff.
        assertEquals(2, out.split("\\[Staff] <B> HELLO ALL", -1).length - 1);
    }

    @Test
    void duplicateBlocksThirdCopy() throws Exception {
        config(NO_COOLDOWN);
        // "HI " counts as a copy of "hi" despite its case and trailing space, so the third line is
        // the blocked copy, and a different message then passes.
        String out = type("join A", "A: hi", "A: HI ", "A: hi", "A: bye");
        assertEquals(lines("[A] <A> hi", "[A] <A> HI ", "[A] &cDo not spam!",
                "INFO [ZendeLio] [ZendeLio] A was blocked: duplicate message", "[A] <A> bye"),
                out.substring(out.indexOf("[A] <A> hi")));
    }

    @Test
    void duplicateCountEndsWithItsWindow() throws Exception {
        SpamDataManager.PlayerChatData data = new SpamDataManager.PlayerChatData();
        for (int i = 0; i < 3; i++) {
            // With 5 ms before each call and 0 as the last argument, even the third copy, which
            // duplicateBlocksThirdCopy blocks, is not reported.
            Thread.sleep(5);
            assertFalse(data.checkDuplicate("spam", 2, 0));
        }
    }

    @Test
    void capsLimitsAreInclusiveAndCountLettersOnly() throws Exception {
        config(NO_COOLDOWN);
        // HELLO world (5 capitals of 10 letters) and 123456 (no letters) pass, while HELLOW (6 of
        // 6) and ABCDEFGhij (7 of 10) are blocked.
        String out = type("join A", "A: HI", "A: HELLO world", "A: 123456", "A: HELLOW", "A: ABCDEFGhij");
        assertTrue(out.contains("<A> HI\n") && out.contains("<A> HELLO world") && out.contains("<A> 123456"));
        assertFalse(out.contains("<A> HELLOW") || out.contains("<A> ABCDEFGhij"));
        assertEquals(2, out.split("was blocked: excessive caps", -1).length - 1);
    }

    @Test
    void wordFilterSkipsEmptyEntriesAndMatchesInAnyCase() throws Exception {
        // "hello" passing shows that the empty entry is not matched against messages. Console
        // logging is off, so the warning is the last line printed.
        config(NO_COOLDOWN + "word-filter:\n  enabled: true\n  banned-words: ['', Bad]\n"
                + "logging:\n  log-to-console: false\n");
        String out = type("join A", "A: hello", "A: so BADly");
        assertTrue(out.endsWith(lines("[A] <A> hello", "[A] &cDo not spam!")));
    }

    @Test
    void quitDropsTrackedData() throws Exception {
        assertTrue(type("join A", "A: hi", "/zendelio info").contains("Tracked players: &f1"));
        assertTrue(type("quit A", "/zendelio info").contains("Tracked players: &f0"));
    }

    @Test
    void helpUnknownAndNoPermission() throws Exception {
        // The console holds every permission, Admin types the alias in capitals, and P lacks
        // zendelio.admin.
        String out = type("join P", "join Admin zendelio.admin", "/zendelio", "Admin: /FG help", "/zendelio bogus",
                "P: /fg");
        assertTrue(out.contains("[CONSOLE] &7Alias: &f/fg") && out.contains("[Admin] &7Alias: &f/fg"));
        assertTrue(out.endsWith(lines("[CONSOLE] &c[ZendeLio] Unknown command. Use /zendelio help.",
                "[P] &c[ZendeLio] You do not have permission to do that.")));
    }

    @Test
    void infoShowsStatusAndChecksWithTheListenersDefaults() throws Exception {
        config("messages:\n  info-status: ok\n");
        // Starts the server without typing anything, so the enable messages fall outside the next
        // capture.
        type();
        assertEquals(lines("[CONSOLE] &8&m----&r &b&lZendeLio &r&8&m----", "[CONSOLE] &7Version: &f1.0.0",
                "[CONSOLE] ok", "[CONSOLE] &7Tracked players: &f0",
                "[CONSOLE] &7Duplicate check: &aEnabled", "[CONSOLE] &7Cooldown check: &aEnabled",
                "[CONSOLE] &7Caps check: &aEnabled", "[CONSOLE] &7Word filter: &cDisabled"),
                type("/zendelio info"));
    }

    @Test
    void reloadAppliesChangedConfigAndWipesData() throws Exception {
        type("join A", "A: hi");
        // Written after the server has started, so the new settings apply only once reload reads
        // them.
        config(NO_COOLDOWN + "messages:\n  reload-success: Reloaded\n");
        String out = type("/zendelio reload", "/zendelio info", "A: one", "A: two");
        // Tracked players falls to 0 although A had chatted, and with no cooldown both later
        // messages pass.
        assertTrue(out.startsWith("[CONSOLE] Reloaded\n") && out.contains("Tracked players: &f0"));
        assertTrue(out.endsWith(lines("[A] <A> one", "[A] <A> two")));
    }

    @Test
    void clearNeedsATrackedOnlinePlayerAndNamesTheFullMatch() throws Exception {
        type("join Alexander");
        // Alexander has joined but not chatted, so clearing him fails until his message creates
        // data. After that, "alex" resolves by prefix to the full name.
        assertEquals(lines("[CONSOLE] &c[ZendeLio] Usage: /zendelio clear <player>",
                "[CONSOLE] &c[ZendeLio] Player not found or has no spam data.",
                "[CONSOLE] &c[ZendeLio] Player not found or has no spam data.",
                "[Alexander] <Alexander> hi",
                "[CONSOLE] &a[ZendeLio] Cleared spam data for player: &fAlexander"),
                type("/zendelio clear", "/zendelio clear Bob", "/zendelio clear alex", "Alexander: hi",
                        "/zendelio clear alex"));
    }

    @Test
    void tabCompletesSubcommandsAndNamesForAdminsOnly() throws Exception {
        type("join Alexander zendelio.admin", "join Bob");
        // The trailing space leaves an empty last argument, which lists every subcommand, and "RE"
        // matches regardless of case. Bob, without zendelio.admin, gets an empty list.
        assertEquals(lines("tab: [reload, info, clear, help]", "tab: [reload]", "tab: [Alexander]", "tab: []"),
                type("tab Alexander /zendelio ", "tab Alexander /fg RE", "tab Alexander /zendelio clear AL",
                        "tab Bob /zendelio "));
    }
}
