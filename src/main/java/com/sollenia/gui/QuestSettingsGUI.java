/*
 * Builds a three-row settings menu for one player, showing their language, actionbar and
 * quest-sound preferences as items read from the plugin's quest manager when the menu is built.
 * The class is its own InventoryHolder, so the created inventory points back to this object, and
 * the public slot constants let other classes match a clicked slot to its item. Every visible text
 * goes through msg and message, which hand a key plus German and English fallbacks to the quest
 * manager and parse the result as MiniMessage. The language item is a player head whose skin is
 * set first through authlib reflection and otherwise through the Bukkit profile API.
 */
package com.sollenia.gui;

import com.sollenia.SolleNia;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class QuestSettingsGUI implements InventoryHolder {

    /**
     * Slot indexes in the 27-slot grid: the three toggles sit in the middle row (11, 13, 15) and
     * the back arrow in the bottom row's centre (22).
     */
    public static final int LANGUAGE_SLOT = 11;
    public static final int ACTIONBAR_SLOT = 13;
    public static final int SOUNDS_SLOT = 15;
    public static final int BACK_SLOT = 22;

    /**
     * The Germany URL is used only as a fallback when the base64 route fails; the USA URL is
     * applied directly.
     */
    private static final String GERMANY_SKIN_URL = "http://textures.minecraft.net/texture/5e7899b4806858697e283f084d9173fe487886453774626b24bd8cfecc77b3f";
    private static final String GERMANY_TEXTURE_VALUE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWU3ODk5YjQ4MDY4NTg2OTdlMjgzZjA4NGQ5MTczZmU0ODc4ODY0NTM3NzQ2MjZiMjRiZDhjZmVjYzc3YjNmIn19fQ==";
    private static final String USA_SKIN_URL = "http://textures.minecraft.net/texture/4cac9774da1217248532ce147f7831f67a12fdcca1cf0cb4b3848de6bc94b4";
    /**
     * Fixed profile UUIDs for the two heads, used by both the authlib profile and the Bukkit
     * profile.
     */
    private static final UUID GERMANY_HEAD_UUID = UUID.fromString("00000000-0000-0000-0000-000000001522");
    private static final UUID USA_HEAD_UUID = UUID.fromString("00000000-0000-0000-0000-000000000890");

    private final SolleNia plugin;
    private final Player player;
    private final Inventory inventory;

    public QuestSettingsGUI(SolleNia plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        // The title is resolved in the player's language once, so a changed language shows only in
        // a newly built menu.
        this.inventory = Bukkit.createInventory(this, 27,
                message("settings.title", "<dark_gray>Quest-Einstellungen</dark_gray>", "<dark_gray>Quest Settings</dark_gray>"));
        // Must run after the inventory field is assigned, because setupItems fills that inventory.
        setupItems();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Clearing first means a repeated call rebuilds the layout without stale items.
     */
    private void setupItems() {
        inventory.clear();

        // The same filler stack is passed to every slot; its empty display name gives the pane no
        // visible name.
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.displayName(Component.empty());
            filler.setItemMeta(fillerMeta);
        }

        // Fills all getSize() slots first, so the four items below overwrite their slots;
        // reversing this order would cover them with panes.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }

        inventory.setItem(LANGUAGE_SLOT, createLanguageItem());
        inventory.setItem(ACTIONBAR_SLOT, createActionbarItem());
        inventory.setItem(SOUNDS_SLOT, createSoundsItem());
        inventory.setItem(BACK_SLOT, createBackItem());
    }

    private ItemStack createLanguageItem() {
        // A true value selects both the German head texture and the German language label below.
        boolean german = plugin.getQuestManager().isGerman(player.getUniqueId());
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        // Without meta, a plain unnamed head is returned.
        if (meta == null) {
            return item;
        }

        applyLanguageHeadTexture(meta, german);
        meta.displayName(message("settings.language-name", "<gold><bold>Sprache</bold></gold>", "<gold><bold>Language</bold></gold>"));

        List<Component> lore = new ArrayList<>();
        // The label is itself localized and then passed as the "language" name/value pair for the
        // %language% text, so an English-speaking player with German selected sees "Current:
        // German".
        String languageName = german
                ? msg("settings.language-german-label", "Deutsch", "German")
                : msg("settings.language-english-label", "Englisch", "English");
        lore.add(message("settings.language-current", "<gray>Aktuell: <green>%language%</green></gray>",
                "<gray>Current: <green>%language%</green></gray>", "language", languageName));
        lore.add(Component.empty());
        lore.add(message("settings.click-switch", "<yellow>Klicke zum Wechseln.</yellow>", "<yellow>Click to switch.</yellow>"));
        meta.lore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createActionbarItem() {
        // The state is read once here, so the item stays as built until the menu is rebuilt.
        boolean enabled = plugin.getQuestManager().isActionBarEnabled(player.getUniqueId());
        ItemStack item = new ItemStack(Material.NAME_TAG);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.displayName(message("settings.actionbar-name", "<aqua><bold>Actionbar-Fortschritt</bold></aqua>",
                "<aqua><bold>Actionbar Progress</bold></aqua>"));
        meta.lore(createToggleLore(enabled, "settings.actionbar-description", "<gray>Zeigt deinen Quest-Fortschritt dauerhaft.</gray>",
                "<gray>Shows your quest progress persistently.</gray>"));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createSoundsItem() {
        boolean enabled = plugin.getQuestManager().isQuestSoundsEnabled(player.getUniqueId());
        ItemStack item = new ItemStack(Material.NOTE_BLOCK);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.displayName(message("settings.sounds-name", "<yellow><bold>Quest-Sounds</bold></yellow>",
                "<yellow><bold>Quest Sounds</bold></yellow>"));
        meta.lore(createToggleLore(enabled, "settings.sounds-description", "<gray>Spielt Sounds bei Quest-Events.</gray>",
                "<gray>Plays sounds for quest events.</gray>"));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Shared lore for both toggles: description, blank line, status, blank line, click hint. The
     * same enabled flag chooses the status key and both fallbacks, so false yields
     * settings.status-disabled with the red Deaktiviert or Disabled text.
     */
    private List<Component> createToggleLore(boolean enabled, String descriptionKey, String germanDescription, String englishDescription) {
        List<Component> lore = new ArrayList<>();
        lore.add(message(descriptionKey, germanDescription, englishDescription));
        lore.add(Component.empty());
        lore.add(message(enabled ? "settings.status-enabled" : "settings.status-disabled",
                enabled ? "<gray>Status: <green>Aktiviert</green></gray>" : "<gray>Status: <red>Deaktiviert</red></gray>",
                enabled ? "<gray>Status: <green>Enabled</green></gray>" : "<gray>Status: <red>Disabled</red></gray>"));
        lore.add(Component.empty());
        lore.add(message("settings.click-toggle", "<yellow>Klicke zum Umschalten.</yellow>", "<yellow>Click to toggle.</yellow>"));
        return lore;
    }

    private ItemStack createBackItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        // Without meta, a plain arrow with no name or lore is returned.
        if (meta != null) {
            meta.displayName(message("settings.back-name", "<red><bold>Zurueck</bold></red>",
                    "<red><bold>Back</bold></red>"));
            meta.lore(List.of(message("settings.back-lore", "<gray>Zurueck zum Quest-Menue.</gray>",
                    "<gray>Back to the quest menu.</gray>")));
            item.setItemMeta(meta);
        }
        return item;
    }

    private void applyLanguageHeadTexture(SkullMeta meta, boolean german) {
        // German goes through the base64 route, which can fall back to its URL; English uses only
        // the URL route.
        if (german) {
            applyBase64HeadTexture(meta, GERMANY_HEAD_UUID, "CQLangDEFix", GERMANY_TEXTURE_VALUE, GERMANY_SKIN_URL,
                    "German language");
        } else {
            applyHeadTexture(meta, USA_HEAD_UUID, "CQLangEN", USA_SKIN_URL, "English language");
        }
    }

    // Sets the texture through the authlib GameProfile via reflection; falls back to the URL-based profile API.
    private void applyBase64HeadTexture(SkullMeta meta, UUID uuid, String profileName, String textureValue, String fallbackSkinUrl, String label) {
        // The whole reflective chain shares one try, so a missing authlib class, an absent
        // constructor or a failing invoke all log a warning and drop to the URL route.
        try {
            Class<?> gameProfileClass = Class.forName("com.mojang.authlib.GameProfile");
            Object gameProfile = gameProfileClass
                    .getConstructor(UUID.class, String.class)
                    .newInstance(uuid, profileName);
            Object properties = gameProfileClass.getMethod("getProperties").invoke(gameProfile);
            Object property = createProfileProperty(Class.forName("com.mojang.authlib.properties.Property"), textureValue);
            // put is looked up on the runtime class of the properties object and called with the
            // "textures" key.
            properties.getClass().getMethod("put", Object.class, Object.class).invoke(properties, "textures", property);

            Method setProfileMethod = findSetProfileMethod(meta.getClass(), gameProfileClass);
            // When no setProfile method is found, the code skips the return and reaches the URL
            // route without logging.
            if (setProfileMethod != null) {
                // Needed because getDeclaredMethod can return a non-public method.
                setProfileMethod.setAccessible(true);
                setProfileMethod.invoke(meta, gameProfile);
                return;
            }
        } catch (ReflectiveOperationException | RuntimeException error) {
            plugin.getLogger().warning("Could not apply " + label + " base64 head texture, falling back to URL texture: " + error.getMessage());
        }

        // Reached after a caught exception or when no setProfile exists, and uses the same UUID
        // and profile name.
        applyHeadTexture(meta, uuid, profileName, fallbackSkinUrl, label);
    }

    // Supports both the two-argument and the signed three-argument Property constructor.
    private Object createProfileProperty(Class<?> propertyClass, String textureValue) throws ReflectiveOperationException {
        // The two-string constructor is tried first; only when it is absent is the three-string
        // one used with a null signature. A NoSuchMethodException from that second lookup
        // propagates to the caller's catch.
        try {
            return propertyClass
                    .getConstructor(String.class, String.class)
                    .newInstance("textures", textureValue);
        } catch (NoSuchMethodException ignored) {
            return propertyClass
                    .getConstructor(String.class, String.class, String.class)
                    .newInstance("textures", textureValue, null);
        }
    }

    /**
     * Walks from the concrete meta class up through its superclasses, using getDeclaredMethod so
     * non-public methods are found. The first match, nearest the subclass, wins; null is returned
     * once the chain passes Object.
     */
    private Method findSetProfileMethod(Class<?> metaClass, Class<?> gameProfileClass) {
        Class<?> current = metaClass;
        while (current != null) {
            try {
                return current.getDeclaredMethod("setProfile", gameProfileClass);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Only MalformedURLException is caught here; any other exception propagates out through
     * setupItems to the constructor.
     */
    private void applyHeadTexture(SkullMeta meta, UUID uuid, String profileName, String skinUrl, String label) {
        try {
            PlayerProfile profile = Bukkit.createPlayerProfile(uuid, profileName);
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(skinUrl));
            // Writes the changed textures back into the profile before it is set on the meta.
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
        } catch (MalformedURLException error) {
            plugin.getLogger().warning("Could not apply " + label + " head texture: " + error.getMessage());
        }
    }

    /**
     * Placeholder pairs pass through unchanged; the returned string is then parsed for MiniMessage
     * tags such as <gold> and <bold>.
     */
    private Component message(String key, String fallbackGerman, String fallbackEnglish, String... placeholders) {
        return MiniMessage.miniMessage().deserialize(msg(key, fallbackGerman, fallbackEnglish, placeholders));
    }

    private String msg(String key, String fallbackGerman, String fallbackEnglish, String... placeholders) {
        // Every text in the menu depends on this player and key, so the quest manager decides
        // which of the two fallbacks or stored texts applies.
        return plugin.getQuestManager().message(player, key, fallbackGerman, fallbackEnglish, placeholders);
    }
}
