/*
 * Turns broken sponge blocks into random lucky-block outcomes in configured worlds, and offers an
 * lBlocks command to trigger them by hand. onEnable loads the world-name list into enabled, which
 * the break handler and the info output both read. The break handler and the command both end in
 * the two Action methods, which construct Actions with a random or a typed id.
 */
package me.pelbeto;

import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Assigned only in onEnable, so it is null before then, and edits to the world list take
	 * effect only on the next enable.
	 */
	List<String> enabled;
	
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getConsoleSender().sendMessage("§aLucky Blocks activated!");
		FileConfiguration config = getConfig();
		config.addDefault("config.Worlds", new String[] {"World 1", "World 2", "World 3", "World 4", "and so on"});
		enabled = config.getStringList("config.Worlds");
		config.options().copyDefaults(true);
		saveConfig();
		if(enabled.isEmpty()) {
			getServer().getConsoleSender().sendMessage("§4No Worlds found");
		} else {
			getServer().getConsoleSender().sendMessage("§aWorlds: §a" + enabled);
		}
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(command.getName().equalsIgnoreCase("lBlocks")) {
			// A single argument other than Action gets the usage line. Two arguments not starting
			// with Action, or zero, or three or more, fall through to the info output.
			if(args.length == 1) {
				if(args[0].equalsIgnoreCase("Action")) {
					if(!(sender instanceof Player)) {
						sender.sendMessage("§cYou are not a player!");
						return true;
					}
					Player p = (Player) sender;
					p.sendMessage("§aHope you are lucky! ;)");
					Action(p, p.getLocation());
					return true;
				}
				sender.sendMessage("§cusage: /luckyblocks [Action] [Action-ID]");
				return true;
			} else if(args.length == 2) {
				if(!(sender instanceof Player)) {
					sender.sendMessage("§cYou are not a Player!");
					return true;
				}
				if(args[0].equalsIgnoreCase("Action")) {
					Player p = (Player) sender;
					int number;
					try {
						// Any parse failure, including digits beyond int range, is reported here.
						// A parsed id outside 1 to 23 still goes to Actions, which reports it.
						number = Integer.parseInt(args[1]);
					} catch (Exception e) {
						p.sendMessage(ChatColor.DARK_RED + args[1] + " is not a number!");
						return true;
					}
					Action(p, p.getLocation(), number);
					// This is sent after the action ran, so an unknown id shows the not-found line
					// first.
					p.sendMessage("§aAction: " + number);
					return true;
				}
			}
			sender.sendMessage("§8Luckyblocks by §aNodrik");
			sender.sendMessage("§8Version: §a0.1");
			if(enabled.isEmpty()) {
				sender.sendMessage("§4No worlds found!");
			} else {
				sender.sendMessage("§8Worlds: " + enabled);
			}
			if(sender instanceof Player) {
				Player p = (Player) sender;
				p.sendMessage("§8You are currently in: " + p.getWorld().getName());
			}
			return true;
		}
		return false;
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockBreakEvent(BlockBreakEvent ev) {
		if(!ev.getBlock().getType().equals(Material.SPONGE)) { return; }
		if(!enabled.contains(ev.getPlayer().getWorld().getName())) { return; }
		// Cancelling stops the normal break and its drops. The block is cleared by hand, and the
		// outcome runs at the block's corner location.
		ev.setCancelled(true);
		ev.getBlock().getWorld().spawnEntity(ev.getBlock().getLocation(), EntityType.EXPERIENCE_ORB);
		ev.getBlock().setType(Material.AIR);
		Action(ev.getPlayer(), ev.getBlock().getLocation());
	}
	
	public void Action(Player p, Location l) {
		// false sends an unknown id to the console instead of to p.
		Random r = new Random();
		// random action id from 1 to 23
		new Actions(r.nextInt(23) + 1, p, l, false);
	}
	
	public void Action(Player p, Location l, int i) {
		// true sends an unknown id back to p as a chat line.
		new Actions(i, p, l, true);
	}
	
}
