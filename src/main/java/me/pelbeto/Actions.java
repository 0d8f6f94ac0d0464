/*
 * Runs one of 23 numbered lucky-block outcomes at a location, as a side effect of construction.
 * The constructor switches on the number and calls the matching ActionN method, and the new object
 * holds no state. Each method acts directly on the world through the Bukkit API: it places blocks,
 * spawns entities, strikes lightning, makes an explosion or drops named items. Several methods
 * shift the passed Location in place before using it, so the caller's object is left moved
 * afterwards.
 */
package me.pelbeto;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.Potion;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.util.Vector;

public class Actions {

	/**
	 * Valid numbers are 1 to 23. The flag chosenByPlayer picks where an unknown number is reported:
	 * true sends it to the player p, false sends it to the console, since random picks should never
	 * miss. p is only used by action 16 and by the chosenByPlayer branch.
	 */
	public Actions(int number, Player p, Location l, boolean chosenByPlayer) {
		// This switch is the only map from id to effect. A new ActionN method runs only once it
		// has a case here and the random range in Main.Action is widened to reach it.
		switch(number) {
			case 1:
				Action1(l);
				break;
			case 2:
				Action2(l);
				break;
			case 3:
				Action3(l);
				break;
			case 4:
				Action4(l);
				break;
			case 5:
				Action5(l);
				break;
			case 6:
				Action6(l);
				break;
			case 7:
				Action7(l);
				break;
			case 8:
				Action8(l);
				break;
			case 9:
				Action9(l);
				break;
			case 10:
				Action10(l);
				break;
			case 11:
				Action11(l);
				break;
			case 12:
				Action12(l);
				break;
			case 13:
				Action13(l);
				break;
			case 14:
				Action14(l);
				break;
			case 15:
				Action15(l);
				break;
			case 16:
				Action16(l, p);
				break;
			case 17:
				Action17(l);
				break;
			case 18:
				Action18(l);
				break;
			case 19:
				Action19(l);
				break;
			case 20:
				Action20(l);
				break;
			case 21:
				Action21(l);
				break;
			case 22:
				Action22(l);
				break;
			case 23:
				Action23(l);
				break;
			default:
				// Only a player-typed id reaches this branch with chosenByPlayer true. A random id
				// outside 1 to 23 means the dispatcher and the random range have drifted apart.
				if(chosenByPlayer) {
					p.sendMessage("§cAction not found: " + number);
				} else {
					Bukkit.getConsoleSender().sendMessage("§8Lucky Blocks: §4ERROR");
					Bukkit.getConsoleSender().sendMessage("§4Action not found: " + number);
					Bukkit.getConsoleSender().sendMessage("§cPlease contact the Developer of this plugin!");
				}
				break;
		}
	}
	
