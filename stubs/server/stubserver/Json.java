package stubserver;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Part of the stand-in for the app's backend: one JSON reply object. Every scalar goes out as a
 * JSON string (the app compares with equals("1") and parses numbers itself), null becomes "" and
 * lists are never null.
 */
final class Json {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final int PAGE = 10;

	final JsonObject obj = new JsonObject();

	static Json ok() {
		return new Json().put("isSuccess", "1");
	}

	/** A refusal: isSuccess "0", with the reason under every key a caller may toast. */
	static Json fail(String why) {
		return new Json().put("isSuccess", "0").put("hasData", "0").put("errType", "2")
				.put("errInfo", why).put("msg", why).info(why);
	}

	Json put(String k, Object v) {
		obj.add(k, el(v));
		return this;
	}

	Json info(String s) {
		return put("Info", s);
	}

	Json putAll(Json other) {
		for (Map.Entry<String, JsonElement> e : other.obj.entrySet())
			obj.add(e.getKey(), e.getValue());
		return this;
	}

	/** One page of rows from offset from (the count of rows the client holds), with hasData. */
	Json page(String key, List<?> rows, int from) {
		from = Math.max(0, from);
		List<?> part = from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + PAGE));
		return put(key, part).put("hasData", part.isEmpty() ? "0" : "1");
	}

	static JsonElement el(Object v) {
		if (v == null)
			return new JsonPrimitive("");
		if (v instanceof Json)
			return ((Json) v).obj;
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v)
				a.add(el(x));
			return a;
		}
		if (v instanceof Map) {
			JsonObject m = new JsonObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				m.add(String.valueOf(e.getKey()), el(e.getValue()));
			return m;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	@Override
	public String toString() {
		return GSON.toJson(obj);
	}
}
