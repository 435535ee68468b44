// Stand-in for the Bukkit server API: only what MyPlugin and the stand-in server call, not the real API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile
{
	private final String name;
	private final String main;

	public PluginDescriptionFile (InputStream stream)
	{
		Map<String, Object> map = new Yaml().load(stream);
		name = String.valueOf(map.get("name"));
		main = String.valueOf(map.get("main"));
	}

	public String getName ()
	{
		return name;
	}

	public String getMain ()
	{
		return main;
	}
}
