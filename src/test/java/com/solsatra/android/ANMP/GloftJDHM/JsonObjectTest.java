package com.solsatra.android.ANMP.GloftJDHM;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonObjectTest {

	@Test
	public void quotedValuesKeepTheirSpacesAndReadTheirEscapes() {
		JsonObject json = new JsonObject("{\"text\": \" say \\\"hi\\\"\\n\", \"n\": 42 }");
		assertEquals(" say \"hi\"\n", json.get("text"));
		assertEquals("42", json.get("n"));
	}
}
