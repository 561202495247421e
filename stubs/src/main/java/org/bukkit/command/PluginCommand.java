package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's PluginCommand: a plugin.yml command, run by its executor. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name, usage);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public Plugin getPlugin() {
        return owner;
    }

    /** Runs the executor (the plug-in itself when none is set); on false, sends the usage. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        CommandExecutor target = executor == null ? (CommandExecutor) owner : executor;
        boolean handled = target.onCommand(sender, this, label, args);
        if (!handled && getUsage() != null && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
        return handled;
    }
}
