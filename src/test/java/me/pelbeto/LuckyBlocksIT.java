/*
 * Boots a real Spigot server inside the test JVM with the LuckyBlocks jar and a config that lists
 * only "world". The tests then drive the plugin through command dispatch and hand-fired
 * block-break events, while mocked players record the messages sent to them. boot runs once before
 * all tests and fills the static plugin and world that every helper relies on. World reads and
 * changes go through sync, which runs them on the server's main thread. Tests work at separate
 * offsets from spawn, so their effects land apart.
 */
package me.pelbeto;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.InOrder;

/**
 * Runs LuckyBlocks inside the real Spigot 1.8.8 server, booted once in this JVM. Only the player,
 * a game client, is a mock.
 */
public class LuckyBlocksIT {

	/**
	 * Stays null until the server has registered LuckyBlocks, which boot polls for.
	 */
	static Plugin plugin;
	static World world;

	@BeforeAll
	static void boot() throws Exception {
		// Every server file lives in a fresh temporary directory under the working directory, so
		// each run starts from an empty world.
		Path dir = Files.createTempDirectory(Paths.get("."), "server");
		int port;
		// Binding port 0 lets the operating system pick a free port, and the socket is closed so
		// the server can bind that port itself.
		try(ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// A flat world without structures gives even ground, so spot finds plain standing places.
		Files.write(dir.resolve("server.properties"), Arrays.asList("online-mode=false", "server-ip=127.0.0.1",
				"server-port=" + port, "level-type=FLAT", "generate-structures=false", "allow-nether=false"));
		Files.createDirectories(dir.resolve("plugins/LuckyBlocks"));
		Files.copy(Paths.get("LuckyBlocks.jar"), dir.resolve("plugins/LuckyBlocks.jar"));
		// Only "world" is listed, which the sponge test relies on when it breaks a sponge in the
		// end world.
		Files.write(dir.resolve("plugins/LuckyBlocks/config.yml"), Arrays.asList("config:", "  Worlds:", "  - world"));
		System.setProperty("com.mojang.eula.agree", "true");
		// Startup goes on after main returns, which is why the loop below polls for the plugin.
		org.bukkit.craftbukkit.Main.main(new String[] {"--nojline", "--noconsole", "-c", dir + "/server.properties",
				"-P", dir + "/plugins", "-W", dir.toString(), "-b", dir + "/bukkit.yml", "-S", dir + "/spigot.yml",
				"-C", dir + "/commands.yml"});
		// Checks every 100 ms, at most 1200 times (about two minutes); getServer is null until the
		// server object exists.
		for(int i = 0; i < 1200 && (plugin == null || !plugin.isEnabled()); i++) {
			Thread.sleep(100);
			plugin = Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPlugin("LuckyBlocks");
		}
		assertTrue(plugin.isEnabled(), "LuckyBlocks was not enabled");
		world = Bukkit.getWorld("world");
	}

	/**
	 * callSyncMethod queues the task for the main thread, and get blocks the test thread until it
	 * ends, so a failed assertion inside surfaces as an ExecutionException.
	 */
	static <T> T sync(Callable<T> task) throws Exception {
		return Bukkit.getScheduler().callSyncMethod(plugin, task).get();
	}

	/** A standing spot on the ground, dx and dz blocks from spawn. */
	static Location spot(int dx, int dz) {
		// Adding 0.5 centres the spot on the block, and the highest-block Y is the first free
		// block above ground; with spawn x 0 and dx 100, the spot's x is 100.5.
		int x = world.getSpawnLocation().getBlockX() + dx;
		int z = world.getSpawnLocation().getBlockZ() + dz;
		return new Location(world, x + 0.5, world.getHighestBlockYAt(x, z), z + 0.5);
	}

	static Player player(Location at) {
		Player p = mock(Player.class);
		// Each call returns a fresh clone, so plugin code that changes the returned location
		// cannot move the test's spot.
		when(p.getLocation()).thenAnswer(i -> at.clone());
		when(p.getWorld()).thenReturn(at.getWorld());
		// The horse effect names its horse after this, as row 16 of EFFECTS expects.
		when(p.getDisplayName()).thenReturn("Tester");
		return p;
	}

	static void cmd(CommandSender sender, String line) throws Exception {
		assertTrue(sync(() -> Bukkit.dispatchCommand(sender, line)), line);
	}

	/** What the console prints while the command runs. */
	static String console(CommandSender sender, String line) throws Exception {
		// System.out is put back in the finally block even if the command fails; only output that
		// goes through System.out is captured.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true, "UTF-8"));
		try {
			cmd(sender, line);
		} finally {
			System.setOut(out);
		}
		return seen.toString("UTF-8");
	}

	static BlockBreakEvent breakBlock(Block b, Player p) {
		// The event is fired directly, so the server never breaks the block itself, and what
		// changes comes only from listeners.
		BlockBreakEvent ev = new BlockBreakEvent(b, p);
		Bukkit.getPluginManager().callEvent(ev);
		return ev;
	}

	@Test
	void enableKeepsWorldsAndAnswersInfo() throws Exception {
		File config = new File(plugin.getDataFolder(), "config.yml");
		assertEquals(Arrays.asList("world"), YamlConfiguration.loadConfiguration(config).getStringList("config.Worlds"));
		Player p = player(sync(() -> spot(0, -100)));
		cmd(p, "lBlocks");
		verify(p).sendMessage("§8Luckyblocks by §aNodrik");
		verify(p).sendMessage("§8Version: §a0.1");
		verify(p).sendMessage("§8Worlds: [world]");
		verify(p).sendMessage("§8You are currently in: world");
	}

	@Test
	void action1LaysDiamondFloorUnderPlayer() throws Exception {
		Location at = sync(() -> spot(100, 0));
		Player p = player(at);
		cmd(p, "lBlocks Action 1");
		verify(p).sendMessage("§aAction: 1");
		// Scans a 7x7 square one block below the player: the inner 5x5 must be diamond and the
		// outer ring must not.
		sync(() -> {
			for(int dx = -3; dx <= 3; dx++) {
				for(int dz = -3; dz <= 3; dz++) {
					boolean inside = Math.abs(dx) <= 2 && Math.abs(dz) <= 2;
					Material m = at.clone().add(dx, -1, dz).getBlock().getType();
					assertEquals(inside, m == Material.DIAMOND_BLOCK, dx + "," + dz);
				}
			}
			return null;
		});
	}

	@Test
	void aliasRunsRandomAction() throws Exception {
		Player p = player(sync(() -> spot(-100, 0)));
		// Uses the alias with no ID, so a random action runs, and the console must not report a
		// missing action.
		assertFalse(console(p, "luckyblocks Action").contains("Action not found"));
		verify(p).sendMessage("§aHope you are lucky! ;)");
	}

	@Test
	void breakingSpongeOnlyInListedWorld() throws Exception {
		sync(() -> {
			Block sponge = spot(100, 100).getBlock();
			// The spot is the free block above ground, so the sponge sits on the surface.
			sponge.setType(Material.SPONGE);
			assertTrue(breakBlock(sponge, player(sponge.getLocation())).isCancelled());
			// The random effect that follows may fill the spot with water (15) or a mushroom (5).
			assertTrue(EnumSet.of(Material.AIR, Material.WATER, Material.HUGE_MUSHROOM_2).contains(sponge.getType()));
			assertTrue(world.getNearbyEntities(sponge.getLocation(), 3, 3, 3).stream()
					.anyMatch(e -> e.getType() == EntityType.EXPERIENCE_ORB));
			Block stone = spot(-100, 100).getBlock();
			stone.setType(Material.STONE);
			// The end world is not listed in the config, so its sponge must survive the break
			// untouched.
			Location end = Bukkit.getWorld("world_the_end").getSpawnLocation();
			Block elsewhere = end.getBlock();
			elsewhere.setType(Material.SPONGE);
			assertFalse(breakBlock(stone, player(stone.getLocation())).isCancelled());
			assertFalse(breakBlock(elsewhere, player(end)).isCancelled());
			assertEquals(Material.STONE, stone.getType());
			assertEquals(Material.SPONGE, elsewhere.getType());
			return null;
		});
	}

	/** What each effect leaves within a few blocks of its spot: entities, items by name, and blocks. */
	static final Object[][] EFFECTS = {
		{1, "under DIAMOND_BLOCK", 1},
		{2, "IRON_INGOT §7Iron", 20, "GOLD_INGOT §6Gold", 10},
		{3, "CREEPER", 20},
		{4},
		{5, "under MYCEL", 1, "at HUGE_MUSHROOM_2", 1},
		{6, "STONE_SWORD §a§lProblade", 1},
		{7, "GOLDEN_APPLE §2Apple", 1},
		{8, "GIANT", 1},
		{9, "EXPERIENCE_ORB", 20},
		{10, "BLAZE", 3},
		{11, "FIREWORK", 30},
		{12, "under GRASS", 1},
		{13, "SHEEP §8Mrs. Mom", 1, "baby SHEEP", 10},
		{14, "SPLASH_POTION", 10},
		{15, "at WATER", 1},
		{16, "HORSE §6§lTester", 1},
		{17, "IRON_SWORD §7Knife", 1},
		{18, "IRON_SWORD §7§lSword", 1},
		{19, "WOOD_SWORD §8Stick", 1},
		{20, "BOW §0Longbow", 1, "ARROW §0Arrow", 1},
		{21, "BOW §0Bow", 1, "ARROW §0Arrow", 50},
		{22, "COOKED_BEEF §eSteak", 20},
		{23, "COOKED_CHICKEN §eChicken Wings", 10},
	};

	/**
	 * Builds counts keyed by type and custom name, for example "CREEPER" or "baby SHEEP"; items
	 * use material and display name and count their stack amount, so 20 iron ingots named "§7Iron"
	 * give "IRON_INGOT §7Iron" = 20.
	 */
	static Map<String, Integer> around(Location at) {
		Map<String, Integer> seen = new HashMap<>();
		for(Entity e : world.getNearbyEntities(at, 3, 4, 3)) {
			String key = e instanceof Ageable && !((Ageable) e).isAdult() ? "baby " + e.getType()
					: e.getType() + (e.getCustomName() == null ? "" : " " + e.getCustomName());
			int n = 1;
			if(e instanceof Item) {
				ItemStack i = ((Item) e).getItemStack();
				key = i.getType() + " " + i.getItemMeta().getDisplayName();
				n = i.getAmount();
			}
			// Sums amounts when several entities or stacks share a key.
			seen.merge(key, n, Integer::sum);
		}
		// The block keys are added last, and they record only the block at the spot and the one
		// beneath it.
		seen.put("at " + at.getBlock().getType(), 1);
		seen.put("under " + at.getBlock().getRelative(BlockFace.DOWN).getType(), 1);
		return seen;
	}

	@Test
	void everyEffectLeavesWhatItPromises() throws Exception {
		for(Object[] row : EFFECTS) {
			int id = (Integer) row[0];
			// Places the effects on a 5-wide grid 24 blocks apart from -48 to 48; id 7 gives
			// (6%5)*24-48 = -24 and (6/5)*24-48 = -24.
			Location at = sync(() -> spot((id - 1) % 5 * 24 - 48, (id - 1) / 5 * 24 - 48));
			Player p = player(at);
			// Dispatching and scanning in one main-thread task means the server does not tick in
			// between, so nothing moves or despawns before the count.
			Map<String, Integer> seen = sync(() -> {
				Bukkit.dispatchCommand(p, "lBlocks Action " + id);
				return around(at);
			});
			verify(p).sendMessage("§aAction: " + id);
			// After the id come pairs of key and expected count; row 4 has none, so action 4 is
			// checked only for its message.
			for(int i = 1; i < row.length; i += 2) {
				// The count must match exactly; a missing key gives null and fails.
				assertEquals(row[i + 1], seen.get(row[i]), id + " " + row[i] + " in " + seen);
			}
			if(id == 16) {
				sync(() -> {
					Horse h = (Horse) world.getNearbyEntities(at, 3, 3, 3).stream()
							.filter(e -> e instanceof Horse).findFirst().get();
					assertTrue(h.isTamed());
					assertEquals(Material.SADDLE, h.getInventory().getSaddle().getType());
					return null;
				});
			}
		}
	}

	@Test
	void errorPathsAnswerTheSender() throws Exception {
		Player p = player(sync(() -> spot(-100, -100)));
		cmd(p, "lBlocks Action abc");
		verify(p).sendMessage("§4abc is not a number!");
		cmd(p, "lBlocks Action 99");
		// The "not found" message must come before the echo of the action number.
		InOrder order = inOrder(p);
		order.verify(p).sendMessage("§cAction not found: 99");
		order.verify(p).sendMessage("§aAction: 99");
		cmd(p, "lBlocks foo");
		verify(p).sendMessage("§cusage: /luckyblocks [Action] [Action-ID]");
		// The console sender gets differently capitalised refusals with and without an ID, and
		// both are read from the captured console output.
		String out = console(Bukkit.getConsoleSender(), "lBlocks Action") + console(Bukkit.getConsoleSender(), "lBlocks Action 3");
		assertTrue(out.contains("You are not a player!"), out);
		assertTrue(out.contains("You are not a Player!"), out);
	}
}
