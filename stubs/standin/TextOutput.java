/* Part of the stand-in server for the Paper API (see StandInServer). */
package standin;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Prints what a player or the console is shown as plain text.
 */
public final class TextOutput {

    private TextOutput() {
    }

    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * Prints each line of a message, then the text shown on hover and the command run on click
     * for each part that carries one.
     */
    public static void printMessage(Consumer<String> lines, Component message) {
        for (String line : plain(message).split("\n", -1)) {
            lines.accept(line);
        }
        printEvents(lines, message);
    }

    private static void printEvents(Consumer<String> lines, Component component) {
        HoverEvent<?> hover = component.hoverEvent();
        if (hover != null && hover.value() instanceof Component text) {
            lines.accept("  hover over \"" + plain(component) + "\": " + plain(text).replace("\n", " | "));
        }
        ClickEvent click = component.clickEvent();
        if (click != null) {
            lines.accept("  click \"" + plain(component) + "\" runs " + click.value());
        }
        for (Component child : component.children()) {
            printEvents(lines, child);
        }
    }

    /**
     * Prints a menu as it opens: its title, then each slot that is not a filler pane, with the
     * item's name and the lines of its lore.
     */
    public static void printInventory(Player player, Inventory inventory) {
        player.show(" menu", "opened \"" + plain(inventory.getTitle()) + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.GRAY_STAINED_GLASS_PANE) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            String name = meta.displayName() != null ? plain(meta.displayName()) : item.getType().name();
            player.show(" menu", "  " + slot + " " + item.getType().name() + ": " + name);
            List<Component> lore = meta.lore() != null ? meta.lore() : List.of();
            for (Component line : lore) {
                if (!plain(line).isBlank()) {
                    player.show(" menu", "      " + plain(line));
                }
            }
        }
    }
}
