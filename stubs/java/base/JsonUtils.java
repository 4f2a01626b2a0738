package base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host app's plug-in framework: JSON through Gson. */
public final class JsonUtils {
	private static final Gson GSON = new Gson();

	/** Null when the JSON does not fit the class. */
	public static <T> T fromJson(String json, Class<T> type) {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static MapBuilder newMap(int size) {
		return new MapBuilder(size);
	}

	public static class MapBuilder {
		private final Map<String, Object> map;

		MapBuilder(int size) {
			map = new LinkedHashMap<>(size);
		}

		public MapBuilder put(String key, Object value) {
			map.put(key, value);
			return this;
		}

		public Map<String, Object> build() {
			return map;
		}
	}
}
