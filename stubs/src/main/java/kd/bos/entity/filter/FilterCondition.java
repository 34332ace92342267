// Stand-in for the platform: a filter condition, stored as JSON in this shape:
//   {"filterRows": [
//     {"fieldName": "billentry.qty", "compareType": ">=", "value": "10", "leftBracket": "(", "logic": "or"},
//     {"fieldName": "material.number", "compareType": "in", "values": ["M1", "M2"], "rightBracket": ")", "logic": "and"},
//     {"fieldName": "bizdate", "compareType": "<", "value": "2024-06-30"}]}
// fieldName: property path on the entity (entry fields as "entry.field" or just "field", references as "ref.field",
//   a bare reference field compares its primary key);
// compareType: = != > >= < <= like in "is null" "is not null" ("like" takes the SQL pattern as written, e.g. "%abc%");
// value: the value as text (dates "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss", booleans "1"/"0"); values: the list for "in";
// leftBracket / rightBracket: "", "(", "((" ... ; logic: "and" (default) or "or", joining the row to the NEXT row.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
	List<FilterRow> filterRows = new ArrayList<>();

	/** Nothing to prepare in this stand-in: the rows are read as they are. */
	public void createMetaData() {
	}

	static class FilterRow {
		String fieldName;
		String compareType;
		String value;
		List<String> values;
		String leftBracket;
		String rightBracket;
		String logic;
	}
}
