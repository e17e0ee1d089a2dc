// Stand-in for Minecraft 1.7.10's GameSettings, written for this project; not the real game.
// Options are "key:value" lines in <run dir>/options.txt, read at start and written by save.
package net.minecraft.client.settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GameSettings {
	private static final Logger LOG = LogManager.getLogger("Minecraft");

	/** Whether the debug screen is shown (not saved). */
	public boolean field_74330_P;
	private File optionsFile;
	private final Map<String, String> options = new LinkedHashMap<String, String>();

	public GameSettings(File dataDir) {
		optionsFile = new File(dataDir, "options.txt");
		options.put("invertYMouse", "false");
		options.put("mouseSensitivity", "0.5");
		options.put("fov", "0.0");
		options.put("gamma", "0.0");
		options.put("renderDistance", "12");
		options.put("guiScale", "0");
		options.put("maxFps", "120");
		options.put("fancyGraphics", "true");
		options.put("lang", "en_US");
		loadOptions();
	}

	private void loadOptions() {
		if (!optionsFile.exists()) return;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(optionsFile));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				// Unknown keys are kept and saved back; the game drops them.
				if (colon > 0) options.put(line.substring(0, colon), line.substring(colon + 1));
			}
		} catch (IOException e) {
			LOG.error("Failed to load options", e);
		} finally {
			if (reader != null) try {
				reader.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Saves the options to the options file. */
	public void func_74303_b() {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(optionsFile));
			for (Map.Entry<String, String> e : options.entrySet())
				writer.println(e.getKey() + ":" + e.getValue());
		} catch (IOException e) {
			LOG.error("Failed to save options", e);
		} finally {
			if (writer != null) writer.close();
		}
	}
}
