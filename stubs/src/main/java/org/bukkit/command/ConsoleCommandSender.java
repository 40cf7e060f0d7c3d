// Stand-in for the Paper API (not the real one): the server console, which holds every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class ConsoleCommandSender implements CommandSender {

    private final Consumer<String> out;
    private final List<String> messages = new ArrayList<>();

    public ConsoleCommandSender(Consumer<String> out) { this.out = out; }

    @Override
    public void sendMessage(String message) {
        String text = message.replaceAll("§.", "");
        messages.add(text);
        out.accept("[console] " + text);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String node) { return true; }
    @Override public boolean isOp() { return true; }

    /** Every message received, as plain text (for tests). */
    public List<String> getMessages() { return messages; }
}
