// Stand-in for the platform: a multi-language text value (one value per language, zh_CN by default).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class OrmLocaleValue {
	public static final String LANG = "zh_CN";
	private final Map<String, String> values = new LinkedHashMap<>();

	public OrmLocaleValue() {
	}

	public OrmLocaleValue(String value) {
		setLocaleValue(value);
	}

	/**
	 * The language is fixed to zh_CN in this stub, whereas the platform reads the current
	 * request's language.
	 */
	public String getLocaleValue() {
		String v = values.get(LANG);
		return v != null || values.isEmpty() ? v : values.values().iterator().next();
	}

	public void setLocaleValue(String value) {
		values.put(LANG, value);
	}

	public boolean isEmpty() {
		for (String v : values.values())
			if (v != null && !v.trim().isEmpty())
				return false;
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrmLocaleValue && Objects.equals(getLocaleValue(), ((OrmLocaleValue) o).getLocaleValue());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getLocaleValue());
	}

	@Override
	public String toString() {
		String v = getLocaleValue();
		return v == null ? "" : v;
	}
}
