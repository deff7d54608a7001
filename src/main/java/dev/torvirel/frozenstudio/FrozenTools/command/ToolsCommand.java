/*
 * Handles /tools give <player> <tool> <duration>. onCommand checks permission and the subcommand.
 * handleGive then finds an online player by case-insensitive name, looks up the tool by id, joins
 * the remaining arguments into one duration string and builds the item. The item is handed over on
 * the target's own scheduler, while sender feedback and the log line run at once. Tab completion
 * uses the same permission rule and suggests values by argument position, filtered by the text
 * typed so far.
 */
package dev.torvirel.frozenstudio.FrozenTools.command;

import dev.torvirel.frozenstudio.FrozenTools.FrozenTools;
import dev.torvirel.frozenstudio.FrozenTools.tool.ToolType;
import dev.torvirel.frozenstudio.FrozenTools.util.DurationUtil;
import dev.torvirel.frozenstudio.FrozenTools.util.FoliaScheduler;
import dev.torvirel.frozenstudio.FrozenTools.util.MessageUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * ============================================================
 *  ToolsCommand
 * ============================================================
 *  Usage: /tools give <player> <ToolName> <duration>
 *
 *  Works on both console and player senders.
 *  Full tab-completion support.
 */
public class ToolsCommand implements CommandExecutor, TabCompleter {

    private final FrozenTools plugin;

    // Duration suggestions shown in tab-complete
    private static final List<String> DURATIONS = List.of(
            "1d", "12h", "6h", "2h", "1h", "30m", "7d", "2d", "1d12h"
    );

    public ToolsCommand(FrozenTools plugin) {
        this.plugin = plugin;
    }

    // ====================================================================
    //  onCommand
    // ====================================================================
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Players need the admin permission; console is always allowed
        if (sender instanceof Player p && !p.hasPermission("frozentools.admin")) {
            MessageUtil.send(sender, "no-permission");
            // Returning true stops Bukkit from also printing the usage text from plugin.yml.
            return true;
        }

        // /tools give <player> <tool> <duration...>
        if (args.length < 1 || !args[0].equalsIgnoreCase("give")) {
            // Anything other than give, including no arguments at all, prints the usage, the hint
            // and the tool list.
            MessageUtil.send(sender, "usage");
            MessageUtil.send(sender, "usage-hint");
            MessageUtil.send(sender, "tools-list");
            return true;
        }

        return handleGive(sender, args);
    }

    // ====================================================================
    //  handleGive
    // ====================================================================
    private boolean handleGive(CommandSender sender, String[] args) {
        // /tools give <player> <tool> <duration>
        if (args.length < 4) {
            // Fewer than four arguments means the duration is missing; "/tools give name drill"
            // has an args length of 3.
            MessageUtil.send(sender, "usage");
            return true;
        }

        String targetName = args[1];
        Player target     = findPlayer(targetName);

        if (target == null) {
            // Only online players can be found. The {player} placeholder echoes the name exactly
            // as typed.
            MessageUtil.send(sender, "player-not-found", "{player}", targetName);
            return true;
        }

        // Resolve tool
        String toolId  = args[2];
        // A null result means an unknown id, which is reported back as typed.
        ToolType tool  = ToolType.byId(toolId);
        if (tool == null) {
            MessageUtil.send(sender, "invalid-tool", "{tool}", toolId);
            return true;
        }

        // Parse duration — may be multiple segments e.g. "1d 12h" joins into "1d12h"
        String durationRaw = String.join("", Arrays.copyOfRange(args, 3, args.length));
        // For args ["give", "p", "x", "1d", "12h"], indexes 3 to 4 are copied and joined into
        // "1d12h" before parsing.
        long durationMs    = DurationUtil.parse(durationRaw);

        // Only a positive millisecond count gets past this point. The joined raw string is echoed
        // in the error.
        if (durationMs <= 0) {
            MessageUtil.send(sender, "invalid-duration", "{duration}", durationRaw);
            return true;
        }

        // The formatted text is computed once and reused in the item, both messages and the log,
        // so all of them show the same duration.
        String humanDuration = DurationUtil.format(durationMs);
        ItemStack item       = tool.buildItem(durationMs, humanDuration);

        // Give to player on its own scheduler; leftovers are dropped at its feet
        // Delivery runs later on the target's scheduler. The sender feedback and log below run
        // right away, before the item is added.
        FoliaScheduler.runSync(plugin, target, () -> {
            // The target may log out between scheduling and running. Delivery is then skipped,
            // even though the sender has already been told the give succeeded.
            if (!target.isOnline()) return;

            // addItem returns a map of the stacks that did not fit. Walking that map means a full
            // inventory still loses nothing.
            target.getInventory().addItem(item).forEach((slot, leftover) ->
                target.getWorld().dropItemNaturally(target.getLocation(), leftover));

            MessageUtil.send(target, "tool-received",
                "{tool}",     tool.getId(),
                "{duration}", humanDuration);
        });

        // Feedback to sender
        MessageUtil.send(sender, "tool-given",
            "{tool}",     tool.getId(),
            "{player}",   target.getName(),
            "{duration}", humanDuration);

        // Logged even if the scheduled delivery is later skipped because the target went offline.
        plugin.getLogger().info("[FrozenTools] " + sender.getName()
            + " gave " + tool.getId() + " to " + target.getName()
            + " for " + humanDuration);

        return true;
    }

    // ====================================================================
    //  findPlayer  — online players only (case-insensitive)
    // ====================================================================
    private static Player findPlayer(String name) {
        // Linear scan of online players. The first case-insensitive match wins, and null means no
        // online player matched.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    // ====================================================================
    //  TabCompleter
    // ====================================================================
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String alias, String[] args) {
        if (sender instanceof Player p && !p.hasPermission("frozentools.admin")) {
            return List.of();
        }

        // The last argument is the one being typed. It is lowercased and compared with lowercased
        // candidates, so input in any case still matches.
        String prefix = args[args.length - 1].toLowerCase();

        // Depth: 1 → "give", 2 → player, 3 → tool, 4 → duration
        List<String> results = switch (args.length) {
            // args.length counts the argument being typed, so right after "/tools give " it is 2
            // and player names are offered.
            case 1  -> List.of("give");
            case 2  -> Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
            case 3  -> Arrays.stream(ToolType.values()).map(ToolType::getId).toList();
            case 4  -> DURATIONS;
            default -> List.of();
        };

        // An empty prefix keeps every candidate.
        return results.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix))
                .collect(Collectors.toList());
    }
}
