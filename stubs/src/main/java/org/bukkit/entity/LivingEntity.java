// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.entity;

public interface LivingEntity extends Entity
{
}
