// Stand-in for the platform: form metadata; the app id is that of the app whose number is the "app" key of metadata/<formId>.json.
package kd.bos.form;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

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
				AppInfo app = AppMetadataCache.getAppInfo(new ObjectMapper().readTree(in).path("app").asText(null));
				config = new FormConfig(app == null ? null : app.getId());
			} catch (Exception e) {
				throw new IllegalStateException("cannot read metadata of " + formId, e);
			}
			CONFIGS.put(formId, config);
		}
		return config;
	}
}
