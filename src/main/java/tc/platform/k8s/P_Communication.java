package tc.platform.k8s;

import cn.com.agree.afa.svc.javaengine.TCResult;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Talks to the image registry (Docker Registry HTTP API V2) at system property registry.url. */
public class P_Communication {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Success with one output param: the registry's tag list of imageName, as its JSON text. */
	public static TCResult P_getTagList(String imageName) throws IOException, InterruptedException {
		String registry = System.getProperty("registry.url", "http://localhost:5000");
		HttpResponse<String> response = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(registry + "/v2/" + imageName + "/tags/list")).build(),
				HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() == 200)
			return TCResult.newSuccessResult(response.body());
		JsonNode error;
		try {
			error = MAPPER.readTree(response.body()).path("errors").path(0);
		} catch (JsonProcessingException e) {
			error = MissingNode.getInstance();
		}
		return TCResult.newFailureResult(error.path("code").asText(String.valueOf(response.statusCode())),
				error.path("message").asText("HTTP status " + response.statusCode()));
	}
}
