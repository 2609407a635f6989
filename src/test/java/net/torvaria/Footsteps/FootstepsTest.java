/*
 * Runs the Footsteps plug-in end to end through StandInServer and checks what it prints and the
 * per-player YAML files it writes. Each test feeds console lines into the server: join with
 * permission nodes, move, fly, sneak and "as NAME footsteps ...". Every run call starts a new
 * server and a new plug-in instance. Only the test's temporary folder is shared between calls,
 * which is how the rejoin and file-reading tests carry settings over. Two helpers build the
 * settings path from the same name-derived UUID the server's players report, and count exact
 * output lines.
 */
package net.torvaria.Footsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.plugin.java.StandInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FootstepsTest
{
	/**
	 * TemporaryFolder gives each test a new empty folder, so settings files never carry into
	 * another test but do last across the run calls within one test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Joins Alice with her own set, walk, sneak and air nodes, but not footsteps.set.other.
	 */
	static final String ALL = "join Alice footsteps.set footsteps.walk footsteps.sneak footsteps.air";
	/**
	 * Ends in a newline so it can be joined straight into expected output after a "[NAME] " tag.
	 */
	static final String NOT_FOUND = "§cPlayer not found in list. Please remember that list gets reset on server restart and reload.\n";

	//starts the stand-in server in the test's folder, types these console lines and returns what it prints
	String run(String... lines) throws Exception
	{
		// Output is encoded and decoded as UTF-8 so the section sign in colour codes compares
		// equal to the string literals.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StandInServer.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true, "UTF-8"), folder.getRoot());
		return out.toString("UTF-8");
	}

	Path settings(String name)
	{
		// Same derivation as the server's players use for getUniqueId, so this is the file the
		// plug-in keeps for that name.
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		return folder.getRoot().toPath().resolve("plugins/Footsteps/players/" + uuid + ".yml");
	}

	static String repeat(int times, String... lines)
	{
		// repeat(2, "a", "b") gives "a\nb\na\nb\n"; inside run this leaves a blank line before the
		// next argument, which the server skips.
		return String.join("\n", lines).concat("\n").repeat(times);
	}

	static int count(String out, String line)
	{
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts: splitting
		// "x\nx\n" on "x\n" gives three pieces, so the count is 2. Pattern.quote keeps brackets
		// and dots from acting as regex.
		return out.split(Pattern.quote(line), -1).length - 1;
	}

	@Test
	public void startEnablesPluginForEventsAndCommand() throws Exception
	{
		// Help at the start shows the command is wired up, and the file check below shows the join
		// handler is.
		assertTrue(run("join Alice", "as Alice footsteps").startsWith("[Alice] ----- Footsteps help: -----\n"));
		assertTrue(Files.exists(settings("Alice")));
	}

	@Test
	public void firstJoinWritesDefaultsAndLaterJoinReadsFile() throws Exception
	{
		run("join Alice");
		// First-join defaults: walk on, sneak and air off.
		assertEquals("walk: true\nsneak: false\nair: false\n", Files.readString(settings("Alice")));
		//a missing key reads as off
		Files.writeString(settings("Alice"), "air: true\n");
		// This second run starts a new server, and the settings list shows the edited file's
		// values.
		assertEquals("[Alice] Footsteps settings:\n[Alice] Walk: §coff\n[Alice] Sneak: §coff\n[Alice] Airborne: §aon\n", run(ALL, "as Alice footsteps list"));
	}

	@Test
	public void quitKeepsFileAndRejoinRestoresModes() throws Exception
	{
		// The sneak change survives quit and rejoin within one run, and the file already holds it.
		String out = run(ALL, "as Alice footsteps sneak on", "quit Alice", ALL, "as Alice footsteps list");
		assertTrue(out.endsWith("[Alice] Sneak: §aon\n[Alice] Airborne: §coff\n"));
		assertEquals("walk: true\nsneak: true\nair: false\n", Files.readString(settings("Alice")));
	}

	@Test
	public void movesShowFootprintsToPlayersWithinTwentyBlocks() throws Exception
	{
		//each rejoin puts Alice back at 0 64 0, so every footprint starts there
		String out = run("join Bob", "fly Bob on", "join Carol", "fly Carol on", "move Carol 21 64 0",
			repeat(40, "join Alice footsteps.set", "move Alice 1 64 0", "quit Alice"),
			"join Alice footsteps.set footsteps.walk", "move Alice 5 64 0", repeat(40, "move Alice 5 64 0"),
			"as Alice footsteps walk off", repeat(20, "move Alice 6 64 0", "move Alice 5 64 0"));
		// Split at the disable message: parts[0] is output while walking was on, parts[1] what
		// came after.
		String[] parts = out.split("\\[Alice\\] Walking footsteps are now disabled.\n", 2);
		// Bob stays at the origin, so he is 0 blocks from each footprint, while Carol at 21 64 0
		// is 21 blocks away.
		int seen = count(parts[0], "[Bob] sees FOOTSTEP at 0.0 64.001 0.0\n");
		// Only at least one footprint is required, not a fixed number, across the 40 one-step
		// rejoins.
		assertTrue(seen > 0);
		//Alice saw the same, Carol none, and standing still at 5 64 0 left none
		assertEquals(2 * seen, count(parts[0], " sees "));
		assertFalse(parts[0].contains("[Carol] sees"));
		// After walking is off, stepping between 5 and 6 must give nothing.
		assertFalse(parts[1].contains(" sees "));
	}

	@Test
	public void airOutranksSneakOutranksWalk() throws Exception
	{
		// Ground steps at y 64 against steps at y 70, above the ground, taken without flying.
		String walk = repeat(20, "move Alice 1 64 0", "move Alice 0 64 0");
		String high = repeat(20, "move Alice 1 70 0", "move Alice 0 70 0");
		// Only writes settings, walk off and air on, which later runs read back on join.
		run(ALL, "as Alice footsteps walk off", "as Alice footsteps air on");
		// With air on, flying or being above ground shows footprints, and plain ground steps show
		// none.
		assertTrue(run(ALL, "fly Alice on", walk).contains(" sees "));
		assertTrue(run(ALL, high).contains(" sees "));
		assertFalse(run(ALL, walk).contains(" sees "));
		run(ALL, "as Alice footsteps air off", "as Alice footsteps sneak on");
		// With sneak on, sneaking on the ground shows footprints, but sneaking high up does not.
		assertTrue(run(ALL, "sneak Alice on", walk).contains(" sees "));
		assertFalse(run(ALL, "sneak Alice on", high).contains(" sees "));
		assertFalse(run(ALL, walk).contains(" sees "));
		run(ALL, "as Alice footsteps sneak off", "as Alice footsteps walk on");
		// With walk on and sneak off, sneaking steps show nothing.
		assertFalse(run(ALL, "sneak Alice on", walk).contains(" sees "));
	}

	@Test
	public void helpGivesThreeLines() throws Exception
	{
		String help = "[Alice] ----- Footsteps help: -----\n[Alice] /footsteps list (player): See enabled cases (for player)\n"
			+ "[Alice] /footsteps [walk/sneak/fly] (on/off/toggle) (player): toggle(/enable/disable) cases (for player)\n";
		// A bare command and "help" print the same three lines.
		assertEquals(help + help, run("join Alice", "as Alice footsteps", "as Alice footsteps help"));
	}

	@Test
	public void listShowsOwnModesOrNoPermission() throws Exception
	{
		// Without footsteps.air the airborne line says no permission instead of on or off.
		assertEquals("[Alice] Footsteps settings:\n[Alice] Walk: §aon\n[Alice] Sneak: §coff\n[Alice] Airborne: §7No Permission\n",
			run("join Alice footsteps.walk footsteps.sneak", "as Alice footsteps list"));
	}

	@Test
	public void listOtherPlayerNeedsPermissionAndOnlineName() throws Exception
	{
		// Each of the three lines covers one case: a permitted look at Bob, an unknown name and a
		// sender lacking footsteps.set.other.
		String out = run("join Alice footsteps.set.other", "join Bob", "as Alice footsteps list Bob", "as Alice footsteps list Nobody", "as Bob footsteps list Alice");
		assertEquals("[Alice] Footsteps settings for Bob:\n[Alice] Walk: §aon\n[Alice] Sneak: §coff\n[Alice] Airborne: §coff\n[Alice] " + NOT_FOUND
			+ "[Bob] §cYou do not have permission to see or edit other players' footstep settings.\n", out);
	}

	@Test
	public void setOwnModeSavesAtOnceAndKeepsOtherKeys() throws Exception
	{
		run("join Alice");
		Files.writeString(settings("Alice"), "walk: true\ncolor: red\n");
		// Turning a mode to the value it has already gets the "already" reply. A value other than
		// on or off is named as unknown.
		String out = run("join Alice footsteps.set footsteps.walk footsteps.sneak", "as Alice footsteps walk off", "as Alice footsteps walk off",
			"as Alice footsteps sneak", "as Alice footsteps sneak on", "as Alice footsteps walk maybe", "as Alice footsteps air on");
		assertEquals("[Alice] Walking footsteps are now disabled.\n[Alice] Walking footsteps are already disabled.\n"
			+ "[Alice] Sneaking footsteps are now enabled.\n[Alice] Sneaking footsteps are already enabled.\n"
			+ "[Alice] §cUnknown parameter 'maybe'\n[Alice] §cYou do not have permission to use airborne footsteps.\n", out);
		// color stays because the file is loaded and rewritten whole. New keys follow the existing
		// ones.
		assertEquals("walk: false\ncolor: red\nsneak: true\nair: false\n", Files.readString(settings("Alice")));
		// footsteps.walk alone does not let a player change their own settings.
		assertEquals("[Bob] §cYou do not have permission to edit your footstep settings.\n", run("join Bob footsteps.walk", "as Bob footsteps walk on"));
	}

	@Test
	public void setOtherPlayersModeIsNotYetImplemented() throws Exception
	{
		String out = run("join Alice footsteps.set footsteps.set.other", "join Bob footsteps.set", "as Alice footsteps walk off Bob",
			"as Alice footsteps sneak on Bob", "as Alice footsteps air on Bob", "as Alice footsteps walk off Nobody", "as Bob footsteps walk off Alice");
		// The unknown name gets NOT_FOUND, and a sender lacking footsteps.set.other gets the
		// permission reply.
		assertEquals("[Alice] Not yet implemented. Please look forward to a future version.\n".repeat(3) + "[Alice] " + NOT_FOUND
			+ "[Bob] §cYou do not have permission to see or edit other players' footstep settings.\n", out);
		// Bob's file still holds the defaults, so those replies changed nothing.
		assertEquals("walk: true\nsneak: false\nair: false\n", Files.readString(settings("Bob")));
	}

	@Test
	public void unknownSubcommandIsNamed() throws Exception
	{
		assertEquals("[Alice] §cUnknown parameter 'jump'\n", run("join Alice", "as Alice footsteps jump"));
	}

	@Test
	public void consoleGetsReplyOnlyForHelp() throws Exception
	{
		// Three lines give two replies: the bare command and help each answer, while list prints
		// nothing.
		assertEquals("[console] Not yet implemented. Please look forward to future versions.\n".repeat(2), run("footsteps", "footsteps help", "footsteps list"));
	}
}
