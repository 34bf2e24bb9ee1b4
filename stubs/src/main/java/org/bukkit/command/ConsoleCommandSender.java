// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
