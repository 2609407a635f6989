// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Keeps top-level keys in read-then-set order and writes them back as block YAML.
 */
public class YamlConfiguration
{
	private final Map<Object, Object> values = new LinkedHashMap<Object, Object>();

	//a missing or unreadable file gives an empty configuration
	public static YamlConfiguration loadConfiguration(File file)
	{
		try(Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			return loadConfiguration(reader);
		} catch(IOException e)
		{
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader)
	{
		YamlConfiguration config = new YamlConfiguration();
		try
		{
			Object loaded = new Yaml().load(reader);
			if(loaded instanceof Map)
				config.values.putAll((Map<?, ?>)loaded);
		} catch(YAMLException e)
		{
			//not YAML: left empty
		}
		return config;
	}

	public boolean getBoolean(String path)
	{
		// Only top-level keys are looked up here; Bukkit also follows dotted paths into sections.
		return Boolean.TRUE.equals(values.get(path));
	}

	public void set(String path, Object value)
	{
		values.put(path, value);
	}

	public void save(File file) throws IOException
	{
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
		{
			new Yaml(options).dump(values, writer);
		}
	}
}
