// Stand-in for the Paper API (not the real one): whoever runs a command; an Adventure Audience as on Paper.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String node);

    boolean isOp();
}
