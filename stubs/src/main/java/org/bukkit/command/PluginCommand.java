// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/**
 * A command that plugin.yml declares; the server creates it and runs its executor.
 */
public final class PluginCommand extends Command {

    private CommandExecutor executor;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }
}
