/*
 * Holds the command ids that SettingsMenu gives its menu items and switches on in handleCommand.
 * The 2020x ids are settings-menu entries, the 2021x ids are forwarded to ActionHandler, the 2030x
 * ids are config-menu entries, and 20311 confirms the speed dialog.
 */
package app.autologin2;

/**
 * Command ids of the settings menus.
 */
public final class SettingsConstants {

    // Command constants
    public static final int CMD_SETTINGS_BACK = 20201;
    public static final int CMD_SETTINGS_AUTO_LOGIN = 20202;
    public static final int CMD_SETTINGS_CONFIG = 20203;

    public static final int CMD_SETTINGS_AUTO_PICKUP = 20204;
    public static final int CMD_SETTINGS_SAVE_MAP = 20211;
    public static final int CMD_SETTINGS_SAVE_POSITION = 20212;
    public static final int CMD_SETTINGS_REVIVE = 20213;
    public static final int CMD_SETTINGS_CONFIG_SPEED = 20301;
    public static final int CMD_SETTINGS_CONFIG_GRAPHICS = 20302;
    public static final int CMD_SETTINGS_CONFIG_3 = 20303;
    public static final int CMD_SETTINGS_SPEED_INPUT = 20311;
}
