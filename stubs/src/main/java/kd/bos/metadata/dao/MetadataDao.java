// Stand-in for the platform: reads the design metadata of a form from its metadata JSON on the classpath.
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.MainEntity;

public class MetadataDao {
	/** A BillEntity (its "billParameter") for a bill, a MainEntity for other kinds, null for an unknown form id. */
	public static MainEntity readMainEntity(String formId) {
		try (InputStream in = MetadataDao.class.getClassLoader().getResourceAsStream("metadata/" + formId + ".json")) {
			if (in == null)
				return null;
			JsonNode json = new ObjectMapper().readTree(in);
			if ("bill".equals(json.path("kind").asText()))
				return new BillEntity(json.hasNonNull("billParameter") ? json.get("billParameter").asText() : null);
			return new MainEntity();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