	/**
	 * Builds a 5 by 5 diamond floor one block below l, centred on its column. Starting from (10,
	 * 64, 10), l moves to (7, 63, 7). The outer loop steps x to 8 through 12, and the inner loop
	 * steps z to 8 through 12 before each placement. z is then pulled back by 5 to 7 for the next
	 * row, and l ends at (12, 63, 7).
	 */
	public void Action1(Location l) {
		l.setY(l.getY() - 1);
		l.setX(l.getX() - 3);
		l.setZ(l.getZ() - 3);
		for(int i = 0; i < 5; i++) {
			l.setX(l.getX() + 1);
			for(int u = 0; u < 5; u++) {
				l.setZ(l.getZ() + 1);
				l.getBlock().setType(Material.DIAMOND_BLOCK);
			}
			l.setZ(l.getZ() - 5);
		}
	}
	public void Action2(Location l) {
		ItemStack item1 = new ItemStack(Material.IRON_INGOT);
		ItemMeta itemmeta1 = item1.getItemMeta();
		itemmeta1.setDisplayName("§7Iron");
		item1.setItemMeta(itemmeta1);
		// The same ItemStack is dropped on every pass, so 20 separate one-ingot item entities
		// scatter rather than one stack of 20; the gold loop does the same with 10.
		for(int i = 0; i < 20; i++) {
			l.getWorld().dropItemNaturally(l, item1);
		}
		ItemStack item2 = new ItemStack(Material.GOLD_INGOT);
		ItemMeta itemmeta2 = item2.getItemMeta();
		itemmeta2.setDisplayName("§6Gold");
		item2.setItemMeta(itemmeta2);
		for(int i = 0; i < 10; i++) {
			l.getWorld().dropItemNaturally(l, item2);
		}
	}
	public void Action3(Location l) {
		for(int i = 0; i < 20; i++) {
			// All 20 creepers share the same spawn point.
			l.getWorld().spawnEntity(l, EntityType.CREEPER);
		}
	}
	public void Action4(Location l) {
		for(int i = 0; i < 10; i++) {
			l.getWorld().strikeLightning(l);
		}
	}
	public void Action5(Location l) {
		l.setY(l.getY() -1);
		// The block under l becomes mycelium before the huge red mushroom is grown, so the
		// mushroom has that soil beneath it. y is restored so the stem starts at l itself. The
		// boolean returned by generateTree is ignored, so a failed growth passes silently.
		l.getBlock().setType(Material.MYCEL);
		l.setY(l.getY() + 1);
		l.getWorld().generateTree(l, TreeType.RED_MUSHROOM);
	}
	public void Action6(Location l) {
		ItemStack item = new ItemStack(Material.STONE_SWORD);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§a§lProblade");
		itemm.setLore(Arrays.asList("§8aka MLGblade"));
		item.setItemMeta(itemm);
		l.getWorld().dropItemNaturally(l, item);
	}
	public void Action7(Location l) {
		ItemStack item = new ItemStack(Material.GOLDEN_APPLE);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§2Apple");
		itemm.setLore(Arrays.asList("§7You can eat it!", "§7(it's not a smartphone...)"));
		item.setItemMeta(itemm);
		l.getWorld().dropItemNaturally(l, item);
	}
	public void Action8(Location l) {
		l.getWorld().spawnEntity(l, EntityType.GIANT);
	}
	public void Action9(Location l) {
		// The orbs spawn two blocks up, and the raised y stays on l.
		l.setY(l.getY() +2);
		for(int i = 0; i < 20; i++) {
			l.getWorld().spawnEntity(l, EntityType.EXPERIENCE_ORB);
		}
	}
	public void Action10(Location l) {
		l.setY(l.getY() +3);
		for(int i = 0; i < 3; i++) {
			l.getWorld().spawnEntity(l, EntityType.BLAZE);
		}
	}
	/**
	 * Two volleys of 15 fireworks each. The outer loop repeats three times and the inner loop sets
	 * power 0 to 4, so every power appears three times per volley and the bursts happen at
	 * staggered heights. The second volley starts two blocks higher and uses green instead of
	 * navy.
	 */
	public void Action11(Location l) {
		for(int i = 0; i < 3; i++) {
			for(int u = 0; u < 5; u++) {
				Firework f = l.getWorld().spawn(l, Firework.class);
				FireworkMeta fmeta = f.getFireworkMeta();
				fmeta.addEffect(FireworkEffect.builder().with(FireworkEffect.Type.STAR).withColor(Color.NAVY).withFade(Color.LIME).trail(true).withFlicker().build());
				fmeta.setPower(u);
				f.setFireworkMeta(fmeta);
			}
		}
		l.setY(l.getY() + 2);
		for(int u = 0; u < 3; u++) {
			for(int i = 0; i < 5; i++) {
				Firework f = l.getWorld().spawn(l, Firework.class);
				FireworkMeta fmeta = f.getFireworkMeta();
				fmeta.addEffect(FireworkEffect.builder().with(FireworkEffect.Type.STAR).withColor(Color.fromRGB(102, 255, 102)).withFade(Color.GREEN).trail(true).withFlicker().build());
				fmeta.setPower(i);
				f.setFireworkMeta(fmeta);
			}
		}
	}
	public void Action12(Location l) {
		l.setY(l.getY() + 2);
		// This is a power 5 blast two blocks above l with setFire and breakBlocks both false, so
		// it damages and knocks back entities but starts no fire and leaves the terrain intact.
		l.getWorld().createExplosion(l.getX(), l.getY(), l.getZ(), 5f, false, false);
	}
	public void Action13(Location l) {
		// i runs from 1 to 10, so each pass hits exactly one case of the switch below and gives
		// ten differently coloured and named lambs. Age lock keeps them babies. Jump Boost lasts
		// 6000 ticks, which is five minutes at 20 ticks a second, at amplifier 50.
		for(int i = 1; i < 11; i++) {
			Sheep s = l.getWorld().spawn(l, Sheep.class);
			s.setBaby();
			s.setAgeLock(true);
			s.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 6000, 50));
			switch(i) {
				case 1:
					s.setColor(DyeColor.RED);
					s.setCustomName("§af§1R§ae§1d§ad§1i§ae");
					break;
				case 2:
					s.setColor(DyeColor.MAGENTA);
					s.setCustomName("§9Sheep");
					break;
				case 3:
					s.setColor(DyeColor.BLUE);
					s.setCustomName("§2Blue Sheep");
					break;
				case 4:
					s.setColor(DyeColor.BROWN);
					s.setCustomName("§6I shitted myself :(");
					break;
				case 5:
					s.setColor(DyeColor.CYAN);
					s.setCustomName("§dJuuuump");
					break;
				case 6:
					s.setColor(DyeColor.LIGHT_BLUE);
					s.setCustomName("§8gf§0u§7i§fal§8gal§0i");
					break;
				case 7:
					s.setColor(DyeColor.GREEN);
					s.setCustomName("§7I believe i can fly...");
					break;
				case 8:
					s.setColor(DyeColor.LIME);
					s.setCustomName("§apuke");
					break;
				case 9:
					s.setColor(DyeColor.PINK);
					s.setCustomName("§8El Macho");
					break;
				case 10:
					s.setColor(DyeColor.YELLOW);
					s.setCustomName("§eHi");
					break;
			}
			s.setCustomNameVisible(true);
		}
		// An eleventh sheep, adult and black, gets Resistance at amplifier 100 for the same 6000
		// ticks.
		Sheep mama = (Sheep) l.getWorld().spawnEntity(l, EntityType.SHEEP);
		mama.setAdult();
		mama.setColor(DyeColor.BLACK);
		mama.setCustomName("§8Mrs. Mom");
		mama.setCustomNameVisible(true);
		mama.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 6000, 100));
	}
	public void Action14(Location l) {
		// Builds a splash Speed II potion item and has a freshly spawned skeleton throw ten copies
		// at random velocities. The skeleton then takes 100 damage, far above its health, so only
		// the splashes remain.
		Potion potion = new Potion(PotionType.SPEED, 2);
		potion.setSplash(true);
		ItemStack itemStack = new ItemStack(Material.POTION);
		potion.apply(itemStack);
		Skeleton skeleton = l.getWorld().spawn(l, Skeleton.class);
		for(int i = 0; i < 10; i++) {
			ThrownPotion thrownPotion = skeleton.launchProjectile(ThrownPotion.class);
			thrownPotion.setVelocity(Vector.getRandom());
			thrownPotion.setItem(itemStack);
		}
		skeleton.damage(100);
	}
	public void Action15(Location l) {
		// On the block-break path this is the broken sponge's own spot, which was just set to air.
		l.getBlock().setType(Material.WATER);
	}
	public void Action16(Location l, Player p) {
		// p must be non-null here, since its display name becomes the horse's name. The horse has
		// one point of max health, so a single hit kills it.
		Horse h = (Horse) l.getWorld().spawnEntity(l, EntityType.HORSE);
		h.setMaxHealth(1d);
		h.setJumpStrength(100d);
		h.setColor(Horse.Color.BLACK);
		h.setAdult();
		h.setTamed(true);
		h.setVariant(Horse.Variant.HORSE);
		h.setCustomName("§6§l" + p.getDisplayName());
		h.setCustomNameVisible(true);
		h.setStyle(Horse.Style.NONE);
		h.setMaxDomestication(100);
		ItemStack saddle = new ItemStack(Material.SADDLE);
		ItemMeta saddlem = saddle.getItemMeta();
		saddlem.setDisplayName("§6§lThe one and only saddle!");
		saddle.setItemMeta(saddlem);
		h.getInventory().setSaddle(saddle);
	}
	public void Action17(Location l) {
		ItemStack item = new ItemStack(Material.IRON_SWORD);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§7Knife");
		itemm.setLore(Arrays.asList("§8Made in China"));
		// false keeps the normal level limits for Knockback, and level 2 is within them.
		itemm.addEnchant(Enchantment.KNOCKBACK, 2, false);
		item.setItemMeta(itemm);
		l.getWorld().dropItemNaturally(l, item);
	}
	public void Action18(Location l) {
		ItemStack item = new ItemStack(Material.IRON_SWORD);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§7§lSword");
		itemm.setLore(Arrays.asList("§8Crafted with love!"));
		item.setItemMeta(itemm);
		l.getWorld().dropItemNaturally(l, item);
	}
	public void Action19(Location l) {
		ItemStack item = new ItemStack(Material.WOOD_SWORD);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§8Stick");
		itemm.setLore(Arrays.asList("§7Some people call it a sword..."));
		item.setItemMeta(itemm);
		l.getWorld().dropItemNaturally(l, item);
	}
	public void Action20(Location l) {
		ItemStack item = new ItemStack(Material.BOW);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§0Longbow");
		itemm.setLore(Arrays.asList("§8Pew Pew"));
		// true ignores level limits, which lets Punch reach level 5, above its usual maximum of 2.
		itemm.addEnchant(Enchantment.ARROW_INFINITE, 1, true);
		itemm.addEnchant(Enchantment.ARROW_KNOCKBACK, 5, true);
		item.setItemMeta(itemm);
		// setDurability stores damage already taken, so 379 against a bow's 384 leaves five shots.
		// With Infinity, the single arrow dropped next is all the bow needs.
		item.setDurability((short) 379);
		l.getWorld().dropItemNaturally(l, item);
		ItemStack item2 = new ItemStack(Material.ARROW);
		ItemMeta itemm2 = item2.getItemMeta();
		itemm2.setDisplayName("§0Arrow");
		itemm2.setLore(Arrays.asList("§83 Chicken died for this arrow!"));
		item2.setItemMeta(itemm2);
		l.getWorld().dropItemNaturally(l, item2);
	}
	public void Action21(Location l) {
		ItemStack item = new ItemStack(Material.BOW);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§0Bow");
		itemm.setLore(Arrays.asList("§8Pew Pew"));
		item.setItemMeta(itemm);
		l.getWorld().dropItemNaturally(l, item);
		ItemStack item2 = new ItemStack(Material.ARROW);
		ItemMeta itemm2 = item2.getItemMeta();
		itemm2.setDisplayName("§0Arrow");
		itemm2.setLore(Arrays.asList("§83 Chicken died for this arrow!"));
		// A single drop carries a stack of 50 arrows, unlike the per-item loops in Action2.
		item2.setAmount(50);
		item2.setItemMeta(itemm2);
		l.getWorld().dropItemNaturally(l, item2);
		
	}
	public void Action22(Location l) {
		ItemStack item = new ItemStack(Material.COOKED_BEEF);
		// The 20 steaks go out as one stack in a single drop.
		item.setAmount(20);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§eSteak");
		itemm.setLore(Arrays.asList("§726 Days old..."));
		item.setItemMeta(itemm);
		l.getWorld().dropItemNaturally(l, item);
	}
	public void Action23(Location l) {
		ItemStack item = new ItemStack(Material.COOKED_CHICKEN);
		item.setAmount(10);
		ItemMeta itemm = item.getItemMeta();
		itemm.setDisplayName("§eChicken Wings");
		itemm.setLore(Arrays.asList("§7So gooood..."));
		item.setItemMeta(itemm);
		l.getWorld().dropItemNaturally(l, item);
	}
}
