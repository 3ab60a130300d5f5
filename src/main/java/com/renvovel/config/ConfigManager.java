/*
 * Loads a JSON file of game-mode definitions from a config directory, writing a bundled or
 * built-in default first if the file is absent, and turns each top-level object into a
 * GameModeConfig kept in file order. Keys may be written in English or as the Chinese aliases in
 * FIELD_ALIASES; hasField, getField, getInt and getFloat try the English key first and then its
 * alias. load drives the whole pass: it parses each mode, runs validate, and merges the errors
 * from both stages into validationErrors, which callers read through getValidationErrors. The
 * lookup methods only return modes after a load has parsed a file.
 */
package com.renvovel.config;

import com.renvovel.libs.gson.Gson;
import com.renvovel.libs.gson.GsonBuilder;
import com.renvovel.libs.gson.JsonElement;
import com.renvovel.libs.gson.JsonObject;
import com.renvovel.libs.gson.JsonParseException;
import com.renvovel.libs.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class ConfigManager {

    /**
     * Pretty printing affects only output; this class only uses the shared instance to parse the
     * file into a JsonObject tree.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Logger logger;
    private final Path configDir;
    private final Path configFile;

    /**
     * Keyed by top-level mode id; LinkedHashMap keeps the file's order, so getGameModeIds lists
     * modes as they are written.
     */
    private final Map<String, GameModeConfig> gameModes = new LinkedHashMap<>();
    /**
     * Shared by load and validate, and each clears it at the start, so it only holds messages from
     * the latest call.
     */
    private final List<String> validationErrors = new ArrayList<>();

    // Chinese field names accepted in the config, mapped to their English keys
    private static final Map<String, String> FIELD_ALIASES = new HashMap<>();

    static {
        // Every alias maps to a distinct English key, so the reverse scans in hasField, getField,
        // getInt and getFloat find at most one alias per key. The alias for "size" is read in both
        // generate-config and world-border.
        FIELD_ALIASES.put("显示名称", "display-name");
        FIELD_ALIASES.put("描述", "description");
        FIELD_ALIASES.put("场地模式", "arena-mode");
        FIELD_ALIASES.put("游戏模式", "game-mode");
        FIELD_ALIASES.put("夜视效果", "give-night-vision");
        FIELD_ALIASES.put("倒计时", "countdown-seconds");
        FIELD_ALIASES.put("回满生命", "refill-health-hunger");
        FIELD_ALIASES.put("装备", "equipment");
        FIELD_ALIASES.put("快捷栏", "hotbar");
        FIELD_ALIASES.put("背包", "inventory");
        FIELD_ALIASES.put("盔甲", "armor");
        FIELD_ALIASES.put("副手", "offhand");
        FIELD_ALIASES.put("头盔", "helmet");
        FIELD_ALIASES.put("胸甲", "chestplate");
        FIELD_ALIASES.put("护腿", "leggings");
        FIELD_ALIASES.put("靴子", "boots");
        FIELD_ALIASES.put("生成配置", "generate-config");
        FIELD_ALIASES.put("传送配置", "tp-config");
        FIELD_ALIASES.put("传送点", "spawn-points");
        FIELD_ALIASES.put("尺寸", "size");
        FIELD_ALIASES.put("最小坐标", "min-coordinate");
        FIELD_ALIASES.put("最大坐标", "max-coordinate");
        FIELD_ALIASES.put("物品", "item");
        FIELD_ALIASES.put("数量", "count");
        FIELD_ALIASES.put("附魔", "enchantments");
        FIELD_ALIASES.put("世界边界", "world-border");
        FIELD_ALIASES.put("中心X", "center-x");
        FIELD_ALIASES.put("中心Z", "center-z");
    }

    /**
     * Unknown names pass through unchanged, so English keys and unlisted keys resolve to
     * themselves; only armor slot names go through this.
     */
    private static String resolveFieldName(String fieldName) {
        return FIELD_ALIASES.getOrDefault(fieldName, fieldName);
    }

    /**
     * Only computes paths; nothing is read or created until load is called.
     */
    public ConfigManager(Logger logger, Path configDir) {
        this.logger = logger;
        this.configDir = configDir;
        this.configFile = configDir.resolve("renvovel-config.json");
    }

    /**
     * Returns true only when the file parsed, at least one mode exists, and neither parsing nor
     * validate produced an error; on false, getValidationErrors holds the reasons.
     */
    public boolean load() {
        validationErrors.clear();

        try {
            // If the directory can't be made, this returns false with no entry in
            // validationErrors, only a log line.
            Files.createDirectories(configDir);
        } catch (IOException e) {
            logger.error("无法创建配置目录: " + configDir, e);
            return false;
        }

        // If writing the default fails, that is only logged, and the read below then throws an
        // IOException that the last catch reports.
        if (!Files.exists(configFile)) {
            copyDefaultConfig();
        }

        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            // An empty file parses to null instead of throwing, which the next check reports.
            JsonObject root = GSON.fromJson(reader, JsonObject.class);

            if (root == null) {
                validationErrors.add("配置文件为空或格式错误");
                return false;
            }

            // Cleared only after the root parsed, so a missing, unreadable or malformed file
            // leaves the previously loaded modes in place.
            gameModes.clear();

            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                String modeId = entry.getKey();
                JsonElement modeElement = entry.getValue();

                // Values that aren't objects, such as strings or arrays, are skipped with an
                // error, and the remaining modes are still parsed.
                if (!modeElement.isJsonObject()) {
                    validationErrors.add("玩法 '" + modeId + "' 配置格式错误，必须是对象");
                    continue;
                }

                JsonObject modeObj = modeElement.getAsJsonObject();
                GameModeConfig config = parseGameModeConfig(modeId, modeObj);
                // A null result means parseGameModeConfig already recorded its error, so the mode
                // is simply left out.
                if (config != null) {
                    gameModes.put(modeId, config);
                }
            }

            // On failure, gameModes still holds the modes parsed in this pass. validate clears the
            // list, so the parse errors recorded above are put back in front of its own.
            List<String> parseErrors = new ArrayList<>(validationErrors);
            boolean valid = validate();
            validationErrors.addAll(0, parseErrors);
            // Parse errors alone fail the load even when validate passes: with one malformed mode
            // beside a valid one, gameModes keeps the valid mode but load returns false.
            if (!valid || !parseErrors.isEmpty()) {
                logger.error("配置验证失败:");
                for (String error : validationErrors) {
                    logger.error("  - " + error);
                }
                return false;
            }

            logger.info("成功加载 " + gameModes.size() + " 个玩法配置");
            return true;

        } catch (JsonParseException e) {
            logger.error("JSON 解析错误: " + e.getMessage(), e);
            validationErrors.add("JSON 格式错误: " + e.getMessage());
            return false;
        } catch (IOException e) {
            logger.error("读取配置文件失败: " + e.getMessage(), e);
            validationErrors.add("文件读取失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * Tries the bundled classpath resource first and falls back to the inline text block, whose
     * single generate-mode entry passes validate (display name set, size 64 and even, countdown
     * 5).
     */
    private void copyDefaultConfig() {
        try (InputStream is = getClass().getResourceAsStream("/renvovel-config.json")) {
            if (is != null) {
                // REPLACE_EXISTING covers a file that appears between the existence check in load
                // and this copy.
                Files.copy(is, configFile, StandardCopyOption.REPLACE_EXISTING);
                logger.info("已创建默认配置文件: " + configFile);
            } else {
                // The closing delimiter follows the brace, so the written text has no trailing
                // newline, and its common indentation is stripped.
                String defaultJson = """
                    {
                      "classic": {
                        "display-name": "经典剑斗",
                        "description": "高版本剑斗PVP",
                        "arena-mode": "generate",
                        "generate-config": {
                          "size": 64,
                          "min-coordinate": 1000,
                          "max-coordinate": 5000
                        },
                        "equipment": {
                          "hotbar": {
                            "0": { "item": "diamond_sword", "count": 1 },
                            "1": { "item": "iron_sword", "count": 1, "enchantments": { "sharpness": 1 } }
                          },
                          "armor": {
                            "helmet": "diamond_helmet",
                            "chestplate": "diamond_chestplate",
                            "leggings": "diamond_leggings",
                            "boots": "diamond_boots"
                          },
                          "offhand": { "item": "shield", "count": 1 }
                        },
                        "game-mode": "adventure",
                        "give-night-vision": true,
                        "countdown-seconds": 5,
                        "refill-health-hunger": true
                      }
                    }""";
                Files.writeString(configFile, defaultJson, StandardCharsets.UTF_8);
                logger.info("已创建默认配置文件: " + configFile);
            }
        } catch (IOException e) {
            logger.error("无法复制默认配置: " + e.getMessage(), e);
        }
    }

    /**
     * The English key wins: obj.has(englishKey) is checked first, then FIELD_ALIASES is scanned
     * for the alias whose value matches. A key present with a JSON null value still counts as
     * present.
     */
    private boolean hasField(JsonObject obj, String englishKey) {
        if (obj.has(englishKey)) return true;
        for (Map.Entry<String, String> entry : FIELD_ALIASES.entrySet()) {
            if (entry.getValue().equals(englishKey) && obj.has(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup order as hasField; when both the English key and its alias appear, the alias
     * value is ignored. Returns null only when neither exists, so callers guard with hasField
     * first.
     */
    private JsonElement getField(JsonObject obj, String englishKey) {
        if (obj.has(englishKey)) {
            return obj.get(englishKey);
        }
        for (Map.Entry<String, String> entry : FIELD_ALIASES.entrySet()) {
            if (entry.getValue().equals(englishKey) && obj.has(entry.getKey())) {
                return obj.get(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Each field is read only when present, so absent keys keep GameModeConfig's own values. Any
     * type mismatch (an array where a string is expected, a JSON null, a number where an object is
     * expected) throws, and the catch below drops the whole mode rather than just that field.
     */
    private GameModeConfig parseGameModeConfig(String modeId, JsonObject obj) {
        try {
            GameModeConfig config = new GameModeConfig();

            if (hasField(obj, "display-name")) config.setDisplayName(getField(obj, "display-name").getAsString());
            if (hasField(obj, "description")) config.setDescription(getField(obj, "description").getAsString());
            if (hasField(obj, "arena-mode")) config.setArenaMode(getField(obj, "arena-mode").getAsString());

            if (hasField(obj, "tp-config")) {
                JsonObject tpObj = getField(obj, "tp-config").getAsJsonObject();
                GameModeConfig.TPConfig tpConfig = new GameModeConfig.TPConfig();

                if (hasField(tpObj, "spawn-points")) {
                    List<Map<String, Object>> spawnPoints = new ArrayList<>();
                    // Each element must be an object. The keys player1 and player2 are matched
                    // literally with no alias, and a point lacking either is still added so
                    // validate can report it by index.
                    for (JsonElement spElement : getField(tpObj, "spawn-points").getAsJsonArray()) {
                        JsonObject spObj = spElement.getAsJsonObject();
                        Map<String, Object> spMap = new LinkedTreeMap<>();
                        if (spObj.has("player1")) {
                            spMap.put("player1", parsePosition(spObj.getAsJsonObject("player1")));
                        }
                        if (spObj.has("player2")) {
                            spMap.put("player2", parsePosition(spObj.getAsJsonObject("player2")));
                        }
                        spawnPoints.add(spMap);
                    }
                    tpConfig.setSpawnPoints(spawnPoints);
                }

                config.setTpConfig(tpConfig);
            }

            if (hasField(obj, "generate-config")) {
                JsonObject genObj = getField(obj, "generate-config").getAsJsonObject();
                GameModeConfig.GenerateConfig genConfig = new GameModeConfig.GenerateConfig();

                // Defaults apply per key: generate-config {"size": 32} gives size 32, min 1000 and
                // max 5000. Of these three, validate only checks size.
                genConfig.setSize(getInt(genObj, "size", 64));
                genConfig.setMinCoordinate(getInt(genObj, "min-coordinate", 1000));
                genConfig.setMaxCoordinate(getInt(genObj, "max-coordinate", 5000));

                config.setGenerateConfig(genConfig);
            }

            if (hasField(obj, "world-border")) {
                JsonObject wbObj = getField(obj, "world-border").getAsJsonObject();
                GameModeConfig.WorldBorderConfig wbConfig = new GameModeConfig.WorldBorderConfig();

                // The border size defaults to 64 like the arena size, and the alias for "size" is
                // accepted here too through getInt's alias scan.
                wbConfig.setCenterX(getInt(wbObj, "center-x", 0));
                wbConfig.setCenterZ(getInt(wbObj, "center-z", 0));
                wbConfig.setSize(getInt(wbObj, "size", 64));

                config.setWorldBorder(wbConfig);
            }

            if (hasField(obj, "equipment")) {
                JsonObject equipObj = getField(obj, "equipment").getAsJsonObject();
                GameModeConfig.EquipmentConfig equipConfig = new GameModeConfig.EquipmentConfig();

                if (hasField(equipObj, "hotbar")) {
                    equipConfig.setHotbar(parseItemSlots(getField(equipObj, "hotbar").getAsJsonObject()));
                }

                if (hasField(equipObj, "inventory")) {
                    equipConfig.setInventory(parseItemSlots(getField(equipObj, "inventory").getAsJsonObject()));
                }

                if (hasField(equipObj, "armor")) {
                    Map<String, Object> armor = new LinkedTreeMap<>();
                    JsonObject armorObj = getField(equipObj, "armor").getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : armorObj.entrySet()) {
                        // Slot names are translated, so the helmet alias becomes "helmet"; if both
                        // spellings appear, the later entry in the file overwrites the earlier one
                        // under the same key.
                        String key = resolveFieldName(entry.getKey());
                        JsonElement value = entry.getValue();
                        // Values that are neither objects nor strings, such as numbers, are
                        // skipped silently without an error.
                        if (value.isJsonObject()) {
                            armor.put(key, parseItemData(value.getAsJsonObject()));
                        } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                            armor.put(key, value.getAsString());
                        }
                    }
                    equipConfig.setArmor(armor);
                }

                if (hasField(equipObj, "offhand")) {
                    JsonElement offhandElement = getField(equipObj, "offhand");
                    // Accepts the same two shapes as armor; any other offhand value leaves offhand
                    // unset without an error.
                    if (offhandElement.isJsonObject()) {
                        equipConfig.setOffhand(parseItemData(offhandElement.getAsJsonObject()));
                    } else if (offhandElement.isJsonPrimitive() && offhandElement.getAsJsonPrimitive().isString()) {
                        equipConfig.setOffhand(offhandElement.getAsString());
                    }
                }

                config.setEquipment(equipConfig);
            }

            // A failure in any block above means none of these scalars is applied, because the
            // whole mode is discarded.
            if (hasField(obj, "game-mode")) config.setGameMode(getField(obj, "game-mode").getAsString());
            if (hasField(obj, "give-night-vision")) config.setGiveNightVision(getField(obj, "give-night-vision").getAsBoolean());
            if (hasField(obj, "countdown-seconds")) config.setCountdownSeconds(getField(obj, "countdown-seconds").getAsInt());
            if (hasField(obj, "refill-health-hunger")) config.setRefillHealthAndHunger(getField(obj, "refill-health-hunger").getAsBoolean());

            return config;

        } catch (Exception e) {
            // Recording the error here is what lets load report a dropped mode even though the map
            // simply lacks it.
            validationErrors.add("玩法 '" + modeId + "' 解析失败: " + e.getMessage());
            logger.error("解析玩法 '" + modeId + "' 失败", e);
            return null;
        }
    }

    /**
     * Coordinates default to 0, 64, 0 in world "world" with yaw and pitch 0, so an empty object {}
     * yields exactly that. None of x, y, z, world, yaw or pitch has an alias, so these keys are
     * matched as written.
     */
    private Map<String, Object> parsePosition(JsonObject obj) {
        Map<String, Object> pos = new LinkedTreeMap<>();
        pos.put("x", getInt(obj, "x", 0));
        pos.put("y", getInt(obj, "y", 64));
        pos.put("z", getInt(obj, "z", 0));
        pos.put("world", obj.has("world") ? obj.get("world").getAsString() : "world");
        pos.put("yaw", getFloat(obj, "yaw", 0.0f));
        pos.put("pitch", getFloat(obj, "pitch", 0.0f));
        return pos;
    }

    /**
     * count defaults to 1 when absent, and enchantment values must be integers, keyed by name as
     * written. potion has no alias and is only read under that exact key.
     */
    private Map<String, Object> parseItemData(JsonObject obj) {
        Map<String, Object> itemData = new LinkedTreeMap<>();

        if (hasField(obj, "item")) itemData.put("item", getField(obj, "item").getAsString());
        if (hasField(obj, "count")) {
            itemData.put("count", getField(obj, "count").getAsInt());
        } else {
            itemData.put("count", 1);
        }

        if (hasField(obj, "enchantments")) {
            Map<String, Object> enchantments = new LinkedTreeMap<>();
            JsonObject enchObj = getField(obj, "enchantments").getAsJsonObject();
            for (Map.Entry<String, JsonElement> ench : enchObj.entrySet()) {
                enchantments.put(ench.getKey(), ench.getValue().getAsInt());
            }
            itemData.put("enchantments", enchantments);
        }

        if (obj.has("potion")) itemData.put("potion", obj.get("potion").getAsString());

        return itemData;
    }

    /**
     * Slot keys are kept as the strings in the file, such as "0". Object values become the same
     * item map that parseItemData produces; any other value is stored through getAsString, so a
     * bare name like "bow" stays a string and an array throws.
     */
    private Map<String, Object> parseItemSlots(JsonObject obj) {
        Map<String, Object> slots = new LinkedTreeMap<>();

        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            String slot = entry.getKey();
            JsonElement element = entry.getValue();

            if (element.isJsonObject()) {
                Map<String, Object> itemData = new LinkedTreeMap<>();
                JsonObject itemObj = element.getAsJsonObject();

                if (hasField(itemObj, "item")) itemData.put("item", getField(itemObj, "item").getAsString());
                if (hasField(itemObj, "count")) {
                    itemData.put("count", getField(itemObj, "count").getAsInt());
                } else {
                    itemData.put("count", 1);
                }

                if (hasField(itemObj, "enchantments")) {
                    Map<String, Object> enchantments = new LinkedTreeMap<>();
                    JsonObject enchObj = getField(itemObj, "enchantments").getAsJsonObject();
                    for (Map.Entry<String, JsonElement> ench : enchObj.entrySet()) {
                        enchantments.put(ench.getKey(), ench.getValue().getAsInt());
                    }
                    itemData.put("enchantments", enchantments);
                }

                if (itemObj.has("potion")) itemData.put("potion", itemObj.get("potion").getAsString());

                slots.put(slot, itemData);
            } else {
                slots.put(slot, element.getAsString());
            }
        }

        return slots;
    }

    /**
     * A present key whose value isn't numeric throws instead of falling back; the default applies
     * only when neither the English key nor its alias exists.
     */
    private int getInt(JsonObject obj, String key, int defaultValue) {
        if (obj.has(key)) return obj.get(key).getAsInt();
        for (Map.Entry<String, String> entry : FIELD_ALIASES.entrySet()) {
            if (entry.getValue().equals(key) && obj.has(entry.getKey())) {
                return obj.get(entry.getKey()).getAsInt();
            }
        }
        return defaultValue;
    }

    /**
     * Same lookup as getInt; an integer in the file such as 90 reads as 90.0f.
     */
    private float getFloat(JsonObject obj, String key, float defaultValue) {
        if (obj.has(key)) return obj.get(key).getAsFloat();
        for (Map.Entry<String, String> entry : FIELD_ALIASES.entrySet()) {
            if (entry.getValue().equals(key) && obj.has(entry.getKey())) {
                return obj.get(entry.getKey()).getAsFloat();
            }
        }
        return defaultValue;
    }

    /**
     * Public, so it can be called alone, which wipes any parse errors load recorded and leaves
     * only the checks below. An empty gameModes stops at a single error; otherwise every mode is
     * checked and all its problems are collected.
     */
    public boolean validate() {
        validationErrors.clear();

        if (gameModes.isEmpty()) {
            validationErrors.add("至少需要配置一个玩法");
            return false;
        }

        for (Map.Entry<String, GameModeConfig> entry : gameModes.entrySet()) {
            String modeId = entry.getKey();
            GameModeConfig config = entry.getValue();

            if (config.getDisplayName() == null || config.getDisplayName().isEmpty()) {
                validationErrors.add("玩法 '" + modeId + "': display-name 不能为空");
            }

            String arenaMode = config.getArenaMode();
            // The comparison is case-sensitive, so "TP" or "Generate" fail, and a missing
            // arena-mode fails too.
            if (arenaMode == null || (!arenaMode.equals("tp") && !arenaMode.equals("generate"))) {
                validationErrors.add("玩法 '" + modeId + "': arena-mode 必须是 'tp' 或 'generate'");
            }

            if ("tp".equals(arenaMode)) {
                if (config.getTpConfig() == null || config.getTpConfig().getSpawnPoints() == null
                        || config.getTpConfig().getSpawnPoints().isEmpty()) {
                    validationErrors.add("玩法 '" + modeId + "': TP 模式至少需要配置一个传送点");
                } else {
                    // The index is zero-based in file order, so a second point missing player2 is
                    // reported with index 1.
                    int index = 0;
                    for (Map<String, Object> sp : config.getTpConfig().getSpawnPoints()) {
                        if (!sp.containsKey("player1")) {
                            validationErrors.add("玩法 '" + modeId + "': 传送点 " + index + " 缺少 player1 配置");
                        }
                        if (!sp.containsKey("player2")) {
                            validationErrors.add("玩法 '" + modeId + "': 传送点 " + index + " 缺少 player2 配置");
                        }
                        index++;
                    }
                }
            }

            if ("generate".equals(arenaMode)) {
                GameModeConfig.GenerateConfig genConfig = config.getGenerateConfig();
                if (genConfig == null) {
                    validationErrors.add("玩法 '" + modeId + "': 生成模式需要配置 generate-config");
                } else {
                    int size = genConfig.getSize();
                    // Accepts even values from 16 through 256: 64 passes, 15 and 63 fail as odd,
                    // and 258 fails as too large.
                    if (size < 16 || size > 256 || size % 2 != 0) {
                        validationErrors.add("玩法 '" + modeId + "': generate-config.size 必须是 16-256 之间的偶数");
                    }
                }
            }

            String gameMode = config.getGameMode();
            // matches needs the whole string to fit, so "adventure" passes while "Adventure" or
            // "adventure2" fail; an absent game-mode is allowed.
            if (gameMode != null && !gameMode.matches("survival|creative|adventure|spectator")) {
                validationErrors.add("玩法 '" + modeId + "': game-mode 必须是 survival/creative/adventure/spectator 之一");
            }

            int countdown = config.getCountdownSeconds();
            // Inclusive range: 1 and 60 pass, 0 and 61 fail. The value is whatever GameModeConfig
            // holds, so a mode without the key is checked too.
            if (countdown < 1 || countdown > 60) {
                validationErrors.add("玩法 '" + modeId + "': countdown-seconds 必须在 1-60 之间");
            }
        }

        return validationErrors.isEmpty();
    }

    /**
     * A read-only live view that changes when a later load refills gameModes.
     */
    public Set<String> getGameModeIds() {
        return Collections.unmodifiableSet(gameModes.keySet());
    }

    /**
     * Returns null for an id that isn't loaded.
     */
    public GameModeConfig getGameMode(String modeId) {
        return gameModes.get(modeId);
    }

    /**
     * Falls back to the id itself for an unknown mode, but returns null for a known mode with no
     * display-name, which validate reports as an error.
     */
    public String getGameModeDisplayName(String modeId) {
        GameModeConfig config = gameModes.get(modeId);
        return config != null ? config.getDisplayName() : modeId;
    }

    /**
     * The empty string is returned only for unknown ids; a known mode without a description
     * returns whatever GameModeConfig holds.
     */
    public String getGameModeDescription(String modeId) {
        GameModeConfig config = gameModes.get(modeId);
        return config != null ? config.getDescription() : "";
    }

    /**
     * A live read-only view whose contents are replaced by the next load or validate call.
     */
    public List<String> getValidationErrors() {
        return Collections.unmodifiableList(validationErrors);
    }

    public Path getConfigFilePath() {
        return configFile;
    }
}
