// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit;

public enum Material
{
	AIR, STICK, DEBUG_STICK, ARMOR_STAND
}
