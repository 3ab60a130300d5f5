/*
 * Gives global access to configuration through one lazily created instance that wraps a
 * ConfigManager. init must run first: it builds and loads the manager. Before that, each
 * convenience method returns a fallback: null config, the id as display name, empty description,
 * empty id set, or invalid.
 */
package com.renvovel.config;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * PVP 配置入口
 * 统一管理所有配置访问
 */
public class PVPConfig {

    private static PVPConfig INSTANCE;

    private ConfigManager configManager;
    private Logger logger;

    private PVPConfig() {
        // 单例
    }

    /**
     * 获取单例实例
     */
    public static PVPConfig getInstance() {
        if (INSTANCE == null) {
            // A new instance has no manager until init is called.
            INSTANCE = new PVPConfig();
        }
        return INSTANCE;
    }

    /**
     * 初始化配置
     *
     * @param logger    日志记录器
     * @param configDir 配置文件目录
     */
    public void init(Logger logger, Path configDir) {
        this.logger = logger;
        // Each init builds a fresh ConfigManager replacing any earlier one, and ignores the
        // boolean load returns, unlike reload.
        this.configManager = new ConfigManager(logger, configDir);
        this.configManager.load();
    }

    /**
     * 重新加载配置
     *
     * @return 是否重载成功
     */
    public boolean reload() {
        // Before init there is nothing to reload, reported as failure.
        if (configManager != null) {
            return configManager.load();
        }
        return false;
    }

    /**
     * 获取配置管理器
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    // ==================== 便捷方法 ====================

    /**
     * 获取玩法配置
     */
    public GameModeConfig getGameModeConfig(String modeId) {
        if (configManager != null) {
            return configManager.getGameMode(modeId);
        }
        return null;
    }

    /**
     * 获取玩法显示名称
     */
    public String getGameModeDisplayName(String modeId) {
        if (configManager != null) {
            return configManager.getGameModeDisplayName(modeId);
        }
        // Before init the id doubles as its display name, so "classic" shows as "classic".
        return modeId;
    }

    /**
     * 获取玩法描述
     */
    public String getGameModeDescription(String modeId) {
        if (configManager != null) {
            return configManager.getGameModeDescription(modeId);
        }
        return "";
    }

    /**
     * 获取 Generate 配置
     */
    public GameModeConfig.GenerateConfig getGenerateConfig(String modeId) {
        GameModeConfig config = getGameModeConfig(modeId);
        if (config != null) {
            return config.getGenerateConfig();
        }
        return null;
    }

    /**
     * 获取所有玩法 ID
     */
    public Set<String> getGameModeIds() {
        if (configManager != null) {
            return configManager.getGameModeIds();
        }
        return Collections.emptySet();
    }

    /**
     * 获取默认玩法 ID
     * 返回第一个可用的玩法
     */
    public String getDefaultGameMode() {
        Set<String> modeIds = getGameModeIds();
        // The result follows the iteration order of the set the manager returns; with no modes, or
        // before init, it is "classic" even if no such config exists.
        return modeIds.isEmpty() ? "classic" : modeIds.iterator().next();
    }

    /**
     * 检查配置是否有效
     */
    public boolean isConfigValid() {
        // A missing manager counts as invalid rather than unchecked.
        if (configManager == null) {
            return false;
        }
        return configManager.validate();
    }

    /**
     * 获取配置校验错误列表
     */
    public List<String> getValidationErrors() {
        if (configManager != null) {
            return configManager.getValidationErrors();
        }
        return Collections.emptyList();
    }
}
