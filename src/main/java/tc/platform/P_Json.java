/*
 * Parses JSON text with a shared Jackson mapper and copies the top-level members of a JSON object
 * into the caller's JavaDict. Non-objects and syntax errors are both reported with the same
 * failure code.
 */
package tc.platform;

import cn.com.agree.afa.svc.javaengine.TCResult;
import cn.com.agree.afa.svc.javaengine.context.JavaDict;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/** JSON components. */
public class P_Json {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Parses the JSON object json into dict. Fails when json is not a JSON object. */
	public static TCResult strToDict(JavaDict dict, String json) {
		try {
			JsonNode tree = json == null ? null : MAPPER.readTree(json);
			// Arrays and scalars such as "[1]" parse without error, so only an object tree is let
			// through, and dict is left untouched on any failure.
			if (tree == null || !tree.isObject())
				return TCResult.newFailureResult("NOT_JSON_OBJECT", "not a JSON object: " + json);
			dict.putAll(MAPPER.convertValue(tree, Map.class));
			return TCResult.newSuccessResult();
		} catch (JsonProcessingException e) {
			return TCResult.newFailureResult("NOT_JSON_OBJECT", e.getOriginalMessage());
		}
	}
}
