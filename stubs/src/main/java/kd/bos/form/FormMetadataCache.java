// Stand-in for the platform: form metadata; the app id is the "app" key of metadata/<formId>.json.
package kd.bos.form;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

public class FormMetadataCache {
	private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();

	/** Null for a form without metadata. */
	public static FormConfig getFormConfig(String formId) {
		if (formId == null) {
			return null;
		}
		FormConfig config = CONFIGS.get(formId);
		if (config == null) {
			try (InputStream in = FormMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + formId + ".json")) {
				if (in == null) {
					return null;
				}
				config = new FormConfig(new ObjectMapper().readTree(in).path("app").asText(null));
			} catch (Exception e) {
				throw new IllegalStateException("cannot read metadata of " + formId, e);
			}
			CONFIGS.put(formId, config);
		}
		return config;
	}
}
