// Stand-in for the platform: app metadata, read from the app list apps.json on the classpath.
package kd.bos.entity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AppMetadataCache {
	private static List<AppInfo> apps;

	/** The app whose id or number is the given key; null for an unknown app. */
	public static AppInfo getAppInfo(String appId) {
		for (AppInfo app : apps()) {
			if (app.getId().equals(appId) || app.getNumber().equals(appId)) {
				return app;
			}
		}
		return null;
	}

	private static synchronized List<AppInfo> apps() {
		if (apps == null) {
			List<AppInfo> list = new ArrayList<>();
			try (InputStream in = AppMetadataCache.class.getClassLoader().getResourceAsStream("apps.json")) {
				for (JsonNode n : new ObjectMapper().readTree(in).get("apps")) {
					list.add(new AppInfo(n.path("id").asText(), n.path("number").asText(), n.path("orgFunc").asText(null)));
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read apps.json", e);
			}
			apps = list;
		}
		return apps;
	}
}
